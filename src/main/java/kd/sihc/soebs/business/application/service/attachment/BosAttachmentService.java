/*
 * Stores and manages attachment records in the bos_attachment entity, each tied to a form by its
 * bill type and to a business record by its interior id. queryAttachmentInfo finds a record's
 * attachments by that form-and-key pair, and copyFormOtherForm reuses it to clone them under
 * another form and key. The two saveAttachmentInfo overloads each build and save one new record
 * from an uploaded file's details, stamped with the current user and time. remove deletes by the
 * same form-and-key pair.
 */
package kd.sihc.soebs.business.application.service.attachment;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class BosAttachmentService {
    /**
     * Helper bound to the bos_attachment entity. Every method here uses it for loading, creating,
     * saving and deleting rows.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("bos_attachment");

    /***
     *  查询存放在附件查询中的附件
     * @param formId
     * @param fBusinessKey
     * @return
     */
    public DynamicObject[] queryAttachmentInfo(String formId, String fBusinessKey){
        // Both conditions must match: the business key against finterid, and the form id against
        // fbilltype.
        QFilter qFilter = new QFilter("finterid", "=", fBusinessKey).and("fbilltype","=",formId);
        return HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /***
     * 复制附件到其他表单
     * @param fromFormId
     * @param toFormId
     * @param fromBusinessKey
     * @param toBusinessKey
     */
    public void copyFormOtherForm(String fromFormId, String toFormId, String fromBusinessKey, String toBusinessKey){
        DynamicObject[] attachmentInfos = queryAttachmentInfo(fromFormId, fromBusinessKey);
        // When the source record has no attachments, nothing is created or saved.
        if (null != attachmentInfos && attachmentInfos.length > 0) {
            List<DynamicObject> toAttachments = Lists.newArrayListWithCapacity(attachmentInfos.length);
            for (DynamicObject attachmentInfo : attachmentInfos) {
                DynamicObject toObject = HELPER.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(attachmentInfo,toObject);
                // Only the bill type, interior id and id differ from the source row; the other
                // values come from the copy above.
                toObject.set("fbilltype",toFormId);
                toObject.set("finterid",toBusinessKey);
                // Each copy gets a freshly generated id, so it does not carry the id of the source
                // row it was copied from.
                toObject.set("id", ID.genLongId());
                toAttachments.add(toObject);
            }
            // All copies are written in a single save call.
            HELPER.save(toAttachments.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 保存附件信息
     * @param path  文件路径
     * @param formId    表单id
     * @param businessKey   业务主键
     * @param fileNameWithExt   文件名
     * @param fileSize  文件大小
     * @param  attachmentpanel 上传的附件面板标识
     * @param  fdescription 备注
     */
    public void saveAttachmentInfo(String path,String formId, String businessKey, String fileNameWithExt,
                                   String fileSize, String attachmentpanel,String fdescription){
        DynamicObject attachment = HELPER.generateEmptyDynamicObject();
        long longId = ID.genLongId();
        attachment.set("id",longId);
        attachment.set("FNUMBER",businessKey);
        attachment.set("FBillType",formId);
        attachment.set("FInterID",businessKey);
        attachment.set("FModifyTime",new java.util.Date());
        attachment.set("fcreatetime",new java.util.Date());
        attachment.set("FaliasFileName",fileNameWithExt);
        attachment.set("FAttachmentName",fileNameWithExt);
        // The extension is everything after the last dot, e.g. "report.docx" gives "docx". With no
        // dot, lastIndexOf returns -1, so the start index becomes 0 and the whole name is kept.
        attachment.set("FExtName",fileNameWithExt.substring(fileNameWithExt.lastIndexOf('.')+1));
        attachment.set("FATTACHMENTSIZE",fileSize);
        // The creator is the user of the current request context, so this needs a request context
        // to be present.
        attachment.set("FCREATEMEN", RequestContext.get().getCurrUserId());
        attachment.set("fattachmentpanel",attachmentpanel);
        attachment.set("fdescription",fileNameWithExt);
        attachment.set("FFileId",path);
        attachment.set("fdescription",fdescription);
        HELPER.saveOne(attachment);
    }


    /**
     * Builds the same record as the overload above, except that FNUMBER gets a "word" prefix and a
     * caller-supplied sort value is also stored.
     */
    public void saveAttachmentInfo(String path,String formId, String businessKey, String fileNameWithExt,
                                   String fileSize, String attachmentpanel,String fdescription, int sort){
        DynamicObject attachment = HELPER.generateEmptyDynamicObject();
        long longId = ID.genLongId();
        attachment.set("id",longId);
        // For example, a businessKey of "88" is stored as the number "word88", while FInterID
        // stays "88".
        attachment.set("FNUMBER","word"+businessKey);
        attachment.set("FBillType",formId);
        attachment.set("FInterID",businessKey);
        attachment.set("FModifyTime",new java.util.Date());
        attachment.set("fcreatetime",new java.util.Date());
        attachment.set("FaliasFileName",fileNameWithExt);
        attachment.set("FAttachmentName",fileNameWithExt);
        attachment.set("FExtName",fileNameWithExt.substring(fileNameWithExt.lastIndexOf('.')+1));
        attachment.set("FATTACHMENTSIZE",fileSize);
        attachment.set("FCREATEMEN", RequestContext.get().getCurrUserId());
        attachment.set("fattachmentpanel",attachmentpanel);
        attachment.set("fdescription",fileNameWithExt);
        attachment.set("FFileId",path);
        attachment.set("fdescription",fdescription);
        attachment.set("sort",sort);
        HELPER.saveOne(attachment);
    }

    /***
     * 根据业务标识删除对应的附件
     * @param formId
     * @param pkId
     */
    public void remove(final String formId, Object pkId ) {
        if (pkId != null) {
            // Non-string keys are converted to their string form, e.g. Long 1001 becomes "1001",
            // to match the String business keys written by saveAttachmentInfo. A null key stays
            // null and goes into the filter as is.
            pkId = pkId instanceof String ? pkId : (pkId + "");
        }
        QFilter[] filters = new QFilter[]{
                new QFilter("FInterID", QCP.equals, pkId),
                new QFilter("FBillType", QCP.equals, formId)
        };
       // Deletes every attachment row that matches both the key and the form, without loading the
       // rows first.
       HELPER.deleteByFilter(filters);
    }




}
