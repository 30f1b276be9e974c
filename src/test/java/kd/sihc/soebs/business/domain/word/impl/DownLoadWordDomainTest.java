/*
 * Tests DownLoadWordDomainServiceImpl. generic builds an in-memory docx with ${name} placeholders
 * in body text and in a table; it is stored as a template and found through queryTpl by business
 * scenario and business template. downLoadFile takes DownLoadWordBO requests, fills each template
 * with WordDownParam values and stores the document. It returns one map per bill holding a code
 * and either an errMsg or a DownLoadResultBO. The fill test inspects the stored document, and the
 * errors test checks the code each failing bill gets.
 */
package kd.sihc.soebs.business.domain.word.impl;

import static kd.sihc.soebs.business.application.service.cadrecv.CadreCVWordTest.doc;
import static kd.sihc.soebs.business.application.service.cadrecv.CadreCVWordTest.photo;
import static kd.sihc.soebs.business.application.service.cadrecv.CadreCVWordTest.template;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.business.domain.word.bo.DownLoadResultBO;
import kd.sihc.soebs.business.domain.word.bo.DownLoadWordBO;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

class DownLoadWordDomainTest extends StoreTestBase {

    /** Body: "主送：${单位}" and two "${照片}"; table: header, "${成员}" (plus an empty paragraph), "${照片}". */
    static byte[] generic() throws Exception {
        XWPFDocument doc = new XWPFDocument();
        doc.createParagraph().createRun().setText("主送：${单位}");
        doc.createParagraph().createRun().setText("${照片}");
        doc.createParagraph().createRun().setText("${照片}");
        XWPFTable table = doc.createTable(2, 2);
        // Explicit cell widths give the template row a width attribute, which is checked later on
        // the rows added for list values.
        table.getRows().forEach(r -> r.getTableCells().forEach(c -> c.setWidth("2000")));
        table.getRow(0).getCell(0).setText("姓名");
        table.getRow(1).getCell(0).setText("${成员}");
        // This extra empty paragraph in the placeholder cell must be gone after filling, leaving a
        // single paragraph.
        table.getRow(1).getCell(0).addParagraph();
        table.getRow(1).getCell(1).setText("${照片}");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.write(out);
        return out.toByteArray();
    }

    /**
     * Builds a request for template tpl with attachment name 发文.docx, bill number "D" plus the
     * bill id, and the issue-document scenario.
     */
    static DownLoadWordBO bo(long tpl, long billId, List<WordDownParam> params) {
        return new DownLoadWordBO(tpl, "发文.docx", billId, "D" + billId, params, BizScenarioEnum.ISSUE_DOCUMENT);
    }

