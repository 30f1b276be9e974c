/*
 * Tests how cadmAppRemBakCadreConsumerApi on InnerCoordinateApplicationService turns backup-cadre
 * events into to-dos in soebs_bakcadretodolist or into new versions of the backup-cadre file. The
 * seed method builds a fresh fixture before each test: a person, an old and a new company, a new
 * position, an HR org, a training target, a current primary assignment and one backup file. Each
 * test may add a training period, an appointment affair or a pending to-do, then makes the call.
 * It then checks the result flag, the open to-dos, the voided to-dos and the file's current
 * version.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.business.application.service.coordinate.InnerCoordinateApplicationService;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

class BakCadreHrEventsTest extends StoreTestBase {

    private static final String TODO = "soebs_bakcadretodolist";
    private final InnerCoordinateApplicationService api = new InnerCoordinateApplicationService();
    private DynamicObject person;
    private DynamicObject oldCompany;
    private DynamicObject newCompany;
    private DynamicObject newPosition;
    private DynamicObject hrOrg;
    private DynamicObject target;
    private DynamicObject file;
    /**
     * Ids passed on every call. Employee 8001 matches the seeded assignment row, while cmpemp 8101
     * exists only in this map, so a to-do whose cmpemp is 8101 proves the value was copied from
     * here.
     */
    private Map<String, Long> perInfo;

    @BeforeEach
    void seed() {
        person = row("hrpi_person", "personindexid", 9001L, "name", "张三");
        oldCompany = row("haos_adminorghr", "name", "旧公司");
        newCompany = row("haos_adminorghr", "name", "新公司");
        newPosition = row("hbpm_positionhr", "name", "新岗位");
        hrOrg = row("haos_adminorghr", "name", "人事管理组织");
        target = row("soecs_traintarget", "name", "中层正职");
        DynamicObject depemp = row("hrpi_depemp", "boid", 7001L);
        // Current, primary, effective assignment at newCompany and newPosition; the tests expect
        // to-dos and new file versions to take their after-company and after-position from this
        // row.
        row("hrpi_empposorgrel", "employee", 8001L, "isprimary", "1", "iscurrentversion", "1", "datastatus", "1",
                "businessstatus", "1", "depemp", depemp, "company", newCompany, "adminorg", newCompany,
                "position", newPosition);
        // Links the same depemp to hrOrg, which is the value the tests expect in afterorg.
        row("hspm_ermanfile", "depemp", depemp, "org", hrOrg, "iscurrentversion", "1");
        // The file starts at oldCompany, so a current version whose company is still oldCompany
        // shows the event left the file alone.
        file = bo("soebs_bakcadrefile", "person", person, "company", oldCompany, "adminorg", oldCompany,
                "org", hrOrg, "iscurrentversion", "1", "datastatus", "1", "businessstatus", "1");
        perInfo = new HashMap<>();
        perInfo.put("person_id", person.getLong("id"));
        perInfo.put("employee_id", 8001L);
        perInfo.put("cmpemp_id", 8101L);
        perInfo.put("depemp_id", depemp.getLong("id"));
    }

    /**
     * Stores the row, then saves it again with boid equal to its own id, so it roots its version
     * chain; currentFile and the row count in transferUpdatesFile both filter on that boid.
     */
    private static DynamicObject bo(String entity, Object... keyValues) {
        DynamicObject obj = row(entity, keyValues);
        obj.set("boid", obj.getLong("id"));
        return new HRBaseServiceHelper(entity).saveOne(obj);
    }

    /**
     * Gives the person a current training period with one traininfo entry for traintarget. With a
     * matching period a transfer gives appointinfo "1" and quittype 1020; without one it gives "0"
     * and 1030, as transfer shows.
     */
    private void period(DynamicObject traintarget) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soecs_bakcadreperiod");
        DynamicObject p = helper.generateEmptyDynamicObject();
        p.set("person", person);
        p.set("iscurrentversion", "1");
        p.set("datastatus", "1");
        p.getDynamicObjectCollection("traininfo").addNew().set("traintarget", traintarget);
        helper.saveOne(p);
    }

    /**
     * Stores an appointment affair and returns its id, which is the first argument of the consumer
     * call. In these tests apostype 1010 led to a to-do and 1020 to none.
     */
    private long affairs(long aposType, DynamicObject category, DynamicObject company) {
        return row("soecadm_appremaffairs", "apostype", aposType, "appcadrecategory", category,
                "acompany", company).getLong("id");
    }

    /**
     * Open to-dos have operatestatus "1"; the tests look for voided ones with "4".
     */
    private List<DynamicObject> openTodos() {
        return rows(TODO, new QFilter("operatestatus", "=", "1"));
    }

    @Test
    @DisplayName("G2.3 appointment to a training-target category raises an appointment to-do")
    void appointmentToTarget() {
        // Both the period and the affair's category are the same target, which selects the
        // appointment form of the to-do.
        period(target);
        CadreMsgRes res = api.cadmAppRemBakCadreConsumerApi(affairs(1010L, target, newCompany), "2", perInfo,
                target.getLong("id"));
        assertTrue(res.isBoolenRes());
        List<DynamicObject> todos = openTodos();
        assertEquals(1, todos.size());
        DynamicObject todo = todos.get(0);
        assertEquals("2", todo.getString("eventsource"));
        assertEquals("1", todo.getString("appointinfo"));
        assertEquals(1020L, todo.getLong("quittype"));
        assertEquals(8101L, todo.getLong("cmpemp"));
        assertEquals(newCompany.getLong("id"), todo.getLong("aftercompany.id"));
        assertEquals(newPosition.getLong("id"), todo.getLong("afterposition.id"));
        assertEquals(hrOrg.getLong("id"), todo.getLong("afterorg.id"));
        // The to-do's before-company comes from the backup file, not from the affair.
        assertEquals(oldCompany.getLong("id"), todo.getLong("company.id"));
    }

    /**
     * Loads the current version of the seeded file's chain, which may be a newer row than the one
     * held in file.
     */
    private DynamicObject currentFile() {
        return new HRBaseServiceHelper("soebs_bakcadrefile").loadDynamicObject(new QFilter[]{
                new QFilter("boid", "=", file.getLong("id")), new QFilter("iscurrentversion", "=", "1")});
    }

    @Test
    @DisplayName("G2.1 codes that are not routed give an empty result and write nothing")
    void notRouted() {
        // Code "4" is not routed, so a true result with no error and no writes is expected.
        CadreMsgRes res = api.cadmAppRemBakCadreConsumerApi(affairs(1010L, target, newCompany), "4", perInfo, 0L);
        assertTrue(res.isBoolenRes());
        assertNull(res.getErrInfo());
        assertTrue(openTodos().isEmpty());
        assertEquals(oldCompany.getLong("id"), currentFile().getLong("company.id"));
    }

    @Test
    @DisplayName("G2.2 transfer into another company: to-do \"0\"/other type, or \"1\"/appointment for a training target")
    void transfer() {
        // No period exists yet, so this transfer yields the other-type to-do.
        CadreMsgRes res = api.cadmAppRemBakCadreConsumerApi(0L, "6", perInfo, target.getLong("id"));
        assertTrue(res.isBoolenRes());
        DynamicObject todo = openTodos().get(0);
        assertEquals("6", todo.getString("eventsource"));
        assertEquals("0", todo.getString("appointinfo"));
        assertEquals(1030L, todo.getLong("quittype"));
        // Once the period exists, the second transfer "7" matches the target.
        period(target);
        assertTrue(api.cadmAppRemBakCadreConsumerApi(0L, "7", perInfo, target.getLong("id")).isBoolenRes());
        List<DynamicObject> todos = openTodos();
        assertEquals(1, todos.size());
        assertEquals("7", todos.get(0).getString("eventsource"));
        assertEquals("1", todos.get(0).getString("appointinfo"));
        assertEquals(1020L, todos.get(0).getLong("quittype"));
        // Only one open to-do remains, and exactly one is voided, so the first to-do was voided
        // when the second was raised.
        assertEquals(1, rows(TODO, new QFilter("operatestatus", "=", "4")).size());
    }

    @Test
    @DisplayName("G2.2 transfer \"7\" to a non-target category updates the backup file as a new version")
    void transferUpdatesFile() {
        // There is no period, so the category is not a training target: no to-do is raised and the
        // file gets a new version instead.
        assertTrue(api.cadmAppRemBakCadreConsumerApi(0L, "7", perInfo, target.getLong("id")).isBoolenRes());
        assertTrue(openTodos().isEmpty());
        DynamicObject current = currentFile();
        assertEquals(newCompany.getLong("id"), current.getLong("company.id"));
        assertEquals(newPosition.getLong("id"), current.getLong("position.id"));
        // Two rows share the boid: the earlier version and the new current one.
        assertEquals(2, rows("soebs_bakcadrefile", new QFilter("boid", "=", file.getLong("id"))).size());
    }

    @Test
    @DisplayName("G2.2 no effective backup file: true and nothing written")
    void transferWithoutFile() {
        // A businessstatus of "0" leaves the person with no effective backup file.
        file.set("businessstatus", "0");
        new HRBaseServiceHelper("soebs_bakcadrefile").saveOne(file);
        assertTrue(api.cadmAppRemBakCadreConsumerApi(0L, "6", perInfo, target.getLong("id")).isBoolenRes());
        assertTrue(openTodos().isEmpty());
    }

    @Test
    @DisplayName("G2.3 appointment: company change gives an other-type to-do, part-time gives nothing")
    void appointmentBranches() {
        DynamicObject other = row("soecs_traintarget", "name", "其他");
        // No period exists, so "other" is never a target. With apostype 1020 nothing is written,
        // and with 1010 an other-type to-do is raised.
        assertTrue(api.cadmAppRemBakCadreConsumerApi(affairs(1020L, other, newCompany), "2", perInfo, 0L).isBoolenRes());
        assertTrue(openTodos().isEmpty());
        assertTrue(api.cadmAppRemBakCadreConsumerApi(affairs(1010L, other, newCompany), "2", perInfo, 0L).isBoolenRes());
        DynamicObject todo = openTodos().get(0);
        assertEquals("0", todo.getString("appointinfo"));
        assertEquals(1030L, todo.getLong("quittype"));
        assertEquals(oldCompany.getLong("id"), currentFile().getLong("company.id"));
    }

    @Test
    @DisplayName("G2.4 appointment-and-removal in the same company updates the pending to-do, not the file")
    void appRemUpdatesPendingTodo() {
        // A pending to-do from event "6" whose aftercompany equals the affair's company. This is
        // the case where app-rem refreshes the to-do instead of raising a new one.
        row(TODO, "person", person, "operatestatus", "1", "eventsource", "6", "aftercompany", oldCompany);
        DynamicObject other = row("soecs_traintarget", "name", "其他");
        assertTrue(api.cadmAppRemBakCadreConsumerApi(affairs(1010L, other, oldCompany), "3", perInfo, 0L).isBoolenRes());
        List<DynamicObject> todos = openTodos();
        assertEquals(1, todos.size());
        assertEquals(newCompany.getLong("id"), todos.get(0).getLong("aftercompany.id"));
        assertEquals(newPosition.getLong("id"), todos.get(0).getLong("afterposition.id"));
        assertEquals(hrOrg.getLong("id"), todos.get(0).getLong("afterorg.id"));
        assertEquals(oldCompany.getLong("id"), currentFile().getLong("company.id"));
    }

    @Test
    @DisplayName("G2.5 quit raises a quit to-do and voids the pending one")
    void quit() {
        // A pending appointment to-do, which the quit must void.
        row(TODO, "person", person, "operatestatus", "1", "eventsource", "2");
        assertTrue(api.cadmAppRemBakCadreConsumerApi(0L, "5", perInfo, 0L).isBoolenRes());
        List<DynamicObject> todos = openTodos();
        assertEquals(1, todos.size());
        assertEquals("5", todos.get(0).getString("eventsource"));
        assertEquals("0", todos.get(0).getString("appointinfo"));
        assertEquals(1010L, todos.get(0).getLong("quittype"));
        assertEquals(1, rows(TODO, new QFilter("operatestatus", "=", "4")).size());
    }
}
