/*
 * Tests the appointment-form helpers. seedPerson stores one person with linked education, post,
 * appointment, earlier-work, reward, appraisal, family and photo rows. build passes an info map of
 * personid, employeeid and resource to AppointEditorHelper.getPersonObject and returns a Person,
 * whose fields are then checked or handed to appointEditorUrl or appointEditorWordUrl. The URL
 * those methods return is read back through the temp file cache by read. The last test stores
 * dated versions of positions, admin orgs, jobs and standard positions and asks AppointUtils for
 * the name valid on a given date.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.StoreTestBase;

class AppointEditorTest extends StoreTestBase {

    /**
     * Appends midnight so that a yyyy-mm-dd day becomes a Timestamp; any other format makes
     * Timestamp.valueOf throw IllegalArgumentException.
     */
    private static Timestamp ts(String day) {
        return Timestamp.valueOf(day + " 00:00:00");
    }

    /** A person with education, posts, appointment relation, earlier work, rewards, appraisal and family. */
    private static DynamicObject[] seedPerson() {
        // The person row gives a birthday in 1980-05 while the cadre-file row below gives 1980-06;
        // the system-data test expects 198006 and the business-data test expects 198005, so the
        // two paths take the month from different rows.
        DynamicObject p = row("hrpi_person", "name", "张三", "number", "E001", "gender", "男", "birthday", ts("1980-05-01"),
                "folk", "汉族", "beginservicedate", ts("2002-07-01"), "healthstatus", "健康", "personindexid", 900L,
                "iscurrentversion", "1", "datastatus", "1");
        DynamicObject emp = row("hrpi_employee", "person", p);
        row("soecs_cafilenontsprop", "person", p, "birthday", ts("1980-06-01"), "speciality", "财务管理", "iscurrentversion", "1");
        row("hrpi_percre", "person", p, "credentialstype", row("hbss_credentialstype", "id", 1010L, "name", "身份证"), "number", "110101198005010011");
        row("hrpi_perregion", "person", p, "nativeplace", "北京", "birthplace", "天津",
                "party", row("hbss_party", "id", 1010L, "name", "中共"), "joinpartydate", ts("2001-07-01"));
        // The empty secondmajor keeps any second major out of the résumé line, which runs
        // 1998.09--2002.07 followed by school, department, major, nature and degree.
        row("hrpi_pereduexp", "person", p, "graduateschool", row("hbss_school", "name", "北京大学"), "collegedepartment", "经济学院",
                "major", "会计", "secondmajor", "", "education", row("hbss_diploma", "id", 1030L, "name", "大学本科"),
                "degree", "学士", "edunature", row("hbss_edunature", "id", 1010L, "name", "全日制"), "ishighestdegree", "1", "iscadrehighestdegree", "1",
                "admissiondate", ts("1998-09-01"), "gradutiondate", ts("2002-07-01"));
        DynamicObject main = row("hbss_postype", "id", 1010L, "name", "主职");
        DynamicObject company = row("haos_adminorghr", "name", "总公司");
        // This is the current main post; its end date of 2999-12-31 is shown as an open end, so
        // its résumé line is 2010.03-- followed by blanks.
        row("hrpi_empposorgrel", "person", p, "startdate", ts("2010-03-01"), "enddate", ts("2999-12-31"), "company", company,
                "adminorg", row("haos_adminorghr", "name", "财务部"), "position", row("hbpm_positionhr", "name", "部长"),
                "apositiontype", "1", "postype", main, "iscurrentversion", "1", "datastatus", "1");
        // This earlier appointment, ending 2010-02, supplies the 2005.01--2010.02 résumé line
        // between the prior work and the current post.
        row("hrpi_appointremoverel", "person", p, "appointdate", ts("2005-01-01"), "dismissdate", ts("2010-02-01"), "company", company,
                "adminorgvid", row("haos_adminorghr", "name", "审计部"), "positionvid", row("hbpm_positionhr", "name", "副部长"),
                "apositiontype", "1", "postype", main, "iscurrentversion", "1", "datastatus", "1");
        row("hrpi_preworkexp", "person", p, "startdate", ts("2002-07-01"), "enddate", ts("2004-12-01"), "unitname", "甲公司",
                "department", "销售部", "position", "专员", "iscurrentversion", "1");
        row("hrpi_perrprecord", "person", p, "rewarddate", ts("2015-06-01"), "unit", "总公司", "type", "授予", "content", "先进个人");
        // Appraisal rows are linked by the employee id, not the person; check_startdate 2022 and
        // score 95.50 produce a 2022 line.
        row("epa_perfresult", "employee", emp.getLong("id"), "rangetype", "40", "check_startdate", ts("2022-01-01"), "score", "95.50", "level", "A");
        // The second appraisal has no check_startdate, so its line begins with an empty year.
        row("epa_perfresult", "employee", emp.getLong("id"), "rangetype", "40", "score", "80", "level", "B");
        row("hrpi_familymemb", "person", p, "familymembship", "妻子", "name", "李四", "workunit", "某中学", "job", "教师",
                "politicalstatus", "群众", "birthday", ts("1982-03-01"));
        // The headportrait path is the same path under which the image is uploaded just below.
        row("soebs_cadrecv", "person", p, "isarversion", false, "headportrait", "photo/900.png");
        FileServiceFactory.getImageFileService().upload(new FileItem("900.png", "photo/900.png",
                new ByteArrayInputStream("PNG".getBytes(StandardCharsets.UTF_8))));
        return new DynamicObject[]{p, emp};
    }

    /**
     * Builds a map from alternating key/value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a repeated
     * key keeps its last value.
     */
    private static Map<String, Object> info(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * Wraps one info map in a singleton list and fails the test unless exactly one Person comes
     * back.
     */
    private static Person build(Object... kv) {
        List<Person> persons = AppointEditorHelper.getPersonObject(Collections.singletonList(info(kv)));
        assertEquals(1, persons.size());
        return persons.get(0);
    }

    /**
     * The export methods return a URL into the temp file cache; this reads the whole stored file
     * as bytes.
     */
    private static byte[] read(String url) throws Exception {
        return IOUtils.toByteArray(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url));
    }

    @Test
    @DisplayName("G7.1 system data gives the form's basic info, education, résumé, posts, rewards, appraisal and family")
    void personFromSystemData() {
        DynamicObject[] pe = seedPerson();
        // resource "0" selects stored system data, and the employee id is what links the appraisal
        // rows.
        Person p = build("personid", pe[0].getString("id"), "employeeid", pe[1].getString("id"), "resource", "0");
        assertEquals("张三", p.getXingMing());
        assertEquals("198006", p.getChuShengNianYue());
        assertEquals("110101198005010011", p.getShenFenZheng());
        assertEquals("财务管理", p.getShuXiZhuanYeYouHeZhuanChang());
        // Dates in the basic info are written as yyyyMM, so a joinpartydate of 2001-07-01 gives
        // 200107.
        assertEquals("200107", p.getRuDangShiJian());
        assertEquals("大学本科", p.getQuanRiZhiJiaoYu_XueLi());
        assertEquals("北京大学经济学院", p.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        // The current post joins the company, department and position names of the main post with
        // no separator.
        assertEquals("总公司财务部部长", p.getXianRenZhiWu());
        assertEquals("UE5H", p.getZhaoPian());
        // Each résumé and appraisal line ends with the platform line separator, so the expected
        // text is built with it rather than with a literal newline.
        String sep = System.getProperty("line.separator");
        // Entries run in date order: education, earlier work, past appointment, then the current
        // post with a blank end.
        assertEquals("1998.09--2002.07  北京大学经济学院会计专业全日制学习，获学士学位" + sep + "2002.07--2004.12  甲公司销售部专员" + sep
                + "2005.01--2010.02  总公司审计部副部长" + sep + "2010.03--         总公司财务部部长" + sep, p.getJianLi());
        assertTrue(p.getJiangChengQingKuang().startsWith("2015年06月被总公司授予先进个人"));
        // The undated appraisal comes first with an empty year, and 95.50 is printed as 95.5.
        assertEquals("年度的绩效考核分数为80分，等级为B。" + sep + "2022年度的绩效考核分数为95.5分，等级为A。" + sep, p.getNianDuKaoHeJieGuo());
        assertEquals("李四", p.getJiaTingChengYuan().get(0).getXingMing());
        // The family member's work column joins the work unit and the job.
        assertEquals("某中学教师", p.getJiaTingChengYuan().get(0).getGongZuoDanWeiJiZhiWu());
    }

    @Test
    @DisplayName("G7.1 business data: blank personid skipped, no employee, supplied résumé keeps education")
    void personFromBusinessData() {
        DynamicObject[] pe = seedPerson();
        // The first map has a blank personid and is skipped, so two inputs give one Person; the
        // second map has no employeeid.
        List<Person> persons = AppointEditorHelper.getPersonObject(Arrays.asList(info("personid", ""),
                info("personid", pe[0].getString("id"), "resource", "1", "curposition", "现职", "proposition", "拟任",
                        "prodismiss", "拟免", "appreason", "工作需要", "resume", "自定简历")));
        assertEquals(1, persons.size());
        Person p = persons.get(0);
        // Here the birth month comes from the person row (1980-05) rather than from the cadre
        // file.
        assertEquals("198005", p.getChuShengNianYue());
        // Values supplied in the map come back exactly as given.
        assertEquals("现职|拟任|拟免|工作需要|自定简历", String.join("|", p.getXianRenZhiWu(), p.getNiRenZhiWu(),
                p.getNiMianZhiWu(), p.getRenMianLiYou(), p.getJianLi()));
        // A supplied résumé does not stop the education section from being filled from stored
        // data.
        assertEquals("大学本科", p.getQuanRiZhiJiaoYu_XueLi());
        // Without an employee, the photo and appraisal fields are empty strings, not null.
        assertEquals("", p.getZhaoPian());
        assertEquals("", p.getNianDuKaoHeJieGuo());
    }

    @Test
    @DisplayName("G7.2 LRMX export: one file per person, same names numbered, several zipped")
    void exportXml() throws Exception {
        // A Person with only a name and a number set is enough for the XML export.
        Person a = new Person();
        a.setXingMing("张三");
        a.setGongHao("E001");
        // A single person gives one .lrmx file named name_number.
        String one = AppointEditorHelper.appointEditorUrl(Collections.singletonList(a));
        assertTrue(one.endsWith("/张三_E001.lrmx"));
        assertTrue(new String(read(one), StandardCharsets.UTF_8).contains("<XingMing>张三</XingMing>"));
        // Two persons produce a zip; the same person twice gives a name clash, settled by adding
        // (1) to the second entry.
        String zip = AppointEditorHelper.appointEditorUrl(Arrays.asList(a, a));
        assertTrue(zip.endsWith("任免审批表文件.zip"));
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(read(zip)))) {
            // Entry names are collected in stream order, so the check covers both the numbering
            // and the order.
            for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        assertEquals(Arrays.asList("张三_E001.lrmx", "张三_E001(1).lrmx"), names);
    }

    @Test
    @DisplayName("G7.3 Word export fills the A4 form; a failing person is skipped, all failing gives empty")
    void exportWord() throws Exception {
        DynamicObject[] pe = seedPerson();
        Person p = build("personid", pe[0].getString("id"), "employeeid", pe[1].getString("id"), "resource", "0");
        // Word export of the seeded person produces name_number.docx.
        String url = AppointEditorHelper.appointEditorWordUrl(Collections.singletonList(p));
        assertTrue(url.endsWith("/张三_E001.docx"));
        try (InputStream in = new ByteArrayInputStream(read(url)); XWPFDocument doc = new XWPFDocument(in)) {
            String text = new XWPFWordExtractor(doc).getText();
            // Spot checks include the birth date now written as yyyy.MM, a résumé line, an
            // appraisal line and the family member's two-character name spaced out.
            for (String part : new String[]{"张三", "1980.06", "大学本科", "总公司财务部部长", "2005.01--2010.02  总公司审计部副部长",
                    "2022年度的绩效考核分数为95.5分", "李  四"}) {
                assertTrue(text.contains(part), part);
            }
            // Checks that no « marker is left anywhere in the filled form.
            assertFalse(text.contains("«"));
        }
        Person bad = new Person();
        bad.setXingMing("坏");
        // A three-character birth value makes this person fail; with no other person, the export
        // returns an empty string instead of a URL.
        bad.setChuShengNianYue("123");
        assertEquals("", AppointEditorHelper.appointEditorWordUrl(Collections.singletonList(bad)));
    }

    @Test
    @DisplayName("G7.4 names of a position, admin org, job and standard position as of a date")
    void namesAsOfDate() {
        // Two versions of the same boid are split at 2020-01-01, so a 2010 date picks the first
        // name and a 2021 date picks the second.
        row("hbpm_positionhr", "boid", 71L, "name", "旧岗", "bsed", ts("2000-01-01"), "bsled", ts("2019-12-31"));
        row("hbpm_positionhr", "boid", 71L, "name", "新岗", "bsed", ts("2020-01-01"), "bsled", ts("2999-12-31"));
        row("haos_adminorghr", "boid", 72L, "name", "财务部", "bsed", ts("2000-01-01"), "bsled", ts("2999-12-31"));
        row("hbjm_jobhr", "boid", 73L, "name", "会计", "bsed", ts("2000-01-01"), "bsled", ts("2999-12-31"));
        row("hbpm_stposition", "boid", 74L, "name", "标准岗", "bsed", ts("2000-01-01"), "bsled", ts("2999-12-31"));
        assertEquals("旧岗|新岗|财务部|会计|标准岗", String.join("|", AppointUtils.getPositionHis("71", "2010-05-01"),
                AppointUtils.getPositionHis("71", "2021-05-01"), AppointUtils.getAdminHis("72", "2021-05-01"),
                AppointUtils.getJobHis("73", "2021-05-01"), AppointUtils.getStPositionHis("74", "2021-05-01")));
        // A blank id or a blank date gives an empty string rather than an error.
        assertEquals("", AppointUtils.getPositionHis("", "2021-05-01") + AppointUtils.getJobHis("73", " "));
    }
}
