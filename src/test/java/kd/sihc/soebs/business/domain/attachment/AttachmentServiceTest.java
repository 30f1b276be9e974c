/*
 * Checks the attachment service's counts, per-panel lists and attachment viewer for research,
 * pooled-person and backup-cadre records. The attachment rows are matched by form id, primary key
 * string and panel key. The type argument picks the record kind: "0", "3", "1" or "2". The numbers
 * expected below follow from the rows each test seeds.
 */
package kd.sihc.soebs.business.domain.attachment;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.sihc.soebs.business.StoreTestBase;

class AttachmentServiceTest extends StoreTestBase {

    private final AttachmentService service = new AttachmentService();

    /**
     * The pk is stored as a string, and the file name is the panel key plus ".pdf".
     */
    private static DynamicObject att(String form, Object pk, String panel) {
        return row("bos_attachment", "fbilltype", form, "finterid", String.valueOf(pk), "fattachmentpanel", panel,
                "fattachmentname", panel + ".pdf");
    }

    @Test
    @DisplayName("G15.2 research attachments: counts, panel lists and viewer")
    void researcherAttachments() {
        DynamicObject report = row("soebs_reportappr", "billno", "RB1");
        DynamicObject r1 = row("soebs_researchernew", "reportapprid", report.getLong("id"));
        DynamicObject r2 = row("soebs_researchernew", "reportapprid", 0L);
        att("soebs_researchernew", r1.getPkValue(), "talkattachment");
        att("soebs_researchernew", r1.getPkValue(), "appattachment");
        att("soebs_researchernew", r2.getPkValue(), "appattachment");
        att("soebs_researchernew", r1.getPkValue(), "otherpanel");
        att("soebs_reportappr", report.getPkValue(), "attachmentpanel");
        assertEquals(2, (int) service.getAttSize(r1.getLong("id"), "3"));
        // r1 owns three attachments on its three panels.
        assertEquals(3, (int) service.getAttSize(r1.getLong("id"), "0"));
        // The panel map's keys come back in this fixed order.
        assertEquals(Arrays.asList("调研谈话", "后备干部申请表", "其他"),
                Arrays.asList(service.getAllAtt(r1.getLong("id"), "0").keySet().toArray()));
        Map<Long, Long> counts = service.getAttNumberMap(Arrays.asList(r1.getString("id"), r2.getString("id")), "0");
        // Type "0" map: 4 for r1, its three own attachments plus one for the linked report; r2 has
        // no report (id 0) and only its one.
        assertEquals(4L, counts.get(r1.getLong("id")));
        assertEquals(1L, counts.get(r2.getLong("id")));
        assertEquals(3L, service.getAttNumberMap(Collections.singletonList(r1.getString("id")), "3").get(r1.getLong("id")));
        assertEquals(1L, service.getAppAttachment(Arrays.asList(r1.getString("id"), r2.getString("id"))).get(r2.getLong("id")));
        assertEquals("talkattachment.pdf", service.getAttachments("soebs_researchernew", r1.getPkValue(), "talkattachment")
                .get(0).get("name"));
        // A stray attachment shows that only ids present in the store are kept; 1 is not returned.
        DynamicObject a = att("soebs_researchernew", 9L, "x");
        assertEquals(Collections.singletonList(a.getLong("id")), service.getExistsAttIdList(Arrays.asList(a.getLong("id"), 1L)));
        // The viewer opens modally as a shown form on the view, carrying the type as paramType.
        FormView view = new FormView(new FormShowParameter(), null);
        service.showAttParameter(view, r1.getLong("id"), "0");
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("soebs_attachview", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("0", shown.getCustomParam("paramType"));
    }

    @Test
    @DisplayName("G15.2 pooled-person and backup-cadre attachments")
    void poolAndBakCadreAttachments() {
        att("soebs_intopoolperson", 21L, "partyattachment");
        att("soebs_intopoolperson", 21L, "formattachment");
        assertEquals(Arrays.asList("党委会审核", "其他"), Arrays.asList(service.getAllAtt(21L, "1").keySet().toArray()));
        assertEquals(2L, service.getAttNumberMap(Collections.singletonList("21"), "1").get(21L));
        // Two current period rows for backup cadre 55, the second with an end date; attachments
        // hang only on the first.
        DynamicObject period = row("soecs_bakcadreperiod", "bakcadre", 55L, "iscurrentversion", "1");
        row("soecs_bakcadreperiod", "bakcadre", 55L, "iscurrentversion", "1", "ideenddate", new java.util.Date());
        att("soecs_bakcadreperiod", period.getPkValue(), "applyattachment");
        att("soecs_bakcadreperiod", period.getPkValue(), "attachmentpanelap");
        assertEquals(2, (int) service.getAttSize(55L, "2"));
        assertEquals(2L, service.getAttNumberMap(Collections.singletonList("55"), "2").get(55L));
        // An unknown backup cadre and an unknown type "9" both give null.
        assertNull(service.getAllAtt(56L, "2"));
        assertNull(service.getAllAtt(55L, "9"));
    }
}
