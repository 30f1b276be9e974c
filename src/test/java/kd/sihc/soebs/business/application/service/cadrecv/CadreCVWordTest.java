/*
 * Renders cadre CVs into Word files with CadreCVWordService, using docx templates from test
 * resources, and checks table cells with Apache POI. template uploads a docx and registers its
 * attachment row and a template whose variable map links each name to its "${name}" text. vars
 * reads those placeholders from the docx, so every placeholder in the template gets mapped. word99
 * renders built and archived CVs with the 1999 template. word15 renders a hand-built CV with an
 * explicit variable list and checks the photo and formatted dates.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import static kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataTest.J99;
import static kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataTest.build;
import static kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataTest.day;
import static kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataTest.file;
import static kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataTest.seed;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;

public class CadreCVWordTest extends StoreTestBase {

    /** Uploads a template docx, seeds its bos_attachment row and an enabled soebs_wordfiletemplate mapping vars to "${var}". */
    public static void template(long id, byte[] docx, String... vars) {
        // The upload returns the stored path, which goes into ffileid. finterid holds the template
        // id as a string and links the attachment to the template row.
        String path = FileServiceFactory.getAttachmentFileService().upload(
                new FileItem(id + ".docx", "tpl/" + id + ".docx", new ByteArrayInputStream(docx)));
        row("bos_attachment", "fbilltype", "soebs_wordfiletemplate", "finterid", String.valueOf(id), "fextname", "docx",
                "ffileid", path);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_wordfiletemplate");
        DynamicObject tpl = helper.generateEmptyDynamicObject();
        tpl.set("id", id);
        tpl.set("enable", "1");
        // Each variable maps to the literal "${var}" text expected in the document.
        for (String var : vars) {
            DynamicObject map = tpl.getDynamicObjectCollection("varmap_entryentity").addNew();
            map.set("templatevar", var);
            map.set("wordvar", "${" + var + "}");
        }
        helper.saveOne(tpl);
    }

    public static byte[] resource(long id) throws Exception {
        // A missing resource makes getResourceAsStream return null, and the first read then throws
        // NullPointerException.
        try (InputStream in = CadreCVWordTest.class.getClassLoader().getResourceAsStream("soebs/soebs_wordfiletemplate/" + id + ".docx")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies one byte at a time until read returns -1 at end of stream.
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
            return out.toByteArray();
        }
    }

    /** A small PNG stored in the image file service; returns its path. */
    public static String photo() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2×2 RGB image is enough to give the template's photo cell a real picture.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        return FileServiceFactory.getImageFileService().upload(
                new FileItem("p.png", "img/p.png", new ByteArrayInputStream(png.toByteArray())));
    }

    public static XWPFDocument doc(String path) throws Exception {
        return new XWPFDocument(FileServiceFactory.getAttachmentFileService().getInputStream(path));
    }

    public static String cell(XWPFDocument doc, int table, int row, int col) {
        // Table, row and cell indexes are zero-based. An index out of range throws instead of
        // returning empty text.
        return doc.getTables().get(table).getRow(row).getCell(col).getText();
    }

    static DynamicObject cv(String conf) throws Exception {
        // Built by hand and saved without the CV builder, so each field holds exactly the value
        // set here.
        DynamicObject cv = new HRBaseServiceHelper("soebs_cadrecv").generateEmptyDynamicObject();
        cv.set("resumeviewconf", conf);
        cv.set("number", "CV1");
        cv.set("fullname", "张三");
        cv.set("person", row("hrpi_person", "name", "张三", "number", "P001"));
        cv.set("gender", row("hbss_sex", "name", "男"));
        cv.set("birthday", day("1980-05-06"));
        cv.set("headportrait", photo());
        cv.set("cpcinfo", "2001年1月加入中国共产党");
        cv.set("othersit", "无其他");
        cv.set("fteducation", row("hbss_education", "name", "大学"));
        cv.set("ftdegree", row("hbss_degree", "name", "学士"));
        DynamicObject work = cv.getDynamicObjectCollection("workexpentry").addNew();
        work.set("startdate", day("2001-01-01"));
        work.set("enddate", day("2005-03-01"));
        work.set("wworkunitposition", "甲公司科员");
        // The second work entry has no end date, so it is open-ended.
        work = cv.getDynamicObjectCollection("workexpentry").addNew();
        work.set("startdate", day("2005-04-01"));
        work.set("wworkunitposition", "乙公司经理");
        DynamicObject edu = cv.getDynamicObjectCollection("eduexpentry").addNew();
        edu.set("admissiondate", day("1996-09-01"));
        edu.set("gradutiondate", day("2000-07-01"));
        edu.set("collegedeptmajor", "某大学法学");
        cv.getDynamicObjectCollection("othmementry").addNew().set("omfullname", "李小");
        return new HRBaseServiceHelper("soebs_cadrecv").saveOne(cv);
    }

    /** The template's placeholders ("${var}" → var). */
    static String[] vars(byte[] docx) throws Exception {
        String text = new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(docx))).getText();
        // Captures the text between "${" and the next "}".
        Matcher m = Pattern.compile("\\$\\{([^}]*)}").matcher(text);
        // LinkedHashSet keeps first-seen order and drops repeated placeholders, so each variable
        // is mapped once.
        Set<String> vars = new LinkedHashSet<>();
        while (m.find()) {
            vars.add(m.group(1));
        }
        return vars.toArray(new String[0]);
    }

    /** Builds the file's CV (G6.1), archives it (G6.3) and returns the archived CV as stored. */
    static DynamicObject archived(DynamicObject file) {
        // Archiving under number "A" + id lets the lookup below find this CV's archived row alone.
        long id = build(file).getLong("id");
        new CadreCVApplicationService().onFileCadreCV(id, "归档", "A" + id, "", "page1");
        return rows("soebs_cadrecv", new QFilter("number", "=", "A" + id)).get(0);
    }

    @Test
    @DisplayName("G6.6 produce the 1999 cadre CV Word document of built and archived CVs, and a temporary download url")
    void word99() throws Exception {
        byte[] docx = resource(1020L);
        // Maps every placeholder found in the template, so no variable is left unmapped.
        template(1020L, docx, vars(docx));
        CadreCVWordService service = new CadreCVWordService();
        // The second file uses boid base 3000000010, so its history boids do not clash with seed's
        // base 3000000000.
        for (DynamicObject cv : new DynamicObject[] {archived(seed(J99)), archived(file("李四", 3000000010L))}) {
            Pair<String, String> file = service.getCadreCVWordUrl(cv);
            String name = cv.getString("fullname");
            // The file name is a fixed prefix, the full name, and the person number (the name +
            // "N" as seeded).
            assertEquals("干部履历表_" + name + "_" + name + "N.docx", file.getRight());
            XWPFDocument doc = doc(file.getLeft());
            assertEquals(name, cell(doc, 0, 2, 0));
            assertEquals(name, cell(doc, 1, 0, 1));
            assertEquals("大学毕业", cell(doc, 1, 2, 3));
            assertEquals("甲公司财务部经理", cell(doc, 1, 4, 1));
            assertEquals("2001年1月由李四介绍加入中国共产党", cell(doc, 1, 10, 1));
            assertEquals("2000年1月至今", cell(doc, 6, 2, 0));
            assertEquals("甲公司财务部经理", cell(doc, 6, 2, 1));
            assertEquals("王五", cell(doc, 8, 0, 3));
            assertEquals("张小", cell(doc, 8, 7, 3));
            // The document is copied into the temp file cache. The returned url ends with the file
            // name and reads back the same first cell.
            String url = service.saveAndGetAttachmentUrl(file.getLeft(), file.getRight());
            assertTrue(url.endsWith("/" + file.getRight()));
            assertEquals(name, cell(new XWPFDocument(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)), 0, 2, 0));
        }
        DynamicObject single = file("王六", 3000000020L);
        long person = single.getLong("person.id");
        // Removes this person's spouse (relationship 1010) and all education rows. The spouse and
        // education cells are expected to be empty while the child remains.
        new HRBaseServiceHelper("hrpi_familymemb").deleteByFilter(new QFilter[] {new QFilter("person", "=", person),
                new QFilter("familymembship", "=", 1010L)});
        new HRBaseServiceHelper("hrpi_pereduexp").deleteByFilter(new QFilter[] {new QFilter("person", "=", person)});
        XWPFDocument doc = doc(service.getCadreCVWordUrl(archived(single)).getLeft());
        assertEquals("王六", cell(doc, 0, 2, 0));
        assertEquals("", cell(doc, 1, 2, 3));
        assertEquals("", cell(doc, 8, 0, 3));
        assertEquals("张小", cell(doc, 8, 7, 3));
    }

    @Test
    @DisplayName("G6.6 produce the 2015 cadre CV Word document; no enabled template gives null")
    void word15() throws Exception {
        DynamicObject cv = cv("1");
        // No template is registered yet, so the service returns null instead of a url.
        assertNull(new CadreCVWordService().getCadreCVWordUrl(cv));
        // Only these variables are mapped, so only the matching placeholders are filled.
        template(1030L, resource(1030L), "干部姓名", "姓名", "照片", "学习年月", "院校系及专业", "全日制教育", "其他需要说明的情况");
        XWPFDocument doc = doc(new CadreCVWordService().getCadreCVWordUrl(cv).getLeft());
        assertEquals("张三", cell(doc, 0, 2, 2));
        assertEquals("张三", cell(doc, 1, 0, 1));
        // The photo cell's first run must hold exactly one embedded picture taken from the head
        // portrait.
        assertEquals(1, doc.getTables().get(1).getRow(0).getCell(6).getParagraphs().get(0).getRuns().get(0).getEmbeddedPictures().size());
        // The full-time education and degree names are joined by a newline in one cell.
        assertEquals("大学\n学士", cell(doc, 1, 4, 2));
        // Admission and graduation dates are formatted as year.month, joined by a hyphen.
        assertEquals("1996.09-2000.07", cell(doc, 4, 2, 0));
        assertEquals("某大学法学", cell(doc, 4, 2, 1));
        assertEquals(" ", cell(doc, 4, 3, 0));
        assertEquals("无其他", cell(doc, 9, 1, 0));
    }
}
