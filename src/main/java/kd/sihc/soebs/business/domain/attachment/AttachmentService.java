/*
 * Gathers and counts the attachments of researcher, into-pool and backup-cadre records, and opens
 * a modal attachment view. A paramType string selects the record kind: "0" and "3" are researcher
 * records, with "0" also pulling in attachments of the linked report approval; "1" is into-pool
 * persons; "2" is backup cadres, whose attachments hang on the current open period record rather
 * than on the cadre id. List counting reads bos_attachment rows directly by bill type and bill id.
 * The detail methods call the platform attachment helper once per panel and group the results
 * under localized labels in a fixed order. getAttSize builds on getAllAtt, which dispatches to the
 * three per-kind builders.
 */
package kd.sihc.soebs.business.domain.attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.attachment.AttachmentServiceImpl;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @description 附件树
 */
public class AttachmentService {
    /**
     * Shared, stateless query helpers, one per entity; bos_attachment holds the rows counted by
     * bill type and bill id.
     */
    private static final HRBaseServiceHelper bosAttachmentHelper = new HRBaseServiceHelper("bos_attachment");
    private static final HRBaseServiceHelper bdAttachmentHelper = new HRBaseServiceHelper("bd_attachment");
    private static final HRBaseServiceHelper researcherHelper = new HRBaseServiceHelper("soebs_researchernew");
    private static final HRBaseServiceHelper bakcadreperiodHelper = new HRBaseServiceHelper("soecs_bakcadreperiod");
    private static final Log log = LogFactory.getLog(AttachmentService.class);
    /**
     * Column names in bos_attachment: the entity form id the attachment belongs to, and the
     * primary key of the owning record.
     */
    private static final String FBILLTYPE = "fbilltype";
    private static final String FINTERID = "finterid";


    /**
     * Opens soebs_attachview as a modal dialog, passing the record id and paramType as custom
     * params so that form can pick the same record kind.
     */
    public void showAttParameter(IFormView view, Long id, String paramType) {

        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("id", id);
        parameter.setCustomParam("paramType", paramType);
        parameter.setFormId("soebs_attachview");
        view.showForm(parameter);
    }


    /**
     * 获取附件数量
     *
     * @param id        单据pk
     * @param paramType 单据类型 0、3:调研信息库,1:入池,2:后备干部
     */
    public Integer getAttSize(Long id, String paramType) {

        // getAllAtt returns null for an unknown paramType, which is why the null check below
        // yields 0 instead of failing.
        LinkedHashMap<String, List<Map<String, Object>>> allAtt = getAllAtt(id, paramType);
        int size = 0;
        if (null != allAtt && allAtt.size() > 0) {
            // Sums the size of every label group, e.g. 2 report files plus 1 talk file gives 3;
            // empty groups are never stored, so they add nothing.
            size += allAtt.values().stream().mapToInt(List::size).sum();
        }
        return size;
    }


