/*
 * Exercises the soebs query services against rows seeded with the inherited row helper. The
 * cadre-file lookups filter by org long number, managing org and person index id. The research and
 * pool lookups cover researchers' filled results, in-way pool persons and backup files. The last
 * test covers templates usable by an admin org, message templates and white lists. Each test
 * builds its data first, then compares what the services return, mostly as sorted numbers or ids,
 * with the rows it expects.
 */
package kd.sihc.soebs.business.queryservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;

class QueryServicesTest extends StoreTestBase {

    /**
     * Sorted so the assertions don't depend on the order in which the service returns rows.
     */
    private static List<String> numbers(DynamicObject[] rows) {
        return Arrays.stream(rows).map(r -> r.getString("number")).sorted().collect(Collectors.toList());
    }

    /**
     * Sets current version 1, data status 1 and init status 2 on every file, so the cases differ
     * only in org, person and business status.
     */
    private static DynamicObject cadreFile(String number, DynamicObject org, DynamicObject person, String status) {
        return row("soebs_cadrefile", "number", number, "adminorg", org, "person", person, "iscurrentversion", "1",
                "datastatus", "1", "businessstatus", status, "initstatus", "2");
    }

    @Test
    @DisplayName("G16.15 cadre files by org long number (with or without sub-orgs), by person pid, change check")
    void cadreFiles() {
        DynamicObject root = row("haos_adminorghr", "structlongnumber", "01");
        // 01!02 is a long number under 01, so a query for 01 that includes sub-orgs reaches this
        // org.
        DynamicObject child = row("haos_adminorghr", "structlongnumber", "01!02");
        DynamicObject manage = row("soebs_manageorg", "name", "集团");
        DynamicObject zhang = row("hrpi_person", "personindexid", 9001L);
        DynamicObject f1 = cadreFile("F1", root, zhang, "1");
        cadreFile("F2", child, row("hrpi_person", "personindexid", 9002L), "1");
        DynamicObject f3 = cadreFile("F3", child, row("hrpi_person", "personindexid", 9003L), "0");
        CadreFileQueryService service = new CadreFileQueryService();
        // With sub-orgs, 01 matches F1 at the root and F2 at the child; F3 differs from F2 only in
        // business status 0 and is left out.
        assertEquals(Arrays.asList("F1", "F2"), numbers(service.queryCadreFiles("01", null, true)));
        // Without sub-orgs, only the file whose org long number is exactly 01 comes back.
        assertEquals(Arrays.asList("F1"), numbers(service.queryCadreFiles("01", null, false)));
        row("soebs_cadrefile", "number", "F4", "adminorg", child, "manageorg", manage, "iscurrentversion", "1",
                "datastatus", "1", "businessstatus", "1", "initstatus", "2");
        // Only F4 carries the managing org, so the id filter drops F1 to F3 even though they also
        // lie under 01.
        assertEquals(Arrays.asList("F4"), numbers(service.queryCadreFilesByOrgId("01", manage.getLong("id"), true)));
        assertEquals(f1.getLong("id"), service.queryCadreFileByPersonPid(9001L).getLong("id"));
        // Both pids have a file, but only 9001's is expected; 9003's file F3 has business status
        // 0.
        assertEquals(1, service.queryCadreFilesByPersonPidsEffect(Arrays.asList(9001L, 9003L)).length);
        // The expected answers are FALSE for an empty entity name and for F1, and TRUE for F3, the
        // file with business status 0.
        assertEquals(Boolean.FALSE, service.getCadreFileChanged("", f1.getLong("id")));
        assertEquals(Boolean.FALSE, service.getCadreFileChanged("soebs_cadrefile", f1.getLong("id")));
        assertEquals(Boolean.TRUE, service.getCadreFileChanged("soebs_cadrefile", f3.getLong("id")));
    }

