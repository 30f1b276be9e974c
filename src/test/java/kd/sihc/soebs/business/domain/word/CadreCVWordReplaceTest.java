/*
 * Tests the 99-form CV replacement service on docx resource 1020 from CadreCVWordTest. upload
 * stores the bytes with the attachment file service, and replace99 passes the returned path and
 * the parameters to replace, then parses the output. p wraps a key as ${key} and marks list values
 * with type "3" and any other value with "1". The tests check list spill into following rows, a
 * list in the last table, and font sizes on filled runs.
 */
package kd.sihc.soebs.business.domain.word;

import static kd.sihc.soebs.business.application.service.cadrecv.CadreCVWordTest.resource;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.StoreTestBase;

class CadreCVWordReplaceTest extends StoreTestBase {

    /**
     * Returns the path given by the file service, which replace99 then hands to the replacement
     * service.
     */
    static String upload(byte[] docx) {
        return FileServiceFactory.getAttachmentFileService().upload(
                new FileItem("t.docx", "tpl/t.docx", new ByteArrayInputStream(docx)));
    }

    static XWPFDocument replace99(byte[] docx, WordDownParam... params) throws Exception {
        ByteArrayOutputStream out = new CadreCV99WordReplaceService().replace(upload(docx), Arrays.asList(params));
        return new XWPFDocument(new ByteArrayInputStream(out.toByteArray()));
    }

    static WordDownParam p(String key, Object value) {
        return new WordDownParam("${" + key + "}", value, value instanceof List ? "3" : "1");
    }

    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    @DisplayName("G6.6 99 list cell holding two paragraphs is filled once (no endless loop)")
    void twoParagraphListCell() throws Exception {
        // An extra paragraph is added to table 6, row 2, cell 0. The timeout runs in a separate
        // thread, so an endless replacement loop fails the test instead of hanging it.
        XWPFDocument tpl = new XWPFDocument(new ByteArrayInputStream(resource(1020L)));
        tpl.getTables().get(6).getRow(2).getCell(0).addParagraph();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        tpl.write(bytes);
        XWPFDocument doc = replace99(bytes.toByteArray(), p("工作年月", Arrays.asList("2001年1月-2005年3月", "2005年4月至今")));
        // The two list entries land in rows 2 and 3, one entry per row.
        assertEquals("2001年1月-2005年3月", doc.getTables().get(6).getRow(2).getCell(0).getText());
        assertEquals("2005年4月至今", doc.getTables().get(6).getRow(3).getCell(0).getText());
    }

    @Test
    @DisplayName("G6.6 99 a list value in the last table replaces its placeholder")
    void listInLastTable() throws Exception {
        // In table 9 the two entries stay in one cell, and getText joins them with a newline.
        XWPFDocument doc = replace99(resource(1020L), p("其他需要说明的情况", Arrays.asList("甲", "乙")));
        assertEquals("甲\n乙", doc.getTables().get(9).getRow(0).getCell(0).getText());
    }

    @Test
    @DisplayName("G6.6 99 every filled run gets a font size, also at the ladder boundaries")
    void fontLadders() throws Exception {
        // Lengths come in neighbouring pairs or counts, such as 39 and 43 or 7 and 8, so values on
        // both sides of a size change are filled. 衔\n repeated 11 times makes a multi-line value.
        XWPFDocument doc = replace99(resource(1020L), p("姓名", "欧阳小明"), p("参加工作情况", StringUtils.repeat("工", 131)),
                p("加入中国共产党情况", StringUtils.repeat("党", 136)), p("授予军、警衔情况", StringUtils.repeat("衔\n", 11)),
                p("配偶学历", StringUtils.repeat("学", 27)), p("配偶毕业院校及专业", StringUtils.repeat("校", 45)),
                p("毕业情况", Arrays.asList(StringUtils.repeat("毕", 11))),
                p("院校及系、专业", Arrays.asList(StringUtils.repeat("院", 39), StringUtils.repeat("院", 43))),
                p("成员政治面貌", Arrays.asList(StringUtils.repeat("政", 7), StringUtils.repeat("政", 8))),
                p("成员工作单位及职务", Arrays.asList(StringUtils.repeat("单", 27))), p("其他需要说明的情况", "无"));
        // Each run that has text but no font size is recorded as length:first character, so a
        // failure shows which value lost its size.
        List<String> unsized = new ArrayList<>();
        for (XWPFTable table : doc.getTables()) {
            for (XWPFTableRow row : table.getRows()) {
                for (XWPFTableCell cell : row.getTableCells()) {
                    for (XWPFParagraph paragraph : cell.getParagraphs()) {
                        for (XWPFRun run : paragraph.getRuns()) {
                            if (StringUtils.isNotEmpty(run.text()) && run.getFontSizeAsDouble() == null) {
                                unsized.add(run.text().length() + ":" + StringUtils.left(run.text(), 1));
                            }
                        }
                    }
                }
            }
        }
        assertEquals(new ArrayList<>(), unsized);
        // The first run of table 1, row 0, cell 1 must come out at 14 pt.
        assertEquals(14.0, doc.getTables().get(1).getRow(0).getCell(1).getParagraphs().get(0).getRuns().get(0).getFontSizeAsDouble());
    }
}
