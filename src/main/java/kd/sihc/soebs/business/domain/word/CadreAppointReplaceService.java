/*
 * Fills the A4 Word template with one person's data. replace loads a per-field layout config and
 * the .docx from the classpath. getWordPerson turns the input Person into an RMBPerson whose
 * *_Output fields hold display text, and FillWordData writes those values into fixed rows and
 * cells of the document's second and third tables through Apache POI. Most of the code estimates
 * how many lines a text needs: width is GBK bytes divided by two, so a CJK character counts 1 and
 * an ASCII character 0.5. It then lowers font size in 0.5pt steps, tightens exact line spacing or
 * changes row heights until the text fits. Two instance fields carry state between calls:
 * isDoubleSize is set just before a CellFormat call for a vertically merged cell and cleared by
 * that call, and isMatchForRuDangShiJian is written by DealSpeicalField and read back in
 * CellFormat's fitting loop.
 */
package kd.sihc.soebs.business.domain.word;

import com.aspose.words.Cell;
import com.aspose.words.Document;
import com.aspose.words.NodeCollection;
import com.aspose.words.Paragraph;
import com.aspose.words.Run;
import com.aspose.words.Table;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.FamilyMember;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVApplicationService;
import kd.sihc.soebs.business.domain.word.bo.RMBPerson;
import kd.sihc.soebs.business.domain.word.bo.RMBPerson_FamilyMember;
import kd.sihc.soebs.business.domain.word.bo.RMBTemplate;
import kd.sihc.soebs.business.domain.word.bo.RMBTemplateConfig;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.LineSpacingRule;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.TextAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;

public class CadreAppointReplaceService {

    private static final Log LOG      = LogFactory.getLog(CadreAppointReplaceService.class);
    
    /**
     * Returns the filled template as an in-memory .docx. The config is read and attached to the
     * template before FillWordData runs, because the fitting steps look up padding, alignment and
     * minimum heights per field through that template. The template stream is closed in the
     * finally block only after the document has been written to the byte stream.
     */
    public ByteArrayOutputStream replace(Person person) throws Exception {
        LOG.info("CadreAppointReplaceService replace person:{}", SerializationUtils.toJsonString(person));
        RMBTemplate template = getTemplate();
        String templateConfig = "soebs/soebs_wordfiletemplate/A4.config";
        // 从jar内资源加载模板
        try (InputStream configStream = this.getClass().getClassLoader().getResourceAsStream(templateConfig);) {
            LOG.info("CadreAppointReplaceService replace configStream:{}",configStream);
            // The parsed entries are set on the same template object that FillWordData later
            // receives, so its per-field lookups see this config.
            ArrayList<RMBTemplateConfig> config = RMBTemplateConfig.getTemplateConfig(configStream);
            template.set_config(config);
            // Conversion happens before the template is opened; it derives every *_Output string,
            // the ages and the JianLi indent byte count that the fill steps read.
            RMBPerson rmbPerson = getWordPerson(person);
            LOG.info("CadreAppointReplaceService replace rmbPerson:{}", SerializationUtils.toJsonString(rmbPerson));
            String wordFilePath = "soebs/soebs_wordfiletemplate/A4.docx";
            InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(wordFilePath);
            // The XWPFDocument is closed by try-with-resources only after write has returned, so
            // the bytes handed back are complete.
            try (XWPFDocument document = new XWPFDocument(inputStream);) {
                LOG.info("CadreAppointReplaceService replace inputStream:{}",inputStream);
                FillWordData(document, rmbPerson, template);
                // A ByteArrayOutputStream needs no closing; the caller reads the finished document
                // from it.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                document.write(os);
                return os;
            } finally {
                inputStream.close();
            }
        }        
    }

    /**
     * Set true right after a vertical merge so the following CellFormat call doubles the row
     * height it measures and leaves the row height alone; CellFormat clears it once it gets past
     * its blank-value check, FillWordData starts it at false, and XueLiXueWei sets it false when
     * it does not merge.
     */
    private boolean isDoubleSize; // 是否双行

    /**
     * Aspose.Words counterpart of SetMyJianLi, reached from setJianLiValue. It writes the JianLi
     * text into row 11, cell 1, one paragraph per line, estimates the wrapped line count, then
     * shrinks font by 0.5pt or spacing by 1pt until the estimate fits the cell height, and finally
     * applies a hanging indent and exact spacing to every paragraph. Aspose reports row height and
     * cell width in points, so unlike the POI version nothing is divided by 20.
     */
    private void SetJianLi(Document doc, Table tb1, RMBPerson p, RMBTemplate NowTemplate) {
        double vLeftPadding = 5;
        double vRightPadding = 5;

        double vTopPadding = 3;

        // Row 11, cell 1 is the JianLi cell of the table passed in.
        Cell cell = tb1.getRows().get(11).getCells().get(1);
        double nowfontsize = NowTemplate.get_fontsize();
        // Line spacing starts from the font: the template's 14pt gives 16pt spacing, and any size
        // from 9.5 to 13.5 gives 15.5.
        double fontsize = GetLineSpaceInJianLi_ByFontSize(nowfontsize);
        // tempunit, font size plus 1, is the tightest line height the loop below accepts before it
        // stops cutting spacing and shrinks the font instead.
        double tempunit = nowfontsize + 1;
        double unit = fontsize;
        double tempdouble = 0.5;
        // The indent count is in bytes, so half of it is the number of full-width characters in
        // the hanging column. With 18 bytes at 14pt: 9 × 14.5 + 5 = 135.5pt.
        double leftIndent = ((double) p.get_JianLi_IndentCharCount() / (double) 2) * (nowfontsize + tempdouble)
                + vLeftPadding;
        double rightIndent = vRightPadding;
        String text;
        int nowlineNum = 0;

        double cellHeight = cell.getParentRow().getRowFormat().getHeight();
        double cellWidth = cell.getCellFormat().getWidth();
        // One and a half font sizes of height are held back; a 400pt cell at 14pt leaves 379pt,
        // which holds floor(379 / 16) = 23 lines at the starting spacing.
        double usefullvHeights = cellHeight - (double) 1.5 * nowfontsize;
        int valignNum = (int) Math.floor(usefullvHeights / unit);
        int cellrowNum = (int) Math
                .floor((cellWidth - nowfontsize) / (nowfontsize + tempdouble));
        double usebleWidth = cellWidth - leftIndent - rightIndent;
        // Characters per line in the text column right of the hanging indent: a 400pt wide cell
        // gives (400 − 135.5 − 5) / 14.5, floored to 17.
        int nowcolunNum = (int) Math.floor(usebleWidth / (nowfontsize + tempdouble));
        // "\\a" in source is the two-character sequence backslash and a, which is removed wherever
        // it appears in the text.
        text = p.get_JianLi_Output().replace("\\a", "");
        if (!text.equals("")) {
            // Limit −1 keeps trailing empty strings, so blank lines at the end still get a
            // paragraph and count as a line.
            String[] texarr = text.split("[\\n]", -1);
            for (int t = 0; t < texarr.length; t++) {
                // A paragraph is added only when the index reaches the current count, which works
                // because lines are handled in order and the cell grows one paragraph at a time.
                if (t == cell.getParagraphs().getCount()) {
                    Paragraph addP = new Paragraph(doc);
                    addP.getParagraphFormat().setAlignment(ParagraphAlignment.LEFT.getValue());
                    cell.getParagraphs().add(addP);
                }
                cell.getParagraphs().get(t).getParagraphFormat().setAlignment(ParagraphAlignment.LEFT.getValue());
                cell.getParagraphs().get(t).getParagraphFormat().setLineSpacingRule(LineSpacingRule.EXACT.getValue());
                cell.getParagraphs().get(t).getParagraphFormat().setLineSpacing(unit);
                String nowText = texarr[t].replace("\r", "");
                // The pattern finds a character from the listed set followed directly by four
                // digits; at such a spot the text is split and a zero-size Arial space run is
                // placed after that character.
                String regex = "[!%\\)\\,\\.\\:\\;\\>\\?\\]\\}\u00b0\u2015\u2016\u2019\u201d\u2026\u2030\u2032\u2033\u203a\u2236\u3001\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u301e\ufe5a\ufe5c\ufe5e\uff01\uff02\uff05\uff07\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d][0-9]{4}";
                Pattern pat = Pattern.compile(regex);
                Matcher mat = pat.matcher(nowText);
                if (mat.find()) {
                    String add = "";
                    String tempstr = nowText;
                    int index = 0, num;
                    num = mat.groupCount();
                    for (int tempNum = 0; tempNum < num; tempNum++) {
                        tempstr = nowText;
                        // 去除已添加部分
                        if (!add.toString().equals("")) {
                            tempstr = nowText.substring(add.length());
                        }

                        index = tempstr.indexOf(mat.group(tempNum));

                        String addtext = tempstr.substring(0, index + 1);
                        add += addtext;
                        Run r = new Run(doc);
                        r.setText(addtext);
                        r.getFont().setSize(nowfontsize);
                        r.getFont().setName(NowTemplate.get_fontName());
                        cell.getParagraphs().get(t).appendChild(r);

                        r = new Run(doc);
                        r.setText(" ");
                        r.getFont().setSize(0d);
                        r.getFont().setName("Arial");// 零字号空格，隔开标点与年份
                        cell.getParagraphs().get(t).appendChild(r);
                    }
                    Run r = new Run(doc);
                    r.setText(nowText.replace(add.toString(), ""));
                    r.getFont().setSize(nowfontsize);
                    r.getFont().setName(NowTemplate.get_fontName());
                    cell.getParagraphs().get(t).appendChild(r);
                } else {

                    // A line with no such spot becomes a single run in the template font at the
                    // current size.
                    Run r = new Run(doc);
                    r.setText(nowText);
                    r.getFont().setSize(nowfontsize);
                    r.getFont().setName(NowTemplate.get_fontName());
                    cell.getParagraphs().get(t).appendChild(r);
                }
                // Before counting wrapped lines, the part under the hanging indent is dropped,
                // since only the rest flows in the narrower column; a line not longer than the
                // indent is measured whole.
                if (p.get_JianLi_IndentCharCount() > 0 && p.get_JianLi_IndentCharCount() < nowText.length()) {
                    nowText = nowText.substring(p.get_JianLi_IndentCharCount());
                }
                // GetRunRowCount gives at least 1, so every paragraph, even an empty one, takes a
                // line.
                int nowadd = GetRunRowCount(nowText, nowcolunNum);
                nowlineNum += nowadd;
            }
        }
        // 21 = NodeType.RUN
        NodeCollection runs = cell.getChildNodes(21, true);
        // Repeats until the lines that fit at the current spacing cover the estimate. If even
        // font+1 line height cannot hold the count, the font drops by 0.5 and spacing is reset
        // from the new size; otherwise spacing alone is cut by 1pt, and only while it is at least
        // font+1. Example: 379pt usable and 30 lines at 14pt: floor(379 / 15) = 25 < 30, so the
        // font becomes 13.5 with 15.5 spacing, giving floor(379 / 15.5) = 24 lines.
        while (valignNum < nowlineNum) {
            double includerow = (int) Math.floor(usefullvHeights / tempunit);
            if (includerow < nowlineNum) {
                nowfontsize -= tempdouble;
                fontsize = GetLineSpaceInJianLi_ByFontSize(nowfontsize);
                tempunit = nowfontsize + 1;
                unit = fontsize;
                valignNum = (int) Math.floor(usefullvHeights / unit);
                cellrowNum = (int) Math
                        .floor((cellWidth - nowfontsize) / (nowfontsize + tempdouble));
            } else {
                if (unit >= tempunit) { // 当前字体是否满足可微调行高

                    unit = unit - 1;
                    valignNum = (int) Math.floor(usefullvHeights / unit);
                }
            }
            // 重新计算当前普通列的列数
            nowlineNum = 0;
            // Indent and column count are recomputed for the current font, then every paragraph is
            // re-measured from the text now in its runs, zero-size spaces included.
            leftIndent = ((double) p.get_JianLi_IndentCharCount() / (double) 2) * (nowfontsize + tempdouble)
                    + vLeftPadding;
            usebleWidth = cellWidth - leftIndent - rightIndent;
            nowcolunNum = (int) Math.floor(usebleWidth / (nowfontsize + tempdouble));
            for (Paragraph p1 : (Iterable<Paragraph>) cell.getParagraphs()) {
                String tmt = "";
                for (Run r : (Iterable<Run>) p1.getRuns()) {
                    tmt += r.getText();
                }
                if (tmt.length() > p.get_JianLi_IndentCharCount())
                    tmt = tmt.substring(p.get_JianLi_IndentCharCount());
                int nowadd = GetRunRowCount(tmt, nowcolunNum);
                nowlineNum += nowadd;
            }
        }
        // Sizes are rewritten only if the font was lowered; runs named Arial are the zero-size
        // spacers and keep size 0.
        if (nowfontsize != NowTemplate.get_fontsize()) {
            for (Run run : (Iterable<Run>) runs) {
                if (!run.getFont().getName().toLowerCase().equals("arial")) {
                    run.getFont().setSize(nowfontsize);
                }
            }
        }

        // 8 = NodeType.PARAGRAPH
        NodeCollection nodes = cell.getChildNodes(8, true);
        // Every paragraph gets the final left indent, the right indent and exact spacing; the
        // negative first-line indent pulls the first line back to the left edge so the indented
        // column hangs. At 13.5pt with 18 indent bytes the first line starts at −13.5 × 9 =
        // −121.5pt.
        for (Paragraph p1 : (Iterable<Paragraph>) nodes) {
            p1.getParagraphFormat().setSpaceAfterAuto(false);
            p1.getParagraphFormat().setSpaceBeforeAuto(false);
            p1.getParagraphFormat().setLeftIndent(leftIndent);
            p1.getParagraphFormat().setFirstLineIndent(-(nowfontsize * ((double) p.get_JianLi_IndentCharCount() / 2)));
            // Indents over 17 bytes, more than 8.5 characters, move the first line a further 0.5pt
            // left.
            if ((double) p.get_JianLi_IndentCharCount() / 2 > 8.5) {
                p1.getParagraphFormat().setFirstLineIndent(p1.getParagraphFormat().getFirstLineIndent() - 0.5);
            }
            p1.getParagraphFormat().setLineSpacingRule(LineSpacingRule.EXACT.getValue());
            p1.getParagraphFormat().setLineSpacing(unit);
            p1.getParagraphFormat().setRightIndent(rightIndent);
        }

        // Top padding goes on the first paragraph only, as space before.
        cell.getParagraphs().get(0).getParagraphFormat().setSpaceBefore(vTopPadding);
    }

