/*
 * Checks the research flow. A research plan is sent out into tasks and researchers, researcher and
 * task statuses move on save and approval, and an approved report is carried into pooled persons
 * and backup-cadre files. Party-committee results are recorded on pooled persons, and employees
 * are matched within an org scope. The static helpers org, employee and plan build the HR and plan
 * rows, and report builds a saved report linked back to its researcher. Each test then reads what
 * the services left in the store.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

public class ResearchApplicationTest extends StoreTestBase {

    /** 组织下的人员、员工、主任职、主档案和从业年限；返回员工 */
    public static DynamicObject employee(DynamicObject org, String name) {
        DynamicObject person = row("hrpi_person", "name", name, "number", name + "N", "iscurrentversion", "1");
        DynamicObject emp = row("hrpi_employee", "person", person, "empnumber", name + "E");
        DynamicObject dep = row("hrpi_depemp", "person", person, "employee", emp);
        // boid can only copy the id after row has assigned it, so the depemp is saved a second
        // time.
        dep.set("boid", dep.getLong("id"));
        new HRBaseServiceHelper("hrpi_depemp").saveOne(dep);
        DynamicObject pos = row("hrpi_empposorgrel", "person", person, "employee", emp, "adminorg", org, "company", org,
                "depemp", dep, "isprimary", "1", "iscurrentversion", "1", "datastatus", "1", "businessstatus", "1");
        // The HR file ties person, employee, org, depemp and the primary relation together, with
        // filetype 1010.
        row("hspm_ermanfile", "person", person, "employee", emp, "org", org, "depemp", dep, "empnumber", name + "E", "empposrel", pos,
                "businessstatus", "1", "iscurrentversion", "1", "datastatus", "1", "initstatus", "2", "filetype", 1010L);
        // Service length 3.26 is expected to show as researcher seniority 3.2. The value is cut to
        // one decimal, not rounded half-up, since that would give 3.3.
        row("hrpi_perserlen", "person", person, "servicelength", "3.26", "iscurrentversion", "1");
        return emp;
    }

    /**
     * structlongnumber places the org in the tree; matchScope relies on 1!2 being under 1.
     */
    public static DynamicObject org(String longNumber) {
        return row("haos_adminorghr", "name", "O" + longNumber, "structlongnumber", longNumber, "iscurrentversion", "1",
                "status", "C", "enable", "1", "datastatus", "1");
    }

    /**
     * One plan entry for the org holds every given employee, and researchmeet and baksurvey are
     * both on.
     */
    public static DynamicObject plan(DynamicObject org, DynamicObject... emps) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_researchplan");
        DynamicObject plan = helper.generateEmptyDynamicObject();
        plan.set("name", "计划");
        plan.set("researchmeet", true);
        plan.set("baksurvey", true);
        DynamicObject entry = plan.getDynamicObjectCollection("replanentry").addNew();
        entry.set("adminorg", org);
        for (DynamicObject emp : emps) {
            entry.getDynamicObjectCollection("replanentity").addNew().set("employee", emp);
        }
        return helper.saveOne(plan);
    }

    @Test
    @DisplayName("G5.1 send out a research plan")
    void startPlan() {
        DynamicObject org = org("1");
        DynamicObject emp = employee(org, "张三");
        // This employee has no main position or HR file, and no researcher row is expected for it.
        DynamicObject noMainPos = row("hrpi_employee", "person", row("hrpi_person", "name", "李四"));
        DynamicObject plan = plan(org, emp, noMainPos);
        // The recipient map goes from org id to user ids; user 5 is expected on the task's
        // recipient collection.
        new ResearchApplicationService().startResearchPlan(Collections.singletonList(plan.getLong("id")),
                Collections.singletonMap(org.getLong("id"), Collections.singletonList(5L)));
        List<DynamicObject> tasks = rows("soebs_researchtask");
        assertEquals(1, tasks.size());
        DynamicObject task = tasks.get(0);
        assertEquals("0", task.getString("taskstatus"));
        // The single task has status 0, and its format and content ids are each wrapped in commas.
        assertEquals(",0,", task.getString("researchformatid"));
        assertEquals(",3,", task.getString("reportcontent"));
        assertEquals(org.getLong("id"), task.getLong("adminorg.id"));
        assertEquals(5L, task.getDynamicObjectCollection("recipient").get(0).getLong("fbasedataid_id"));
        List<DynamicObject> researchers = rows("soebs_researchernew");
        assertEquals(1, researchers.size());
        DynamicObject r = researchers.get(0);
        assertEquals("A", r.getString("surverystatus"));
        assertEquals(task.getLong("id"), r.getLong("researchtask"));
        assertEquals("张三", r.getString("name"));
        assertEquals("3.2", r.getBigDecimal("seniority").toPlainString());
        // Sending the plan sets its filestatus to 1.
        assertEquals("1", rows("soebs_researchplan").get(0).getString("filestatus"));
    }

    @Test
    @DisplayName("G5.1 move researchers of tasks with a positive conclusion; person to user ids")
    void researcherStatusAndUsers() {
        DynamicObject task = row("soebs_researchtask");
        DynamicObject ok = row("soebs_researchernew", "researchtask", task, "ifresearch", "1", "researchconclusion", "1");
        row("soebs_researchernew", "researchtask", task, "ifresearch", "1", "researchconclusion", "2");
        ResearchApplicationService service = new ResearchApplicationService();
        // An empty id list must change nothing.
        service.updateResearcherTaskStatusByTaskIds(Collections.emptyList(), "C");
        // Only the researcher with conclusion 1 moves to C; the one with conclusion 2 keeps its
        // status.
        service.updateResearcherTaskStatusByTaskIds(Collections.singletonList(task.getLong("id")), "C");
        List<DynamicObject> moved = rows("soebs_researchernew", new QFilter("surverystatus", "=", "C"));
        assertEquals(1, moved.size());
        assertEquals(ok.getLong("id"), moved.get(0).getLong("id"));
        DynamicObject person = row("hrpi_person", "name", "张三");
        // getPerSysIdMap maps the person id to the user id held in hrpi_user.
        row("hrpi_user", "person", person, "user", 77L);
        assertEquals(Collections.singletonMap(person.getLong("id"), 77L),
                service.getPerSysIdMap(Collections.singleton(person.getLong("id"))));
    }

    /** 考察任务下一名调查对象的报批单（已保存，调查对象已关联） */
    private static DynamicObject report(DynamicObject task, DynamicObject emp) {
        DynamicObject r = row("soebs_researchernew", "employee", emp, "researchtask", task, "surverystatus", "D",
                "researchplan", task == null ? null : task.get("researchplan"), "baksurvey", "1");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_reportappr");
        DynamicObject report = helper.generateEmptyDynamicObject();
        report.set("billno", "RB1");
        report.set("researchtask", task);
        report.set("idensubject", "考察");
        report.getDynamicObjectCollection("rserentity").addNew().set("researcher", r);
        helper.saveOne(report);
        // reportapprid can only be set once the report is saved and has an id. The report is
        // reloaded so the returned object is the stored one.
        r.set("reportapprid", report.getLong("id"));
        new HRBaseServiceHelper("soebs_researchernew").saveOne(r);
        return helper.loadSingle(report.getLong("id"));
    }

    private static String field(String entity, String field) {
        // Reads a field of the first row; the tests use it only where an entity has a single row.
        return rows(entity).get(0).getString(field);
    }

    @Test
    @DisplayName("G5.7 carry an approved research report into the pool and backup-cadre files")
    void approveReport() {
        // With movepool false, approval is expected to pool the person, create the backup-cadre
        // file and set the plan's filestatus to 2, all in one call.
        row("soebs_bakconfig", "enable", "1", "movepool", false);
        DynamicObject org = org("1");
        DynamicObject plan = row("soebs_researchplan", "filestatus", "1");
        DynamicObject task = row("soebs_researchtask", "researchplan", plan, "taskstatus", "2", "adminorg", org);
        DynamicObject report = report(task, employee(org, "张三"));
        // This talkattachment on the researcher is expected to be copied to the pooled row.
        row("bos_attachment", "fbilltype", "soebs_researchernew", "finterid", field("soebs_researchernew", "id"),
                "fattachmentpanel", "talkattachment");
        // SUBMITANDEFFECT moves the researcher to C and the task to 3. The pooled row stores the
        // report id, billno RB1 and filestatus 1.
        new ReportAppr2ResearcherStatusApplicationService().updateStatusWithOtherService(new DynamicObject[] {report},
                ReportAppr2ResearcherStatusEnum.SUBMITANDEFFECT);
        assertEquals("C", field("soebs_researchernew", "surverystatus"));
        assertEquals("3", field("soebs_researchtask", "taskstatus"));
        DynamicObject pooled = rows("soebs_intopoolperson").get(0);
        assertEquals(report.getLong("id"), pooled.getLong("appformid"));
        assertEquals("RB1", pooled.getString("appform"));
        assertEquals("1", pooled.getString("filestatus"));
        assertEquals(1, rows("soebs_bakcadrefile", new QFilter("iscurrentversion", "=", "1")).size());
        assertEquals("2", field("soebs_researchplan", "filestatus"));
        assertEquals(1, rows("bos_attachment", new QFilter("fbilltype", "=", "soebs_intopoolperson")).size());
    }

    @Test
    @DisplayName("G5.7 save; with the approval flow on pooled rows wait, plan stays open; no task: only researchers move")
    void approveReportMovePool() {
        // With movepool true, approval leaves the pooled row at filestatus 0, creates no file and
        // keeps the plan at 1, though the task still reaches 3.
        row("soebs_bakconfig", "enable", "1", "movepool", true);
        DynamicObject org = org("1");
        DynamicObject plan = row("soebs_researchplan", "filestatus", "1");
        DynamicObject task = row("soebs_researchtask", "researchplan", plan, "taskstatus", "0");
        ReportAppr2ResearcherStatusApplicationService service = new ReportAppr2ResearcherStatusApplicationService();
        DynamicObject report = report(task, employee(org, "张三"));
        // Saving the report moves the researcher to B and the task from 0 to 2.
        service.updateStatusWhenSave(Collections.singletonList(report.getLong("id")));
        assertEquals("B", field("soebs_researchernew", "surverystatus"));
        assertEquals("2", field("soebs_researchtask", "taskstatus"));
        service.updateStatusWithOtherService(new DynamicObject[] {report}, ReportAppr2ResearcherStatusEnum.SUBMITANDEFFECT);
        assertEquals("0", field("soebs_intopoolperson", "filestatus"));
        assertTrue(rows("soebs_bakcadrefile").isEmpty());
        assertEquals("3", field("soebs_researchtask", "taskstatus"));
        assertEquals("1", field("soebs_researchplan", "filestatus"));
        // The store is emptied and the config rebuilt. A report without a task is then rejected:
        // its researcher goes to E and no task row appears.
        MemoryStore.clear();
        row("soebs_bakconfig", "enable", "1", "movepool", true);
        service.updateStatusWithOtherService(new DynamicObject[] {report(null, employee(org("1"), "李四"))},
                ReportAppr2ResearcherStatusEnum.REJECT);
        assertEquals("E", field("soebs_researchernew", "surverystatus"));
        assertTrue(rows("soebs_researchtask").isEmpty());
    }

    @Test
    @DisplayName("G5.10 keep to-be-pooled persons and their party-committee decision")
    void pooledPersons() {
        DynamicObject task = row("soebs_researchtask", "researchplan", row("soebs_researchplan"));
        DynamicObject report = report(task, employee(org("1"), "张三"));
        TobeIntoPoolFileApplicationService service = TobeIntoPoolFileApplicationService.getInstance();
        // One pooled row is written for the single researcher entry, holding the researcher id and
        // filestatus 0; a null report gives null.
        DynamicObject[] pooled = service.setTobeIntoPoolInfo(report);
        assertEquals(1, pooled.length);
        DynamicObject p = rows("soebs_intopoolperson").get(0);
        assertEquals(field("soebs_researchernew", "id"), p.getString("researcherid"));
        assertEquals("0", p.getString("filestatus"));
        assertEquals("张三", p.getString("employee.person.name"));
        DynamicObject form = new HRBaseServiceHelper("soebs_ptycmmte").generateEmptyDynamicObject();
        form.set("meetsubject", "常委会");
        form.set("meetconclusion", "2");
        DynamicObject entry = form.getDynamicObjectCollection("entryentity").addNew();
        // The entry id targets the pooled row; its results value 1 is what updatePtyCmmteInfoMulit
        // writes as meetconclusion.
        entry.set("id", p.getLong("id"));
        entry.set("results", "1");
        service.updatePtyCmmteInfoMulit(rows("soebs_intopoolperson"), form);
        assertEquals("1", field("soebs_intopoolperson", "meetconclusion"));
        // After updatePtyCmmteInfoSingle and updateFilestatus, the row holds the form-level
        // conclusion 2, the subject, bakexamine true and filestatus 1.
        service.updatePtyCmmteInfoSingle(rows("soebs_intopoolperson"), form);
        service.updateFilestatus(rows("soebs_intopoolperson"));
        p = rows("soebs_intopoolperson").get(0);
        assertEquals("2", p.getString("meetconclusion"));
        assertEquals("常委会", p.getString("meetsubject"));
        assertTrue(p.getBoolean("bakexamine"));
        assertEquals("1", p.getString("filestatus"));
        assertNull(service.setTobeIntoPoolInfo(null));
    }

    @Test
    @DisplayName("G5.11 match people within a research scope")
    void matchScope() {
        // sub sits under org by its long number, while other is outside that tree.
        DynamicObject org = org("1"), sub = org("1!2"), other = org("3");
        DynamicObject e1 = employee(org, "甲"), e2 = employee(sub, "乙");
        employee(other, "丙");
        BakEmployeeApplicationService service = new BakEmployeeApplicationService();
        // Of the numbers 甲E and 乙E, matched against org, only 甲E is returned; the employee of the
        // sub org is left out.
        assertEquals(Collections.singletonList(e1.getLong("id")), service.matchDataRule(Arrays.asList("甲E", "乙E"),
                org.getLong("id")));
        // For a single org, the filter value holds the ids of that org's employees; an org with no
        // employees gives null.
        QFilter byOrg = service.matchDataRule(sub.getLong("id"));
        assertArrayEquals(new Object[] {e2.getLong("id")}, (Object[]) byOrg.getValue());
        assertNull(service.matchDataRule(org("4").getLong("id")));
        // Including sub orgs returns e1 then e2, and matchAuthorScopeEmployee with app soebs
        // returns the same list.
        assertEquals(Arrays.asList(e1.getLong("id"), e2.getLong("id")), service.matchDataRuleIncludesub(org.getLong("id")));
        assertEquals(Arrays.asList(e1.getLong("id"), e2.getLong("id")),
                service.matchAuthorScopeEmployee(org.getLong("id"), "soebs"));
        // filterEmployee finds e2 under org, because sub is included, and returns null under
        // other.
        List<DynamicObject> found = service.filterEmployee(org.getLong("id"), Collections.singletonList(e2.getLong("id")));
        assertEquals(e2.getLong("id"), found.get(0).getLong("id"));
        assertNull(service.filterEmployee(other.getLong("id"), Collections.singletonList(e2.getLong("id"))));
    }
}
