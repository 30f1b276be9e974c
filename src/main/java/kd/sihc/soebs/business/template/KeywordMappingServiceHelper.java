/*
 * Reads a Word document from the temporary file cache and returns the template keywords found in
 * its text. getKeyWordList joins the text of the body paragraphs and of the table cell paragraphs
 * into one buffer. It passes that buffer to HRWordUtils.getAllKeywords and keeps only the keywords
 * that checkWordField accepts.
 */
package kd.sihc.soebs.business.template;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.econtract.HRWordUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * 变量映射服务
 *
 */
public class KeywordMappingServiceHelper {

    private static final Log LOG = LogFactory.getLog(KeywordMappingServiceHelper.class);

    /**
     * The url is the key of a file held in the common temp file cache, and its content must parse
     * as a .docx document. Any failure is logged and the list built so far is returned, so callers
     * get a possibly empty list instead of an exception.
     */
    public static List<String> getKeyWordList(String url) {
        List<String> keyWordList = new ArrayList<>(10);
        try {
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            final InputStream in = cache.getInputStream(url);
            // Text pieces are appended with no separator: body paragraphs first, then each table's
            // cell paragraphs row by row and cell by cell, skipping empty paragraphs.
            StringBuffer buffer = new StringBuffer();
            XWPFDocument document = new XWPFDocument(in);
            List<XWPFParagraph> paragraphs = document.getParagraphs();
            for (XWPFParagraph paragraph : paragraphs) {
                String text = paragraph.getText();
                if (HRStringUtils.isNotEmpty(text)) {
                    buffer.append(text);
                }
            }
            List<XWPFTable> tables = document.getTables();
            for (XWPFTable table : tables) {
                List<XWPFTableRow> rows = table.getRows();
                for (XWPFTableRow row : rows) {
                    List<XWPFTableCell> cells = row.getTableCells();
                    // Only the paragraphs held directly by each cell are read here.
                    for (XWPFTableCell cell : cells) {
                        List<XWPFParagraph> cellParagraphs = cell.getParagraphs();
                        for (XWPFParagraph paragraph : cellParagraphs) {
                            String text = paragraph.getText();
                            if (HRStringUtils.isNotEmpty(text)) {
                                buffer.append(text);
                            }
                        }
                    }
                }
            }
            if (buffer.length() > 0) {
                Set<String> allKeywords = HRWordUtils.getAllKeywords(buffer);
                if (!allKeywords.isEmpty()) {
                    keyWordList.addAll(allKeywords);
                    // The filtered list follows the set's iteration order minus rejected entries,
                    // so a set holding "${name}" and "${age" yields only "${name}".
                    keyWordList = allKeywords.stream().filter(KeywordMappingServiceHelper::checkWordField).collect(Collectors.toList());
                }
            }
        } catch (Exception exception) {
            LOG.error("KeywordMappingServiceHelper getKeyWordList error: ", exception);
        }
        return keyWordList;
    }

    /**
     * 变量中不含结束符 } 时返回false
     *
     * @param field
     * @return
     */
    private static boolean checkWordField(String field) {
        // Accepts only a non-empty field containing a closing brace somewhere, so null, "" and
        // "${age" are all rejected.
        if (HRStringUtils.isNotEmpty(field)) {
            int endIndex = field.indexOf("}");
            return endIndex != -1;
        }
        return false;
    }
}
