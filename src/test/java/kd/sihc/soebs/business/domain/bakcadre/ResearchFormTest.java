/*
 * Checks the form-side logic of research plans and research reports. Each test calls
 * BakResearchDomainService or ReportApprDomainService on a FormView built by view, then inspects
 * the model, the shown forms, the confirm messages and the enable flags. planForm covers the
 * default issuing company, the scope entries and their confirm path, entry sorting and the power
 * check. The report tests cover filling a report from a task, opening related forms, choosing a
 * valid bill, and the defaults and selection rule of a new report. view is also used by
 * ResearcherDomainTest.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import static kd.sihc.soebs.business.application.service.bakcadre.ResearchApplicationTest.employee;
import static kd.sihc.soebs.business.application.service.bakcadre.ResearchApplicationTest.org;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;

class ResearchFormTest extends StoreTestBase {

    /**
     * params are name/value pairs: view("x", "a", 1) sets custom parameter a to 1. An odd count
     * fails on the last key with an index error. Each view starts from a new empty object of the
     * entity.
     */
    static FormView view(String entity, Object... params) {
        FormShowParameter p = new FormShowParameter();
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        return new FormView(p, new HRBaseServiceHelper(entity).generateEmptyDynamicObject());
    }

    @Test
    @DisplayName("G5.2 research plan: issuing company and permitted research scope")
    void planForm() {
        DynamicObject company = org("1");
        // Orgs are built from "!"-separated structure numbers, so deep ("1!2!3") and child ("1!2")
        // both sit under company ("1"). A fourth org, "1!4", is stored directly with status flags.
        DynamicObject deep = org("1!2!3"), child = org("1!2");
        row("haos_adminorghr", "structlongnumber", "1!4", "status", "A", "iscurrentversion", "1", "enable", "1");
        DynamicObject emp = employee(company, "张三");
        // Links user 1 to the employee's person. With this link, initBelowOrg is expected to
        // default beloworg to the employee's company.
        row("hrpi_user", "person", emp.get("person"), "user", 1L);
        BakResearchDomainService service = new BakResearchDomainService();
        FormView v = view("soebs_researchplan");
        service.initBelowOrg(v);
        assertEquals(company.getLong("id"), v.getModel().getDataEntity().getLong("beloworg"));
        v.getModel().setValue("beloworg", company);
        // With a null old value the scope is filled without asking. Of the orgs under "1", only
        // company and child are expected, in that order.
        service.changedBelowOrg(v, new PropertyChangedArgs(new ChangeData(null)));
        DynamicObjectCollection entries = v.getModel().getEntryEntity("replanentry");
        assertEquals(2, entries.size());
        assertEquals(company.getLong("id"), entries.get(0).getLong("adminorg"));
        assertEquals(child.getLong("id"), entries.get(1).getLong("adminorg"));
        // A non-null old value means existing scope would be lost, so one confirm message is
        // raised instead.
        service.changedBelowOrg(v, new PropertyChangedArgs(new ChangeData(company)));
        assertEquals(1, v.getConfirmMessages().size());
        // Cancel puts the previous company back into beloworg, and the test reads it back as its
        // id in string form. Yes keeps the two rebuilt entries.
        service.callBackClearAdminOrg(v, new MessageBoxClosedEvent(v, BakResearchDomainService.CHANGE_BELOW_ORG_CALL_BACK, "Cancel"));
        assertEquals(String.valueOf(company.getLong("id")), v.getModel().getValue("beloworg"));
        service.callBackClearAdminOrg(v, new MessageBoxClosedEvent(v, BakResearchDomainService.CHANGE_BELOW_ORG_CALL_BACK, "Yes"));
        assertEquals(2, entries.size());
        // Puts the deeper org first so that the sort has something to reorder. child is expected
        // to come first afterwards.
        entries.get(0).set("adminorg", deep);
        entries.get(1).set("adminorg", child);
        service.sortReplanEntry(v);
        assertEquals(child.getLong("id"), entries.get(0).getLong("adminorg.id"));
        DynamicObject plan = service.saveOne(v.getModel().getDataEntity());
        assertTrue(service.checkAdminOrgPower(plan.getLong("id"), "soebs").isEmpty());
        // Both the saved plan and id 0 are expected to yield no orgs without power.
        assertTrue(service.checkAdminOrgPower(0L, "soebs").isEmpty());
    }

    @Test
    @DisplayName("G5.9 research report opened from a task is filled from the task")
    void reportFromTask() {
        DynamicObject org = org("1");
        DynamicObject plan = row("soebs_researchplan");
        // The task's name is expected to become the report's idensubject, and its org becomes org
        // and reportorg.
        DynamicObject task = row("soebs_researchtask", "researchplan", plan, "name", "2024考察", "adminorg", org,
                "org", org, "manageorg", org);
        DynamicObject r = row("soebs_researchernew", "researchtask", task, "researchresult", "0", "employee",
                employee(org, "张三"), "bakapply", "1", "appdate", new java.util.Date());
        // This second researcher has researchresult "1" and is left out, so only r, with "0",
        // fills rserentity.
        row("soebs_researchernew", "researchtask", task, "researchresult", "1");
        // The attachment on r shows up as the entry's attachment text.
        row("bos_attachment", "fbilltype", "soebs_researchernew", "finterid", r.getString("id"), "fattachmentpanel", "x");
        ReportApprDomainService service = new ReportApprDomainService();
        FormView v = view("soebs_reportappr", "resourceType", ResourceType.SURVEY_TASK.key, "researchTask", task.getLong("id"));
        service.initSceneInfo(v);
        DynamicObject bill = v.getModel().getDataEntity();
        assertEquals(org.getLong("id"), bill.getLong("org.id"));
        assertEquals(plan.getLong("id"), bill.getLong("researchplan.id"));
        assertEquals("2024考察", bill.getString("idensubject"));
        assertEquals(org.getLong("id"), bill.getLong("reportorg.id"));
        // reportorg is locked when the report comes from a task.
        assertEquals(Boolean.FALSE, v.getEnables().get("reportorg"));
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("rserentity");
        assertEquals(1, entries.size());
        assertEquals(r.getLong("id"), entries.get(0).getLong("researcher"));
        assertEquals("附件1", entries.get(0).getString("attachment"));
        assertEquals("1", entries.get(0).getString("bakrecominfo"));
        service.showReportApp(v, task.getLong("id"));
        assertEquals(task.getLong("id"), (long) v.getShownForms().get(0).getCustomParam("researchTask"));
        v.getModel().setValue("reportorg", org);
        // With reportorg set, the researcher form opens in REPORT_APPR_ADD mode and receives the
        // org id as custom parameter "reportorg".
        service.showResearcher(null, v, null);
        FormShowParameter add = v.getShownForms().get(1);
        assertEquals("soebs_researchernew", add.getFormId());
        assertEquals(ResourceType.REPORT_APPR_ADD.key, add.getCustomParam("resourceType"));
        assertEquals(org.getLong("id"), (long) add.getCustomParam("reportorg"));
        // Changing reportorg from a non-null value raises one confirm message.
        service.changedReportOrg(v, new PropertyChangedArgs(new ChangeData(org)));
        assertEquals(1, v.getConfirmMessages().size());
        // Two bills exist for the task, in status "B" and "F". Excluding bill1's own id leaves
        // null, and passing 0 returns bill1, so the "F" bill is never chosen.
        DynamicObject bill1 = row("soebs_reportappr", "researchtask", task, "billstatus", "B");
        row("soebs_reportappr", "researchtask", task, "billstatus", "F");
        assertNull(service.checkValidReportBill(bill1.getLong("id"), task.getLong("id")));
        assertEquals(bill1.getLong("id"), service.checkValidReportBill(0L, task.getLong("id")).getLong("id"));
    }

    @Test
    @DisplayName("G5.9 new report defaults; recommendation needs exactly one selected row")
    void reportAddAndRecommendCheck() {
        ReportApprDomainService service = new ReportApprDomainService();
        // The "org" custom parameter (5) is expected to be copied into the model unchanged, and
        // surverystatus starts as "B".
        FormView v = view("soebs_reportappr", "resourceType", ResourceType.REPORT_APPR_ADD.key, "org", 5L);
        service.initSceneInfo(v);
        assertEquals("B", v.getModel().getValue("surverystatus"));
        assertEquals(5L, v.getModel().getValue("org"));
        EntryGrid grid = new EntryGrid("rserentity");
        v.addControl(grid);
        // Tries no selection, two rows and one row. The operation is cancelled unless exactly one
        // row is selected.
        for (int[] rows : new int[][] {{}, {0, 1}, {0}}) {
            grid.selectRows(rows);
            BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(v);
            service.checkRecommendData(v, args);
            assertEquals(rows.length != 1, args.isCancel());
        }
    }
}