    @Test
    @DisplayName("G8.1 fill a Word template and store the document")
    void fill() throws Exception {
        // Stores generic() as template 2001 together with its three placeholder names.
        template(2001L, generic(), "单位", "成员", "照片");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_wordfiletemplate");
        DynamicObject tpl = helper.loadSingle(2001L);
        // The scenario and business template must be set on the template row so that queryTpl can
        // find it by those keys.
        tpl.set("bizscenario", "1");
        tpl.set("biztemplate", row("soebs_temmanage", "name", "发文模板"));
        helper.saveOne(tpl);
        DownLoadWordDomainServiceImpl service = new DownLoadWordDomainServiceImpl();
        // queryTpl returns the template id and its placeholder names in stored order.
        Pair<Long, List<String>> found = service.queryTpl(BizScenarioEnum.ISSUE_DOCUMENT, tpl.getLong("biztemplate.id"));
        assertEquals(2001L, (long) found.getKey());
        assertEquals(Arrays.asList("单位", "成员", "照片"), found.getValue());

        // The third argument goes with the kind of value: "1" with text, "3" with a list, "2" with
        // a picture; 备注 has no placeholder in the template and does not make the fill fail.
        List<WordDownParam> params = Arrays.asList(new WordDownParam("单位", "组织部", "1"),
                new WordDownParam("成员", Arrays.asList("张三", "李四", "王五"), "3"), new WordDownParam("照片", photo(), "2"),
                new WordDownParam("备注", "未配置", "1"));
        Map<String, Object> result = service.downLoadFile(Collections.singletonList(bo(2001L, 77L, params))).get(0);
        assertEquals(200, result.get("code"));
        DownLoadResultBO data = (DownLoadResultBO) result.get("data");
        assertEquals(77L, (long) data.getBillId());
        assertEquals("D77", data.getBillNumber());
        assertEquals("docx", data.getExtName());
        RequestContext ctx = RequestContext.get();
        // The stored path is tenant/account/soebs/billNumber/billId/attachName.
        assertEquals(String.join("/", ctx.getTenantId(), ctx.getAccountId(), "soebs", "D77", "77", "发文.docx"), data.getFilePath());
        XWPFDocument doc = doc(data.getFilePath());
        assertTrue(data.getSize() > 0);
        assertEquals("主送：组织部", doc.getParagraphs().get(0).getText());
        XWPFTable table = doc.getTables().get(0);
        // Three list values turn the placeholder row into three rows, so the table's 2 template
        // rows become 4.
        assertEquals(4, table.getRows().size());
        assertEquals(1, table.getRow(1).getCell(0).getParagraphs().size());
        assertEquals("张三", table.getRow(1).getCell(0).getText());
        assertEquals("李四", table.getRow(2).getCell(0).getText());
        assertEquals("王五", table.getRow(3).getCell(0).getText());
        // Rows added for the list must not carry an empty width value.
        assertFalse(table.getRow(3).getCtRow().xmlText().contains("w:w=\"\""));
        for (XWPFPictureData picture : doc.getAllPictures()) {
            assertTrue(picture.getData().length > 0);
        }
        // Body paragraphs 1 and 2 held ${照片}; each must now hold an embedded picture with a
        // positive width and depth.
        for (int p = 1; p <= 2; p++) {
            XWPFPicture picture = doc.getParagraphs().get(p).getRuns().get(0).getEmbeddedPictures().get(0);
            assertTrue(picture.getWidth() > 0 && picture.getDepth() > 0);
        }
    }

    @Test
    @DisplayName("G8.1 empty list, empty BO fields, unknown template and unreadable file are reported per bill")
    void errors() throws Exception {
        DownLoadWordDomainServiceImpl service = new DownLoadWordDomainServiceImpl();
        // An empty request list still gives one result, with code 1001, rather than an empty list.
        Map<String, Object> empty = service.downLoadFile(Collections.emptyList()).get(0);
        assertEquals(1001, empty.get("code"));
        assertEquals("下载列表为空", empty.get("errMsg"));
        template(2002L, generic(), "单位");
        // Template 2003 exists and is enabled, but its attachment points to a file that was never
        // stored, which forces a read failure.
        row("soebs_wordfiletemplate", "id", 2003L, "enable", "1");
        row("bos_attachment", "fbilltype", "soebs_wordfiletemplate", "finterid", "2003", "ffileid", "no/such.docx");
        List<WordDownParam> params = Collections.singletonList(new WordDownParam("单位", "组织部", "1"));
        // The four bills cover a null attachment name and bill number with no scenario (1002),
        // template 2009 that does not exist (1004), an unreadable file (1005) and a valid request
        // (200). Results come back one per bill in input order, and a failing bill does not stop
        // the later ones.
        List<Map<String, Object>> results = service.downLoadFile(Arrays.asList(
                new DownLoadWordBO(2002L, null, 1L, null, params), bo(2009L, 2L, params), bo(2003L, 3L, params),
                bo(2002L, 4L, params)));
        assertEquals(4, results.size());
        assertEquals(1002, results.get(0).get("code"));
        assertEquals("attachName、billNumber、bizScenario不能为空", results.get(0).get("errMsg"));
        assertEquals(1004, results.get(1).get("code"));
        // A failed template lookup still carries the bill id in its data.
        assertEquals(2L, (long) ((DownLoadResultBO) results.get(1).get("data")).getBillId());
        assertEquals(1005, results.get(2).get("code"));
        assertEquals(200, results.get(3).get("code"));
    }
}
