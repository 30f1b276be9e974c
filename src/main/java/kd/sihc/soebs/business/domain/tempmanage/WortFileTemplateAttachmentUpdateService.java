/*
 * Re-uploads preset Word template attachments whose stored file path still contains
 * SYS_PRESET_FILE_ATT_FLAG. sysPresetAttachmentUpdate queries bos_attachment rows by the preset id
 * map and the PRESET_IDS finterid values. For each matching row whose ffileid contains the flag,
 * it uploads the classpath .docx named in the map through the attachment file service. It then
 * writes each returned path into ffileid and saves all queried rows in one update. Rows without
 * the flag are skipped, so a second run leaves them unchanged. An upload failure aborts the run
 * before any row is updated.
 */
package kd.sihc.soebs.business.domain.tempmanage;

import com.google.common.collect.Maps;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

import org.apache.commons.lang3.ArrayUtils;

public class WortFileTemplateAttachmentUpdateService {
	private static final Log log = LogFactory.getLog(WortFileTemplateAttachmentUpdateService.class);

	private static final String WORD_FILE_TEMPLATE_PATH = "soebs/soebs_wordfiletemplate";

	private static final FileService FILE_SERVICE = FileServiceFactory.getAttachmentFileService();
	/**
	 *      预置附件旧文件路径的标识，含此标识的附件要重新上传并替换bos_attachment.ffileid字段
	 */
	private static final String SYS_PRESET_FILE_ATT_FLAG = "tenant_devbjhr_dev/1163947567701032960";

	/**
	 * An attachment is queried only if its finterid is one of these values and its id is a key of
	 * getSysPresetData.
	 */
	private static final Object[] PRESET_IDS = {"1010", "1020", "1030", "1040", "1050", "1060", "1070", "1080", "1090",
			"1100", "1110"};

	/**
	 *   预置的bos_attachment附件ID与资源文件路径的对应关系
	 */
	private static Map<Long, String> getSysPresetData() {
		// A new map is built on each call, once for the upload loop and once for the query's id
		// filter, so both use the same keys.
		Map<Long, String> fileNameMap = Maps.newHashMapWithExpectedSize(5);

		fileNameMap.put(2021185628670008320L, "soebs/soebs_wordfiletemplate/1070.docx");
		fileNameMap.put(2031106554660421632L, "soebs/soebs_wordfiletemplate/1080.docx");
		fileNameMap.put(2021186368268409856L, "soebs/soebs_wordfiletemplate/1090.docx");
		fileNameMap.put(2021187063499463680L, "soebs/soebs_wordfiletemplate/1100.docx");
		fileNameMap.put(2021204807846469632L, "soebs/soebs_wordfiletemplate/1110.docx");
		fileNameMap.put(1908894569093792768L, "soebs/soebs_wordfiletemplate/1060.docx");

		fileNameMap.put(1909469016565510144L, "soebs/soebs_wordfiletemplate/1040.docx");
		fileNameMap.put(1909515252458876928L, "soebs/soebs_wordfiletemplate/1050.docx");
		fileNameMap.put(1909580307607115776L, "soebs/soebs_wordfiletemplate/1030.docx");
		fileNameMap.put(1909585428617495552L, "soebs/soebs_wordfiletemplate/1020.docx");
		return fileNameMap;
	}

