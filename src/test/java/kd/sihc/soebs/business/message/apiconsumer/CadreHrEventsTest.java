/*
 * Tests cadmAppRemCadreConsumerApi, which routes cadre HR events by code and a change-cadre-info
 * flag. Depending on the case it raises to-dos in soebs_cadretodolist, updates or moves the cadre
 * file, or refuses. Before each test, seed builds a cadre with a current assignment in dept under
 * company group and an active cadre row. It also turns on the to-do switch and adds a management
 * scope that maps dept and the category to group. Because of that scope, the matched manage org is
 * always group: a file made with file(branch) sits in another manage org, while file(group) sits
 * in the same one. Each test changes one input (the switch, the file, the cadre row or the scope)
 * and then checks the to-dos and the current file.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.business.application.service.coordinate.InnerCoordinateApplicationService;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.common.constants.dto.request.CadreInfoPreDTO;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

class CadreHrEventsTest extends StoreTestBase {

    /**
     * Shared fixture rows. group and branch are built through org, so each is the root of its own
     * version chain.
     */
    private DynamicObject category, dept, group, branch, person, employee, depemp, position, empcadre;
    /**
     * Ids sent with each call. send passes a copy, so any change the call makes to the map does
     * not carry over to later calls in the same test.
     */
    private final Map<String, Long> perInfo = new HashMap<>();

    @BeforeEach
    void seed() {
        // The switch defaults to on; tests that need the direct file path turn it off again.
        todoSwitch(true);
        // 预置的干部档案排序规则(无规则分录)
        row("soebs_cadresortmapping", "bizentity", row("bos_entityobject", "number", "soebs_cadrefile"),
                "cadresortrule", row("soebs_cadresortrule", "name", "默认"));
        category = row("hbss_cadrecategory", "name", "中层干部", "enable", "1", "status", "C");
        dept = row("haos_adminorghr", "name", "研发部", "iscurrentversion", "1");
        group = org("集团总部");
        branch = org("分公司");
        person = row("hrpi_person", "name", "张三", "personindexid", 9001L, "iscurrentversion", "1");
        employee = row("hrpi_employee", "person", person, "laborrelstatus", row("hbss_laborrelstatus", "name", "在职"));
        depemp = row("hrpi_depemp", "person", person, "employee", employee);
        DynamicObject cmpemp = row("hrpi_cmpemp", "person", person);
        position = row("hbpm_positionhr", "name", "研发经理");
        row("hrpi_empposorgrel", "person", person, "employee", employee, "depemp", depemp, "cmpemp", cmpemp,
                "adminorg", dept, "company", group, "position", position, "stdposition", row("hbpm_stposition", "name", "经理"),
                "job", row("hbjm_jobhr", "name", "管理"), "iscurrentversion", "1");
        // An active cadre row, with status "1" and the system maximum end date. Tests make the
        // person a non-cadre either by setting status "2" or by moving enddate into the past.
        empcadre = row("hrpi_empcadre", "person", person, "employee", employee, "depemp", depemp, "cadretype", category,
                "businessstatus", "1", "iscurrentversion", "1", "enddate", HRDateTimeUtils.getSysMaxDate());
        row("hspm_ermanfile", "person", person, "employee", employee, "depemp", depemp, "org", group, "iscurrentversion", "1");
        // dept plus category belongs to group. This scope is what gives to-dos manageorg or
        // targetmanageorg equal to group.
        scope(dept, category, group);
        perInfo.put("person_id", person.getLong("id"));
        perInfo.put("depemp_id", depemp.getLong("id"));
        perInfo.put("employee_id", employee.getLong("id"));
        perInfo.put("cmpemp_id", cmpemp.getLong("id"));
    }

    @ParameterizedTest(name = "G1.1 route event {0}: to-do of event source {1}, result {2}")
    @CsvSource({"1,1,true", "2,3,true", "3,3,true", "10,3,true", "6,6,true", "8,8,true", "4,,false", "5,,true", "11,,true"})
    @DisplayName("G1.1 route a cadre event by its code")
    void route(String code, String eventSource, boolean result) {
        assertEquals(result, send(code, true).isBoolenRes());
        List<DynamicObject> todos = todos();
        assertEquals(eventSource == null ? 0 : 1, todos.size());
        if (eventSource != null) {
            assertEquals("1", todos.get(0).getString("todotype"));
            assertEquals(eventSource, todos.get(0).getString("eventsource"));
        }
        // With no file present, routing only raises to-dos and never creates a cadre file
        // directly.
        assertEquals(0, rows("soebs_cadrefile").size());
    }

    @Test
    void changeCadreInfoReplacesPerInfoByHighestCadreRow() {
        // perInfo now points at an employee that has no cadre row.
        DynamicObject otherEmployee = row("hrpi_employee", "person", person);
        perInfo.put("employee_id", otherEmployee.getLong("id"));
        perInfo.put("depemp_id", row("hrpi_depemp", "person", person, "employee", otherEmployee).getLong("id"));
        send("2", true);
        // The to-do still carries the seeded employee, so the consumer takes the employee from the
        // person's highest cadre row, not from perInfo.
        assertEquals(employee.getLong("id"), onlyTodo().getLong("employee.id"));
    }

    @Test
    @DisplayName("G1.2 hire event: a cadre without file gets a 'new cadre' to-do in the matched manage org")
    void hire() {
        // A hire event raises its to-do even when the flag is false.
        CadreMsgRes res = send("1", false);
        assertTrue(res.isBoolenRes());
        DynamicObject todo = onlyTodo();
        assertEquals("1", todo.getString("todotype"));
        assertEquals("1", todo.getString("eventsource"));
        assertEquals(group.getLong("id"), todo.getLong("manageorg.id"));
        assertEquals(category.getLong("id"), todo.getLong("cadrecategory.id"));
        assertEquals(position.getLong("id"), todo.getLong("position.id"));
        assertEquals(9001L, todo.getLong("person.personindexid"));
    }

    @Test
    void hireWritesNothingWhenSwitchOffOrNotCadre() {
        todoSwitch(false);
        assertTrue(send("1", false).isBoolenRes());
        todoSwitch(true);
        // With the switch back on, an end date of yesterday means the person is no longer a cadre.
        // The count checks below cover both calls.
        empcadre.set("enddate", HRDateTimeUtils.addDay(new Date(), -1));
        new HRBaseServiceHelper("hrpi_empcadre").saveOne(empcadre);
        assertTrue(send("1", false).isBoolenRes());
        assertEquals(0, todos().size());
        assertEquals(0, rows("soebs_cadrefile").size());
    }

    @Test
    void hireWithInvalidFileGetsNewCadreTodo() {
        DynamicObject file = file(branch);
        // A businessstatus of "-1" does not count as a file, so the hire still gets a new-cadre
        // to-do rather than a transfer to-do.
        file.set("businessstatus", "-1");
        new HRBaseServiceHelper("soebs_cadrefile").saveOne(file);
        send("1", false);
        assertEquals("1", onlyTodo().getString("todotype"));
    }

    @Test
    @DisplayName("G1.3 appointment event: an effective file in another manage org gets a transfer to-do")
    void appointment() {
        file(branch);
        assertTrue(send("2", true).isBoolenRes());
        DynamicObject todo = onlyTodo();
        assertEquals("2", todo.getString("todotype"));
        assertEquals("3", todo.getString("eventsource"));
        assertEquals(group.getLong("id"), todo.getLong("targetmanageorg.id"));
        assertEquals(branch.getLong("id"), todo.getLong("manageorg.id"));
        // The appointment also writes the employee into the existing file's employeequjo_id.
        assertEquals(employee.getLong("id"), currentFile().getLong("employeequjo_id"));
    }

    @ParameterizedTest(name = "event {0}: transfer to-do of source {1}, employeequjo set {2}")
    @CsvSource({"1,1,true", "3,3,true", "4,3,false"})
    void manageOrgChangeGivesTransferTodo(String code, String eventSource, boolean quJo) {
        file(branch);
        assertTrue(send(code, true).isBoolenRes());
        DynamicObject todo = onlyTodo();
        assertEquals("2", todo.getString("todotype"));
        assertEquals(eventSource, todo.getString("eventsource"));
        assertEquals(group.getLong("id"), todo.getLong("targetmanageorg.id"));
        assertEquals(quJo ? employee.getLong("id") : 0L, currentFile().getLong("employeequjo_id"));
    }

    @ParameterizedTest(name = "event {0}, to-do switch off: the file moves to the other manage org")
    @ValueSource(strings = {"2", "3", "4"})
    void manageOrgChangeWithSwitchOffUpdatesFile(String code) {
        // With the switch off and the file in branch, the file itself moves to group instead of
        // raising a to-do.
        todoSwitch(false);
        file(branch);
        assertTrue(send(code, true).isBoolenRes());
        assertEquals(group.getLong("id"), currentFile().getLong("manageorg.id"));
        assertEquals(0, todos().size());
    }

    @ParameterizedTest(name = "event {0}, to-do switch {1}: file updated, source {2}")
    @CsvSource({"1,true,1", "2,true,3", "2,false,3", "3,true,3", "10,false,3"})
    void sameManageOrgUpdatesFile(String code, boolean todoOn, String eventSource) {
        todoSwitch(todoOn);
        DynamicObject file = file(group);
        // Points the file at a different depemp, so the update is visible when the file is reset
        // to the seeded depemp.
        file.set("depemp", row("hrpi_depemp", "person", person));
        new HRBaseServiceHelper("soebs_cadrefile").saveOne(file);
        assertTrue(send(code, true).isBoolenRes());
        DynamicObject current = currentFile();
        assertEquals(depemp.getLong("id"), current.getLong("depemp.id"));
        assertEquals(position.getLong("id"), current.getLong("position.id"));
        // Codes "2" and "10" both record event source "3" on the file, whichever way the switch is
        // set.
        assertEquals(eventSource, current.getString("eventsource"));
        assertEquals(group.getLong("id"), current.getLong("manageorg.id"));
        assertEquals(0, todos().size());
    }

    @Test
    @DisplayName("G1.4 appointment-and-removal event: a person no longer cadre with an effective file gets a cadre-out to-do")
    void appointmentAndRemoval() {
        file(branch);
        // With status "2" the person is no longer a cadre but still has an effective file, which
        // leads to a cadre-out to-do in the file's manage org.
        empcadre.set("businessstatus", "2");
        new HRBaseServiceHelper("hrpi_empcadre").saveOne(empcadre);
        assertTrue(send("3", true).isBoolenRes());
        DynamicObject todo = onlyTodo();
        assertEquals("3", todo.getString("todotype"));
        assertEquals("3", todo.getString("eventsource"));
        assertEquals(branch.getLong("id"), todo.getLong("manageorg.id"));
    }

    @ParameterizedTest(name = "event {0}: cadre-out to-do of source {1}")
    @CsvSource({"4,3", "10,3"})
    void noLongerCadreGivesCadreOutTodo(String code, String eventSource) {
        file(branch);
        empcadre.set("businessstatus", "2");
        new HRBaseServiceHelper("hrpi_empcadre").saveOne(empcadre);
        assertTrue(send(code, true).isBoolenRes());
        DynamicObject todo = onlyTodo();
        assertEquals("3", todo.getString("todotype"));
        assertEquals(eventSource, todo.getString("eventsource"));
    }

    @ParameterizedTest(name = "event {0}: licence refusal stops the direct create")
    @ValueSource(strings = {"2", "3"})
    void switchOffCreateIsRefusedByLicence(String code) {
        todoSwitch(false);
        // With the switch off and no file, these codes reach the direct-create path. The licence
        // check throws before anything is saved or published.
        KDBizException e = assertThrows(KDBizException.class, () -> send(code, true));
        assertTrue(e.getMessage().contains("358CTM781OMD_soebs_cadrefile"), e.getMessage());
        assertEquals(0, rows("soebs_cadrefile").size());
        assertEquals(0, todos().size());
        assertTrue(published("kd.sihc.soebs.soebs_mq_msgs").isEmpty());
    }

    @Test
    void switchOffCreateHandsPersonHrDataToFileCreation() {
        // G1.3/G1.4 直接建档分支在 G3.1 许可校验之后: 按消费者的步骤组出建档参数
        Map<String, Object> maxGrade = CadreInfoConsumerHelper.getMaxGradeEmppByEmployeeId(employee.getLong("id"));
        CadreInfoPreDTO info = CadreInfoConsumerHelper.getCadrePreInfoDTOByEmpp(maxGrade);
        Long cadreType = (Long) maxGrade.get("cadretypeId");
        info.setManageOrg(CadreInfoConsumerHelper.getManageOrg(info.getAdmOrgId(), cadreType, info.getEmployeeId()));
        info.setCadrecategory(cadreType);
        Map<String, Object> param = CadreInfoConsumerHelper.getCadreFileParam(info);
        // pid is the person's personindexid from seed, not a row id.
        assertEquals(9001L, param.get("pid"));
        assertEquals(group.getLong("id"), ((DynamicObject) param.get("manageorg")).getLong("id"));
        assertEquals(category.getLong("id"), ((DynamicObject) param.get("cadrecategory")).getLong("id"));
        assertEquals(dept.getLong("id"), ((DynamicObject) param.get("adminorg")).getLong("id"));
        assertEquals(position.getLong("id"), ((DynamicObject) param.get("position")).getLong("id"));
        assertEquals(depemp.getLong("id"), ((DynamicObject) param.get("depemp")).getLong("id"));
        assertEquals("在职", ((DynamicObject) param.get("laborrelstatus")).getString("name"));
    }

    @ParameterizedTest(name = "event {0}: no matching manage-org scope")
    @ValueSource(strings = {"1", "2", "3", "4", "10"})
    void noManageOrgFails(String code) {
        file(group);
        // An empty filter array removes every scope, so no manage org can match.
        new HRBaseServiceHelper("soebs_manageorg").deleteByFilter(new QFilter[0]);
        CadreMsgRes res = send(code, true);
        assertFalse(res.isBoolenRes());
        assertEquals("未匹配到对应干部管理权组织，请检查干部管理范围配置。", res.getErrInfo());
        assertEquals(0, todos().size());
    }

    @ParameterizedTest(name = "event {0}: not to change cadre info")
    @ValueSource(strings = {"2", "3", "4", "10"})
    void notChangeCadreInfoDoesNothing(String code) {
        // With the flag false these codes return true and neither raise to-dos nor touch files.
        assertTrue(send(code, false).isBoolenRes());
        assertEquals(0, todos().size());
        assertEquals(0, rows("soebs_cadrefile").size());
    }

    @Test
    void appointmentWithoutCadreRowFails() {
        empcadre.set("businessstatus", "2");
        new HRBaseServiceHelper("hrpi_empcadre").saveOne(empcadre);
        CadreMsgRes res = send("2", true);
        assertFalse(res.isBoolenRes());
        // With no active cadre row and no file, the appointment fails in the highest-grade lookup
        // and reports that step in the error text.
        assertEquals("CadreInfoCadmAppConsumer-consumer-msg:getMaxGradeEmppByEmployeeId=null", res.getErrInfo());
    }

    @Test
    @DisplayName("G1.5 removal event: same manage org, new assignment, the cadre file is updated")
    void removal() {
        DynamicObject file = file(group);
        file.set("depemp", row("hrpi_depemp", "person", person));
        new HRBaseServiceHelper("soebs_cadrefile").saveOne(file);
        assertTrue(send("4", true).isBoolenRes());
        DynamicObject current = currentFile();
        assertEquals(depemp.getLong("id"), current.getLong("depemp.id"));
        assertEquals(position.getLong("id"), current.getLong("position.id"));
        // The removal records event source "3" on the updated file.
        assertEquals("3", current.getString("eventsource"));
    }

    @Test
    void removalWithoutEffectiveFileInvalidatesTodosAndFails() {
        DynamicObject pending = pendingTodo();
        CadreMsgRes res = send("4", true);
        assertFalse(res.isBoolenRes());
        assertEquals("is not HaveCadreFileInEffect", res.getErrInfo());
        // The pending to-do is voided even though the call returns false.
        assertEquals("4", reload(pending).getString("operatestatus"));
    }

    @Test
    @DisplayName("G1.6 quit event: an effective file gets a cadre-out to-do of source 5 in the file's manage org")
    void quit() {
        file(branch);
        DynamicObject pending = pendingTodo();
        // The quit path still works without a cmpemp id.
        perInfo.remove("cmpemp_id");
        assertTrue(send("5", false).isBoolenRes());
        assertEquals("4", reload(pending).getString("operatestatus"));
        DynamicObject todo = onlyTodo();
        assertEquals("3", todo.getString("todotype"));
        assertEquals("5", todo.getString("eventsource"));
        assertEquals(branch.getLong("id"), todo.getLong("manageorg.id"));
    }

    @Test
    void quitWithoutFileOnlyInvalidatesTodos() {
        DynamicObject pending = pendingTodo();
        assertTrue(send("5", false).isBoolenRes());
        assertEquals("4", reload(pending).getString("operatestatus"));
        assertEquals(0, todos().size());
    }

    @Test
    @DisplayName("G1.7 event 8 against the cadre file: another manage org gives a transfer to-do, the file is left")
    void cadreFileEvent() {
        file(branch);
        assertTrue(send("8", true).isBoolenRes());
        DynamicObject todo = onlyTodo();
        assertEquals("2", todo.getString("todotype"));
        assertEquals("8", todo.getString("eventsource"));
        assertEquals(group.getLong("id"), todo.getLong("targetmanageorg.id"));
        // Event "8" raises a transfer to-do but leaves the file in branch.
        assertEquals(branch.getLong("id"), currentFile().getLong("manageorg.id"));
    }

    @Test
    void cadreFileEventNeverCreatesFile() {
        todoSwitch(false);
        // Event "9" with the switch off and no file creates nothing.
        assertTrue(send("9", true).isBoolenRes());
        assertEquals(0, rows("soebs_cadrefile").size());
        assertEquals(0, todos().size());
    }

    // ---- helpers ----

    private CadreMsgRes send(String code, boolean changeCadreInfo) {
        // The first argument is fixed at 1 for every call.
        return new InnerCoordinateApplicationService().cadmAppRemCadreConsumerApi(1L, code, changeCadreInfo, new HashMap<>(perInfo));
    }

    private List<DynamicObject> todos() {
        return rows("soebs_cadretodolist", new QFilter("operatestatus", "=", "1"));
    }

    /**
     * Fails the test unless exactly one to-do is open.
     */
    private DynamicObject onlyTodo() {
        List<DynamicObject> todos = todos();
        assertEquals(1, todos.size());
        return todos.get(0);
    }

    /**
     * An open new-cadre to-do from source "2", used to check that an event voids it by setting
     * operatestatus to "4".
     */
    private DynamicObject pendingTodo() {
        return row("soebs_cadretodolist", "person", person, "todotype", "1", "eventsource", "2", "operatestatus", "1");
    }

    /**
     * Reads the row again by its entity name and primary key to see status changes made during the
     * call.
     */
    private static DynamicObject reload(DynamicObject obj) {
        return new HRBaseServiceHelper(obj.getDataEntityType().getName()).loadSingle(obj.getPkValue());
    }

    /**
     * An effective, current file for the seeded cadre with a business start date of now. boid is
     * set to the row's own id, so the file starts its own version chain.
     */
    private DynamicObject file(DynamicObject manageOrg) {
        DynamicObject file = row("soebs_cadrefile", "person", person, "employee", employee, "depemp", depemp, "manageorg", manageOrg,
                "cadrecategory", category, "businessstatus", "1", "iscurrentversion", "1", "datastatus", "1",
                "bsed", new Date());
        file.set("boid", file.getLong("id"));
        return new HRBaseServiceHelper("soebs_cadrefile").saveOne(file);
    }

    /**
     * Filters only on the current-version flag, which relies on each test seeding at most one file
     * chain.
     */
    private DynamicObject currentFile() {
        return new HRBaseServiceHelper("soebs_cadrefile").loadDynamicObject(new QFilter[]{new QFilter("iscurrentversion", "=", "1")});
    }

    /**
     * Deletes any switch row with number "1010" before inserting a new one, so exactly one switch
     * row exists after each call.
     */
    private static void todoSwitch(boolean on) {
        new HRBaseServiceHelper("soebs_sihcconfig").deleteByFilter(new QFilter[]{new QFilter("number", "=", "1010")});
        row("soebs_sihcconfig", "number", "1010", "cadretodo", on);
    }

    private static DynamicObject org(String name) {
        DynamicObject org = row("haos_adminorghr", "name", name, "iscurrentversion", "1");
        org.set("boid", org.getLong("id"));
        return new HRBaseServiceHelper("haos_adminorghr").saveOne(org);
    }

    /** 干部管理范围: 行政组织 + 干部类别 (职位等级/职务职级不限) 归 manageOrg 管理. */
    private static void scope(DynamicObject admOrg, DynamicObject cadreCategory, DynamicObject manageOrg) {
        DynamicObject scope = new HRBaseServiceHelper("soebs_manageorg").generateEmptyDynamicObject();
        scope.set("name", manageOrg.getString("name") + "范围");
        scope.set("enable", "1");
        scope.set("manageorg", manageOrg);
        // One group entry holding one admin-org sub-entry and one cadre sub-entry. The category
        // goes into the cadre sub-entry through its fbasedataid collection.
        DynamicObject group = scope.getDynamicObjectCollection("groupentity").addNew();
        group.set("groupname", "组合1");
        group.getDynamicObjectCollection("subentryentity").addNew().set("admorg", admOrg);
        DynamicObject cad = group.getDynamicObjectCollection("cadsubentity").addNew();
        cad.getDynamicObjectCollection("cadrecategory").addNew().set("fbasedataid", cadreCategory);
        cad.set("levelnolimit", true);
        cad.set("gradenolimit", true);
        new HRBaseServiceHelper("soebs_manageorg").saveOne(scope);
    }
}
