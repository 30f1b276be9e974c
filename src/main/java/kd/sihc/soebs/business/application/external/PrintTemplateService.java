/*
 * Loads one soebs_cadrecv record by id and writes the print template id, then each non-collection
 * property, as name：value lines. It renders those lines into a PDF built by hand, uploads the PDF
 * to the attachment file service and returns the URL from the upload. getPrintTplPerpetualUrl
 * drives the flow, toText turns each field value into text, and toPdf wraps, pages and serialises
 * the lines. A missing record yields null and nothing is uploaded.
 */
package kd.sihc.soebs.business.application.external;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.FileNameUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部履历表归档打印：生成 PDF 存入附件文件服务，返回其永久路径。
 * 平台打印引擎（按打印模板排版）未重建：PDF 内容为打印模板标识及 soebs_cadrecv 各字段的逐行列示（宋体 STSong-Light）。
 */
public class PrintTemplateService {

    private static final Log LOG = LogFactory.getLog(PrintTemplateService.class);

    private static final HRBaseServiceHelper CADRECV_HELPER = new HRBaseServiceHelper("soebs_cadrecv");

    /**
     * At most 50 wrapped rows go on one page: 50 rows fit on one page, while 51 rows need two.
     */
    private static final int LINES_PER_PAGE = 50;

    /**
     * Longer lines are cut into 50-character rows, counted in UTF-16 chars rather than display
     * width.
     */
    private static final int CHARS_PER_LINE = 50;

    public String getPrintTplPerpetualUrl(String printTplId, Long pkId, String fileName, String pageId) {
        // Null here means no soebs_cadrecv row has this id.
        DynamicObject cadreCV = CADRECV_HELPER.loadDynamicObject(new QFilter("id", "=", pkId));
        if (cadreCV == null) {
            LOG.warn("PrintTemplateService.getPrintTplPerpetualUrl cadrecv {} not found", pkId);
            return null;
        }
        List<String> lines = new ArrayList<>(64);
        lines.add(ResManager.loadKDString("打印模板：%s", "PrintTemplateService_0", "sihc-soebs-business", printTplId));
        for (IDataEntityProperty property : cadreCV.getDataEntityType().getProperties()) {
            Object value = cadreCV.get(property.getName());
            // Entry collections are skipped entirely; every other property yields exactly one
            // line, even when its value is null.
            if (!(value instanceof DynamicObjectCollection)) {
                lines.add(property.getName() + "：" + toText(value));
            }
        }
        // The storage path is built from tenant, account, the app "soebs", the record's number,
        // its id and fileName, so the same record and file name map to the same path.
        RequestContext context = RequestContext.get();
        String path = FileNameUtils.getAttachmentFileName(context.getTenantId(), context.getAccountId(), "soebs",
                cadreCV.getString("number"), pkId, fileName);
        // The PDF bytes are wrapped in an in-memory stream for the upload; the URL the file
        // service returns is what the method logs and returns.
        String url = FileServiceFactory.getAttachmentFileService()
                .upload(new FileItem(fileName, path, new ByteArrayInputStream(toPdf(lines))));
        LOG.info("PrintTemplateService.getPrintTplPerpetualUrl tpl:{}, pkId:{}, pageId:{}, url:{}", printTplId, pkId, pageId, url);
        return url;
    }

