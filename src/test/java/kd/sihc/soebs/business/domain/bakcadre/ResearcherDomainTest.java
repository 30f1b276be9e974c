/*
 * Tests the researcher workflows of ResearcherDomainService, ResearcherStopService and
 * ResearchTaskDomainService. The tests import a researcher from Excel-style rows and save research
 * results into researcher rows. They also check the employee F7 filter against in-process
 * researchers, form defaults, and the hand-back of a saved researcher into a parent report entry.
 * Further tests stop researchers, with the status cascading to the task and the plan, and link
 * tasks and researchers to a report bill. Fixtures come from ResearchApplicationTest.org/employee
 * and ResearchFormTest.view. The status helper reloads stored rows, so assertions see persisted
 * values rather than the objects held in the test.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import static kd.sihc.soebs.business.application.service.bakcadre.ResearchApplicationTest.employee;
import static kd.sihc.soebs.business.application.service.bakcadre.ResearchApplicationTest.org;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;
import kd.sihc.soebs.business.StoreTestBase;

class ResearcherDomainTest extends StoreTestBase {

    private final ResearcherDomainService service = new ResearcherDomainService();

    /**
     * Pairs of key and value, as in ResearchFormTest.view. An odd count fails on the last key.
     */
    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    @Test
    @DisplayName("G5.4 import a researcher from Excel rows")
    void importResearcher() {
        DynamicObject org = org("1");
        DynamicObject emp = employee(org, "张三");
        DynamicObject form = row("soebs_researcherimport", "org", org);
        Date d = new Date(1600000000000L);
        // The same recommendation object is passed twice. The assertions then expect one recominfo
        // row, so the repeat does not add a second row.
        JSONObject recommend = json("recomorgtype", "系统外", "recomorgtext", "外部单位", "recomdate", d);
        // Four rows in all: two research rows, each followed by the recommendation. The test
        // expects one traininfo row, with talklocation and result taken from the first row. The
        // returned value is the created DynamicObject, whose id matches the stored row.
        Object id = service.createResearcherByEmployeeId(emp.getLong("id"), Arrays.asList(
                json("traindesc", "培养", "talklocation", "一楼", "researchresult", "通过", "appdate", d), recommend,
                json("talklocation", "二楼", "traindesc", "培养"), recommend), form);
        DynamicObject r = rows("soebs_researchernew").get(0);
        assertEquals(((DynamicObject) id).getLong("id"), r.getLong("id"));
        assertEquals("B", r.getString("surverystatus"));
        assertEquals("1", r.getString("baksurvey"));
        assertEquals(org.getLong("id"), r.getLong("org"));
        assertEquals(1, r.getDynamicObjectCollection("traininfo").size());
        assertEquals(1, r.getDynamicObjectCollection("recominfo").size());
        assertEquals("1", r.getString("baktraininfo"));
        assertEquals("1", r.getString("bakrecominfo"));
        DynamicObject recom = r.getDynamicObjectCollection("recominfo").get(0);
        // The text recomorgtype from the import is stored as code "1", and recomdate keeps the
        // Date unchanged.
        assertEquals("1", recom.getString("recomorgtype"));
        assertEquals(d, recom.getDate("recomdate"));
        assertEquals("一楼", r.getString("talklocation"));
        assertEquals("1", r.getString("researchtalk"));
        assertEquals("1", r.getString("researchconclusion"));
        assertEquals("1", r.getString("bakapply"));
        // An unknown employee (999) returns null and adds no row, so the count stays at one.
        assertNull(service.createResearcherByEmployeeId(999L, Collections.emptyList(), form));
        assertEquals(1, rows("soebs_researchernew").size());
    }

    @Test
    @DisplayName("G5.5 save research results")
    void saveResult() {
        DynamicObject org = org("1");
        DynamicObject e1 = employee(org, "甲"), e2 = employee(org, "乙"), e3 = employee(org, "丙");
        DynamicObject plan = row("soebs_researchplan", "baktraininfo", "1");
        DynamicObject task = row("soebs_researchtask", "researchplan", plan);
        DynamicObject r1 = row("soebs_researchernew", "employee", e1, "researchtask", task, "surverystatus", "A");
        DynamicObject r2 = row("soebs_researchernew", "employee", e2, "researchtask", task, "surverystatus", "A");
        // Same employee as r2 but with personsource "1". After the save this row is expected to be
        // gone.
        DynamicObject r3 = row("soebs_researchernew", "employee", e2, "researchtask", task, "surverystatus", "A",
                "personsource", "1");
        DynamicObject form = new HRBaseServiceHelper("soebs_researchresult")
                .generateEmptyDynamicObject();
        form.set("researchtask", rows("soebs_researchtask").get(0));
        form.set("remeetlocation", "会议室");
        DynamicObject in1 = form.getDynamicObjectCollection("inplanentity").addNew();
        in1.set("inplanresearcher", r1);
        in1.set("inplanifresearch", "1");
        DynamicObject in2 = form.getDynamicObjectCollection("inplanentity").addNew();
        in2.set("inplanresearcher", r2);
        // An entry with inplanifresearch "0" is expected to give researchresult "2" and to copy
        // inplandesc into researcherdesc. The entry with "1" gives "0".
        in2.set("inplanifresearch", "0");
        in2.set("inplandesc", "出差");
        // e3 is not in the plan. Saving creates a row for it with personsource "1", surverystatus
        // "A", and the plan's baktraininfo.
        DynamicObject add = form.getDynamicObjectCollection("addpersonentity").addNew();
        add.set("addemployee", e3);
        DynamicObject rep = form.getDynamicObjectCollection("reportentity").addNew();
        rep.set("reemployee", e1);
        rep.set("reresearchresult", "1");
        // The group member e2 is copied into each researcher's groupmember as fbasedataid_id.
        form.getDynamicObjectCollection("groupmember").addNew().set("fbasedataid", e2);
        service.saveResearchResult(form);
        DynamicObject n1 = service.queryResearcher(r1.getLong("id"));
        assertEquals("0", n1.getString("researchresult"));
        assertEquals("1", n1.getString("ifresearch"));
        assertEquals("会议室", n1.getString("remeetlocation"));
        assertEquals(e2.getLong("id"), n1.getDynamicObjectCollection("groupmember").get(0).getLong("fbasedataid_id"));
        DynamicObject n2 = service.queryResearcher(r2.getLong("id"));
        assertEquals("2", n2.getString("researchresult"));
        assertEquals("0", n2.getString("ifresearch"));
        assertEquals("出差", n2.getString("researcherdesc"));
        assertTrue(rows("soebs_researchernew", new QFilter("id", "=", r3.getLong("id"))).isEmpty());
        DynamicObject temp = rows("soebs_researchernew", new QFilter("employee", "=", e3.getLong("id"))).get(0);
        assertEquals("1", temp.getString("personsource"));
        assertEquals("1", temp.getString("baktraininfo"));
        assertEquals("A", temp.getString("surverystatus"));
    }

    @Test
    @DisplayName("G5.6 researcher F7 offers report-org employees not in process")
    void employeeF7() {
        DynamicObject org = org("1");
        DynamicObject e1 = employee(org, "甲"), e2 = employee(org, "乙"), e3 = employee(org, "丙");
        row("soebs_researchernew", "employee", e1, "surverystatus", "B");
        // e2 has two rows. The later one by createtime is "F", and validateInWay returns false for
        // e2, so only the latest row decides. e1's single "B" row counts as in-way, and e3 has no
        // row.
        row("soebs_researchernew", "employee", e2, "surverystatus", "A", "createtime", new Date(1000L));
        row("soebs_researchernew", "employee", e2, "surverystatus", "F", "createtime", new Date(2000L));
        assertTrue(service.validateInWay(e1.getLong("id")));
        assertFalse(service.validateInWay(e2.getLong("id")));
        assertFalse(service.validateInWay(e3.getLong("id")));
        // Of the three ids passed, two are expected back.
        assertEquals(2, service.validateEmployeesInWay(Arrays.asList(e1.getLong("id"), e3.getLong("id"),
                e2.getLong("id"))).length);
        // The employee list is passed as a JSON array string. Of the org's employees, e1 is in-way
        // and e2 is already selected, so the filter's id list holds only e3.
        FormView v = ResearchFormTest.view("soebs_researchernew", "reportorg", org.getLong("id"), "selectedElementIdList",
                "[" + e2.getLong("id") + "]");
        ListShowParameter list = new ListShowParameter();
        service.employeeF7(new BeforeF7SelectEvent(v, list, "click"), v);
        QFilter f = list.getListFilterParameter().getQFilters().get(0);
        assertEquals("id", f.getProperty());
        assertEquals(Collections.singletonList(e3.getLong("id")), f.getValue());
        // Org "2" has no employees, so the F7 is cancelled and one tip is shown.
        FormView empty = ResearchFormTest.view("soebs_researchernew", "reportorg", org("2").getLong("id"));
        BeforeF7SelectEvent none = new BeforeF7SelectEvent(empty, new ListShowParameter(), "click");
        service.employeeF7(none, empty);
        assertTrue(none.isCancel());
        assertEquals(1, empty.getTipNotifications().size());
    }

    @Test
    @DisplayName("G5.6 researcher form defaults and hand-back to the report form")
    void formSupport() {
        DynamicObject org = org("1");
        DynamicObject e1 = employee(org, "甲");
        FormView v = ResearchFormTest.view("soebs_researchernew");
        v.getModel().setValue("employee", e1);
        // fullname and seniority are derived from the chosen employee. "3.2" follows from the
        // fixture data in ResearchApplicationTest.employee.
        service.initDefaultValue(v);
        assertEquals("甲", v.getModel().getValue("fullname"));
        assertEquals("3.2", v.getModel().getValue("seniority"));
        DynamicObject saved = new HRBaseServiceHelper("soebs_researchernew").saveOne(v.getModel().getDataEntity());
        row("bos_attachment", "fbilltype", "soebs_researchernew", "finterid", saved.getString("id"),
                "fattachmentpanel", "talkattachment");
        FormView parent = ResearchFormTest.view("soebs_reportappr");
        // Touching the entry collection creates the parent's rserentity before the child writes
        // into it.
        parent.getModel().getEntryEntity("rserentity");
        // In REPORT_APPR_ADD mode the child adds a parent entry for the saved researcher. The
        // entry shows the attachment text and bakrecominfo "0", and the child stays open for the
        // next entry.
        FormView child = ResearchFormTest.view("soebs_researchernew", "resourceType", ResourceType.REPORT_APPR_ADD.key);
        child.getModel().getDataEntity().set("id", saved.getLong("id"));
        child.getFormShowParameter().setParentPageId(parent.getPageId());
        assertTrue(service.checkResource(child, new SaveAndNew()));
        DynamicObject entry = parent.getModel().getEntryEntity("rserentity").get(0);
        assertEquals(saved.getLong("id"), entry.getLong("researcher.id"));
        assertEquals("附件1", entry.getString("attachment"));
        assertEquals("0", entry.getString("bakrecominfo"));
        assertFalse(child.isClosed());
        // In SURVEY_TASK_NAME mode, with selectRow 0, the child closes. The existing entry keeps
        // pointing at the saved researcher, even though this child's id is 7.
        FormView edit = ResearchFormTest.view("soebs_researchernew", "resourceType", ResourceType.SURVEY_TASK_NAME.key, "selectRow", 0);
        edit.getModel().getDataEntity().set("id", 7L);
        edit.getFormShowParameter().setParentPageId(parent.getPageId());
        assertTrue(service.checkResource(edit, new SaveAndNew()));
        assertTrue(edit.isClosed());
        assertEquals(saved.getLong("id"), entry.getLong("researcher.id"));
        // Without a resourceType parameter, checkResource returns false.
        assertFalse(service.checkResource(ResearchFormTest.view("soebs_researchernew"), new SaveAndNew()));
    }

    private static String status(String entity, DynamicObject row, String field) {
        // Reads the field from a fresh load by id, so only persisted changes are asserted.
        return rows(entity, new QFilter("id", "=", row.getLong("id"))).get(0).getString(field);
    }

    @Test
    @DisplayName("G5.3 stop researchers")
    void stopResearchers() {
        DynamicObject plan = row("soebs_researchplan", "filestatus", "1");
        // The plan's other task is already "3". It stays fixed while t2's researchers are stopped.
        row("soebs_researchtask", "researchplan", plan, "taskstatus", "3");
        DynamicObject t2 = row("soebs_researchtask", "researchplan", plan, "taskstatus", "0");
        DynamicObject r1 = row("soebs_researchernew", "researchtask", t2, "surverystatus", "A");
        DynamicObject r2 = row("soebs_researchernew", "researchtask", t2, "surverystatus", "B");
        DynamicObject r0 = row("soebs_researchernew", "surverystatus", "A");
        // Stopping r1 alone leaves t2 at "0", because r2 is still "B".
        ResearcherStopService.batchStopResearcher(Collections.singletonList(r1.getLong("id")));
        assertEquals("F", status("soebs_researchernew", r1, "surverystatus"));
        assertEquals("0", status("soebs_researchtask", t2, "taskstatus"));
        // With r2 also stopped, t2 becomes "4" and the plan's filestatus becomes "2". r0 has no
        // task and is simply set to "F".
        ResearcherStopService.batchStopResearcher(Arrays.asList(r2.getLong("id"), r0.getLong("id")));
        assertEquals("F", status("soebs_researchernew", r0, "surverystatus"));
        assertEquals("4", status("soebs_researchtask", t2, "taskstatus"));
        assertEquals("2", status("soebs_researchplan", plan, "filestatus"));
    }

    @Test
    @DisplayName("G5.3 a plan closes only with a completed task and every pooled row done")
    void planClosing() {
        DynamicObject plan = row("soebs_researchplan", "filestatus", "1");
        DynamicObject task = row("soebs_researchtask", "researchplan", plan, "taskstatus", "4");
        // A plan whose only task is "4" stays at "1".
        ResearcherStopService.updatePlanWhenAllTaskStop(task);
        assertEquals("1", status("soebs_researchplan", plan, "filestatus"));
        row("soebs_researchtask", "researchplan", plan, "taskstatus", "3");
        DynamicObject pooled = row("soebs_intopoolperson", "researchplan", plan, "filestatus", "0");
        // Adding a "3" task is not enough while a pooled row of the plan has filestatus "0".
        ResearcherStopService.updatePlanWhenAllTaskStop(task);
        assertEquals("1", status("soebs_researchplan", plan, "filestatus"));
        // The change only counts once saveOne writes it back. The next call then finds every
        // pooled row at "3" and closes the plan ("2").
        pooled.set("filestatus", "3");
        new HRBaseServiceHelper("soebs_intopoolperson").saveOne(pooled);
        ResearcherStopService.updatePlanWhenAllTaskStop(task);
        assertEquals("2", status("soebs_researchplan", plan, "filestatus"));
    }

    @Test
    @DisplayName("G5.8 link tasks and researchers to a report bill")
    void linkReport() {
        DynamicObject plan = row("soebs_researchplan");
        DynamicObject task = row("soebs_researchtask", "researchplan", plan, "taskstatus", "0");
        DynamicObject r = row("soebs_researchernew", "researchtask", task);
        ResearchTaskDomainService tasks = new ResearchTaskDomainService();
        tasks.updateReportapprWhenSaveOrSubmit("BILL1", 9L, task.getLong("id"));
        tasks.updateTasksStartDateByPlanId(plan.getLong("id"), "2024-01-01");
        // An empty id list changes nothing. SUBMITANDEFFECT on the task sets taskstatus "3" and
        // fills taskenddate.
        tasks.updateTaskStatus(Collections.emptyList(), ReportAppr2ResearcherStatusEnum.REJECT);
        tasks.updateTaskStatus(Collections.singletonList(task.getLong("id")), ReportAppr2ResearcherStatusEnum.SUBMITANDEFFECT);
        service.updateResearcherWhenSaveOrSubmit("BILL1", 9L, Collections.singletonList(r.getLong("id")));
        DynamicObject t = rows("soebs_researchtask").get(0);
        assertEquals("BILL1", t.getString("reportapprbillno"));
        assertEquals(9L, t.getLong("reportapprid"));
        assertEquals("2024-01-01", t.getString("restartdate"));
        assertEquals("3", t.getString("taskstatus"));
        assertNotNull(t.getDate("taskenddate"));
        assertEquals("BILL1", status("soebs_researchernew", r, "reportapprbillno"));
        // The researcher's reportapprid is read back as a string, so it is compared with "9".
        assertEquals("9", status("soebs_researchernew", r, "reportapprid"));
    }
}