    // 估算文本在给定列数下占用的行数，跨行的连续日期会额外增加一行
    private int GetRunRowCount(String text, double nowcolunNum) {
        // Pushes numbers and ASCII words that would straddle a line end onto the next line by
        // padding spaces, then cuts the text greedily into chunks whose width reaches nowcolunNum,
        // joined with '|'. The chunk count is the line count. For each neighbouring pair, if a
        // from–to date spans the break and a year from 1600 to 1999 sits in the tail of the first
        // chunk, one more line is added when that year piece plus the last chunk is wider than a
        // line.
        int addrownum = 1;
        text = getIntEndText(text, (int) nowcolunNum); // 数字换行
        text = getZiMuEndText(text, (int) nowcolunNum); // 字母换行
        double runLength = getTextShowLength(text);
        int tlen = text.length();
        // Text that fits on one line, empty text included, counts as exactly one line.
        if (runLength > nowcolunNum) {
            StringBuilder tmtext = new StringBuilder();
            String tmp = "";
            for (int j = 0; j < tlen; j++) {
                String str = text.substring(j, j + 1);
                tmp = tmp + str;
                double tmplength = getTextShowLength(tmp);
                // A chunk closes once its width reaches the column count: with 17 columns, 17 CJK
                // characters or 34 ASCII characters close it, and a CJK character added at 16.5
                // units closes it at 17.5.
                if (tmplength >= nowcolunNum) {
                    if (HRStringUtils.isEmpty(tmtext.toString())) {
                        tmtext = new StringBuilder(tmp);
                    } else {
                        tmtext.append("|").append(tmp);
                    }
                    tmp = "";
                }
            }
            // Any remainder shorter than a line becomes the last chunk.
            if (!tmp.equals("")) {
                tmtext = new StringBuilder(HRStringUtils.isEmpty(tmtext.toString()) ? tmp : tmtext + "|" + tmp);
            }
            String[] arr = tmtext.toString().split("\\|");
            addrownum = arr.length;
            for (int j = 0; j < arr.length; j++) {
                if (j + 1 < arr.length) {
                    String current = arr[j];
                    String next = arr[j + 1];
                    String sign = current + next;
                    // The window on each side of a break is 14 characters, or 15 when the pair
                    // contains "--", so a range like "1998.09--2002.07" can be seen across the
                    // break.
                    int max = 14;
                    if (sign.contains("--")) {
                        max = 15;
                    }
                    // Both chunks must be long enough for the window: the first strictly longer
                    // than it, the second at least as long.
                    if (current.length() > max && next.length() >= max) {
                        String last = current.substring(current.length() - max);
                        String first = next.substring(0, max);
                        String[] matchinfo = new String[1];
                        // matchDateAll looks for a from–to range in the joined window; without one
                        // no extra line is considered for this pair.
                        boolean needCell = matchDateAll(last + first, matchinfo);
                        if (needCell) {
                            String[] yearinfo = new String[1];
                            if (matchDateSub(last, yearinfo)) {
                                // The year piece runs from the first 1600–1999 year in the tail to
                                // the tail's end; its width plus the last chunk's width decides
                                // whether one more line is counted.
                                int startIndex = last.indexOf(yearinfo[0]);
                                yearinfo[0] = last.substring(startIndex);
                                double length = getTextShowLength(yearinfo[0]);
                                String lastt = arr[arr.length - 1];
                                double length2 = getTextShowLength(lastt);
                                if (length2 + length > nowcolunNum) {
                                    addrownum++;
                                }
                            }
                        }
                    }
                }
            }

        }
        return addrownum;

    }

    // 匹配连续的起止日期
    public boolean matchDateAll(String str,String[] matchinfo) {
        // Pattern: four digits starting with 1 or 2, any one separator character, a one- or
        // two-digit month from the listed alternatives, one or more hyphens, then a second year
        // and month the same way. "1998.09--2002.07" matches, and the whole match is returned
        // through matchinfo[0], a one-element out parameter.
        String strcomp = "(((1|2)\\d{3}).(0?[13456789]|1[012])(-{1,})((1|2)\\d{3}).(0?[13456789]|1[012]))";
        Pattern pat = Pattern.compile(strcomp);
        Matcher mat = pat.matcher(str);
        boolean result = mat.find();
        if (result) {
            matchinfo[0] = mat.group(0);
        }
        return result;
    }

    // 匹配1600-1999之间的年份
    public boolean matchDateSub(String str,String[] matchinfo) {
        // Finds the first four-digit run from 1600 to 1999 anywhere in str, even inside a longer
        // number, and returns it through matchinfo[0]; in "ab1995.07--" it yields "1995".
        String strcomp = "(1[6-9]\\d{2})";
        Pattern pat = Pattern.compile(strcomp);
        Matcher mat = pat.matcher(str);
        boolean result = mat.find();
        if (result) {
            matchinfo[0] = mat.group(0);
        }
        return result;
       
    }

    // 数字不能跨行：跨行的数字前补空格，使其整体移到下一行
    private String getIntEndText(String str, int colunmN) {
        // Text that fits on one line needs no padding and is returned as it is.
        double length = getTextShowLength(str);
        if (length <= colunmN)
            return str;

        String pattern = "(\\d+)";
        Pattern pat = Pattern.compile(pattern);
        Matcher mat = pat.matcher(str);
        if (mat.find()) {
            do {
                String addstr = mat.group();
                StringBuilder tmp = new StringBuilder();
                // indexOf finds the first occurrence of these digits, so a number that also
                // appears earlier in the text is measured at that earlier position.
                int index = str.indexOf(addstr);
                String tmpstr = str.substring(0, index);
                String tmpstr2 = tmpstr + addstr;
                String last = str.substring(tmpstr2.length());

                // 判断处于哪一行
                int up1 = (int) (getTextShowLength(tmpstr) / colunmN);
                int up2 = (int) (getTextShowLength(tmpstr2) / colunmN);
                if (up2 > up1) {
                    tmp = new StringBuilder();
                    while (getTextShowLength(tmpstr + tmp.toString()) % colunmN != 0) {
                        tmp.append(" ");
                    }
                    str = tmpstr + tmp.toString() + addstr + last;
                }
            } while (mat.find());
        }
        return str;
    }

    // 按GBK字节数计算显示宽度，一个汉字记为1
    private double getTextShowLength(String str) {
        // GBK stores CJK characters in two bytes and ASCII in one, so "简历A" is 5 bytes, width 2.5;
        // a character GBK cannot encode is replaced by one byte and counts 0.5.
        int count = str.getBytes(Charset.forName("GBK")).length;
        double result = ((double) count) / 2.0;
        return result;
    }

    // 英文单词不能跨行：跨行的单词前补空格，使其整体移到下一行
    private String getZiMuEndText(String str, int colunmN) {
        // Same padding rule as getIntEndText, applied to runs of ASCII letters. With 10 columns,
        // "Beijing" (width 3.5) starting at width 8 would end at 11.5, so four spaces move it to
        // start at 10.
        double length = getTextShowLength(str);
        if (length <= colunmN)
            return str;

        String pattern = "[a-zA-Z]+";
        Pattern pat = Pattern.compile(pattern);
        Matcher mat = pat.matcher(str);
        if (mat.find()) {
            do {
                String addstr = mat.group();
                StringBuilder tmp = new StringBuilder();
                int index = str.indexOf(addstr);
                String tmpstr = str.substring(0, index);
                String tmpstr2 = tmpstr + addstr;
                String last = str.substring(tmpstr2.length());

                // 判断处于哪一行
                int up1 = (int) (getTextShowLength(tmpstr) / colunmN);
                int up2 = (int) (getTextShowLength(tmpstr2) / colunmN);
                if (up2 > up1) {
                    tmp = new StringBuilder();
                    while (getTextShowLength(tmpstr + tmp.toString()) % colunmN != 0) {
                        tmp.append(" ");
                    }
                    str = tmpstr + tmp.toString() + addstr + last;
                }
            } while (mat.find());
        }
        return str;
    }

    /**
     * JianLi line spacing by font size: above 9 and below 14 gives 15.5, 14 to 16 gives size plus
     * 2, and 9 or less, or above 16, falls back to 12. So 14 → 16, 13.5 → 15.5, 9 → 12.
     */
    private double GetLineSpaceInJianLi_ByFontSize(double nowfontsize) {
        double fontsize = 12;
        if (nowfontsize > 9 && nowfontsize < 14)
            fontsize = 15.5;
        if (nowfontsize >= 14 && nowfontsize <= 16)
            fontsize = nowfontsize + 2;
        return fontsize;
    }

    // 填写简历单元格，行数超出时逐步缩小字号和行距
    private void SetMyJianLi(XWPFDocument doc, XWPFTable tb1, RMBPerson p, RMBTemplate NowTemplate) {
        // POI version of the JianLi fit, called by FillWordData after row 11 has given up the
        // height the ZhiWu rows gained, since it reads that row's height. Heights and widths come
        // in twips and are divided by 20; line counts come from GetRunRowCount, and the final
        // size, spacing and hanging indent are written to every paragraph in the cell.
        double vLeftPadding = 5;
        double vRightPadding = 5;
        double vTopPadding = 3;
        // Row 11, cell 1 of the main table is the JianLi cell.
        XWPFTableCell cell = tb1.getRow(11).getCell(1);

        double nowfontsize = NowTemplate.get_fontsize();
        double fontsize = GetLineSpaceInJianLi_ByFontSize(nowfontsize);
        double tempunit = nowfontsize + 1; // 最小行高为字号加1

        double unit = fontsize; // 行距
        double tempdouble = 0.5;
        double leftIndent = (((double) p.get_JianLi_IndentCharCount() / (double) 2) * (nowfontsize + tempdouble) + vLeftPadding);
        double rightIndent = vRightPadding;
        String text;
        int nowlineNum = 0;

        // Twips to points: a row of 8000 twips is 400pt.
        double cellHeight = (((double) tb1.getRow(11).getHeight()) / 20);
        double cellWidth = ((double) cell.getWidth()) / 20;

        // The held-back height uses the template font and is not recomputed when the font shrinks
        // later.
        double usefullvHeights = cellHeight - (double) 1.5 * nowfontsize;
        int valignNum = (int) Math.floor((usefullvHeights / unit));
        int cellrowNum = (int) Math.floor(((cellWidth - nowfontsize) / (nowfontsize + tempdouble)));
        double usebleWidth = cellWidth - leftIndent - rightIndent;
        // Columns right of the hanging indent: with 18 indent bytes at 14pt the indent is 135.5pt,
        // so a 400pt cell gives floor(259.5 / 14.5) = 17.
        int nowcolunNum = (int) Math.floor((usebleWidth / (nowfontsize + tempdouble)));

        text = p.get_JianLi_Output().replace("\\a", "");


        if (!text.equals("")) {
            // One paragraph per line of JianLi text; limit −1 keeps trailing blank lines.
            String[] texarr = text.split("[\\n]", -1);
            for (int t = 0; t < texarr.length; t++) {
                // A paragraph is appended when the index reaches the current count, so lines fill
                // existing paragraphs first and then new ones in order.
                if (t == cell.getParagraphs().size()) {
                    XWPFParagraph addP = cell.addParagraph();
                    addP.setAlignment(ParagraphAlignment.LEFT);
                }
                cell.getParagraphs().get(t).setAlignment(ParagraphAlignment.LEFT);
                cell.getParagraphs().get(t).setSpacingBetween(unit, LineSpacingRule.EXACT);
                XWPFParagraph rp = cell.getParagraphs().get(t);
                String nowText = texarr[t].replace("\r", "");
                String regex = "[!%\\)\\,\\.\\:\\;\\>\\?\\]\\}\u00b0\u2015\u2016\u2019\u201d\u2026\u2030\u2032\u2033\u203a\u2236\u3001\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u301e\ufe5a\ufe5c\ufe5e\uff01\uff02\uff05\uff07\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d][0-9]{4}";
                Pattern pat = Pattern.compile(regex);
                Matcher mat = pat.matcher(nowText);
                // Each match of a listed-set character followed by four digits splits the line:
                // text up to and including that character becomes a run, then a zero-size Arial
                // space run, and scanning continues. Example: "学习,2005.09" gives the runs "学习,", a
                // spacer, and "2005.09".
                if (mat.find()) {
                    StringBuilder add = new StringBuilder();
                    int index = 0;
                    do {
                        String tempstr = nowText;
                        // 去除已添加部分
                        if (add.length() > 0) {
                            tempstr = nowText.substring(add.length());
                        }

                        // The matched text is searched in the unconsumed remainder, so index is
                        // relative to that remainder and add holds a prefix of nowText.
                        index = tempstr.indexOf(mat.group());

                        String addtext = tempstr.substring(0, index + 1);
                        add.append(addtext);
                        XWPFRun r = rp.createRun();
                        r.setText(addtext);
                        r.setFontSize(nowfontsize);
                        r.setFontFamily(NowTemplate.get_fontName());

                        r = rp.createRun();
                        r.setText(" ");
                        r.setFontSize(0);
                        r.setFontFamily("Arial");// 零字号空格，隔开标点与年份
                    } while (mat.find());
                    XWPFRun r = rp.createRun();
                    // Whatever follows the consumed prefix becomes the final run of the line.
                    r.setText(nowText.replace(add.toString(), ""));
                    r.setFontSize(nowfontsize);
                    r.setFontFamily(NowTemplate.get_fontName());
                } else {

                    XWPFRun r = rp.createRun();
                    r.setText(nowText);
                    r.setFontSize(nowfontsize);
                    r.setFontFamily(NowTemplate.get_fontName());
                }
                // Only the text right of the hanging indent is measured for wrapping.
                if (p.get_JianLi_IndentCharCount() > 0 && p.get_JianLi_IndentCharCount() < nowText.length()) {
                    nowText = nowText.substring(p.get_JianLi_IndentCharCount());
                }
                int nowadd = GetRunRowCount(nowText, nowcolunNum);
                nowlineNum += nowadd;
            }
        }

        // Unlike the Aspose version, a font drop and a 1pt spacing cut can both happen in one
        // pass. Example: 379pt usable, 24 lines needed at 14pt: floor(379 / 15) = 25 ≥ 24, so the
        // font stays, spacing 16 becomes 15, and floor(379 / 15) = 25 lines now cover the 24, so
        // the loop ends after the recount.
        while (valignNum < nowlineNum) {
            int includerow = (int) Math.floor((usefullvHeights / tempunit));
            if (includerow < nowlineNum) {
                // After a font drop the spacing restarts from the size table, e.g. 13.5pt gives
                // 15.5pt.
                nowfontsize -= tempdouble;
                fontsize = GetLineSpaceInJianLi_ByFontSize(nowfontsize);// 行距
                tempunit = nowfontsize + 1; // 最小行高为字号加1
                unit = fontsize; // 行距
                valignNum = (int) Math.floor((usefullvHeights / unit));
                cellrowNum = (int) Math.floor(((cellWidth - nowfontsize) / (nowfontsize + tempdouble)));
            }
            if (unit >= tempunit) { // 当前字体是否满足可微调行高

                unit = unit - 1;
                valignNum = (int) Math.floor((usefullvHeights / unit));
            }

            // 重新计算当前普通列的列数
            nowlineNum = 0;
            leftIndent = (((double) p.get_JianLi_IndentCharCount() / (double) 2) * (nowfontsize + tempdouble) + vLeftPadding);
            usebleWidth = cellWidth - leftIndent - rightIndent;

            nowcolunNum = (int) Math.floor(((usebleWidth / (nowfontsize + tempdouble))));
            // The recount reads the text now in the runs, so each zero-size spacer adds half a
            // unit to its line's measured width.
            for (XWPFParagraph p1 : cell.getParagraphs()) {
                String tmt = "";
                for (XWPFRun r : p1.getRuns()) {
                    tmt += r.getText(0);
                }

                if (tmt.length() > p.get_JianLi_IndentCharCount())
                    tmt = tmt.substring(p.get_JianLi_IndentCharCount());
                int nowadd = GetRunRowCount(tmt, nowcolunNum);
                nowlineNum += nowadd;
            }

        }

        // Sizes are rewritten only when the font changed; Arial runs are the spacers and are set
        // back to size 0.
        if (nowfontsize != NowTemplate.get_fontsize()) {
            List<XWPFParagraph> childNodes = cell.getParagraphs();
            for (XWPFParagraph p1 : childNodes) {
                for (XWPFRun run : p1.getRuns()) {
                    if (!run.getFontFamily().equalsIgnoreCase("Arial")) {
                        run.setFontSize(nowfontsize);
                    } else {
                        run.setFontSize(0);
                    }
                }
            }
        }

        List<XWPFParagraph> childNodes = cell.getParagraphs();
        for (XWPFParagraph p1 : childNodes) {
            p1.setSpacingAfter(0);
            p1.setSpacingBefore(0);
            // Indents are written in twips: 135.5pt becomes 2710.
            p1.setIndentationLeft((int) (leftIndent * 20));
            // A negative first-line indent equal to the hanging column's width, so the first line
            // starts at the cell edge and wrapped lines line up under the text column.
            p1.setIndentationFirstLine(-(int) (nowfontsize * ((double) p.get_JianLi_IndentCharCount() / 2) * 20));
            if ((double) p.get_JianLi_IndentCharCount() / 2 > 8.5) {

                // For indents over 17 bytes the first line moves another 0.5pt (10 twips) left;
                // the value is read back in points, lowered and converted again.
                int temp = (int) (((double) p1.getIndentationFirstLine() / (double) 20 - 0.5) * 20);

                p1.setIndentationFirstLine(temp);
            }
            p1.setSpacingBetween(unit, LineSpacingRule.EXACT);
            p1.setIndentationRight((int) (rightIndent * 20));// 20twip=1pt
        }

        // 3pt of top padding is 60 twips, set as space before on the first paragraph only.
        int topvalue = (int) (vTopPadding * 20);
        cell.getParagraphArray(0).setSpacingBefore(topvalue);
    }