    /**
     * 查询列表附件数量
     */
    public Map<Long, Long> getAttNumberMap(List<String> idList, String paramType) {

        // Returns a map from record id to attachment count; ids with no attachments are normally
        // absent rather than mapped to 0. paramType must be non-null, because switching on a null
        // String throws NullPointerException.
        QFilter qFilter;
        QFilter reportApprFilter = null;
        Map<Long, Long> idAndNumberMap = new HashMap<>(16);
        // Only filled for type "2": it maps each backup-cadre id to its current period id so
        // counts can be copied back to the cadre ids the caller passed.
        Map<Long, Long> inComIdAndInterIdMap = new HashMap<>(16);

        switch (paramType) {
            case "3":
                qFilter = new QFilter(FBILLTYPE, "=", "soebs_researchernew");
                break;
            case "2":
                qFilter = new QFilter(FBILLTYPE, "=", "soecs_bakcadreperiod");
                // Backup-cadre attachments are stored against the current, still-open period
                // record, so the cadre ids are first resolved to period ids.
                List<Long> idLongList = idList.stream().map(Long::parseLong).collect(Collectors.toList());
                QFilter bakCadreQFilter = new QFilter("iscurrentversion","=",'1');
                bakCadreQFilter.and(new QFilter("bakcadre","in",idLongList).and("ideenddate","is null",null));
                DynamicObject[] bakCadres = bakcadreperiodHelper.query("id,bakcadre",bakCadreQFilter.toArray());
                // idList is replaced with period ids, so the attachment query below filters on
                // periods. If no period matches, the list becomes empty and the result is empty.
                idList = Arrays.stream(bakCadres).map(bakCadre->bakCadre.getString("id")).collect(Collectors.toList());
                // If one cadre had several matching periods, the merge function keeps the first
                // one seen.
                inComIdAndInterIdMap = Arrays.stream(bakCadres).collect(Collectors
                        .toMap(bakCadre->bakCadre.getLong("bakcadre"), bakCadre->bakCadre.getLong("id"),(v1, v2) -> v1));
                break;
            case "1":
                qFilter = new QFilter(FBILLTYPE, "=", "soebs_intopoolperson");

                break;
            case "0":
                qFilter = new QFilter(FBILLTYPE, "=", "soebs_researchernew");
                // Type "0" counts the researcher's own attachments and also, below, those on its
                // linked report approval.
                reportApprFilter = new QFilter(FBILLTYPE, "=", "soebs_reportappr");
                break;
            default:
                qFilter = null;
                break;
        }
        if (qFilter != null) {
            // Counts attachment rows per owning id. Example: rows with finterid 70, 70 and 71 give
            // {70:2, 71:1}.
            qFilter.and(new QFilter(FINTERID, "in", idList));
            DynamicObject[] dynamicObjects = bosAttachmentHelper.loadDynamicObjectArray(qFilter.toArray());
            idAndNumberMap = Arrays.stream(dynamicObjects).collect(Collectors
                    .groupingBy(dynamicObject -> dynamicObject.getLong(FINTERID), Collectors.counting()));
            if (inComIdAndInterIdMap.size()>0) {
                Map<Long, Long> finalIdAndNumberMap = idAndNumberMap;
                // Copies each period's count onto its cadre id. Example: cadre 7 with period 70
                // holding 4 files turns {70:4} into {70:4, 7:4}. A period with no attachments maps
                // the cadre to null.
                inComIdAndInterIdMap.forEach((k1,v1) ->
                        finalIdAndNumberMap.put(k1,finalIdAndNumberMap.get(v1)));
                return finalIdAndNumberMap;
            }
        }
        if (reportApprFilter != null) {
            // Loads the researcher rows by primary key to read each one's reportapprid, then
            // counts attachments on those report approvals.
            DynamicObject[] researchers = researcherHelper.loadDynamicObjectArray(idList.stream().map(Long::valueOf).toArray());
            List<String> reportApprIdList = Arrays.stream(researchers).map(dynamicObject ->
                    dynamicObject.getString("reportapprid")).collect(Collectors.toList());
            reportApprFilter.and(new QFilter(FINTERID, "in", reportApprIdList));
            DynamicObject[] dynamicObjects = bosAttachmentHelper.loadDynamicObjectArray(reportApprFilter.toArray());
            // If the report approvals have no attachments, the researcher-only counts fall through
            // unchanged to the final return.
            if (dynamicObjects != null && dynamicObjects.length > 0 && researchers.length > 0) {
                Map<Long, Long> reportapprNumberMap = Arrays.stream(dynamicObjects).collect(Collectors
                        .groupingBy(dynamicObject -> dynamicObject.getLong(FINTERID), Collectors.counting()));
                // Researcher id to report-approval id; on a duplicate researcher id the first
                // value is kept.
                Map<Long, Long> idAndReportApprId = Arrays.stream(researchers)
                        .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"),
                                dynamicObject -> dynamicObject.getLong("reportapprid"), (v1, v2) -> v1));
                log.info("AttachmentService.getAttNumberMap.reportapprNumberMap:{},idAndReportApprId:{}", reportapprNumberMap, idAndReportApprId);

                Map<Long, Long> newMap = new HashMap<>(16);
                // Re-keys report-approval counts onto researcher ids. A researcher whose approval
                // has no attachments gets a null value here.
                idAndReportApprId.forEach((k1, v1) -> newMap.put(k1, reportapprNumberMap.get(v1)));
                log.info("AttachmentService.getAttNumberMap.idAndNumberMap:{},newMap:{}", idAndNumberMap, newMap);

                // When researchers have their own attachments, both counts are added per id.
                // Example: researcher 10 with 2 own files and approval 50 with 3 gives {10:5}.
                if (idAndNumberMap != null && idAndNumberMap.size() > 0) {
                    for (Map.Entry<Long, Long> entry : newMap.entrySet()) {
                        Long k = entry.getKey();
                        Long v = entry.getValue();
                        if (idAndNumberMap.get(k) != null && v != null) {
                            // Replacing the value of an existing key does not change the HashMap's
                            // structure, so updating newMap while iterating its entry set is
                            // allowed.
                            newMap.put(k, v + idAndNumberMap.get(k));
                        } else if (idAndNumberMap.get(k) != null) {
                            newMap.put(k, idAndNumberMap.get(k));
                        }
                    }
                    // putAll overwrites the researcher-only counts with the summed values; ids
                    // that only had their own attachments keep their original counts.
                    idAndNumberMap.putAll(newMap);
                } else {
                    // No researcher has its own attachments, so only the report-approval counts
                    // are returned.
                    return newMap;
                }
            }
        }
        return idAndNumberMap;
    }

    /**
     * 查询后备干部申请表附件数量
     */
    public Map<Long, Long> getAppAttachment(List<String> idList) {
        // Counts only files on the appattachment panel of researcher records; ids without such
        // files are absent from the map.
        Map<Long, Long> idAndNumberMap = new HashMap<>(16);
        QFilter qFilter = new QFilter(FBILLTYPE, "=", "soebs_researchernew")
                .and(new QFilter(FINTERID, "in", idList))
                .and(new QFilter("fattachmentpanel", "=", "appattachment"));
        DynamicObject[] attachmentObjArr = bosAttachmentHelper.loadDynamicObjectArray(qFilter.toArray());
        idAndNumberMap = Arrays.stream(attachmentObjArr).collect
                (Collectors.groupingBy(dynamicObject -> dynamicObject.getLong(FINTERID), Collectors.counting()));
        return idAndNumberMap;
    }

    /**
     * 获取附件信息
     */
    public List<Map<String, Object>> getAttachments(final String formId,
                                                    final Object pkId, final String attachKey) {

        // Delegates to the platform helper and returns its list unchanged; the two log lines only
        // record the first attachment and whether file paths are encrypted.
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(formId, pkId, attachKey);
        if (ObjectUtils.isNotEmpty(attachments)) {
            log.info("AttachmentService.getAttachments.attachments->{}", attachments.get(0));
        }
        final boolean encrptyPath = new AttachmentServiceImpl().isEncrptyPath();
        log.info("AttachmentService.getAttachments.encrptyPath->{}", encrptyPath);
        return attachments;
    }


    /**
     * 获取存在的附件id集合
     */
    public List<Long> getExistsAttIdList(List<Long> attIdList) {
        // Keeps ids, in input order and with duplicates, that exist in either bos_attachment or
        // bd_attachment. An empty input gives an empty list.
        List<Long> existAttIdList = new ArrayList<>(attIdList.size());
        QFilter qFilter = new QFilter("id", "in", attIdList);
        // 查询bos附件
        DynamicObject[] bosAttDys = bosAttachmentHelper.query(new QFilter[]{qFilter});
        List<Long> bosAttIdList = Arrays.stream(bosAttDys).map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());
        // 查询bd附件
        DynamicObject[] bdAttDys = bdAttachmentHelper.query(new QFilter[]{qFilter});
        List<Long> bdAttIdList = Arrays.stream(bdAttDys).map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());
        // 保留在任一附件表中存在的id
        existAttIdList.addAll(attIdList.stream()
                .filter(aLong -> bosAttIdList.contains(aLong) || bdAttIdList.contains(aLong))
                .collect(Collectors.toList()));

        return existAttIdList;
    }


    /**
     * 查询所有附件
     *
     * @param id        pk
     * @param paramType 页面类型
     */
    public LinkedHashMap<String, List<Map<String, Object>>> getAllAtt(Long id, String paramType) {
        // Both "3" and "0" go to the researcher builder, which checks paramType itself to decide
        // whether to add report-approval files. Any other value returns null.
        LinkedHashMap<String, List<Map<String, Object>>> atts;
        switch (paramType) {
            case "3":
            case "0":
                atts = getResearcherAtt(id, paramType);
                break;
            case "2":
                atts = getBakCadreAtt(id);
                break;
            case "1":
                atts = getIntoPoolPersonAtt(id);
                break;
            default:
                atts = null;
                break;
        }
        return atts;

    }

    // ******************************************调研信息库附件********************************************

    /**
     * 查询调研信息库附件
     */
    public LinkedHashMap<String, List<Map<String, Object>>> getResearcherAtt(Long researcher, String paramType) {
        QFilter qFilter = new QFilter("id", "=", researcher);
        // The loaded researcher row is used only for its reportapprid in the type "0" branch.
        DynamicObject dynamicObject = researcherHelper.loadDynamicObject(qFilter.toArray());
        // LinkedHashMap keeps insertion order, so groups appear in the order they are added here;
        // a group is added only when it has at least one file.
        LinkedHashMap<String, List<Map<String, Object>>> atts = new LinkedHashMap<>(16);
        // 获取调研报告附件
        List<Map<String, Object>> att4 = AttachmentServiceHelper.getAttachments
                ("soebs_researchernew", researcher, "reportattachment");
        if (null != att4 && att4.size() > 0) {
            atts.put(ResManager.loadKDString("调研报告", "AttachmentDownloadService_0", "sihc-soebs-business", new Object[0]), att4);
        }
        // 获取调研会议附件
        List<Map<String, Object>> att1 = AttachmentServiceHelper.getAttachments
                ("soebs_researchernew", researcher, "remeetattachment");
        if (null != att1 && att1.size() > 0) {
            atts.put(ResManager.loadKDString("调研会议", "AttachmentDownloadService_1", "sihc-soebs-business", new Object[0]), att1);
        }
        // 获取调研谈话附件
        List<Map<String, Object>> att2 = AttachmentServiceHelper.getAttachments
                ("soebs_researchernew", researcher, "talkattachment");
        if (null != att2 && att2.size() > 0) {
            atts.put(ResManager.loadKDString("调研谈话", "AttachmentDownloadService_2", "sihc-soebs-business", new Object[0]), att2);
        }
        // 获取个人档案审核附件
        List<Map<String, Object>> att3 = AttachmentServiceHelper.getAttachments
                ("soebs_researchernew", researcher, "reviewattachment");
        if (null != att3 && att3.size() > 0) {
            atts.put(ResManager.loadKDString("个人档案审核", "AttachmentDownloadService_3", "sihc-soebs-business", new Object[0]), att3);
        }
        // 获取后备干部申请表附件
        List<Map<String, Object>> att = AttachmentServiceHelper.getAttachments
                ("soebs_researchernew", researcher, "appattachment");
        if (null != att && att.size() > 0) {
            atts.put(ResManager.loadKDString("后备干部申请表", "AttachmentDownloadService_4", "sihc-soebs-business", new Object[0]), att);
        }
        // 仅类型0时附加报告审批单的附件
        if (HRStringUtils.equals(paramType, "0")) {
            // 获取其他附件
            List<Map<String, Object>> att5 = AttachmentServiceHelper.getAttachments
                    ("soebs_reportappr", dynamicObject.getLong("reportapprid"), "attachmentpanel");
            if (null != att5 && att5.size() > 0) {
                atts.put(ResManager.loadKDString("其他", "AttachmentDownloadService_5", "sihc-soebs-business", new Object[0]), att5);
            }
        }

        return atts;

    }


    // ************************入池附件******************************

    /**
     * 查询入池人员附件
     */
    public LinkedHashMap<String, List<Map<String, Object>>> getIntoPoolPersonAtt(Long intoPoolPerson) {
        // Queries seven panels directly on the into-pool person id and reuses the same label keys
        // as the researcher builder.
        LinkedHashMap<String, List<Map<String, Object>>> atts = new LinkedHashMap<>(16);
        // 获取调研报告附件
        List<Map<String, Object>> att4 = AttachmentServiceHelper.getAttachments
                ("soebs_intopoolperson", intoPoolPerson, "reportattachment");
        if (null != att4 && att4.size() > 0) {
            atts.put(ResManager.loadKDString("调研报告", "AttachmentDownloadService_0", "sihc-soebs-business", new Object[0]), att4);
        }
        // 获取调研会议附件
        List<Map<String, Object>> att1 = AttachmentServiceHelper.getAttachments
                ("soebs_intopoolperson", intoPoolPerson, "remeetattachment");
        if (null != att1 && att1.size() > 0) {
            atts.put(ResManager.loadKDString("调研会议", "AttachmentDownloadService_1", "sihc-soebs-business", new Object[0]), att1);
        }
        // 获取调研谈话附件
        List<Map<String, Object>> att2 = AttachmentServiceHelper.getAttachments
                ("soebs_intopoolperson", intoPoolPerson, "talkattachment");
        if (null != att2 && att2.size() > 0) {
            atts.put(ResManager.loadKDString("调研谈话", "AttachmentDownloadService_2", "sihc-soebs-business", new Object[0]), att2);
        }
        // 获取个人档案审核附件
        List<Map<String, Object>> att3 = AttachmentServiceHelper.getAttachments
                ("soebs_intopoolperson", intoPoolPerson, "reviewattachment");
        if (null != att3 && att3.size() > 0) {
            atts.put(ResManager.loadKDString("个人档案审核", "AttachmentDownloadService_3", "sihc-soebs-business", new Object[0]), att3);
        }
        // 获取后备干部申请表附件
        List<Map<String, Object>> att = AttachmentServiceHelper.getAttachments
                ("soebs_intopoolperson", intoPoolPerson, "appattachment");
        if (null != att && att.size() > 0) {
            atts.put(ResManager.loadKDString("后备干部申请表", "AttachmentDownloadService_4", "sihc-soebs-business", new Object[0]), att);
        }
        // 获取党委附件
        List<Map<String, Object>> att5 = AttachmentServiceHelper.getAttachments
                ("soebs_intopoolperson", intoPoolPerson, "partyattachment");
        if (null != att5 && att5.size() > 0) {
            atts.put(ResManager.loadKDString("党委会审核", "AttachmentDownloadService_6", "sihc-soebs-business", new Object[0]), att5);
        }
        // 获取其他附件
        List<Map<String, Object>> att6 = AttachmentServiceHelper.getAttachments
                ("soebs_intopoolperson", intoPoolPerson, "formattachment");
        if (null != att6 && att6.size() > 0) {
            atts.put(ResManager.loadKDString("其他", "AttachmentDownloadService_5", "sihc-soebs-business", new Object[0]), att6);
        }
        return atts;
    }

    // ******************************后备干部附件*********************************

    /**
     * 查询后备干部附件
     */
    public LinkedHashMap<String, List<Map<String, Object>>> getBakCadreAtt(Long bakCadreId) {
        // Finds the cadre's current-version period that has no end date; attachments are looked up
        // on that period's pk, not on the cadre id.
        QFilter qFilter = new QFilter("iscurrentversion","=",'1');
        qFilter.and(new QFilter("bakcadre", "=", bakCadreId).and("ideenddate","is null",null));
        DynamicObject dynamicObject = bakcadreperiodHelper.queryOne("id", qFilter.toArray());
        if (dynamicObject != null) {
            LinkedHashMap<String, List<Map<String, Object>>> atts = new LinkedHashMap<>(16);
            // 获取调研报告附件
            List<Map<String, Object>> att4 = AttachmentServiceHelper.getAttachments
                    ("soecs_bakcadreperiod", dynamicObject.getPkValue(), "reportattachment");
            if (null != att4 && att4.size() > 0) {
                atts.put(ResManager.loadKDString("调研报告", "AttachmentDownloadService_0", "sihc-soebs-business", new Object[0]), att4);
            }
            // 获取调研会议附件
            List<Map<String, Object>> att1 = AttachmentServiceHelper.getAttachments
                    ("soecs_bakcadreperiod", dynamicObject.getPkValue(), "surveyattachment");
            if (null != att1 && att1.size() > 0) {
                atts.put(ResManager.loadKDString("调研会议", "AttachmentDownloadService_1", "sihc-soebs-business", new Object[0]), att1);
            }
            // 获取调研谈话附件
            List<Map<String, Object>> att2 = AttachmentServiceHelper.getAttachments
                    ("soecs_bakcadreperiod", dynamicObject.getPkValue(), "talkattachment");
            if (null != att2 && att2.size() > 0) {
                atts.put(ResManager.loadKDString("调研谈话", "AttachmentDownloadService_2", "sihc-soebs-business", new Object[0]), att2);
            }
            // 获取个人档案审核附件
            List<Map<String, Object>> att3 = AttachmentServiceHelper.getAttachments
                    ("soecs_bakcadreperiod", dynamicObject.getPkValue(), "reviewattachment");
            if (null != att3 && att3.size() > 0) {
                atts.put(ResManager.loadKDString("个人档案审核", "AttachmentDownloadService_3", "sihc-soebs-business", new Object[0]), att3);
            }
            // 获取后备干部申请表附件
            List<Map<String, Object>> att = AttachmentServiceHelper.getAttachments
                    ("soecs_bakcadreperiod", dynamicObject.getPkValue(), "applyattachment");
            if (null != att && att.size() > 0) {
                atts.put(ResManager.loadKDString("后备干部申请表", "AttachmentDownloadService_4", "sihc-soebs-business", new Object[0]), att);
            }
            // 获取党委会附件
            List<Map<String, Object>> att5 = AttachmentServiceHelper.getAttachments
                    ("soecs_bakcadreperiod", dynamicObject.getPkValue(), "partyattachment");
            if (null != att5 && att5.size() > 0) {
                atts.put(ResManager.loadKDString("党委会审核", "AttachmentDownloadService_6", "sihc-soebs-business", new Object[0]), att5);
            }
            // 获取其他附件
            List<Map<String, Object>> att6 = AttachmentServiceHelper.getAttachments
                    ("soecs_bakcadreperiod", dynamicObject.getPkValue(), "attachmentpanelap");
            if (null != att6 && att6.size() > 0) {
                atts.put(ResManager.loadKDString("其他", "AttachmentDownloadService_5", "sihc-soebs-business", new Object[0]), att6);
            }
            return atts;
        }
        // No open current period exists, so there is no attachment tree and getAttSize treats this
        // as 0.
        return null;
    }
}
