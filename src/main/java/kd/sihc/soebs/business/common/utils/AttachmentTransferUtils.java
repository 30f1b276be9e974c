/*
 * Copies attachment records at the bos_attachment row level between bill forms. Rows that match a
 * source form, bill id and panel are cloned, given new keys and saved under a target form, bill id
 * and panel. The research-pool helper repeats that single-panel copy over a fixed list of panels
 * and uses the same panel name on both sides.
 */
package kd.sihc.soebs.business.common.utils;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

/**
 * 附件转储：把一个单据某附件面板的附件（bos_attachment）复制到另一单据的附件面板，复用已存储的文件。
 * 与 BosAttachmentService.copyFormOtherForm 做法相同，另按面板筛选和改写；不依赖调用方事务（在工作线程中调用）。
 */
public class AttachmentTransferUtils {

    private static final Log LOG = LogFactory.getLog(AttachmentTransferUtils.class);

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("bos_attachment");

    /**
     * 调研信息库的各调研附件面板
     */
    private static final String[] RESEARCH_PANELS = {"reportattachment", "remeetattachment", "talkattachment",
            "reviewattachment", "appattachment"};

    public static void attachmentTransfer(String srcFormId, String tgtFormId, long srcPk, long tgtPk,
                                          String srcPanel, String tgtPanel) {
        // The bill id column is matched as a string, so srcPk is converted with String.valueOf,
        // and the target row's bill id is written the same way.
        QFilter filter = new QFilter("fbilltype", "=", srcFormId).and(new QFilter("finterid", "=", String.valueOf(srcPk)))
                .and(new QFilter("fattachmentpanel", "=", srcPanel));
        DynamicObject[] srcAttachments = HELPER.loadDynamicObjectArray(filter.toArray());
        // When no rows match, nothing is saved and nothing is logged.
        if (srcAttachments == null || srcAttachments.length == 0) {
            return;
        }
        DynamicObject[] tgtAttachments = Arrays.stream(srcAttachments).map(src -> {
            DynamicObject tgt = HELPER.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(src, tgt);
            // Each clone gets a fresh id so that it is inserted as a new row beside its source.
            // Repeating the call for the same pair adds another full set of rows.
            tgt.set("id", ID.genLongId());
            tgt.set("fbilltype", tgtFormId);
            tgt.set("finterid", String.valueOf(tgtPk));
            tgt.set("fattachmentpanel", tgtPanel);
            return tgt;
        }).toArray(DynamicObject[]::new);
        HELPER.save(tgtAttachments);
        LOG.info("AttachmentTransferUtils.attachmentTransfer {}({}).{} -> {}({}).{} size:{}", srcFormId, srcPk, srcPanel,
                tgtFormId, tgtPk, tgtPanel, tgtAttachments.length);
    }

    /**
     * 调研信息库（soebs_researchernew）各调研附件复制到目标单据的同名面板
     */
    public static void attachmentTransfer4ToInPool(long researcherId, long targetPk, String targetFormId) {
        // Each panel is copied on its own, and a panel with no attachments is skipped by the early
        // return in attachmentTransfer.
        for (String panel : RESEARCH_PANELS) {
            attachmentTransfer("soebs_researchernew", targetFormId, researcherId, targetPk, panel, panel);
        }
    }
}