	public void sysPresetAttachmentUpdate() {
		log.info("WortFileTemplateAttachmentUpdateService.processFile_begin");

		Map<Long, String> fileNameMap = getSysPresetData();
		HRBaseServiceHelper attHelper = HRBaseServiceHelper.create("bos_attachment");
		//  1、查询预置的附件数据
		DynamicObject[] sysPresetAtt = querySysPresetAttData(attHelper);
		if (ArrayUtils.isEmpty(sysPresetAtt)) {
			log.info("WortFileTemplateAttachmentUpdateService.processFile_queryNoResult");
			return;
		}

		// If two rows had the same id, the later row would be kept.
		Map<Long, DynamicObject> sysPresetAttMap =
		Arrays.stream(sysPresetAtt).collect(Collectors.toMap(att -> att.getLong("id"), att -> att, (k,v) -> v));

		//  2、上传文件，获取上传后的url
		// key: fileNameMap-key, value: uploadResultUrl
		Map<Long,String> uploadResultUrlMap = Maps.newHashMapWithExpectedSize(6);
		// Iterates the preset map, not the query result, so a preset id that the query did not
		// return is logged and skipped.
		for (Map.Entry<Long,String> fileNameEntry : fileNameMap.entrySet()) {
			Long attId = fileNameEntry.getKey();
			DynamicObject bosAttachment = sysPresetAttMap.get(attId);
			if (HRObjectUtils.isEmpty(bosAttachment)) {
				log.info("WortFileTemplateAttachmentUpdateService.processFile bosAttachment is null attId = {}", attId);
				continue;
			}
			//  文件路径仍含旧标识的才重新上传
			String fFileId = bosAttachment.getString("ffileid");
			// Rows whose path no longer contains the flag were already re-uploaded and are left as
			// they are.
			if (!fFileId.contains(SYS_PRESET_FILE_ATT_FLAG)) {
				log.info("WortFileTemplateAttachmentUpdateService.processFile" +
						" attId={} is uploaded... pass", attId);
				continue;
			}

			String fileName = fileNameEntry.getValue();
			log.info("WortFileTemplateAttachmentUpdateService.processFile attId={} will be upload... fileName={}", attId,
					fileName);

			// The resource path is the map value, read through this class's class loader. The
			// stream is closed when the block ends.
			try (InputStream ins = getClass().getClassLoader().getResourceAsStream(fileName)) {
				// Example: for tenant T, account A and file
				// "soebs/soebs_wordfiletemplate/1070.docx", the path is
				// "T/A/<yyyyMM>/soebs/soebs_wordfiletemplate/soebs/soebs_wordfiletemplate/1070.docx".
				// The folder appears twice because fileName already contains it.
				String uploadUrl = getUploadUrl(fileName);
				log.info("WortFileTemplateAttachmentUpdateService.processFile_uploadUrl: {}", uploadUrl);
				FileItem fileItem = new FileItem(fileName, uploadUrl, ins);

				//  按docx类型上传，文件已存在时新建文件
				fileItem.setType("docx");
				fileItem.setCreateNewFileWhenExists(true);

				// The returned path is stored under the attachment id for step 3.
				String uploadResultUrl = FILE_SERVICE.upload(fileItem);
				uploadResultUrlMap.put(fileNameEntry.getKey(), uploadResultUrl);
				log.info("WortFileTemplateAttachmentUpdateService.processFile_fileName:{} uploadResultUrl: {}",
						fileName, uploadResultUrl);
			} catch (Exception exp) {
				// Any failure stops the whole run before step 3, so no ffileid is changed. Files
				// uploaded earlier in the loop stay in the file service.
				throw new RuntimeException("WortFileTemplateAttachmentUpdateService.processFile file upload error", exp);
			}
		}

		// 3 、更新bos_attachment的fileid字段值

		for (DynamicObject attObj : sysPresetAtt) {
			String fileId = attObj.getString("ffileid");
			long id = attObj.getLong("id");
			// Every flagged row here was uploaded in step 2, because the query is limited to the
			// preset map's ids and any failed upload throws before this point.
			if (fileId.contains(SYS_PRESET_FILE_ATT_FLAG)) {
				String newPath = uploadResultUrlMap.get(id);
				attObj.set("ffileid", newPath);

			}
		}

		// Saves every queried row, including rows that were not changed.
		attHelper.update(sysPresetAtt);
		log.info("WortFileTemplateAttachmentUpdateService.processFile_end");
	}

	/**
	 * Joins tenant id, account id, the current year and month as yyyyMM, the template folder and
	 * the file name with "/".
	 */
	private static String getUploadUrl(String fileName) {
		String tenantId = RequestContext.get().getTenantId();
		String accountId = RequestContext.get().getAccountId();
		String date = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMM"));

		return String.join("/", tenantId, accountId, date, WORD_FILE_TEMPLATE_PATH, fileName);
	}

	/**
	 * 按预置附件ID和finterid查询对应的bos_attachment。
	 *
	 * @param attHelper bos_attachment的服务助手
	 * @return 预置附件数据
	 */
	private DynamicObject[] querySysPresetAttData(HRBaseServiceHelper attHelper) {
		// A row must match both the preset ids and the finterid list.
		QFilter idFilter = new QFilter("id", QCP.in, getSysPresetData().keySet());
		//  bos_attachment.finterid
		QFilter interIdFilter = new QFilter("finterid", QCP.in, PRESET_IDS);

		return attHelper.query("id,ffileid", new QFilter[] { idFilter, interIdFilter });
	}

}