    @Test
    @DisplayName("G16.15 research queries: researchers with every checked result filled, in-way pooled persons")
    void researchQueries() {
        long task = row("soebs_researchtask", "name", "考察").getLong("id");
        // The only researcher whose conclusion and checked results are all filled: the meet is
        // checked and has a meet conclusion, and the talk is unchecked.
        long done = row("soebs_researchernew", "researchtask", task, "researchconclusion", "1", "researchmeet", true,
                "remeetconclusion", "同意", "researchtalk", false).getLong("id");
        // The talk is checked but its opinion is empty, so this one is left out.
        row("soebs_researchernew", "researchtask", task, "researchconclusion", "1", "researchtalk", true,
                "talkopinion", "");
        // No conclusion at all, so this one is left out too.
        row("soebs_researchernew", "researchtask", task, "researchconclusion", "");
        assertEquals(Collections.singletonList(done), new ResearcherQueryService().queryNoResearchresult(task));

        DynamicObject emp = row("hrpi_employee", "number", "E1");
        row("soebs_intopoolperson", "appformid", 5L, "filestatus", "0", "employee", emp,
                "researcherid", 77L);
        // File status 1 is not counted as in way, so this employee is missing from the result
        // below.
        row("soebs_intopoolperson", "appformid", 5L, "filestatus", "1", "employee", row("hrpi_employee"));
        TobeIntoPoolFileQueryService pool = new TobeIntoPoolFileQueryService();
        assertEquals(Collections.singletonList(emp.getLong("id")), pool.validateInWayByAppFormId(5L));
        assertEquals("0", pool.queryFileStatusByResearcherId(77L));
        // A researcher with no pool record gives an empty string, not null.
        assertEquals("", pool.queryFileStatusByResearcherId(78L));

        // Exit times one day (86400000 ms) behind and one day ahead of now; only one of the two is
        // expected back, so the exit time decides.
        row("soebs_bakcadrefile", "businessstatus", "1", "bakexittime", new Date(System.currentTimeMillis() - 86400000L));
        row("soebs_bakcadrefile", "businessstatus", "1", "bakexittime", new Date(System.currentTimeMillis() + 86400000L));
        assertEquals(1, new BakCardRefileQueryService().queryFeatureEffect().length);
        row("soebs_bakcadrefilesnap", "person", 3L, "employee", 4L);
        // The snapshot has person 3 and employee 4, so a lookup by person 3 finds it and a lookup
        // by employee 3 does not; each method checks its own field.
        assertTrue(new BakCadreFileSnapQueryService().existBakCadreFileSnapByPersonId(3L));
        assertFalse(new BakCadreFileSnapQueryService().existBakCadreFileSnapByEmpId(3L));
    }

    /**
     * Saves an enabled soebs_temmanage with one admin-org entry; containsSub goes to iscontainsu,
     * which decides whether orgs below that org may use the template too.
     */
    private DynamicObject template(String number, DynamicObject org, boolean containsSub) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_temmanage");
        DynamicObject tpl = helper.generateEmptyDynamicObject();
        tpl.set("number", number);
        tpl.set("enable", "1");
        DynamicObject entry = tpl.getDynamicObjectCollection("appadmorgentry").addNew();
        entry.set("adminorg", org);
        entry.set("iscontainsu", containsSub);
        return helper.saveOne(tpl);
    }

    @Test
    @DisplayName("G16.16 templates usable in the user's admin orgs; message templates and white lists")
    void templatesAndWhiteLists() {
        DynamicObject root = row("haos_adminorghr", "structlongnumber", "01");
        DynamicObject child = row("haos_adminorghr", "structlongnumber", "01!02");
        DynamicObject other = row("haos_adminorghr", "structlongnumber", "09");
        long own = template("T1", child, false).getLong("id");
        long inherited = template("T2", root, true).getLong("id");
        template("T3", root, false);
        template("T4", other, true);
        TempManageQueryService service = new TempManageQueryService();
        List<Long> usable = service.queryTplByAppAdminOrg(Collections.singletonList(child.getLong("id")),
                "soebs_temmanage");
        // For the child org, T1 is its own, T2 reaches it from the root because it includes
        // sub-orgs, T3 on the root does not include them, and T4 sits on the unrelated org 09.
        assertEquals(Arrays.asList(own, inherited), usable);
        // The no-argument overload's result, used as the query condition, matches all four saved
        // templates.
        assertEquals(4, rows("soebs_temmanage", service.queryTplByAppAdminOrg()).size());
        assertEquals("T1", service.queryTemManageInfo(own).getString("number"));
        row("soebs_temmanage", "number", "T5", "enable", "0");
        // T5 has enable 0, so the info lookup gives null for it.
        assertNull(service.queryTemManageInfo(rows("soebs_temmanage", new QFilter("number", "=", "T5")).get(0)
                .getLong("id")));

        long enabled = row("soebs_msgtemplate", "name", "通知", "status", "C", "enable", "1").getLong("id");
        long draft = row("soebs_msgtemplate", "name", "草稿", "status", "A", "enable", "1").getLong("id");
        assertEquals("通知", MsgTemplateQueryService.selectMsgTemplate(enabled, 1L).getString("name"));
        // Both templates are enabled, but only status C is returned; status A gives null.
        assertNull(MsgTemplateQueryService.selectMsgTemplate(draft, 1L));

        row("soebs_whitelist", "type", "1", "whitelistvalue", "a@x.cn");
        row("soebs_whitelist", "type", "2", "whitelistvalue", "b@x.cn");
        // Only values of the requested type 1 come back.
        assertEquals(Collections.singletonList("a@x.cn"), new WhiteListQueryService().whiteListByTypeId("1"));
    }
}