    // 在标点与紧随的年份之间插入零字号空格，并替换原有的run
    private void addTheBlank(XWPFTableCell cell) {
        // Rebuilds every run of every paragraph: new runs are appended after the existing ones,
        // then the existing ones are removed by index from the highest down. Because new runs are
        // added at the end, indices 0 to n−1 still name the earlier runs when removal starts. New
        // runs copy only font size and family; a run with a listed-set character followed by four
        // digits is split, with a zero-size Arial space after that character.
        List<XWPFParagraph> cellParagraphs = cell.getParagraphs();
        for (int i = 0; i < cellParagraphs.size(); i++) {
            XWPFParagraph paragarph = cellParagraphs.get(i);
            List<XWPFRun> runs = paragarph.getRuns();
            // The loop walks a copy because createRun adds to the paragraph's own run list while
            // it runs.
            List<XWPFRun> tmpRuns = new ArrayList<>(runs);
            String regex = "[!%\\)\\,\\.\\:\\;\\>\\?\\]\\}\u00b0\u2015\u2016\u2019\u201d\u2026\u2030\u2032\u2033\u203a\u2236\u3001\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u301e\ufe5a\ufe5c\ufe5e\uff01\uff02\uff05\uff07\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d][0-9]{4}";

            Pattern compile = Pattern.compile(regex);
            // 记录原有run的下标，新run添加完成后删除
            List<Integer> removeIndex = new ArrayList<>(paragarph.getRuns().size());
            for (int z = 0; z < paragarph.getRuns().size(); z++) {
                removeIndex.add(z);
            }

            for (XWPFRun r : tmpRuns) {
                String text = r.getText(0);
                double fontSize = r.getFontSizeAsDouble();
                String fontFamily = r.getFontFamily();
                Matcher matcher = compile.matcher(text);

                // Splitting works as in SetMyJianLi: each match cuts the remainder right after the
                // listed character, so "获奖;2019" yields "获奖;", a spacer and "2019".
                if (matcher.find()) {
                    StringBuilder add = new StringBuilder();
                    do {
                        String tempstr = text;
                        if (add.length() != 0) {
                            tempstr = text.substring(add.length());
                        }
                        int index = tempstr.indexOf(matcher.group());

                        String addtext = tempstr.substring(0, index + 1);

                        add.append(addtext);

                        XWPFRun tmpR = paragarph.createRun();
                        tmpR.setText(addtext);
                        tmpR.setFontSize(fontSize);
                        tmpR.setFontFamily(fontFamily);

                        tmpR = paragarph.createRun();
                        tmpR.setText(" ");
                        tmpR.setFontSize(0);
                        tmpR.setFontFamily("Arial");// 零字号空格

                    } while (matcher.find());
                    // 最后剩余的文本
                    XWPFRun run = paragarph.createRun();
                    run.setText(text.replace(add.toString(), ""));
                    run.setFontSize(fontSize);
                    run.setFontFamily(fontFamily);
                } else {
                    XWPFRun tmpR = paragarph.createRun();
                    tmpR.setText(text);
                    tmpR.setFontSize(fontSize);
                    tmpR.setFontFamily(fontFamily);
                }

            }
            // 从后往前删除，避免下标移位
            for (int k = removeIndex.size() - 1; k >= 0; k--) {
                paragarph.removeRun(removeIndex.get(k));
            }
            
        }
    }

    /**
     * Fills the template in a fixed order: fields of the main table, three cells of the second
     * table, the picture, the ZhiWu rows, the XueLi/XueWei rows, JianLi, then family members.
     * Order matters: SetZhiWu returns how much the ZhiWu rows grew, and that amount is taken from
     * row 11 before SetMyJianLi reads its height; each merge sets isDoubleSize just before the
     * CellFormat call that uses it.
     */
    public void FillWordData(XWPFDocument document, RMBPerson p, RMBTemplate NowTemplate) throws Exception {
        // Cleared first so a flag left true by an earlier fill on this instance cannot double the
        // first cell's height.
        isDoubleSize = false;

        // Table index 1 holds the basic fields, ZhiWu, XueLi/XueWei and JianLi rows; index 2 holds
        // the three single cells and the family rows. Every row and cell index below is a position
        // in the A4 template.
        XWPFTable table = document.getTables().get(1);
        XWPFTable tablezz = document.getTables().get(2);

        // 第一行：性别、姓名、出生年月
        CellFormat(document, (table.getRows().get(0)).getTableCells().get(3),
                "XingBie", p.get_XingBie(), true, NowTemplate);
        CellFormat(document, (table.getRows().get(0)).getTableCells().get(1),
                "XingMing_Output", p.get_XingMing_Output(), true, NowTemplate);
        CellFormat(document, (table.getRows().get(0)).getTableCells().get(5),
                "ChuShengNianYue_Output", p.get_ChuShengNianYue_Output(), true, NowTemplate);
        
        // 第二行：民族、籍贯、出生地
        CellFormat(document, (table.getRows().get(1)).getTableCells().get(1),
                "MinZu", p.get_MinZu(), true, NowTemplate);
        CellFormat(document, (table.getRows().get(1)).getTableCells().get(3),
                "JiGuan", p.get_JiGuan(), true, NowTemplate);
        CellFormat(document, (table.getRows().get(1)).getTableCells().get(5),
                "ChuShengDi", p.get_ChuShengDi(), true, NowTemplate);

        // 第三行：入党时间、参加工作时间、健康状况
        CellFormat(document, (table.getRows().get(2)).getTableCells().get(1),
                "RuDangShiJian_Output", p.get_RuDangShiJian_Output(), true, NowTemplate);
        CellFormat(document, (table.getRows().get(2)).getTableCells().get(3),
                "CanJiaGongZuoShiJian_Output", p.get_CanJiaGongZuoShiJian_Output(), true, NowTemplate);
        CellFormat(document, (table.getRows().get(2)).getTableCells().get(5),
                "JianKangZhuangKuang", p.get_JianKangZhuangKuang(), true, NowTemplate);
        
        // 第四行：专业技术职务、熟悉专业有何专长
        CellFormat(document, (table.getRows().get(3)).getTableCells().get(1),
                "ZhuanYeJiShuZhiWu", p.get_ZhuanYeJiShuZhiWu(), true, NowTemplate);
        CellFormat(document, (table.getRows().get(3)).getTableCells().get(3),
                "ShuXiZhuanYeYouHeZhuanChang", p.get_ShuXiZhuanYeYouHeZhuanChang(), true, NowTemplate);
        
        // These three values go into cell 1 of rows 0, 1 and 2 of the second table.
        CellFormat(document, (tablezz.getRows().get(0)).getTableCells().get(1),
                "JiangChengQingKuang", p.get_JiangChengQingKuang(), true, NowTemplate);

        CellFormat(document, (tablezz.getRows().get(1)).getTableCells().get(1),
                "NianDuKaoHeJieGuo", p.get_NianDuKaoHeJieGuo(), true, NowTemplate);
        CellFormat(document, (tablezz.getRows().get(2)).getTableCells().get(1),
                "RenMianLiYou", p.get_RenMianLiYou(), true, NowTemplate);

        // Runs written by CellFormat into the first two of those cells are split after listed-set
        // characters followed by four digits; the third cell is left as written.
        addTheBlank((tablezz.getRows().get(0)).getTableCells().get(1));
        addTheBlank((tablezz.getRows().get(1)).getTableCells().get(1));

        // 图片
        InsertPic(document, table.getRows().get(0).getTableCells().get(6), p, NowTemplate);

        // 职务
        CellFormat(document, (table.getRows().get(8)).getTableCells().get(1),
                "XianRenZhiWu", p.get_XianRenZhiWu(), false, NowTemplate);
        // ZhiWu cells are written with istextDis false, so CellFormat only sets text, margins and
        // row height and skips its own fitting; SetZhiWu does the fitting for these rows.
        CellFormat(document, (table.getRows().get(9)).getTableCells().get(1),
                "NiRenZhiWu", p.get_NiRenZhiWu(), false, NowTemplate);
        CellFormat(document, (table.getRows().get(10)).getTableCells().get(1),
                "NiMianZhiWu", p.get_NiMianZhiWu(), false, NowTemplate);
        // Heights of rows 8 to 11 in points, read after CellFormat has set each ZhiWu row to its
        // height minus the field's bottom padding. getHeight()/20 is integer division, so 571
        // twips reads as 28pt.
        double[] rowHeight = new double[4];
        for (int i = 8; i < 12; i++) {
            rowHeight[i - 8] = table.getRows().get(i).getHeight() / 20;
        }
        
        // Sum of the height SetZhiWu added to the three ZhiWu rows; it stays 0 when none of them
        // changed.
        double bottomHig = 0;
        
        // Each call may enlarge its row or shrink its font, and returns the height it added.
        bottomHig += SetZhiWu(document, table.getRows().get(8).getTableCells().get(1), p.get_XianRenZhiWu(), rowHeight[0],
                NowTemplate, "XianRenZhiWu");

        bottomHig += SetZhiWu(document, table.getRows().get(9).getTableCells().get(1), p.get_NiRenZhiWu(), rowHeight[1],
                NowTemplate, "NiRenZhiWu");

        bottomHig += SetZhiWu(document, table.getRows().get(10).getTableCells().get(1), p.get_NiMianZhiWu(), rowHeight[2],
                NowTemplate, "NiMianZhiWu");
               
        // 职务行增加的高度从简历行扣除
        table.getRows().get(11).setHeight((int) (table.getRows().get(11).getHeight() / 20 - bottomHig) * 20);

        // 学历学位合并单元格
        String fullTimeEducation = p.get_QuanRiZhiJiaoYu_XueLi(), fullTimeDegree = p.get_QuanRiZhiJiaoYu_XueWei();
        // Rows 4 and 5 of cell 2 are merged when the combined output equals XueLi or XueWei alone,
        // which getWordPerson produces when one of them is empty. Example: XueLi "大学" with XueWei
        // "" gives output "大学", so one merged cell shows it. Otherwise XueLiXueWei decides by
        // width.
        if (fullTimeEducation.equals(p.get_QuanRiZhiJiaoYu_XueLiXueWei_Output())
                || fullTimeDegree.equals(p.get_QuanRiZhiJiaoYu_XueLiXueWei_Output())) {
            CTTcPr tcPr = table.getRows().get(4).getTableCells().get(2).getCTTc().getTcPr();
            if (tcPr == null)
                tcPr = table.getRows().get(4).getTableCells().get(2).getCTTc().addNewTcPr();
            // OOXML vertical merge: RESTART on the top cell and CONTINUE on the one below;
            // isDoubleSize then makes CellFormat measure twice the row height.
            CTVMerge vmerge = tcPr.addNewVMerge();
            vmerge.setVal(STMerge.RESTART);

            tcPr = table.getRows().get(5).getTableCells().get(2).getCTTc().getTcPr();
            if (tcPr == null)
                tcPr = table.getRows().get(5).getTableCells().get(2).getCTTc().addNewTcPr();
            vmerge = tcPr.addNewVMerge();
            vmerge.setVal(STMerge.CONTINUE);
            isDoubleSize = true;
            CellFormat(document, table.getRows().get(4).getTableCells().get(2), "QuanRiZhiJiaoYu_XueLiXueWei_Output",
                    p.get_QuanRiZhiJiaoYu_XueLiXueWei_Output(), true, NowTemplate);
        } else {
            XueLiXueWei(document, table.getRows().get(4).getTableCells().get(2),
                    table.getRows().get(5).getTableCells().get(2), "QuanRiZhiJiaoYu_XueLiXueWei_Output",
                    p.get_QuanRiZhiJiaoYu_XueLi(), p.get_QuanRiZhiJiaoYu_XueWei(),
                    p.get_QuanRiZhiJiaoYu_XueLiXueWei_Output(), NowTemplate);
        }
        String fullTimeEducationSchool = p.get_QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(), fullTimeDegreeSchool = p.get_QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi();
        // Same rule for the school cells; getWordPerson also collapses two equal school names into
        // one, so equal names are merged too.
        if (fullTimeEducationSchool.equals(p.get_QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output())
                || fullTimeDegreeSchool.equals(p.get_QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output())) {
            CTTcPr tcPr = table.getRows().get(4).getTableCells().get(4).getCTTc().getTcPr();
            if (tcPr == null)
                tcPr = table.getRows().get(4).getTableCells().get(4).getCTTc().addNewTcPr();
            CTVMerge vmerge = tcPr.addNewVMerge();
            vmerge.setVal(STMerge.RESTART);

            tcPr = table.getRows().get(5).getTableCells().get(4).getCTTc().getTcPr();
            if (tcPr == null)
                tcPr = table.getRows().get(5).getTableCells().get(4).getCTTc().addNewTcPr();
            vmerge = tcPr.addNewVMerge();
            vmerge.setVal(STMerge.CONTINUE);
            isDoubleSize = true;
            CellFormat(document, table.getRows().get(4).getTableCells().get(4), "QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output",
                    p.get_QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output(), true, NowTemplate);
        } else {
            XueLiXueWei(document, table.getRows().get(4).getTableCells().get(4),
                    table.getRows().get(5).getTableCells().get(4), "QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output",
                    fullTimeEducationSchool, fullTimeDegreeSchool, p.get_QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output(), NowTemplate);
        }

        String inServiceEducation = p.get_ZaiZhiJiaoYu_XueLi(), inServiceDegree = p.get_ZaiZhiJiaoYu_XueWei();
        // The ZaiZhi values use rows 6 and 7 of cell 2 with the same merge rule.
        if (inServiceEducation.equals(p.get_ZaiZhiZhiJiaoYu_XueLiXueWei_Output())
                || inServiceDegree.equals(p.get_ZaiZhiZhiJiaoYu_XueLiXueWei_Output())) {
            CTTcPr tcPr = table.getRows().get(6).getTableCells().get(2).getCTTc().getTcPr();
            if (tcPr == null)
                tcPr = table.getRows().get(6).getTableCells().get(2).getCTTc().addNewTcPr();
            CTVMerge vmerge = tcPr.addNewVMerge();
            vmerge.setVal(STMerge.RESTART);

            tcPr = table.getRows().get(7).getTableCells().get(2).getCTTc().getTcPr();
            if (tcPr == null)
                tcPr = table.getRows().get(7).getTableCells().get(2).getCTTc().addNewTcPr();
            vmerge = tcPr.addNewVMerge();
            vmerge.setVal(STMerge.CONTINUE);
            isDoubleSize = true;
            CellFormat(document, table.getRows().get(6).getTableCells().get(2), "ZaiZhiZhiJiaoYu_XueLiXueWei_Output",
                    p.get_ZaiZhiZhiJiaoYu_XueLiXueWei_Output(), true, NowTemplate);
        } else {
            XueLiXueWei(document, table.getRows().get(6).getTableCells().get(2),
                    table.getRows().get(7).getTableCells().get(2), "ZaiZhiZhiJiaoYu_XueLiXueWei_Output",
                    inServiceEducation, inServiceDegree, p.get_ZaiZhiZhiJiaoYu_XueLiXueWei_Output(),
                    NowTemplate);
        }
        // 在职教育
        String inServiceEducationSchool = p.get_ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(), inServiceDegreeSchool = p.get_ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi();
        // ZaiZhi school names, rows 6 and 7 of cell 4, same rule.
        if (inServiceEducationSchool.equals(p.get_ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output())
                || inServiceDegreeSchool.equals(p.get_ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output())) {
            CTTcPr tcPr = table.getRows().get(6).getTableCells().get(4).getCTTc().getTcPr();
            if (tcPr == null)
                tcPr = table.getRows().get(6).getTableCells().get(4).getCTTc().addNewTcPr();
            CTVMerge vmerge = tcPr.addNewVMerge();
            vmerge.setVal(STMerge.RESTART);

            tcPr = table.getRows().get(7).getTableCells().get(4).getCTTc().getTcPr();
            if (tcPr == null)
                tcPr = table.getRows().get(7).getTableCells().get(4).getCTTc().addNewTcPr();
            vmerge = tcPr.addNewVMerge();
            vmerge.setVal(STMerge.CONTINUE);
            isDoubleSize = true;
            CellFormat(document, table.getRows().get(6).getTableCells().get(4),
                    "ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output", p.get_ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output(), true,
                    NowTemplate);
        } else {
            XueLiXueWei(document, table.getRows().get(6).getTableCells().get(4),
                    table.getRows().get(7).getTableCells().get(4), "ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output",
                    p.get_ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(),
                    p.get_ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(), p.get_ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output(),
                    NowTemplate);
        }

        // JianLi is fitted only after row 11 has given up the height the ZhiWu rows gained.
        SetMyJianLi(document, table, p,  NowTemplate);

        // Family rows come last; SetJiaTingChengYuan also runs the «field» replacement over
        // top-level paragraphs.
        SetJiaTingChengYuan(document, tablezz, p, NowTemplate);
    }

