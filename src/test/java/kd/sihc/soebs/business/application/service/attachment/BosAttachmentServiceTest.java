/*
 * Checks BosAttachmentService against the store set up by StoreTestBase. It saves three attachment
 * rows for two owner ids and reads them back both through the service and through
 * AttachmentServiceHelper. It then copies one owner's rows to another form and removes the source
 * rows, checking that the copies are unaffected.
 */
package kd.sihc.soebs.business.application.service.attachment;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;

class BosAttachmentServiceTest extends StoreTestBase {

    @Test
    @DisplayName("G15.1 write, read, copy and remove attachment rows")
    void attachments() {
        BosAttachmentService service = new BosAttachmentService();
        service.saveAttachmentInfo("/f/a.docx", "soebs_researchernew", "11", "a.docx", "10", "talkattachment", "说明");
        // The overload with a trailing int sets the sort value, which is asserted as 2 below. The
        // third save uses owner 12, so the removal check has a row that must survive.
        service.saveAttachmentInfo("/f/b.pdf", "soebs_researchernew", "11", "b.pdf", "20", "talkattachment", "说明", 2);
        service.saveAttachmentInfo("/f/c.pdf", "soebs_researchernew", "12", "c.pdf", "30", "talkattachment", "说明");
        // Only the two rows of owner 11 come back, in save order, and fextname holds docx, the
        // extension of a.docx.
        DynamicObject[] saved = service.queryAttachmentInfo("soebs_researchernew", "11");
        assertEquals(2, saved.length);
        assertEquals("docx", saved[0].getString("fextname"));
        assertEquals(2, saved[1].getInt("sort"));
        List<Map<String, Object>> listed = AttachmentServiceHelper.getAttachments("soebs_researchernew", 11L, "talkattachment");
        assertEquals("a.docx", listed.get(0).get("name"));
        assertEquals("/f/a.docx", listed.get(0).get("url"));
        service.copyFormOtherForm("soebs_researchernew", "soebs_intopoolperson", "11", "21");
        DynamicObject[] copied = service.queryAttachmentInfo("soebs_intopoolperson", "21");
        assertEquals(2, copied.length);
        // The copies get new ids but keep the file reference ffileid, so removing the source rows
        // afterwards leaves both copied rows in place.
        assertNotEquals(saved[0].getLong("id"), copied[0].getLong("id"));
        assertEquals("/f/a.docx", copied[0].getString("ffileid"));
        service.remove("soebs_researchernew", 11L);
        assertEquals(0, service.queryAttachmentInfo("soebs_researchernew", "11").length);
        assertEquals(1, service.queryAttachmentInfo("soebs_researchernew", "12").length);
        assertEquals(2, service.queryAttachmentInfo("soebs_intopoolperson", "21").length);
    }
}