    /**
     * null becomes ""; a DynamicObject gives its name field; either locale type gives its
     * current-locale text; a Date is formatted yyyy-MM-dd; anything else goes through
     * String.valueOf, so Boolean true prints "true".
     */
    private static String toText(Object value) {
        if (value == null) {
            return "";
        } else if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("name");
        } else if (value instanceof OrmLocaleValue) {
            return ((OrmLocaleValue) value).getLocaleValue();
        } else if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        } else if (value instanceof Date) {
            // A new SimpleDateFormat is made on each call because that class is not thread-safe;
            // Locale.ROOT keeps the output pattern fixed.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format((Date) value);
        }
        return String.valueOf(value);
    }

    /**
     * 单字体多页 PDF：文字以 UCS-2 写出，按每行字数折行、每页行数分页
     */
    private static byte[] toPdf(List<String> lines) {
        List<String> rows = new ArrayList<>(lines.size());
        for (String line : lines) {
            // Splitting on \n or \r\n with limit -1 keeps empty parts; the i == 0 clause then adds
            // one empty row for an empty part, so blank lines survive. A 120-char part yields rows
            // 0-49, 50-99 and 100-119.
            for (String part : line.split("\r?\n", -1)) {
                for (int i = 0; i < part.length() || i == 0; i += CHARS_PER_LINE) {
                    rows.add(part.substring(i, Math.min(part.length(), i + CHARS_PER_LINE)));
                }
            }
        }
        // Ceiling division: 101 rows give (101+49)/50 = 3 pages. The template line is always
        // present, so there is at least one row and one page.
        int pageCount = (rows.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE;
        List<String> objects = new ArrayList<>(5 + pageCount * 2);
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pageCount; p++) {
            // Object numbers are fixed: 1 is the catalog, 2 the page tree, 3 the Type0 font, 4 the
            // CID font and 5 the descriptor. Page p is object 6+2p and its content stream is 7+2p,
            // so the second page (p=1) is 8 and its stream 9.
            kids.append(6 + p * 2).append(" 0 R ");
        }
        objects.add("<</Type/Catalog/Pages 2 0 R>>");
        objects.add("<</Type/Pages/Kids[" + kids + "]/Count " + pageCount + ">>");
        // A Type0 font with the predefined GB1 CMap UniGB-UCS2-H, so the content strings are
        // 2-byte UCS-2 codes; the font is only named, with no font file embedded.
        objects.add("<</Type/Font/Subtype/Type0/BaseFont/STSong-Light/Encoding/UniGB-UCS2-H/DescendantFonts[4 0 R]>>");
        objects.add("<</Type/Font/Subtype/CIDFontType0/BaseFont/STSong-Light/CIDSystemInfo<</Registry(Adobe)/Ordering(GB1)"
                + "/Supplement 2>>/FontDescriptor 5 0 R>>");
        objects.add("<</Type/FontDescriptor/FontName/STSong-Light/Flags 6/FontBBox[-25 -254 1000 880]/ItalicAngle 0"
                + "/Ascent 880/Descent -120/CapHeight 880/StemV 93>>");
        for (int p = 0; p < pageCount; p++) {
            // Uses 10-point F1 with 14-point leading and the first baseline at x=40, y=800 on a
            // 595x842 page. Each row is drawn with Tj, then T* moves down one leading, so row 50
            // sits at 800-49*14 = 114.
            StringBuilder content = new StringBuilder("BT /F1 10 Tf 14 TL 40 800 Td");
            for (String row : rows.subList(p * LINES_PER_PAGE, Math.min(rows.size(), (p + 1) * LINES_PER_PAGE))) {
                content.append(" <");
                // Each UTF-16 char becomes 4 hex digits, for example 'A' becomes 0041; a character
                // outside the BMP comes out as two surrogate codes.
                row.chars().forEach(c -> content.append(String.format(Locale.ROOT, "%04X", c)));
                content.append("> Tj T*");
            }
            content.append(" ET");
            objects.add("<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 3 0 R>>>>/Contents "
                    + (7 + p * 2) + " 0 R>>");
            // The char count can be used as the byte Length because the stream holds only ASCII
            // operators and hex.
            objects.add("<</Length " + content.length() + ">>stream\n" + content + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>(objects.size());
        for (int i = 0; i < objects.size(); i++) {
            // The builder's char position of each "n 0 obj" header is its byte offset, since the
            // whole document is ASCII.
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        // The xref has one entry more than the object count: the required free entry 0 first, then
        // one 10-digit offset per object in object-number order, each entry 20 bytes long.
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        offsets.forEach(offset -> pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset)));
        // startxref points at the offset of the "xref" keyword, saved before that keyword was
        // appended.
        pdf.append("trailer\n<</Size ").append(objects.size() + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        // US_ASCII encodes exactly here because every appended character is ASCII; non-ASCII text
        // only enters as hex.
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