    // 插入人员照片，无照片时写入“照  片”
    private void InsertPic(XWPFDocument doc, XWPFTableCell cell, RMBPerson p, RMBTemplate NowTemplate) {

        // The picture or placeholder goes into a new run of the first paragraph, centered both
        // ways.
        XWPFParagraph pRun = cell.getParagraphArray(0);
        if (pRun == null) {
            pRun = cell.addParagraph();
        }

        pRun.setAlignment(ParagraphAlignment.CENTER);
        pRun.setVerticalAlignment(TextAlignment.CENTER);
        XWPFRun run = pRun.createRun();

        try {
            String type = p.get_Resource();
            // A portrait is looked up only when the resource type is "0" and the person id is
            // nonzero; every other case falls through to the placeholder text.
            if (!HRStringUtils.isEmpty(type) && HRStringUtils.equals("0", type))
            {
                Long personId = p.get_PersonId();
                // 根据人员id，查询人员头像
            if (personId !=0) {
                CadreCVApplicationService cadreCVService = new CadreCVApplicationService();
                String filePaths = cadreCVService.cadreCvHeadPortraitQuery(personId);
                LOG.info("InsertPic pictureUrl : {}",filePaths);

                if (HRStringUtils.isNotEmpty(filePaths)) {
                    // Width is the cell width in points; height is the row's twips divided by 5,
                    // which is four times its height in points, so a 1000-twip row gives a 200pt
                    // tall picture.
                    int imgWidth = cell.getWidth() / 20;// pt
                    int imgHeight = cell.getTableRow().getHeight() / 5;
                    InputStream imgStream = FileServiceFactory.getImageFileService().getInputStream(filePaths);
                    
                    int format = getFormatByUrl(filePaths);
                    // Units.toEMU converts those points to the EMU values addPicture takes.
                    run.addPicture(imgStream, format, filePaths,
                            Units.toEMU(imgWidth), Units.toEMU(imgHeight));

                    imgStream.close();
                // Returning here skips the placeholder text.
                return;
            }
           }
        }
            // 没有图片添加字符
            run.setText("照  片");
            // 重设字体
            run.setFontSize(NowTemplate.get_fontsize());
            run.setFontFamily(NowTemplate.get_fontName());

        } catch (Exception e) {
            // Any failure, including the lookup or the image read, is logged; if it happens before
            // the placeholder is set, the run stays empty.
            LOG.error("InsertPic error:", e);
        }


    }

    /**
     * Maps the path's extension to the int picture type passed to addPicture. Matching is
     * case-sensitive, and an unlisted extension such as ".JPG" falls back to 5, the same code
     * ".jpg" gets.
     */
    private int getFormatByUrl(String usagePath) {
        int format = 5;

        if (usagePath.endsWith(".emf")) {
            format = 2;
        } else if (usagePath.endsWith(".wmf")) {
            format = 3;
        } else if (usagePath.endsWith(".pict")) {
            format = 4;
        } else if (usagePath.endsWith(".jpeg") || usagePath.endsWith(".jpg")) {
            format = 5;
        } else if (usagePath.endsWith(".png")) {
            format = 6;
        } else if (usagePath.endsWith(".dib")) {
            format = 7;
        } else if (usagePath.endsWith(".gif")) {
            format = 8;
        } else if (usagePath.endsWith(".tiff")) {
            format = 9;
        } else if (usagePath.endsWith(".eps")) {
            format = 10;
        } else if (usagePath.endsWith(".bmp")) {
            format = 11;
        } else if (usagePath.endsWith(".wpg")) {
            format = 12;
        }
        return format;
    }

    // 学历与学位两项都能单行放下时合并两行单元格显示，否则分别填写
    public void XueLiXueWei(XWPFDocument doc, XWPFTableCell cell, XWPFTableCell cell2, String name,
              String value1, String value2, String value, RMBTemplate NowTemplate) {
        // Each value is checked against its own cell at the template font. When both fit, the
        // cells are merged and the combined value, which holds a line break when both parts exist,
        // is written once so it shows as two lines in the merged cell.
        boolean isOne = IsFontSizeFit(cell, name, value1, NowTemplate);

        boolean isTwo = IsFontSizeFit(cell2, name, value2, NowTemplate);
        if (isOne && isTwo) {
            CTTcPr tcPr = cell.getCTTc().getTcPr();
            if (tcPr == null)
                tcPr = cell.getCTTc().addNewTcPr();
            CTVMerge vmerge = tcPr.addNewVMerge();
            vmerge.setVal(STMerge.RESTART);

            tcPr = cell2.getCTTc().getTcPr();

            if (tcPr == null)
                tcPr = cell2.getCTTc().addNewTcPr();
            vmerge = tcPr.addNewVMerge();
            vmerge.setVal(STMerge.CONTINUE);
            isDoubleSize = true;
            CellFormat(doc, cell, name, value, true, NowTemplate);
        } else {
            // Cleared so both separate CellFormat calls measure a single row.
            isDoubleSize = false;
            CellFormat(doc, cell, name, value1, true, NowTemplate);
            CellFormat(doc, cell2, name, value2, true, NowTemplate);
        }
    }

    /**
     * Fits when characters per line, floor(usable width / (font + 0.5)), reach the value's width
     * truncated to an integer. Example: an 80pt cell with 2pt padding on each side at 14pt gives
     * floor(76 / 14.5) = 5, so "本科" (width 2) fits. Cell width is twips divided by 20 in integer
     * arithmetic.
     */
    private boolean IsFontSizeFit(XWPFTableCell cell, String name, String val, RMBTemplate NowTemplate) {
        double valueNum = getTextShowLength(val);
        RMBTemplateConfig TemplateConfig = NowTemplate.getConfigByAttName(name);
        double vLeftPadding = TemplateConfig.get_leftPadding();
        double vRightPadding = TemplateConfig.get_rightPadding();

        double nowfontsize = NowTemplate.get_fontsize();
        double usebleWidth = cell.getWidth() / 20 - vLeftPadding - vRightPadding;

        double fontwidth = nowfontsize + 0.5;
        int colunNum = (int) Math.floor(usebleWidth / fontwidth);
        if (colunNum >= (int) valueNum) {
            return true;
        }
        return false;
    }
    
    // 填写职务单元格，按行数缩小字号或增加行高，返回增加的高度
    private double SetZhiWu(XWPFDocument doc, XWPFTableCell cell, String p, double orginHeights,
            RMBTemplate NowTemplate, String name) {

        // Works on the first run of the first paragraph, written by CellFormat. Lines needed are
        // ceil(inputNum / colunNum1), inputNum being the width from GetInFactColumnNum. Two lines:
        // smaller fonts down to 9pt are tried within the current height. Three lines: the height
        // grows by font+2 at the same font. More: it grows by font+2 and the font shrinks. If the
        // font fell below 9.5 and still does not fit, twice font+2 is added and fonts are retried,
        // forcing 9pt when even that is too little.
        RMBTemplateConfig TemplateConfig = NowTemplate.getConfigByAttName(name);
        double btmpadding = TemplateConfig.get_bottomPadding();

        // Writable height excludes the configured bottom padding; when the cell has no run, the
        // row is set back to this plus the padding and 0 is returned.
        double spacialHeight = orginHeights - btmpadding;

        if (cell.getParagraphs().get(0).getRuns().size() > 0) {
            double fontsize = NowTemplate.get_fontsize();

            double unit = fontsize + 1;
            double insertH = fontsize + 2;
            XWPFRun r = cell.getParagraphs().get(0).getRuns().get(0);

            double cellHeight = cell.getTableRow().getHeight() / 20;
            double cellWidth = cell.getWidth() / 20;

            double vLeftPadding = TemplateConfig.get_leftPadding();
            double vRightPadding = TemplateConfig.get_rightPadding();
            double usebleWidth = cellWidth - vLeftPadding - vRightPadding;

            // Characters per line allow 0.1pt per character: 200pt usable at 14pt gives floor(200
            // / 14.1) = 14.
            int colunNum1 = (int) Math.floor(usebleWidth / (fontsize + 0.1));
            int valignNum = (int) Math.floor(cellHeight / unit);
            int addnum = 1;
            // inputNum rounds the width half up: 12.5 becomes 13 and 12.0 stays 12.
            int inputNum = (int) (Math.signum(GetInFactColumnNum(p, usebleWidth, fontsize))
                    * (Math.abs(GetInFactColumnNum(p, usebleWidth, fontsize)) + 0.5));
            boolean forceMinFont = false;
            // Ceiling division: 30 characters in 14 columns need 3 lines.
            if (inputNum > colunNum1) {
                addnum = inputNum / colunNum1;
                if (inputNum % colunNum1 != 0)
                    addnum += 1;
            }

            // Two lines that the row does not hold exactly: the font drops 0.5pt at a time down to
            // 9pt, lines are measured against the height without bottom padding, and the first
            // size whose lines fit is applied.
            if ((valignNum != addnum) && (addnum == 2)) {
                while (fontsize >= 9.5) {
                    fontsize -= 0.5;
                    unit = fontsize + 1;
                    colunNum1 = (int) Math.floor(usebleWidth / (fontsize + 0.1));
                    valignNum = (int) Math.floor(spacialHeight / unit);
                    addnum = 1;
                    inputNum = (int) (Math.signum(GetInFactColumnNum(p, usebleWidth, fontsize))
                            * (Math.abs(GetInFactColumnNum(p, usebleWidth, fontsize)) + 0.5));
                    if (inputNum > colunNum1) {
                        addnum = inputNum / colunNum1;
                        if (inputNum % colunNum1 != 0)
                            addnum += 1;
                    }
                    if (addnum <= valignNum) {
                        r.setFontSize(fontsize);
                        cell.getParagraphs().get(0).setSpacingBetween(unit, LineSpacingRule.EXACT);
                        break;
                    }
                }
            }
            // Three lines: the row grows by font+2 and keeps its font; only spacing is set to
            // font+1.
            if ((valignNum != addnum) && (addnum == 3)) {
                spacialHeight = orginHeights + insertH;
                cell.getParagraphs().get(0).setSpacingBetween(unit, LineSpacingRule.EXACT);
            } else if ((valignNum != addnum) && (addnum > 3)) {
                // More than three lines: the row grows by font+2 and the font shrinks until the
                // lines fit that taller height.
                spacialHeight = orginHeights + insertH;
                while (fontsize >= 9.5) {
                    fontsize -= 0.5;
                    unit = fontsize + 1;
                    colunNum1 = (int) Math.floor(usebleWidth / (fontsize + 0.1));
                    valignNum = (int) Math.floor(spacialHeight / unit);
                    addnum = 1;
                    inputNum = (int) (Math.signum(GetInFactColumnNum(p, usebleWidth, fontsize))
                            * (Math.abs(GetInFactColumnNum(p, usebleWidth, fontsize)) + 0.5));
                    if (inputNum > colunNum1) {
                        addnum = inputNum / colunNum1;
                        if (inputNum % colunNum1 != 0)
                            addnum += 1;
                    }
                    if (addnum <= valignNum) {
                        r.setFontSize(fontsize);
                        cell.getParagraphs().get(0).setSpacingBetween(unit, LineSpacingRule.EXACT);
                        break;
                    }
                }
            }
            // 降到最小字号仍放不下时，再增加行高
            if (fontsize < 9.5 && addnum > valignNum) {
                // Still too many lines at the smallest size tried: twice font+2 of extra height is
                // allowed and the font restarts from the template size. Capacity near 9pt is
                // checked first with 10pt lines and 9.1pt characters; if it is short, 9pt is
                // forced and the line count is taken against those 9.1pt columns.
                spacialHeight = orginHeights + insertH * 2.0;
                fontsize = NowTemplate.get_fontsize();
                int vertialNum = (int) Math.floor(spacialHeight / 10.0);
                int transW = (int) Math.floor(usebleWidth / 9.1);
                int allTransWNum = transW * vertialNum;
                if (allTransWNum < inputNum) {
                    fontsize = 9.0;
                    forceMinFont = true;
                    addnum = 1;
                    inputNum = (int) (Math.signum(GetInFactColumnNum(p, usebleWidth, fontsize))
                            * (Math.abs(GetInFactColumnNum(p, usebleWidth, fontsize)) + 0.5));
                    if (inputNum > transW) {
                        addnum = inputNum / transW;
                        if (inputNum % transW != 0)
                            addnum += 1;
                    }
                }
                // When 9pt has been forced this loop does not run, since 9 is below 9.5.
                while (fontsize >= 9.5) {
                    fontsize -= 0.5;
                    unit = fontsize + 1;
                    colunNum1 = (int) Math.floor(usebleWidth / (fontsize + 0.1));
                    valignNum = (int) Math.floor(spacialHeight / unit);
                    addnum = 1;
                    inputNum = (int) (Math.signum(GetInFactColumnNum(p, usebleWidth, fontsize))
                            * (Math.abs(GetInFactColumnNum(p, usebleWidth, fontsize)) + 0.5));
                    if (inputNum > colunNum1) {
                        addnum = inputNum / colunNum1;
                        if (inputNum % colunNum1 != 0)
                            addnum += 1;
                    }
                    if (addnum <= valignNum) {
                        r.setFontSize(fontsize);
                        cell.getParagraphs().get(0).setSpacingBetween(unit, LineSpacingRule.EXACT);
                        break;
                    }
                }
                // Forced 9pt uses 10pt spacing and 11pt of height per line, but not less than the
                // starting height. Example: 5 lines need 55pt.
                if (forceMinFont) {
                    r.setFontSize(fontsize);
                    cell.getParagraphs().get(0).setSpacingBetween(fontsize + 1.0, LineSpacingRule.EXACT);
                    double needHeight = addnum * (fontsize + 2.0);
                    spacialHeight = needHeight < orginHeights ? orginHeights : needHeight;
                }
            }
            // 余量够，收缩到实际占用高度
            if (spacialHeight > orginHeights) {
                // When the cell grew, its height is reset to the lines used plus font divided by
                // lines: 4 lines at 12pt give 52, so a grown height above 52 becomes 52 + 3 =
                // 55pt.
                double tempfloat = addnum * (fontsize + 1.0);
                double assistant = fontsize / addnum;
                double leftfloat = spacialHeight - tempfloat;
                if (leftfloat > 0) {
                    spacialHeight = tempfloat + assistant;
                }
            }

        }
        // The cast applies to the sum before multiplying, so fractions of a point are dropped:
        // 55.7 + 2 becomes 57pt, 1140 twips.
        cell.getTableRow().setHeight((int) (spacialHeight + btmpadding) * 20);
        // Growth relative to the height passed in; it is 0 when nothing changed, because the
        // writable height started as the passed height minus the bottom padding.
        return spacialHeight - orginHeights + btmpadding;

    }

