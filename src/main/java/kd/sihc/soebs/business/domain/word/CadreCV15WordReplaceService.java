/*
 * Fills the tables of a Word template with business values and returns the finished document as
 * bytes. The template is read from the attachment file service. getWordDownCell then merges the
 * caller's parameters into the fixed cell layout from DownLoadWordParamService, matching on
 * parameter key. Each cell entry is written by its type: "1" replaces paragraph text, "2" inserts
 * an image from the image file service, and any other type fills a column down several rows
 * through setWordDownTable. The document is written to an in-memory stream only after every entry
 * is handled.
 */
package kd.sihc.soebs.business.domain.word;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileServiceFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.common.entity.word.WordDownCellParam;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class CadreCV15WordReplaceService {

    /**
     * tplPath is a path in the attachment file service. Each cell's page value is an index into
     * document.getTables(), so it picks a table, not a printed page.
     */
    public ByteArrayOutputStream replace(String tplPath, List<WordDownParam> wordDownParamList) throws Exception {
        InputStream tpl = FileServiceFactory.getAttachmentFileService().getInputStream(tplPath);
        try (XWPFDocument document = new XWPFDocument(tpl)) {
            List<XWPFTable> tables = document.getTables();
            Map<String, WordDownCellParam> wordDown15Cells = this.getWordDownCell(wordDownParamList);
            for (Map.Entry<String, WordDownCellParam> cellParamEntry : wordDown15Cells.entrySet()) {
                WordDownCellParam cellParam = cellParamEntry.getValue();
                // Page, row and column are looked up before the type is checked. Every cell in the
                // layout therefore needs coordinates that exist in the template, even when no
                // parameter set its value.
                XWPFTable table = tables.get(cellParam.getPage());
                XWPFTableRow row = table.getRows().get(cellParam.getRow());
                XWPFTableCell cell = row.getTableCells().get(cellParam.getCol());
                // A null type, which remains when no parameter supplied one, leaves the template
                // content of that cell untouched.
                if (cellParam.getType() == null) {
                    continue;
                }
                if (cellParam.getType().equals("1")) {
                    for (XWPFParagraph xwpfParagraph : cell.getParagraphs()) {
                        // Only paragraphs that already hold text are replaced. Blank paragraphs in
                        // the cell stay blank, so existing template text marks where the value
                        // goes.
                        if (HRStringUtils.isEmpty(xwpfParagraph.getText())) {
                            continue;
                        }
                        // Runs are removed again and again until the paragraph text is empty, so
                        // the new runs go into a paragraph with no template text left.
                        while (HRStringUtils.isNotEmpty(xwpfParagraph.getText())) {
                            for (int i = 0; i < xwpfParagraph.getRuns().size(); i++) {
                                xwpfParagraph.removeRun(i);
                            }
                        }
                        Object value = cellParam.getValue();
                        XWPFRun xwpfRun;
                        if (value == null) {
                            xwpfRun = xwpfParagraph.createRun();
                            xwpfRun.setText("", 0);
                        } else if (value instanceof List) {
                            for (int i = 0; i < ((List<?>) value).size(); ++i) {
                                xwpfRun = xwpfParagraph.createRun();
                                xwpfRun.setText(String.valueOf(((List<?>) value).get(i)));
                                xwpfRun.addBreak();
                            }
                        } else {
                            // A plain value is split on newlines, with a break between pieces but
                            // none after the last. For example, "A\nB" gives run "A" plus a break,
                            // then run "B".
                            String[] strings = value.toString().split("\n");
                            for (int i = 0; i < strings.length; i++) {
                                xwpfRun = xwpfParagraph.createRun();
                                xwpfRun.setText(strings[i], xwpfRun.getTextPosition());
                                if (i < strings.length - 1) {
                                    xwpfRun.addBreak();
                                }
                                // Every piece gets the same size, because getFontSize receives the
                                // key and the whole value text, not the piece. The font name is
                                // loaded through ResManager.
                                xwpfRun.setFontSize(
                                    DownLoadWordParamService.getFontSize(cellParam.getKey(), value.toString()));
                                // 设置字体
                                xwpfRun.setFontFamily(ResManager.loadKDString("方正仿宋_GB2312",
                                    "CadreCV99WordReplaceService_0", "sihc-soebs-business"));
                            }
                        }
                    }
                } else if (cellParam.getType().equals("2")) {
                    // Unlike type "1", every paragraph of the cell is cleared and given a run, so
                    // a cell with two paragraphs receives the image twice.
                    for (XWPFParagraph xwpfParagraph : cell.getParagraphs()) {
                        while (HRStringUtils.isNotEmpty(xwpfParagraph.getText())) {
                            for (int i = 0; i < xwpfParagraph.getRuns().size(); i++) {
                                xwpfParagraph.removeRun(i);
                            }
                        }

                        XWPFRun xwpfRun = xwpfParagraph.createRun();
                        Object obj = cellParam.getValue();
                        // An empty value leaves an empty text run in place of an image.
                        if (HRObjectUtils.isEmpty(obj)) {
                            xwpfRun.setText("", 0);
                        } else {
                            try {
                                InputStream inputStream =
                                    FileServiceFactory.getImageFileService().getInputStream(String.valueOf(obj));
                                // 图片宽度取单元格宽度的1/20
                                int javaPoints = cell.getWidth() / 20;
                                // 图片高度取行高的1/5
                                int rowHeight = cell.getTableRow().getHeight() / 5;
                                // The computed width and height are points, which Units.toEMU
                                // converts at 12700 EMU per point. For example, a cell width of
                                // 2000 and a row height of 1500 give 100 and 300 points, that is
                                // 1,270,000 by 3,810,000 EMU. The value string serves as both the
                                // image file path and the picture's file name.
                                xwpfRun.addPicture(inputStream, 6, String.valueOf(obj),
                                    Units.toEMU(javaPoints), Units.toEMU(rowHeight));
                            } catch (Exception e) {
                                // Any failure reading or adding an image is rethrown unchecked.
                                // This aborts the whole replace call, so no document is returned.
                                throw new RuntimeException(e);
                            }
                        }
                    }
                } else {
                    // 按行填充列表值
                    setWordDownTable(tables, cellParam);
                }
            }
            // Writing happens inside the try-with-resources block, while the document is still
            // open. The returned stream holds the complete document bytes in memory.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.write(out);
            return out;
        }
    }

    // 获取模板单元格并填入参数值
    private Map<String, WordDownCellParam> getWordDownCell(List<WordDownParam> wordDownParamList) {
        // Layout cells come from DownLoadWordParamService and are keyed by getKey. When two cells
        // share a key, the first one is kept.
        List<WordDownCellParam> wordDown15CellList = DownLoadWordParamService.getWordDown15Cell();
        Map<String, WordDownCellParam> cellMap = wordDown15CellList.stream()
            .collect(Collectors.toMap(WordDownCellParam::getKey, Function.identity(), (k1, k2) -> k1));
        // Parameters whose key is not in the layout are ignored. If two parameters share a key,
        // the later one's value and type overwrite the earlier ones.
        wordDownParamList.forEach(w -> {
            WordDownCellParam wordDownCellParam = cellMap.get(w.getKey());
            if (wordDownCellParam == null) {
                return;
            }
            wordDownCellParam.setValue(w.getValue());
            wordDownCellParam.setType(w.getType());
        });
        return cellMap;
    }

    /**
     * Writes a list value down one column, covering rowMax rows of the page's table from the
     * cell's row onward. For example, row 3, rowMax 5 and a two-element list put the elements in
     * rows 3 and 4 and a single space in rows 5 to 7. The table must have at least row plus rowMax
     * rows.
     */
    private void setWordDownTable(List<XWPFTable> tables, WordDownCellParam cellParam) {
        int rowMax = DownLoadWordParamService.getRowMax(cellParam.getPage());
        XWPFTable table = tables.get(cellParam.getPage());
        List<XWPFTableRow> rows = table.getRows();
        for (int count = 0; count < rowMax; ++count) {
            XWPFTableRow row = rows.get(cellParam.getRow() + count);
            List<XWPFTableCell> cells = row.getTableCells();
            XWPFTableCell cell = cells.get(cellParam.getCol());
            for (XWPFParagraph xwpfParagraph : cell.getParagraphs()) {
                while (HRStringUtils.isNotEmpty(xwpfParagraph.getText())) {
                    for (int i = 0; i < xwpfParagraph.getRuns().size(); i++) {
                        xwpfParagraph.removeRun(i);
                    }
                }
                XWPFRun xwpfRun = xwpfParagraph.createRun();

                // An empty value, a value that is not a list, or a list shorter than the row count
                // writes a single space, not the template text.
                if (HRObjectUtils.isEmpty(cellParam.getValue())) {
                    xwpfRun.setText(" ", 0);
                } else {
                    if (cellParam.getValue() instanceof List && count < ((List<?>) cellParam.getValue()).size()) {
                        xwpfRun.setFontFamily(ResManager.loadKDString("方正仿宋_GB2312",
                            "CadreCV99WordReplaceService_0", "sihc-soebs-business"));
                        Object obj = ((List<?>)cellParam.getValue()).get(count);
                        // A null element also becomes a single space.
                        if (obj == null) {
                            xwpfRun.setText(" ", 0);
                        } else {
                            xwpfRun.setText(String.valueOf(obj), 0);
                        }
                        // The size is computed for each row from that row's element text, while
                        // the type "1" path sizes from the whole value.
                        xwpfRun.setFontSize(DownLoadWordParamService.getFontSize(cellParam.getKey(),
                            String.valueOf(((List<?>)cellParam.getValue()).get(count))));
                    } else {
                        xwpfRun.setText(" ", 0);
                    }
                }
            }
        }
    }

}
