package kd.sihc.soebs.business.application.service.cadrecv;

import static kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataTest.day;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;

public class CadreCVWordTest extends StoreTestBase {

    /** Uploads a template docx, seeds its bos_attachment row and an enabled soebs_wordfiletemplate mapping vars to "${var}". */
    public static void template(long id, byte[] docx, String... vars) {
        String path = FileServiceFactory.getAttachmentFileService().upload(
                new FileItem(id + ".docx", "tpl/" + id + ".docx", new ByteArrayInputStream(docx)));
        row("bos_attachment", "fbilltype", "soebs_wordfiletemplate", "finterid", String.valueOf(id), "fextname", "docx",
                "ffileid", path);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_wordfiletemplate");
        DynamicObject tpl = helper.generateEmptyDynamicObject();
        tpl.set("id", id);
        tpl.set("enable", "1");
        for (String var : vars) {
            DynamicObject map = tpl.getDynamicObjectCollection("varmap_entryentity").addNew();
            map.set("templatevar", var);
            map.set("wordvar", "${" + var + "}");
        }
        helper.saveOne(tpl);
    }

    public static byte[] resource(long id) throws Exception {
        try (InputStream in = CadreCVWordTest.class.getClassLoader().getResourceAsStream("soebs/soebs_wordfiletemplate/" + id + ".docx")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
            return out.toByteArray();
        }
    }

    /** A small PNG stored in the image file service; returns its path. */
    public static String photo() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        return FileServiceFactory.getImageFileService().upload(
                new FileItem("p.png", "img/p.png", new ByteArrayInputStream(png.toByteArray())));
    }

    public static XWPFDocument doc(String path) throws Exception {
        return new XWPFDocument(FileServiceFactory.getAttachmentFileService().getInputStream(path));
    }

    public static String cell(XWPFDocument doc, int table, int row, int col) {
        return doc.getTables().get(table).getRow(row).getCell(col).getText();
    }

    static DynamicObject cv(String conf) throws Exception {
        DynamicObject cv = new HRBaseServiceHelper("soebs_cadrecv").generateEmptyDynamicObject();
        cv.set("resumeviewconf", conf);
        cv.set("number", "CV1");
        cv.set("fullname", new LocaleString("张三"));
        cv.set("person", row("hrpi_person", "name", "张三", "number", "P001"));
        cv.set("gender", row("hbss_sex", "name", "男"));
        cv.set("birthday", day("1980-05-06"));
        cv.set("headportrait", photo());
        cv.set("cpcinfo", new LocaleString("2001年1月加入中国共产党"));
        cv.set("othersit", new LocaleString("无其他"));
        cv.set("fteducation", row("hbss_education", "name", "大学"));
        cv.set("ftdegree", row("hbss_degree", "name", "学士"));
        DynamicObject work = cv.getDynamicObjectCollection("workexpentry").addNew();
        work.set("startdate", day("2001-01-01"));
        work.set("enddate", day("2005-03-01"));
        work.set("wworkunitposition", new LocaleString("甲公司科员"));
        work = cv.getDynamicObjectCollection("workexpentry").addNew();
        work.set("startdate", day("2005-04-01"));
        work.set("wworkunitposition", new LocaleString("乙公司经理"));
        DynamicObject edu = cv.getDynamicObjectCollection("eduexpentry").addNew();
        edu.set("admissiondate", day("1996-09-01"));
        edu.set("gradutiondate", day("2000-07-01"));
        edu.set("collegedeptmajor", new LocaleString("某大学法学"));
        cv.getDynamicObjectCollection("othmementry").addNew().set("omfullname", new LocaleString("李小"));
        return new HRBaseServiceHelper("soebs_cadrecv").saveOne(cv);
    }

    @Test
    @DisplayName("G6.6 produce the 1999 cadre CV Word document and a temporary download url")
    void word99() throws Exception {
        template(1020L, resource(1020L), "干部姓名", "姓名", "性别", "出生日期", "照片", "工作年月", "工作单位及职务",
                "成员姓名", "加入中国共产党情况", "其他需要说明的情况");
        CadreCVWordService service = new CadreCVWordService();
        Pair<String, String> file = service.getCadreCVWordUrl(cv("0"));
        assertEquals("干部履历表_张三_P001.docx", file.getRight());
        XWPFDocument doc = doc(file.getLeft());
        assertEquals("张三", cell(doc, 0, 2, 0));
        assertEquals("张三", cell(doc, 1, 0, 1));
        assertEquals("男", cell(doc, 1, 0, 3));
        assertEquals("1980年5月6日", cell(doc, 1, 1, 3));
        assertEquals(1, doc.getTables().get(1).getRow(0).getCell(6).getParagraphs().get(0).getRuns().get(0).getEmbeddedPictures().size());
        assertEquals("", cell(doc, 1, 2, 1));
        assertEquals("2001年1月加入中国共产党", cell(doc, 1, 10, 1));
        assertEquals("2001年1月-2005年3月", cell(doc, 6, 2, 0));
        assertEquals("2005年4月至今", cell(doc, 6, 3, 0));
        assertEquals("乙公司经理", cell(doc, 6, 3, 1));
        assertEquals("", cell(doc, 6, 4, 0));
        assertEquals("李小", cell(doc, 8, 7, 3));
        assertEquals("无其他", cell(doc, 9, 0, 0));
        String url = service.saveAndGetAttachmentUrl(file.getLeft(), file.getRight());
        assertTrue(url.endsWith("/" + file.getRight()));
        assertEquals("张三", cell(new XWPFDocument(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)), 0, 2, 0));
    }

    @Test
    @DisplayName("G6.6 produce the 2015 cadre CV Word document; no enabled template gives null")
    void word15() throws Exception {
        DynamicObject cv = cv("1");
        assertNull(new CadreCVWordService().getCadreCVWordUrl(cv));
        template(1030L, resource(1030L), "干部姓名", "姓名", "照片", "学习年月", "院校系及专业", "全日制教育", "其他需要说明的情况");
        XWPFDocument doc = doc(new CadreCVWordService().getCadreCVWordUrl(cv).getLeft());
        assertEquals("张三", cell(doc, 0, 2, 2));
        assertEquals("张三", cell(doc, 1, 0, 1));
        assertEquals(1, doc.getTables().get(1).getRow(0).getCell(6).getParagraphs().get(0).getRuns().get(0).getEmbeddedPictures().size());
        assertEquals("大学\n学士", cell(doc, 1, 4, 2));
        assertEquals("1996.09-2000.07", cell(doc, 4, 2, 0));
        assertEquals("某大学法学", cell(doc, 4, 2, 1));
        assertEquals(" ", cell(doc, 4, 3, 0));
        assertEquals("无其他", cell(doc, 9, 1, 0));
    }
}