    // 考虑行首不能出现右标点、行尾不能出现左标点后的总字数
    private double GetInFactColumnNum(String p, double usableWidth, double fontsize) {
        // Simulates line breaking with '$' as a half-unit filler and returns the padded width.
        // Pass one adds '$' after a character that leaves half a unit at a line end when the next
        // character is full-width, since that character cannot use the gap. Pass two keeps an
        // opening mark from ending a line and a closing mark from starting one by inserting "$$",
        // one full-width slot, so the affected character moves down; after each insert the scan
        // restarts from the beginning.
        double nowfontsize = fontsize;
        // Line length at 0.1pt per character: 200pt at 14pt gives 14.
        int canNum = (int) Math.floor((usableWidth / (nowfontsize + 0.1)));

        // 左括号 右括号
        String groupl = "[\\(\\[\\{\u00a3\u00a5\u00b7\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\u3016\u301d\ufe59\ufe5b\ufe5d\uff04\uff08\uff0e\uff3b\uff5b\uffe1\uffe5]+";
        String groupr = "[!%\\),\\.:;>\\?\\]\\}\u00a2\u00a8\u00b0\u00b7\u02c7\u02c9\u2015\u2016\u2019\u201d\u2026\u2030\u2032\u2033\u203a\u2103\u2236\u3001\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u301e\ufe36\ufe3a\ufe3e\ufe40\ufe44\ufe5a\ufe5c\ufe5e\uff01\uff02\uff05\uff07\uff09\uff0c\\\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d\uff5e\uffe0]+";

        char[] chars = p.toCharArray();
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            temp.append(chars[i]);
            double len = getTextShowLength(temp.toString());
            if (i != chars.length - 1) {
                // Example with 14 columns: after width 13.5 the next CJK character cannot fit, so
                // a '$' makes the line exactly 14.
                if ((len + (double) 0.5) % canNum == (double) 0
                        && getTextShowLength(String.valueOf(chars[i + 1])) == (double) 1) {
                    temp.append("$");
                }
            }

        }
        p = temp.toString();
        chars = p.toCharArray();
        temp = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {

            temp.append(chars[i]);
            double len = getTextShowLength(temp.toString());
            String tempText = temp.toString().replaceAll("\\$", "");
            // An opening mark as the last character of a full line gets "$$" inserted before it,
            // pushing it to the next line.
            if (len % canNum == (double) 0 && tempText.substring(tempText.length() - 1).matches(groupl)) {

                StringBuilder tempList = new StringBuilder();
                tempList.append(temp.toString(), 0, tempText.length() - 1);
                tempList.append("$$").append(temp.toString(), tempText.length() - 1, temp.length());

                for (int j = i + 1; j < chars.length; j++) {
                    tempList.append(chars[j]);
                }
                chars = tempList.toString().toCharArray();
                temp = new StringBuilder();
                i = -1;
            } else {
                int num = i == chars.length - 1 ? i : i + 1;

                // A closing mark right after a full line: "$$" goes before that line's last
                // character, which then moves down together with the mark.
                if (len % canNum == (double) 0 && String.valueOf(chars[num]).matches(groupr)) {
                    temp = new StringBuilder(temp.substring(0, temp.length() - 1)).append("$$").append(temp.charAt(temp.length() - 1));

                    for (int j = i + 1; j < chars.length; j++) {
                        temp.append(chars[j]);
                    }
                    chars = temp.toString().toCharArray();
                    temp = new StringBuilder();
                    i = -1;
                }
            }

        }

