/*
 * Builds cadre CV records from seeded HR rows through CadreCVDataService, and tests
 * CadreCVApplicationService archiving, previewing and head-portrait lookup. seed stores the view
 * configuration, whose class field selects the field-join handler, and then creates the person and
 * file. build calls the builder for that file id. The static helpers seed, file, build and day are
 * also used by CadreCVWordTest. Refresh tests rebuild the same file after editing HR rows or the
 * CV, and check which fields follow the HR data and which keep manual edits.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.Date;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;

public class CadreCVDataTest extends StoreTestBase {

    /**
     * Handler class name stored in the view configuration by seed. The handlers test shows that a
     * class that cannot be loaded surfaces as a RuntimeException caused by ClassNotFoundException.
     */
    public static final String J99 = "kd.sihc.soebs.business.domain.cadrecv.impl.CadreFieldJoin99Service";
    static final HRBaseServiceHelper CV = new HRBaseServiceHelper("soebs_cadrecv");

    public static Timestamp day(String ymd) {
        // Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss, so midnight is appended. A
        // malformed date throws IllegalArgumentException.
        return Timestamp.valueOf(ymd + " 00:00:00");
    }

    /** View configuration, a person with HR data and a cadre file; returns the file. */
    public static DynamicObject seed(String clazz) {
        // Resume version config plus a view conf marked last, with version "0" and the given
        // handler class. The built CV is expected to carry "0" as its resumeviewconf.
        row("soebs_resumeversionconfig", "number", "1010", "radiogroupfield", "0");
        row("soebs_resumeviewconf", "islast", true, "version", "0", "class", clazz);
        return file("张三", 3000000000L);
    }

    /** A person with HR data (history rows with boids after {@code boid}) and a cadre file; returns the file. */
    public static DynamicObject file(String name, long boid) {
        // boid serves as the person index id, and the related history rows take boid + 1 to boid +
        // 4. Callers therefore space their bases apart: the tests use 3000000000, 3000000010 and
        // 3000000020.
        DynamicObject person = row("hrpi_person", "name", name, "number", name + "N", "personindexid", boid, "iscurrentversion", "1",
                "datastatus", "1", "beginservicedate", day("2000-01-01"));
        row("hrpi_partymember", "person", person, "joinpartytime", day("2001-01-01"), "recommender", "李四");
        // Relationship rows with fixed ids 1010 and 1030. CadreCVWordTest deletes the spouse row
        // by the 1010 id.
        DynamicObject spouse = row("hbss_familymembship", "id", 1010L, "name", "配偶");
        DynamicObject child = row("hbss_familymembship", "id", 1030L, "name", "儿子");
        row("hrpi_familymemb", "person", person, "boid", boid + 1, "familymembship", spouse, "name", "王五");
        row("hrpi_familymemb", "person", person, "boid", boid + 2, "familymembship", child, "name", "张小");
        DynamicObject nature = row("hbss_edunature", "id", 1010L, "name", "全日制");
        // Highest-degree education row. The builder is expected to give "大学毕业" as the education
        // text and school plus major as the entry text.
        row("hrpi_pereduexp", "person", person, "boid", boid + 3, "edunature", nature, "iscadrehighestdegree", "1",
                "education", row("hbss_education", "name", "大学"), "graduateschool", row("hbss_school", "name", "某大学"),
                "major", "法学", "admissiondate", day("1996-09-01"), "gradutiondate", day("2000-07-01"));
        // Current primary position ending 2999-12-31. The CV treats it as ongoing: whitherto is
        // true, and the Word test expects "至今".
        row("hrpi_empposorgrel", "person", person, "boid", boid + 4, "iscurrentversion", "1", "datastatus", "1",
                "startdate", day("2000-01-01"), "enddate", day("2999-12-31"), "isprimary", "1", "businessstatus", "1",
                "postype", row("hbss_postype", "id", 1010L, "name", "主任职"), "apositiontype", "1",
                "company", row("haos_company", "name", "甲公司"), "adminorg", row("haos_adminorghr", "name", "财务部"),
                "position", row("hbpm_positionhr", "name", "经理"));
        return row("soebs_cadrefile", "person", person, "employee", 7L);
    }

    public static DynamicObject build(DynamicObject file) {
        // saveOrUpdateCadreCV returns an Object, so it is cast. It is keyed by file id, so
        // repeated calls refresh one CV instead of adding new ones.
        return (DynamicObject) new CadreCVDataService().saveOrUpdateCadreCV(file.getLong("id"));
    }

    @Test
    @DisplayName("G6.1 build a cadre CV from HR data")
    void build() {
        DynamicObject file = seed(J99);
        DynamicObject cv = CV.loadSingle(build(file).getLong("id"));
        assertEquals("张三", cv.getString("fullname"));
        assertEquals("2000年1月参加工作", cv.getString("firstworktimeunit"));
        assertEquals("2001年1月由李四介绍加入中国共产党", cv.getString("cpcinfo"));
        assertEquals("无", cv.getString("yclinfo"));
        assertEquals("大学毕业", cv.getString("education"));
        assertEquals("甲公司财务部经理", cv.getString("workunitposition"));
        assertEquals("王五", cv.getString("sfullname"));
        assertEquals("张小", cv.getDynamicObjectCollection("othmementry").get(0).getString("omfullname"));
        assertEquals("某大学法学", cv.getDynamicObjectCollection("eduexpentry").get(0).getString("collegedeptmajor"));
        DynamicObject work = cv.getDynamicObjectCollection("workexpentry").get(0);
        assertEquals("甲公司财务部经理", work.getString("wworkunitposition"));
        assertTrue(work.getBoolean("whitherto"));
        assertEquals(file.getLong("id"), cv.getLong("cadrefileid"));
        assertEquals("0", cv.getString("resumeviewconf"));
        assertFalse(cv.getBoolean("isarversion"));
        // sourcejson records the HR entities read, here including the party-member rows.
        assertTrue(cv.getString("sourcejson").contains("hrpi_partymember"));
        // a refresh updates the same CV
        assertEquals(cv.getLong("id"), build(file).getLong("id"));
        assertEquals(1, rows("soebs_cadrecv").size());
        // a prior work experience is copied in, and taken out once the HR data no longer holds it
        row("hrpi_preworkexp", "person", rows("hrpi_person").get(0), "boid", 3000000009L, "startdate", day("1998-01-01"),
                "enddate", day("1999-12-31"), "unitname", "乙公司");
        assertEquals(2, CV.loadSingle(build(file).getLong("id")).getDynamicObjectCollection("workexpentry").size());
        new HRBaseServiceHelper("hrpi_preworkexp").deleteByFilter(new QFilter[] {new QFilter("boid", "=", 3000000009L)});
        assertEquals(1, CV.loadSingle(build(file).getLong("id")).getDynamicObjectCollection("workexpentry").size());
    }

    @Test
    @DisplayName("G6.1 refresh: valid manual edits kept, stale ones dropped, other fields still refreshed")
    void manualEdits() {
        DynamicObject file = seed(J99);
        DynamicObject cv = CV.loadSingle(build(file).getLong("id"));
        cv.set("cpcinfo", "手工入党");
        cv.set("firstworktimeunit", "手工工作");
        cv.set("sfullname", "手工配偶");
        // Blanked on purpose. The refresh is expected to fill it with the default "无".
        cv.set("democraticparty", "");
        // The diff records the source values each manual edit was made against. sfullname's
        // recorded name "旧名" no longer matches the spouse "王五", so that edit is dropped. The
        // cpcinfo and firstworktimeunit entries are expected to still match, so those edits
        // survive.
        cv.set("diffjson", "{\"cpcinfo\":{\"joinpartytime\":978307200000,\"recommender\":\"李四\"},"
                + "\"firstworktimeunit\":{\"beginservicedate\":946684800000},\"sfullname\":{\"name\":\"旧名\"}}");
        CV.saveOne(cv);
        DynamicObject party = rows("hrpi_partymember").get(0);
        // A new league-join date that no kept edit covers, so yclinfo is still rebuilt from it.
        party.set("joinleaguetime", day("1995-05-01"));
        new HRBaseServiceHelper("hrpi_partymember").saveOne(party);
        cv = CV.loadSingle(build(file).getLong("id"));
        assertEquals("手工入党", cv.getString("cpcinfo"));
        assertEquals("手工工作", cv.getString("firstworktimeunit"));
        assertEquals("王五", cv.getString("sfullname"));
        assertFalse(cv.getString("diffjson").contains("sfullname"));
        assertTrue(cv.getString("diffjson").contains("cpcinfo"));
        // fields not covered by the kept edits are still refreshed / defaulted
        assertEquals("1995年5月加入中国共产主义青年团", cv.getString("yclinfo"));
        assertEquals("无", cv.getString("democraticparty"));
    }

    @Test
    @DisplayName("G6.1 2015 handler fills the full-time education; an unknown handler class fails")
    void handlers() {
        DynamicObject file = seed("kd.sihc.soebs.business.domain.cadrecv.impl.CadreFieldJoin15Service");
        DynamicObject cv = build(file);
        assertEquals("某大学法学", cv.getString("ftmajor"));
        // The 2015 handler fills the full-time major and leaves the on-the-job major null.
        assertNull(cv.get("ojmajor"));
        DynamicObject conf = rows("soebs_resumeviewconf").get(0);
        // Points the view conf at a class that does not exist. The next build must fail with
        // ClassNotFoundException as the cause.
        conf.set("class", "kd.sihc.soebs.NoSuchJoin");
        new HRBaseServiceHelper("soebs_resumeviewconf").saveOne(conf);
        RuntimeException e = assertThrows(RuntimeException.class, () -> build(file));
        assertTrue(e.getCause() instanceof ClassNotFoundException);
    }

    static DynamicObject cv(String conf) {
        // A CV row stored directly, not built from HR data. It is a non-archived version with a
        // fixed head-portrait path and the given view conf.
        return row("soebs_cadrecv", "fullname", "张三", "resumeviewconf", conf, "number", "CV1",
                "isarversion", false, "person", row("hrpi_person", "name", "张三"), "headportrait", "img/zs.png");
    }

    @Test
    @DisplayName("G6.3 archive a cadre CV with its print-template PDF")
    void archive() {
        DynamicObject cv = cv("0");
        // The arguments are CV id, archive name, number, description and page. Archiving is
        // expected to store a new archived row, not change the source row.
        new CadreCVApplicationService().onFileCadreCV(cv.getLong("id"), "归档1", "A001", "说明", "page1");
        DynamicObject archived = rows("soebs_cadrecv", new kd.bos.orm.query.QFilter("isarversion", "=", "1")).get(0);
        assertNotEquals(cv.getLong("id"), archived.getLong("id"));
        assertEquals("归档1", archived.getString("name"));
        assertEquals("A001", archived.getString("number"));
        assertEquals("张三", archived.getString("fullname"));
        String url = archived.getString("url");
        // With view version "0", the PDF name is the version template's title followed by the full
        // name.
        assertTrue(url.endsWith("/1999年版干部履历表张三.pdf"), url);
        assertTrue(FileServiceFactory.getAttachmentFileService().getInputStream(url) != null);
        // unknown view version: no template, no file name
        DynamicObject other = cv("9");
        new CadreCVApplicationService().onFileCadreCV(other.getLong("id"), "归档2", "A002", "", "page1");
        String url2 = rows("soebs_cadrecv", new kd.bos.orm.query.QFilter("number", "=", "A002")).get(0).getString("url");
        assertTrue(url2.endsWith("/" + other.getLong("id") + "/"), url2);
    }

    @Test
    @DisplayName("G6.4 preview a cadre CV (print preview or backup-cadre list)")
    void preview() {
        DynamicObject cv = cv("1");
        FormView view = new FormView(new FormShowParameter(), cv);
        // Preview type "1" opens the print-preview form in a new main tab, with the CV as pkid and
        // the view switched to VIEW status.
        new CadreCVApplicationService().preview(view, cv.getLong("id"), "1");
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("soebs_cadresumepreview", shown.getFormId());
        assertEquals("3W6E4CQL7AST", shown.getCustomParam("printfid"));
        assertEquals(cv.getLong("id"), (long) (Long) shown.getCustomParam("pkid"));
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertEquals("打印预览-张三", shown.getCaption());
        assertEquals(OperationStatus.VIEW, view.getStatus());
        // From a list view with type "0", the caption is a view-resume title, and the list status
        // is not expected to become VIEW.
        ListView list = new ListView(new FormShowParameter(), "soebs_bakcadrefile");
        new CadreCVApplicationService().preview(list, cv.getLong("id"), "0");
        assertEquals("查看履历-张三", list.getShownForms().get(0).getCaption());
        assertEquals("3W5XGTAH/H/C", list.getShownForms().get(0).getCustomParam("printfid"));
        assertNotEquals(OperationStatus.VIEW, list.getStatus());
    }

    @Test
    @DisplayName("G6.5 photo of the person's current CV; none gives empty")
    void photo() {
        DynamicObject cv = cv("0");
        long person = cv.getLong("person.id");
        // An archived CV of the same person with another photo. The lookup must ignore it and read
        // only the non-archived CV.
        row("soebs_cadrecv", "isarversion", true, "person", cv.get("person"), "headportrait", "img/old.png");
        CadreCVApplicationService service = new CadreCVApplicationService();
        assertEquals("img/zs.png", service.cadreCvHeadPortraitQuery(person));
        // Once the current CV's portrait is blank, the result is "" and not the archived photo.
        cv.set("headportrait", "");
        CV.saveOne(cv);
        assertEquals("", service.cadreCvHeadPortraitQuery(person));
        // An id with no CV also gives "".
        assertEquals("", service.cadreCvHeadPortraitQuery(424242L));
    }
}