        // Total width including the filler; SetZhiWu rounds it and divides by the column count.
        return getTextShowLength(temp.toString());
    }

     /**
      * Turns config names into enum constant names: "Left", "Right", "Bottom" and "Top" map to
      * upper case, anything else gives "CENTER". The result goes to valueOf of ParagraphAlignment
      * or XWPFVertAlign, which throw IllegalArgumentException for a name the enum lacks, so
      * horizontal settings must not be Top or Bottom and vertical ones not Left or Right.
      */
     private String convertConfig(String value) {
         String enumType = "CENTER";
            switch (value) {
                case "Left":
                    enumType = "LEFT";
                    break;
                case "Right":
                    enumType = "RIGHT";
                    break;
                case "Bottom":
                    enumType = "BOTTOM";
                    break;
                case "Top":
                    enumType = "TOP";
                    break;

            }
            return enumType;
    }

    /**
     * Starts true and is changed only by DealSpeicalField; CellFormat reads it in later passes,
     * and its value carries over between fields and calls on the same instance.
     */
    private boolean isMatchForRuDangShiJian = true;// 入党时间长度为6时，前四位是否为年份

    
    // 填写单元格并按模板配置设置对齐、边距，必要时自动调整字号和行距
    private void CellFormat(XWPFDocument doc, XWPFTableCell cell, String name, String val, boolean istextDis, RMBTemplate NowTemplate) {

        // Writes val into the cell one paragraph per line, sets alignment, vertical alignment and
        // margins from the field's config, and for single-row cells sets the row to its writable
        // height. With istextDis true it then fits the text: a single paragraph in the loop below,
        // several paragraphs through IL_CA6. A blank value returns at once and leaves the cell as
        // it is.
        if (HRStringUtils.isBlank(val)) {
            return;
         }
    	
        LOG.info("CadreAppointReplaceService CellFormat :({},{})", name, val); 

        double fontStep = 0.5;

        RMBTemplateConfig TemplateConfig = NowTemplate.getConfigByAttName(name);
        // Alignment for one-line text and for wrapped text come from two separate config entries.
        ParagraphAlignment textAlign = ParagraphAlignment.valueOf(convertConfig(TemplateConfig.get_textAlign()));
        ParagraphAlignment multitextAlign = ParagraphAlignment.valueOf(convertConfig(TemplateConfig.get_multitextAlign()));
        XWPFTableCell.XWPFVertAlign textVertical = XWPFTableCell.XWPFVertAlign.valueOf(convertConfig(TemplateConfig.get_textVertical()));

        double vLeftPadding = TemplateConfig.get_leftPadding();
        double vRightPadding = TemplateConfig.get_rightPadding();

        double vTopPadding = TemplateConfig.get_topPadding();
        double btmpadding = TemplateConfig.get_bottomPadding();

        double nowfontsize = NowTemplate.get_fontsize();
        // Per-character width allowance: 1pt above 6.5pt, else 0.5pt, so 14pt text is measured at
        // 15pt per character.
        double tempdouble = nowfontsize > (double) 6.5 ? 1 : 0.5;

        // Spacing is font+2 above 9pt and font+3 at or below: 14pt gives 16.
        double fontsize = GetLineSpace_ByFontSizeBySet(nowfontsize);// 行距
        double tempunit = nowfontsize + 1; // 最小行高为字号加1
        // Row height in points, integer-divided from twips, doubled when the cell has just been
        // merged with the row below.
        double OrginHeight = isDoubleSize ? cell.getTableRow().getHeight() / 20 * 2.0 : cell.getTableRow().getHeight() / 20;
        double spacialHeight = OrginHeight - btmpadding;

        // Height left for text: writable height minus top padding and the config's useLineSpace,
        // which is parsed as a number, so a non-numeric value throws NumberFormatException.
        double baseHeight = spacialHeight - vTopPadding - Double.parseDouble(TemplateConfig.get_useLineSpace());
        double nowWidth = cell.getWidth() / 20 - vLeftPadding - vRightPadding;
        // When one line of spacing is taller than the text height, spacing is cut to that height's
        // floor: base 14.7 with spacing 16 gives 14.
        double unit = (fontsize > baseHeight) ? (int) Math.floor(baseHeight) : fontsize; // 行距
        double unOrgin = unit;
        // Capacity at template size: a 60pt cell with 2pt side padding at 14pt holds floor(56 /
        // 15) = 3 characters per line, and base 30 at spacing 16 holds 1 line.
        int columnNum1 = (int) Math.floor(nowWidth / (nowfontsize + tempdouble));
        int lineNum1 = (int) Math.floor(baseHeight / unit);

        if (!val.replace("\\a", "").equals("")) {
            // For ChengBaoDanWei every line break is removed so it stays one paragraph.
            if (name.equals("ChengBaoDanWei")) {
                val = val.replace("\\a", "");
                val = val.replace("\r", "");
                val = val.replace("\n", "");
            } else {
                val = val.replace("\\a", "");
            }
            // Limit −1 keeps empty trailing parts, so "a\r\nb" and "a\r\n" both give two
            // paragraphs; the \r is removed from each run below.
            String[] col = val.split("[\\n]", -1);
            XWPFParagraph XWParagraph = cell.getParagraphs().get(0);

            // Runs of the first paragraph are removed before writing, so template text there does
            // not remain beside the value.
            while (cell.getParagraphs().get(0).getRuns().size() > 0) {
                XWParagraph.removeRun(0);
            }
            for (int i = 0; i < col.length; i++) {
                String text1 = col[i];
                // Paragraphs are appended on demand as the line index reaches the count.
                if (i == cell.getParagraphs().size()) {
                    cell.addParagraph();
                }
                XWPFParagraph p = cell.getParagraphs().get(i);

                XWPFRun run = p.createRun();
                run.setText(text1.replace("\r", ""));
                // Every run starts at the template size; the fitting below lowers it.
                run.setFontSize(NowTemplate.get_fontsize());

                run.setFontFamily(NowTemplate.get_fontName());
                cell.getParagraphs().get(i).setAlignment(textAlign);
            }

            // Margins are stored in twips; top, left and right as DXA widths and bottom with type
            // NIL.
            CTTc cttc = cell.getCTTc();
            CTTcPr tcPr = cttc.isSetTcPr() ? cttc.getTcPr() : cttc.addNewTcPr();
            cell.setVerticalAlignment(textVertical);
            // 单元格内边距，20twip = 1pt
            CTTcMar ctTcMar = tcPr.isSetTcMar() ? tcPr.getTcMar() : tcPr.addNewTcMar();
            CTTblWidth node = CTTblWidth.Factory.newInstance();
            node.setW(BigInteger.valueOf(((long) (vTopPadding * 20))));
            node.setType(STTblWidth.DXA);
            ctTcMar.setTop(node);

            node = CTTblWidth.Factory.newInstance();
            node.setW(BigInteger.valueOf(((long) (vLeftPadding * 20))));
            node.setType(STTblWidth.DXA);
            ctTcMar.setLeft(node);

            node = CTTblWidth.Factory.newInstance();
            node.setW(BigInteger.valueOf(((long) (btmpadding * 20))));
            node.setType(STTblWidth.NIL);
            ctTcMar.setBottom(node);

            node = CTTblWidth.Factory.newInstance();
            node.setW(BigInteger.valueOf(((long) (vRightPadding * 20))));
            node.setType(STTblWidth.DXA);
            ctTcMar.setRight(node);

            // Only single-row cells get their row set to the writable height; a merged cell keeps
            // the template rows. Example: a 28pt row with 2pt bottom padding becomes 26pt, 520
            // twips.
            if (!isDoubleSize)
                cell.getTableRow().setHeight(((int) spacialHeight) * 20);

            OrginHeight -= btmpadding * 2;
        }
        // The flag applies to this call alone and is cleared for the next one, also when nothing
        // was left after removing \a.
        isDoubleSize = false;
       

        List<XWPFParagraph> childNodes = cell.getParagraphs();

        // With istextDis false the caller does its own fitting, as FillWordData does through
        // SetZhiWu.
        if (!istextDis) {
            return;
        }
        if (childNodes.size() > 0) {
            if (childNodes.size() == 1) {
                // The single-paragraph path fits the first run of paragraph 0 only.
                XWPFRun r = cell.getParagraphs().get(0).getRuns().get(0);
                double maxRowNum = (int) Math.floor(baseHeight / tempunit);
                boolean[] dealFont = {false};
                // DealSpeicalField returns the display width and sets dealFont[0] when the font
                // must shrink, by default when the width exceeds columns × maxRowNum.
                double valueNum = DealSpeicalField(cell, NowTemplate, columnNum1, lineNum1, maxRowNum, name, val,
                        dealFont);
                // No shrink requested but the text exceeds columns × lines: spacing drops 0.5 at a
                // time until the lines, at font+0.5 per character, hold it. Example: base 30, 3
                // columns, width 8: spacing 16 gives 1 line, and it falls to 10, where floor(30 /
                // 10) = 3 lines × 3 = 9 ≥ 8.
                if (!dealFont[0] && valueNum > columnNum1 * lineNum1) {
                    // 字号不变，只压缩行距
                    int lineCount = (int) Math.floor(baseHeight / unit);
                    int columnCount = (int) Math.floor(nowWidth / (nowfontsize + 0.5));
                    for (; lineCount * columnCount < valueNum; lineCount = (int) Math.floor(baseHeight / unit)) {
                        unit -= 0.5;
                    }
                    cell.getParagraphs().get(0).setSpacingBetween(unit, LineSpacingRule.EXACT);
                }
                // Runs while a shrink is requested. A pass lowers the font 0.5pt when the text
                // exceeds columns × maxRowNum, recomputing allowance, spacing, columns and lines;
                // otherwise it cuts spacing by 1pt while spacing is at least the minimum line
                // height. The text is then re-checked, including a punctuation-aware recount, and
                // once no shrink is requested the line height is raised within the font+2 limit.
                while (dealFont[0]) {
                    // RuDangShiJian_Output of width 6 or less whose first four characters were not
                    // all digits may take only one line.
                    if (name.equals("RuDangShiJian_Output") && getTextShowLength(val) <= 6 &&
                    		!isMatchForRuDangShiJian ) {
                        maxRowNum = 1;
                    } else {
                        maxRowNum = (int) Math.floor(baseHeight / tempunit);
                    }
                    if (valueNum > columnNum1 * maxRowNum) {
                        nowfontsize -= fontStep;
                        
                        if (name.equals("RuDangShiJian_Output") && getTextShowLength(val) <= 6 && !isMatchForRuDangShiJian) {
                        	// Trailing zeros are stripped so 10.0 compares as "10". In this
                        	// RuDangShiJian_Output case only 10.5pt uses a 0.5 allowance; every
                        	// other size uses 0.1.
                        	String nowfontsizefornow = BigDecimal.valueOf(nowfontsize).stripTrailingZeros().toPlainString();

                            if (nowfontsizefornow == null || !(nowfontsizefornow.equals("11") || nowfontsizefornow.equals("10.5"))) {
                                tempdouble = 0.1;
                            }
                            else {
                                tempdouble = nowfontsizefornow.equals("10.5") ? 0.5 : 0.1;
                            }

                        } else {
                        	// Other fields: 10.5pt uses 0.5, 9pt 0.05, 8pt 0.09 and every other
                        	// size 0.1.
                        	String nowfontsizefornow = BigDecimal.valueOf(nowfontsize).stripTrailingZeros().toPlainString();

                            if (nowfontsizefornow == null || !(nowfontsizefornow.equals("10.5") || nowfontsizefornow.equals("9") || nowfontsizefornow.equals("8"))) {
                                tempdouble = 0.1;
                            }
                            else {
                                switch (nowfontsizefornow) {
                                    case "10.5":
                                        tempdouble = 0.5;
                                        break;
                                    case "9":
                                        tempdouble = 0.05;
                                        break;
                                    default:
                                        tempdouble = 0.09;
                                        break;
                                }
                            }
                           
                        }

                        fontsize = GetLineSpace_ByFontSizeBySet(nowfontsize);
                        // After a shrink the minimum line height is the font size itself rather
                        // than font+1.
                        tempunit = nowfontsize;
                        unit = (fontsize > baseHeight) ? (int) Math.floor(baseHeight) : fontsize;
                        columnNum1 = (int) Math.floor(nowWidth / (nowfontsize + tempdouble));
                        lineNum1 = (int) Math.floor(baseHeight / tempunit);

                        if (name.equals("RuDangShiJian_Output") && getTextShowLength(val) <= 6 && !isMatchForRuDangShiJian)
                        {
                            maxRowNum = 1;
                        } else
                            maxRowNum = (int) Math.floor(baseHeight / tempunit);
                    } else if (unit >= tempunit) {
                        // The text already fits columns × maxRowNum, so only spacing is reduced by
                        // 1pt.
                        unit = unit - 1;
                        lineNum1 = (int) Math.floor(baseHeight / unit);
                    }

                    // Re-evaluated at the new columns and lines; this may clear the shrink request
                    // or set it again.
                    valueNum = DealSpeicalField(cell, NowTemplate, columnNum1, lineNum1, maxRowNum, name, val,
                            dealFont);
                    boolean notDeal = !dealFont[0];
                    if (notDeal) {
                        // 按标点避头尾规则重新估算总字数
                        String groupl = "[\\(\\[\\{\u00a3\u00a5\u00b7\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\u3016\u301d\ufe59\ufe5b\ufe5d\uff04\uff08\uff0e\uff3b\uff5b\uffe1\uffe5]+";
                        String groupr = "[!%\\),\\.:;>\\?\\]\\}\u00a2\u00a8\u00b0\u00b7\u02c7\u02c9\u2015\u2016\u2019\u201d\u2026\u2030\u2032\u2033\u203a\u2103\u2236\u3001\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u301e\ufe36\ufe3a\ufe3e\ufe40\ufe44\ufe5a\ufe5c\ufe5e\uff01\uff02\uff05\uff07\uff09\uff0c\\\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d\uff5e\uffe0]+";
                        // The recount uses 0.1pt per character but never fewer columns than
                        // columnNum1, and lines at spacing equal to the font.
                        int canNum = (int) Math.floor(nowWidth / (nowfontsize + 0.1));
                        if (canNum < columnNum1) {
                            canNum = columnNum1;
                        }
                        int canLine = (int) Math.floor(baseHeight / nowfontsize);
                        char[] chars = val.toCharArray();
                        StringBuilder temp = new StringBuilder();
                        // Same '$' filler rules as GetInFactColumnNum: a half-unit gap before a
                        // full-width character is filled, and "$$" moves an opening mark off a
                        // line end, or the character before a closing mark onto the next line.
                        for (int i = 0; i < chars.length; i++) {
                            temp.append(chars[i]);
                            double len = getTextShowLength(temp.toString());
                            if (i != chars.length - 1 && (len + 0.5) % canNum == 0.0
                                    && getTextShowLength(String.valueOf(chars[i + 1])) == 1.0) {
                                temp.append("$");
                            }
                        }
                        chars = temp.toString().toCharArray();
                        temp = new StringBuilder();
                        for (int i = 0; i < chars.length; i++) {
                            temp.append(chars[i]);
                            double len = getTextShowLength(temp.toString());
                            String tempText = temp.toString().replaceAll("\\$", "");
                            if (len % canNum == 0.0 && tempText.substring(tempText.length() - 1).matches(groupl)) {
                                StringBuilder tempList = new StringBuilder(temp.substring(0, tempText.length() - 1))
                                        .append("$$").append(temp.substring(tempText.length() - 1));
                                for (int j = i + 1; j < chars.length; j++) {
                                    tempList.append(chars[j]);
                                }
                                chars = tempList.toString().toCharArray();
                                temp = new StringBuilder();
                                i = -1;
                            } else {
                                int next = i == chars.length - 1 ? i : i + 1;
                                if (len % canNum == 0.0 && String.valueOf(chars[next]).matches(groupr)) {
                                    temp = new StringBuilder(temp.substring(0, temp.length() - 1)).append("$$")
                                            .append(temp.substring(temp.length() - 1));
                                    for (int j = i + 1; j < chars.length; j++) {
                                        temp.append(chars[j]);
                                    }
                                    chars = temp.toString().toCharArray();
                                    temp = new StringBuilder();
                                    i = -1;
                                }
                            }
                        }
                        // If the padded text still exceeds columns × lines, the font drops another
                        // 0.5pt and the loop goes on.
                        if (canNum * canLine < getTextShowLength(temp.toString())) {
                            nowfontsize -= 0.5;
                            dealFont[0] = true;
                        }
                    }
                    notDeal = !dealFont[0];
                    // With the font settled, line height starts at the font size and rises by
                    // 0.5pt while columns × lines still exceed the width and it stays within
                    // font+2; tempunit keeps the last accepted height. Example: 12pt, base 30, 4
                    // columns, width 7: heights up to 14 still give 2 lines (8 > 7), 14.5 is over
                    // the limit, so tempunit is 14.
                    double lineHeight = nowfontsize + 0.0;
                    // 字号确定后，在不超过字号加2的范围内放大行距
                    while (notDeal) {
                        lineHeight += 0.5;
                        int lines = (int) Math.floor(baseHeight / lineHeight);
                        int columns = (int) Math.floor(nowWidth / (nowfontsize + tempdouble));
                        if (columns * lines > valueNum && lineHeight <= nowfontsize + 2.0) {
                            notDeal = true;
                            tempunit = lineHeight;
                            continue;
                        }
                        notDeal = false;
                    }
                }

                // Lines used, rounded up: width 7 in 4 columns is 1.75, so 2.
                double allnum = valueNum / columnNum1;
                int rownum = (int) Math.floor(allnum);
                if (allnum > rownum)
                    rownum += 1;
                // Size and the exact spacing tempunit are written only when font or spacing moved
                // from their start values.
                if (nowfontsize != NowTemplate.get_fontsize() || unit != unOrgin) {
                    r.setFontSize(nowfontsize);
                    cell.getParagraphs().get(0).setSpacingBetween(tempunit, LineSpacingRule.EXACT);
                }
                // One line keeps textAlign and more lines take multitextAlign; for ChengBaoDanWei
                // only the multi-line case is changed, so the alignment DealSpeicalField chose for
                // one line stays.
                if (lineNum1 > 1 || rownum > 1) {

                    if (!name.equals("ChengBaoDanWei")) {
                        if (rownum == 1)
                            cell.getParagraphs().get(0).setAlignment(textAlign);
                        else
                            cell.getParagraphs().get(0).setAlignment(multitextAlign);

                    } else {
                        if (rownum > 1)
                            cell.getParagraphs().get(0).setAlignment(multitextAlign);// 多行文本
                    }
                }

            } else {

                // 统计各段落占用的总行数
                int addrownum = 0;
                // Each paragraph needs its rounded width divided by the columns, rounded up, and
                // at least 1: width 7.5 rounds to 8, which in 3 columns needs 3 lines.
                for (XWPFParagraph p : childNodes) {
                    double valueLength = getTextShowLength(p.getText());
                    int startnum = (int) Math.round(valueLength);

                    int allstartnum = startnum < columnNum1 ? 1 : startnum / columnNum1;
                    allstartnum = (startnum > columnNum1 && startnum % columnNum1 != 0) ? allstartnum + 1
                            : allstartnum;
                    addrownum += allstartnum;
                }

                // numList slots, updated in place by IL_B71 and IL_CA6: 0 font step, 1 font size,
                // 2 per-character allowance, 3 minimum line height, 4 row height, 5 writable
                // height, 6 text height, 7 text width, 8 spacing, 9 starting spacing, 10 columns,
                // 11 lines available, 12 lines needed.
                double[] numList = {fontStep, nowfontsize, tempdouble, tempunit, OrginHeight, spacialHeight, baseHeight, nowWidth, unit, unOrgin, columnNum1, lineNum1, addrownum};

                // Too few lines: IL_CA6 shrinks until they suffice. Otherwise exact spacing is set
                // on every paragraph, and IL_CA6 writes sizes only if font or spacing differ from
                // the start.
                if (lineNum1 < addrownum) {
                    IL_CA6(numList, NowTemplate.get_fontsize(), childNodes, multitextAlign);
                } else {

                    Iterator<XWPFParagraph> iterator = childNodes.iterator();
                    try {
                        while (iterator.hasNext()) {
                            XWPFParagraph p = iterator.next();
                            p.setSpacingBetween(unit, LineSpacingRule.EXACT);
                        }
                        IL_CA6(numList, NowTemplate.get_fontsize(), childNodes, multitextAlign);

                    } catch (Exception exp) {
                        // On an exception one IL_B71 step is taken before IL_CA6 is tried again.
                        LOG.error("CadreAppointReplaceService.IL_CA6 error:",exp);
                        IL_B71(numList, childNodes, multitextAlign);
                        IL_CA6(numList, NowTemplate.get_fontsize(), childNodes, multitextAlign);
                    } finally {
                    	try {
                        if(iterator instanceof Closeable) {
                        	((Closeable)iterator).close();}
                    	}catch (IOException e) {
                           LOG.error("CadreAppointReplaceService.CellFormat error:", e);
                    	}
                    }

                }

            }

        }
    }

    // 缩小一档字号或行距，并重新统计各段落行数
    public void IL_B71(double[] numList, List<XWPFParagraph> childNodes, ParagraphAlignment multitextAlign){
            // One step: if the text height at the minimum line height is below the lines needed,
            // the font drops by numList[0] and allowance, minimum height, spacing, lines and
            // columns follow; otherwise spacing drops 1pt if it is still at least the minimum
            // height. Example: height 60, minimum 15, 5 lines needed: floor(60 / 15) = 4 < 5, so
            // 14 becomes 13.5 with spacing 15.5 and 3 lines available. Lines needed are then
            // recounted and multi-line paragraphs get multitextAlign.
            double aa = (int) Math.floor(numList[6] / numList[3]);
            if (aa < numList[12]) {
                numList[1] -= numList[0];
                numList[2] = numList[1] > 6.5 ? 1 : 0.5;
                numList[3] = numList[1] + 1;
                numList[8] = GetLineSpace_ByFontSizeBySet(numList[1]);
                numList[11] = (int) Math.floor(numList[6] / numList[8]);
                numList[10] = (int) Math.floor(numList[7] / (numList[1] + numList[2]));
            } else {
                if (numList[8] >= numList[3]) {
                    numList[8] = numList[8] - 1;
                    numList[11] = (int) Math.floor(numList[6] / numList[8]);
                }
            }
            numList[12] = 0;


            Iterator<XWPFParagraph> iterator = childNodes.iterator();
            try {
                while (iterator.hasNext()) {
                    XWPFParagraph p = iterator.next();

                    String nodeValDateStr = p.getText();
                    double tempdouble = getTextShowLength(nodeValDateStr);
                    // The width rounds half up, so 7.5 counts as 8 before dividing by the columns.
                    int startnum = BigDecimal.valueOf(tempdouble).setScale(0, RoundingMode.HALF_UP).intValue();
                    int allstartnum = startnum < numList[10] ? 1 : (int) (startnum / numList[10]);
                    allstartnum = (startnum > numList[10] && startnum % numList[10] != 0) ? allstartnum + 1 : allstartnum;
                    numList[12] += allstartnum;
                    if (allstartnum > 1) {
                        p.setAlignment(multitextAlign);
                    }


                }

            } finally {
                if (iterator instanceof  Closeable) {
                    try {
                        ((Closeable) iterator).close();
                    } catch (IOException e) {
                        LOG.error("CadreAppointReplaceService.IL_B71 error", e);
                    }
                }
            }

        }

    // 反复调整直到可写行数不少于所需行数，再应用字号和行距
    public void IL_CA6(double[] numList, double master, List<XWPFParagraph> childNodes, ParagraphAlignment multitextAlign) {
        // Repeats IL_B71 until lines available reach lines needed; then, if the font differs from
        // master or spacing from numList[9], it sets every run's size and every paragraph's exact
        // spacing.
        while (numList[11] < numList[12]) {
            IL_B71(numList, childNodes, multitextAlign);
        }

        if ((numList[1] != master) || (numList[8] != numList[9])) {
            Iterator<XWPFParagraph> iterator = childNodes.iterator();
            try {
                while (iterator.hasNext()) {
                    XWPFParagraph p = iterator.next();
                    for (XWPFRun run : p.getRuns()) {
                        run.setFontSize(numList[1]);
                    }
                    p.setSpacingBetween(numList[8], LineSpacingRule.EXACT);
                }

            } finally {
                if (iterator instanceof  Closeable)
                    try {
                        ((Closeable) iterator).close();
                    } catch (IOException e) {
                        LOG.error("CadreAppointReplaceService.IL_CA6 error", e);
                    }
            }
        }
    }

    // 处理姓名、呈报单位、入党时间等特殊字段，返回文本显示长度，dealFont[0]表示是否需要缩小字号
    public double DealSpeicalField(XWPFTableCell cell, RMBTemplate NowTemplate, int columnNum, double rowNum, double maxRowNum, String name, String val, boolean[] dealFont) {
        // The default rule comes first: dealFont[0] is true when the width exceeds columnNum ×
        // maxRowNum. XingMing_Output and FXingMing_Output, ChengBaoDanWei and RuDangShiJian_Output
        // then get their own checks, which can change the flag, the returned width, or the first
        // paragraph's alignment and indent.
        double baseWidthNum = columnNum;
        double valueNum = getTextShowLength(val);
        dealFont[0] = valueNum > columnNum * maxRowNum;

        // 姓名
        if (name.equals( "XingMing_Output") || name.equals("FXingMing_Output")) {

            int length = val.length();

            // A name wider than one line is cut greedily into line-width chunks; a chunk starting
            // with '.' or the other listed dot gets two leading spaces, width 1, and forces a
            // shrink. If the padded text would still fit, the width is reported as capacity plus 1
            // so callers treat it as overflowing: capacity 3 gives 4.
            if (valueNum > (baseWidthNum)) {
                StringBuilder START = new StringBuilder();// 记录换行结果

                StringBuilder tmp = new StringBuilder();
                String[] arr;
                for (int j = 0; j < length; j++) {
                    String str = val.substring(j, j + 1);

                    tmp.append(str);
                    double length2 = getTextShowLength(tmp.toString());
                    if (length2 >= (baseWidthNum)) {
                        if (START.length() > 0) {
                            START.append("|");
                        }
                        START.append(tmp);
                        tmp.setLength(0);
                    }
                }
                // 最后剩余
                if (tmp.length() > 0) {
                    if (START.length() > 0) {
                        START.append("|");
                    }
                    START.append(tmp);
                }
                arr = START.toString().split("\\|");

                tmp = new StringBuilder();
                for (int kji = 0; kji < arr.length; kji++) {
                    String str = arr[kji];
                    // 行首为间隔点时补空格
                    if (str.startsWith(".") || str.startsWith("\u00b7")) {
                        str = "  " + str;
                        dealFont[0] = true;
                    }
                    tmp.append(str);
                }
                String joined = tmp.toString();
                valueNum = getTextShowLength(joined);
                double colunNum = (baseWidthNum) * maxRowNum;
                if (dealFont[0] && valueNum <= colunNum) {
                    valueNum = colunNum + 1;
                }
            }
        }
        if (name.equals("ChengBaoDanWei")) {
            // ChengBaoDanWei that fits one line at template size does not ask for a shrink. Up to
            // width 12 it is left-aligned with left indent cellWidth − 13 × font, since font ×
            // value and font × (13 − value) add up to 13 × font: a 300pt cell at 14pt gives 118pt,
            // 2360 twips. Wider values are right-aligned.
            double cellWidth = cell.getWidth() / 20.0;
            double allrow = (int) Math.floor(cellWidth / NowTemplate.get_fontsize());
            if (valueNum <= allrow) {
                dealFont[0] = false;
                if (valueNum <= 12) {

                    cell.getParagraphs().get(0).setAlignment(ParagraphAlignment.LEFT);
                    cell.getParagraphs().get(0).setIndentationLeft(
                            (int)(cellWidth - NowTemplate.get_fontsize() * valueNum
                                    - NowTemplate.get_fontsize() * ((double) 13 - valueNum)) * 20);
                } else if (valueNum > 12) {
                    cell.getParagraphs().get(0).setAlignment(ParagraphAlignment.RIGHT);
                }
            }

        }
        // 入党时间长度为6的处理
        if (name.equals("RuDangShiJian_Output") && columnNum < valueNum) {
            // Checked only for a RuDangShiJian_Output wider than a line and exactly 6 units wide:
            // if its first four characters are not four digits, that is recorded and a shrink is
            // forced, and CellFormat then allows it one line.
            if (valueNum == 6) {
                String pattern = "\\d{4}";
                String input = val.substring(0,4);

                Pattern compile = Pattern.compile(pattern);
                Matcher matcher = compile.matcher(input);
               // The result stays in the field and is read by CellFormat's later passes.
               isMatchForRuDangShiJian = matcher.find();
                if (!isMatchForRuDangShiJian)
                    dealFont[0] = true;
            }
        }

        return valueNum;

    }

    // 填写家庭成员，超过7人时复制行并压缩下方各行高度
    private void SetJiaTingChengYuan(XWPFDocument doc, XWPFTable tb1, RMBPerson p, RMBTemplate NowTemplate) {

        // Fills one row per family member from row 4 down, cloning row 4 for members past 7 and
        // taking the extra height from the last three rows. It then fills the ChengBaoDanWei and
        // TianBiaoShiJian_Output cells and replaces «fields» in top-level paragraphs. A null list
        // counts as 0 members.
        int addrownum = p.getList_JiaTingChengYuan() != null ? p.getList_JiaTingChengYuan().size() : 0; // 家庭成员
        int extraRows = addrownum > 7 ? addrownum - 7 : 0;
        int startRow = 4;
        double rowH = tb1.getRows().get(startRow).getHeight() / 20;
        double memberHeight = rowH;
        double chengBaoReduce = 0.0;
        double shengPiReduce = 0.0;
        if (extraRows > 0) {
            // Height above each of the last three rows' configured minimum, converted from
            // millimetres at 2.8346pt each, is pooled, and a third of it per extra member is
            // borrowed. Example: 60pt spare and 2 extra members borrow 40pt, so 7 rows of 25pt
            // plus 40 spread over 9 members give about 23.9pt each.
            double chengBaoH = tb1.getRows().get(tb1.getRows().size() - 3).getHeight() / 20;
            double tianBiaoH = tb1.getRows().get(tb1.getRows().size() - 2).getHeight() / 20;
            double shengPiH = tb1.getRows().get(tb1.getRows().size() - 1).getHeight() / 20;
            RMBTemplateConfig ChengBaoDanWei = NowTemplate.getConfigByAttName("ChengBaoDanWei");
            RMBTemplateConfig TianBiaoShiJian_Output = NowTemplate.getConfigByAttName("TianBiaoShiJian_Output");
            RMBTemplateConfig ShengPiJiGuanYiJian = NowTemplate.getConfigByAttName("ShengPiJiGuanYiJian");
            // 毫米转为磅
            double ChengBaoDanWeiH = ChengBaoDanWei.get_minHeight() * 2.8346;
            double TianBiaoShiJian_OutputH = TianBiaoShiJian_Output.get_minHeight() * 2.8346;
            double ShengPiJiGuanYiJianH = ShengPiJiGuanYiJian.get_minHeight() * 2.8346;
            double spare = chengBaoH - ChengBaoDanWeiH + (tianBiaoH - TianBiaoShiJian_OutputH)
                    + (shengPiH - ShengPiJiGuanYiJianH);
            double borrow = spare * extraRows / 3.0;
            double totalHeight = rowH * 7.0 + borrow;
            memberHeight = totalHeight / addrownum;
            // The ChengBaoDanWei row gives half the borrowed height but is not taken below its
            // configured minimum; the last row gives the rest. Example: an 80pt row, 60pt minimum
            // and 40 borrowed: 80 − 20 = 60 is allowed, so each row gives 20pt.
            chengBaoReduce = chengBaoH - borrow / 2.0;
            chengBaoReduce = chengBaoReduce < ChengBaoDanWeiH ? ChengBaoDanWeiH : chengBaoReduce;
            chengBaoReduce = chengBaoH - chengBaoReduce;
            shengPiReduce = borrow - chengBaoReduce;
        }
        XWPFTableRow originalRow = tb1.getRow(startRow);
        if (originalRow != null) {
            for (int i = 0; i < extraRows; i++) {
                // Each clone is inserted right after row 4 and given row 4's cell properties and
                // paragraphs, so the member rows share its layout; filling starts at row 4 and
                // moves down over them.
                XWPFTableRow clonedRow = tb1.insertNewTableRow(startRow + 1);
                for (int j = 0; j < originalRow.getTableCells().size(); j++) {
                    XWPFTableCell originalCell = originalRow.getCell(j);
                    if (originalCell != null) {
                        XWPFTableCell clonedCell = clonedRow.createCell();
                        clonedCell.getCTTc().setTcPr(originalCell.getCTTc().getTcPr());
                        clonedCell.getCTTc().setPArray(originalCell.getCTTc().getPArray());
                    }
                }
            }
        }
        // The row height is set before CellFormat for each member, since CellFormat measures that
        // height to fit the text. With 0 members this loop does not read the list.
        for (int f = 0; f < addrownum; f++) {
            RMBPerson_FamilyMember member = p.getList_JiaTingChengYuan().get(f);
            tb1.getRows().get(startRow).setHeight((int) (memberHeight * 20.0));
            CellFormat(doc, tb1.getRows().get(startRow).getTableCells().get(1),
                    "ChengWei", member.get_ChengWei_Output(), true, NowTemplate);
            CellFormat(doc, tb1.getRows().get(startRow).getTableCells().get(2),
                    "FXingMing_Output", member.get_XingMing_Output(), true, NowTemplate);
            CellFormat(doc, tb1.getRows().get(startRow).getTableCells().get(3),
                    "FNianLing", member.get_NianLing(), true, NowTemplate);
            CellFormat(doc, tb1.getRows().get(startRow).getTableCells().get(4),
                    "ZhengZhiMianMao", member.get_ZhengZhiMianMao_Output(), true, NowTemplate);
            CellFormat(doc, tb1.getRows().get(startRow).getTableCells().get(5),
                    "GongZuoDanWeiJiZhiWu", member.get_GongZuoDanWeiJiZhiWu(), true, NowTemplate);
            startRow++;
        }
        // Both reductions are 0 without extra members, so the last rows keep their heights; rows
        // are addressed from the end, so the inserted rows do not shift them.
        tb1.getRows().get(tb1.getRows().size() - 1).setHeight(
                (int) ((tb1.getRows().get(tb1.getRows().size() - 1).getHeight() / 20 - shengPiReduce) * 20.0));
        tb1.getRows().get(tb1.getRows().size() - 3).setHeight(
                (int) ((tb1.getRows().get(tb1.getRows().size() - 3).getHeight() / 20 - chengBaoReduce) * 20.0));
        // These two cells are filled after the resize so CellFormat sees the final heights.
        CellFormat(doc, tb1.getRows().get(tb1.getRows().size() - 3).getTableCells().get(1),
                "ChengBaoDanWei", p.get_ChengBaoDanWei(), true, NowTemplate);
        CellFormat(doc, tb1.getRows().get(tb1.getRows().size() - 2).getTableCells().get(1),
                "TianBiaoShiJian_Output", p.get_TianBiaoShiJian_Output(), true, NowTemplate);
        // 替换文档中的合并域
        Hashtable perHash = p.GetPerson2Hash(); 
        // Names and values are parallel lists: the value at index i replaces the name at index i.
        List<String> names = getFieldNames(doc);
        List<String> valuess = getFieldValues(names,perHash);
        performMailMerge(doc,names,valuess);

    }
    
    // 获取以“«”开头的合并域名
    private static List<String> getFieldNames(XWPFDocument document) {
        // Only top-level paragraphs are searched, so fields inside tables are not collected. A
        // field must be a whole run whose text starts with «; the entire run text, duplicates
        // included, becomes a name.
        List<String> list = new  ArrayList<>();
        Iterator<IBodyElement> iterator = document.getBodyElements().iterator();
        while (iterator.hasNext()) {
            IBodyElement element = iterator.next();
            if (element instanceof XWPFParagraph) {
                XWPFParagraph paragraph = (XWPFParagraph) element;
                List<XWPFRun> runs = paragraph.getRuns();
                for (XWPFRun run : runs) {
                    String runText = run.getText(0);
                    if(runText!=null && runText.startsWith("«")) {
                    list.add( runText);
                    }
                }
            }
        }
        return list;
    }
     
     //根据模板中的域名获取对应域名的值
    private static List<String> getFieldValues(List<String> fieldNames, Hashtable fieldValue){
        // Keys are the full run text including the « marks; a name missing from the table maps to
        // an empty string, so its field is blanked.
        List<String> resultList = new ArrayList<>(10);
        for (String fieldName : fieldNames) {
        	String value;
        	if(fieldValue.containsKey(fieldName)) {
        		value = fieldValue.get(fieldName).toString();
        	}else {
        		value  = "";
        	}
            resultList.add(value);
        }
        return resultList;
    }
    
    //poi实现mail merge  
    private static void performMailMerge(XWPFDocument document, List<String> fieldNames,List<String> values){
        // Replaces every name in the first text of each run in top-level paragraphs, in list
        // order; a name containing another name can be altered by an earlier, shorter replacement.
        Iterator<IBodyElement> iterator = document.getBodyElements().iterator();
        while (iterator.hasNext()) {
            IBodyElement element = iterator.next();
            if (element instanceof XWPFParagraph) {
                XWPFParagraph paragraph = (XWPFParagraph) element;
                for (XWPFRun run : paragraph.getRuns()) {
                    String text = run.getText(0);
                    if (text != null) {

                        // 在原有文本基础上，替换处理
                        for (int i = 0; i < fieldNames.size(); i++) {
                            String fieldName = fieldNames.get(i);
                            String fieldValue = values.get(i);
                            text = text.replace(fieldName, fieldValue);

                        }
                        run.setText(text, 0);
                    }
                }
            }
        }
    }
    


    /**
     * Copies Person into RMBPerson and derives the display strings CellFormat writes. Date fields
     * are read as yyyyMM, with a bare yyyy allowed for ChuShengNianYue and family births, and
     * JiSuanNianLingShiJian as yyyyMMdd; ages are whole years from the first of the birth month to
     * that date.
     */
    public static RMBPerson getWordPerson(Person person) {
        RMBPerson rmbPerson = new RMBPerson();
        rmbPerson.set_XingMing(person.getXingMing());
        rmbPerson.set_XingBie(person.getXingBie());
        rmbPerson.set_ChuShengNianYue(person.getChuShengNianYue());
        rmbPerson.set_MinZu(person.getMinZu());
        rmbPerson.set_JiGuan(person.getJiGuan());
        rmbPerson.set_ChuShengDi(person.getChuShengDi());
        rmbPerson.set_RuDangShiJian(person.getRuDangShiJian());
        rmbPerson.set_CanJiaGongZuoShiJian(person.getCanJiaGongZuoShiJian());
        rmbPerson.set_JianKangZhuangKuang(person.getJianKangZhuangKuang());
        rmbPerson.set_ZhuanYeJiShuZhiWu(person.getZhuanYeJiShuZhiWu());
        rmbPerson.set_ShuXiZhuanYeYouHeZhuanChang(person.getShuXiZhuanYeYouHeZhuanChang());
        rmbPerson.set_XianRenZhiWu(person.getXianRenZhiWu());
        rmbPerson.set_NiRenZhiWu(person.getNiRenZhiWu());
        rmbPerson.set_NiMianZhiWu(person.getNiMianZhiWu());
        rmbPerson.set_JianLi(person.getJianLi().trim());
        rmbPerson.set_JiangChengQingKuang(person.getJiangChengQingKuang().trim());
        rmbPerson.set_NianDuKaoHeJieGuo(person.getNianDuKaoHeJieGuo());
        rmbPerson.set_RenMianLiYou(person.getRenMianLiYou());
        rmbPerson.set_ChengBaoDanWei(person.getChengBaoDanWei());
        rmbPerson.set_JiSuanNianLingShiJian(person.getJiSuanNianLingShiJian());
        rmbPerson.set_TianBiaoShiJian(person.getTianBiaoShiJian());
        rmbPerson.set_TianBiaoRen(person.getTianBiaoRen());
        rmbPerson.set_QuanRiZhiJiaoYu_XueLi(person.getQuanRiZhiJiaoYu_XueLi());
        rmbPerson.set_QuanRiZhiJiaoYu_XueWei(person.getQuanRiZhiJiaoYu_XueWei());
        rmbPerson.set_ZaiZhiJiaoYu_XueLi(person.getZaiZhiJiaoYu_XueLi());
        rmbPerson.set_ZaiZhiJiaoYu_XueWei(person.getZaiZhiJiaoYu_XueWei());
        rmbPerson.set_QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        rmbPerson.set_QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        rmbPerson.set_ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        rmbPerson.set_ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        rmbPerson.set_ZhaoPian(person.getZhaoPian());
        rmbPerson.set_PersonId(person.getPersonId());
        rmbPerson.set_Resource(person.getResource());
        // 计算年龄时间为空时取当前日期
        if (rmbPerson.get_JiSuanNianLingShiJian() != null&& rmbPerson.get_JiSuanNianLingShiJian().equals("")) {
            String nowDateStr = HRDateTimeUtils.format(new Date(), "yyyyMMdd");
            rmbPerson.set_JiSuanNianLingShiJian(nowDateStr);
        }
        // 初始化家庭成员
        List<FamilyMember> familyMember = person.getJiaTingChengYuan(); 
        // Family members are copied only when the list is present; otherwise the list field is not
        // set here.
        if (familyMember != null) {
            List<RMBPerson_FamilyMember> person_familyMembers = new ArrayList<>(familyMember.size());
            for (int index = 0; index < familyMember.size(); index++) {
            	RMBPerson_FamilyMember person_familyMember = new RMBPerson_FamilyMember();
          
                person_familyMember.set_ChengWei(familyMember.get(index).getChengWei());
                person_familyMember.set_XingMing(familyMember.get(index).getXingMing());
                person_familyMember.set_ChuShengRiQi(familyMember.get(index).getChuShengRiQi());
                person_familyMember.set_ZhengZhiMianMao(familyMember.get(index).getZhengZhiMianMao());
                person_familyMember.set_GongZuoDanWeiJiZhiWu(familyMember.get(index).getGongZuoDanWeiJiZhiWu());
               
                person_familyMembers.add( person_familyMember);
            }
              rmbPerson.setList_JiaTingChengYuan(person_familyMembers);
                // 最多保留10人
                if (rmbPerson.getList_JiaTingChengYuan().size() > 10) {
                       // subList(10, size).clear() removes every member past the tenth from the
                       // list itself.
                       rmbPerson.getList_JiaTingChengYuan().subList(10, rmbPerson.getList_JiaTingChengYuan().size()).clear();
                }
                
                for (int i = 0; i <= rmbPerson.getList_JiaTingChengYuan().size() - 1; i++) {
                	
                	RMBPerson_FamilyMember person_familyMember = rmbPerson.getList_JiaTingChengYuan().get(i);
                	rmbPerson.getList_JiaTingChengYuan().get(i).set_XingMing_Output(person_familyMember.getXingMingFormatted());
                   
                    // Age is computed only when both the birth date and JiSuanNianLingShiJian are
                    // non-blank. Example: 198305 against 20240415 runs from 1983-05-01 to
                    // 2024-04-15, 40 years; a birth after that date gives a negative age and
                    // NianLing is left unset.
                    if (!HRStringUtils.isBlank(person_familyMember.get_ChuShengRiQi()) && !HRStringUtils.isBlank(rmbPerson.get_JiSuanNianLingShiJian())) {
                        String familyBirth = person_familyMember.get_ChuShengRiQi();
                        if (familyBirth.length() == 4) {//只有年没有月份
                            familyBirth = familyBirth + "01";
                        }
                        LocalDate birthDate = LocalDate.parse(familyBirth+"01", DateTimeFormatter.ofPattern("yyyyMMdd"));
                        LocalDate currentDate = LocalDate.parse(rmbPerson.get_JiSuanNianLingShiJian(), DateTimeFormatter.ofPattern("yyyyMMdd"));
                        Period period = Period.between(birthDate, currentDate);
                        int age = period.getYears();
                        if (age >= 0) {
                        	person_familyMember.set_NianLing(String.valueOf(age));

                        }

                    }

                }


            }

        rmbPerson.set_JianLi_Output(person.getJianLi().trim());
        
        // The first line with an accepted double-space position sets the indent byte count used by
        // the JianLi fitting.
        String[] txts = rmbPerson.get_JianLi_Output().split("[\\n]");
        // 简历缩进的字节数
       int charCount = getIndentCharCount(txts);
       
        rmbPerson.set_JianLi_IndentCharCount(charCount);

        rmbPerson.set_XingMing_Output(rmbPerson.get_XingMing());
        
        // RuDangShiJian "200107" becomes "2001.07"; if parsing or the substrings fail, the raw
        // value is shown inside full-width parentheses instead.
        if (!HRStringUtils.isBlank(rmbPerson.get_RuDangShiJian())) {
            
            String dateFormat = "yyyyMM";
            
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

            try {
            	sdf.parse(rmbPerson.get_RuDangShiJian());
                String format_RuDangShiJian = rmbPerson.get_RuDangShiJian().substring(0,4) + "." + rmbPerson.get_RuDangShiJian().substring(4,6);
                rmbPerson.set_RuDangShiJian_Output(format_RuDangShiJian);
            } catch (Exception e) {
                
                rmbPerson.set_RuDangShiJian_Output("（" + rmbPerson.get_RuDangShiJian() + "）");
            }
        }

        
        
        // The output is the dotted year-month, a line break and the age: 198305 with 20240415
        // gives "1983.05\r\n(40岁)". A four-digit year is padded to January for the age but shown
        // as the year alone.
        if (!HRStringUtils.isBlank(rmbPerson.get_ChuShengNianYue())) {
        	String format_NianLing = "";
			String preChushengNianYue = "";
            if (rmbPerson.get_ChuShengNianYue().length() == 4) {//如果年月只有4位，那么此时只有年没有月份
                preChushengNianYue = rmbPerson.get_ChuShengNianYue();
                rmbPerson.set_ChuShengNianYue(rmbPerson.get_ChuShengNianYue() + "01");
            }
            //日期格式“202101” 转化为 “2021.01”
            String format_ChuShengNianYue = rmbPerson.get_ChuShengNianYue().substring(0, 4) + "." + rmbPerson.get_ChuShengNianYue().substring(4, 6);

            if (!HRStringUtils.isBlank(rmbPerson.get_JiSuanNianLingShiJian())) {
                    LocalDate birthDate =  LocalDate.parse(rmbPerson.get_ChuShengNianYue()+"01", DateTimeFormatter.ofPattern("yyyyMMdd"));
                    LocalDate currentDate = LocalDate.parse(rmbPerson.get_JiSuanNianLingShiJian(), DateTimeFormatter.ofPattern("yyyyMMdd"));
                    
                    Period period = Period.between(birthDate, currentDate);
                    int age = period.getYears();

                    if (age >= 0) {
                        format_NianLing = "(" + age + "岁)";
                }
            }

            if (!HRStringUtils.isBlank(preChushengNianYue)) {
            	//如果年月只有4位，只显示年
            	format_ChuShengNianYue = preChushengNianYue;
            }
            rmbPerson.set_ChuShengNianYue_Output(format_ChuShengNianYue + "\r\n" + format_NianLing);
        }
        // Needs at least six characters: "202101" becomes "2021.01".
        if (!HRStringUtils.isBlank(rmbPerson.get_CanJiaGongZuoShiJian())) {
            //日期格式“202101” 转化为 “2021.01”
            String format_CanJiaGongZuoShiJian = rmbPerson.get_CanJiaGongZuoShiJian().substring(0, 4) + "." + rmbPerson.get_CanJiaGongZuoShiJian().substring(4, 6);
            rmbPerson.set_CanJiaGongZuoShiJian_Output(format_CanJiaGongZuoShiJian);
        }

        if (rmbPerson.get_QuanRiZhiJiaoYu_XueLi() == null) {
            rmbPerson.set_QuanRiZhiJiaoYu_XueLi("");
        }
        
        // With both XueLi and XueWei present they are joined by a line break, which CellFormat
        // renders as two paragraphs; otherwise they are concatenated, giving whichever exists or
        // an empty string.
        if (!rmbPerson.get_QuanRiZhiJiaoYu_XueLi().equals("") && !rmbPerson.get_QuanRiZhiJiaoYu_XueWei().equals("")) {
            rmbPerson.set_QuanRiZhiJiaoYu_XueLiXueWei_Output(rmbPerson.get_QuanRiZhiJiaoYu_XueLi() + "\r\n" + rmbPerson.get_QuanRiZhiJiaoYu_XueWei());
        } else {
            rmbPerson.set_QuanRiZhiJiaoYu_XueLiXueWei_Output(rmbPerson.get_QuanRiZhiJiaoYu_XueLi() + rmbPerson.get_QuanRiZhiJiaoYu_XueWei());
        }

        // Two equal school names collapse to one, two different ones are joined by a line break,
        // and if either is empty they are concatenated.
        if (!rmbPerson.get_QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi().equals("") &&
                !rmbPerson.get_QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi().equals("")) {
            if (rmbPerson.get_QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi().equals(
                    rmbPerson.get_QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi())) {
                rmbPerson.set_QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output(
                        rmbPerson.get_QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
            } else {
                rmbPerson.set_QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output(rmbPerson.get_QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() + "\r\n" + rmbPerson.get_QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
            }
        } else {
            rmbPerson.set_QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output(rmbPerson.get_QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() + rmbPerson.get_QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        }
        if (!rmbPerson.get_ZaiZhiJiaoYu_XueLi().equals("") && !rmbPerson.get_ZaiZhiJiaoYu_XueWei().equals("")) {
            rmbPerson.set_ZaiZhiZhiJiaoYu_XueLiXueWei_Output(rmbPerson.get_ZaiZhiJiaoYu_XueLi() + "\r\n" + rmbPerson.get_ZaiZhiJiaoYu_XueWei());
        } else {
            rmbPerson.set_ZaiZhiZhiJiaoYu_XueLiXueWei_Output(rmbPerson.get_ZaiZhiJiaoYu_XueLi() + rmbPerson.get_ZaiZhiJiaoYu_XueWei());
        }
        if (!rmbPerson.get_ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi().equals("") && !rmbPerson.get_ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi().equals("")) {
            if (rmbPerson.get_ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi().equals(rmbPerson.get_ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi())) {
                rmbPerson.set_ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output(rmbPerson.get_ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
            } else {
                rmbPerson.set_ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output(rmbPerson.get_ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() + "\r\n" + rmbPerson.get_ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
            }
        } else {
            rmbPerson.set_ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output(rmbPerson.get_ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() + rmbPerson.get_ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        }


        // TianBiaoShiJian_Output is fixed text with blank slots, not taken from TianBiaoShiJian.
        rmbPerson.set_TianBiaoShiJian_Output(" 年  月  日 ");

        return rmbPerson;
    }

    
    /**
     * Runs the Aspose SetJianLi on a freshly loaded template with only the JianLi fields set;
     * getChild with index 1 and deep search picks the second table, the same one FillWordData
     * fills through POI.
     */
    public void setJianLiValue(Person person) throws Exception {
        RMBPerson rmbPerson = new RMBPerson();
        rmbPerson.set_JianLi(person.getJianLi());
        rmbPerson.set_JianLi_Output(person.getJianLi());
        String wordFilePath = "soebs/soebs_wordfiletemplate/A4.docx";
        InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(wordFilePath);
        Document document = new Document(inputStream);
        // 5 = NodeType.TABLE
        Table table = (Table) document.getChild(5, 1, true);
        
        SetJianLi(document, table, rmbPerson, getTemplate());
        if(inputStream != null) inputStream.close();
    }

    // 根据简历首个双空格的位置计算缩进字节数，默认18
    public static int getIndentCharCount(String[] txts) {
       // Finds the first line with two spaces at an accepted position and returns the byte count,
       // in the platform default charset, of the text up to and including that space run. Spaces
       // at the very end of a line are accepted; otherwise the position must be 4 to 17, and the
       // run is extended over more spaces up to index 20. Example: "2001.09--2005.07  xx" has its
       // spaces at 16, so the 18 ASCII characters give 18. A count of 0 becomes 18.
       int num = 0;
       
       if(txts.length > 0)
       {
    	   for(int i = 0 ; i < txts.length;i++)
    	   {
    		   String text = txts[i];
    		   num = text.indexOf("  ");
    		   
    		   if(num >= 0) {
    			   int num2 = 2;
    			   // A double space that ends the line makes the count cover the whole line.
    			   if(num + num2 >= text.length())
    			   {
    				   num += num2;
    				   text = text.substring(0,num);
    				   num =  text.getBytes().length;
    				   break;
    			   }
    			   
    			   
    			   if(num > 3 && num < 18 && num + num2 < text.length())
    		       {
    		    	   // Extends over further spaces, stopping at the line end or at index 20.
    		    	   while(text.substring(num + num2, num + num2 + 1).equals(" ")
    		    			   && num + num2 < text.length() && num + num2 < 20)
    		    	   {
    		    		   num2++;
    		    		   if(num + num2 >= text.length())
    		    		   {
    		    			   break;
    		    		   }
    		    	   }    		    	  
    		    	   num += num2;
    		    	   text = text.substring(0,num);
    		           //英文按单字节计算
    		           num = text.getBytes().length;              
    		           break;
    		       }
    			   
    		   }    		      		  
    	   }
       }
      
       
       if(num == 0)
       {
    	   num = 18; 
       }
       
       return  num;
       
   }
   
   /**
    * Default cell line spacing: font+2 above 9pt, font+3 at 9pt or below; 14 → 16, 9 → 12, 8.5 →
    * 11.5.
    */
   private double GetLineSpace_ByFontSizeBySet(double nowfontsize)
    {
        double fontsize = 12;
        if (nowfontsize > 9)
            fontsize = nowfontsize + 2;
        else
            fontsize = nowfontsize + 3;

        return fontsize;
    }
   
   /**
    * Template settings for every fill: 14pt is the size each fitter starts from and shrinks below,
    * and the font name goes on every run written. The page offset strings are stored on the
    * template; nothing in this class reads them.
    */
   public static RMBTemplate getTemplate() {
       RMBTemplate rMBTemplate = new RMBTemplate();
       rMBTemplate.set_Name("任免表(A4)");
       rMBTemplate.set_FileName("A4.doc");
       rMBTemplate.set_FilePath("Templates");
       rMBTemplate.set_fontsize(Double.parseDouble("14"));
       rMBTemplate.set_fontName("宋体");
       rMBTemplate.set_class("A4");
       rMBTemplate.set_normal_FirstPageTop("10.5");
       rMBTemplate.set_normal_FirstPageLeft("22");
       rMBTemplate.set_normal_SecondPageTop("28.6");
       rMBTemplate.set_normal_SecondPageLeft("21");
       rMBTemplate.set_user_FirstPageTop("10.5");
       rMBTemplate.set_user_FirstPageLeft("22");
       rMBTemplate.set_user_SecondPageTop("28.6");
       rMBTemplate.set_user_SecondPageLeft("21");
       return rMBTemplate;
   }

}
