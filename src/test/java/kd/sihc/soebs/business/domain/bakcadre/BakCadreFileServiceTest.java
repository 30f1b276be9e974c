/*
 * Exercises the backup-cadre file, keep-period and keep-record services against the test store.
 * The shared helpers create employees, create files through the add-form entry and open periods,
 * and other test classes import them. Each test goes through the service calls and then reads the
 * stored current versions back through the CUR filter, using current() or rows(). Tests that close
 * or exit something also check every row the call updates: the file, the period, the record, the
 * snapshot and the to-do.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapDataBo;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapBO;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class BakCadreFileServiceTest extends StoreTestBase {

    static final String FILE = "soebs_bakcadrefile";
    static final String PERIOD = "soecs_bakcadreperiod";
    static final String RECORD = "soecs_bacrecord";
    /**
     * Selects only current versions. current() relies on this filter to expect exactly one row per
     * person.
     */
    static final QFilter CUR = new QFilter("iscurrentversion", "=", "1");

    /** An employee (hrpi_employee) of a new person with the given pid. */
    public static DynamicObject employee(long pid) {
        // Nests a new hrpi_person row with the given personindexid and a name of "P" plus the pid
        // into a new employee row.
        return row("hrpi_employee", "person", row("hrpi_person", "personindexid", pid, "name", "P" + pid));
    }

    /** Creates a backup file through the add-form entry; returns the current row. */
    public static DynamicObject createFile(DynamicObject emp, DynamicObject manageOrg) {
        DynamicObject file = BusinessDataServiceHelper.newDynamicObject(FILE);
        file.set("person", emp.get("person"));
        file.set("employee", emp);
        file.set("manageorg", manageOrg);
        // The create call reports success in its result map under "issuccess". Asserting it here
        // makes any failure show up at the helper instead of as a missing row later.
        assertEquals(Boolean.TRUE, BakCadreFileService.createBakCadreFile(file).get("issuccess"));
        return current(FILE, emp.getDynamicObject("person"));
    }

    public static DynamicObject current(String entity, DynamicObject person) {
        // Finds the single current-version row of the person. The assertion fails when a service
        // leaves zero current versions, or more than one.
        List<DynamicObject> cur = rows(entity, CUR, new QFilter("person", "=", person.getPkValue()));
        assertEquals(1, cur.size());
        return cur.get(0);
    }

    @Test
    @DisplayName("G4.1 create a backup-cadre file: NEW, then ADDVERSION on the same boid")
    void createBakCadreFile() {
        DynamicObject emp = employee(9001L);
        DynamicObject org = row("haos_adminorghr", "name", "O");
        DynamicObject first = createFile(emp, org);
        assertEquals("1", first.getString("isbakcadre"));
        assertEquals("1", first.getString("businessstatus"));
        assertNotNull(first.getDate("validdate"));
        assertNull(first.get("expdate"));
        // Creating a second file for the same employee does not start a new file. It keeps the
        // same boid, and afterwards that boid has two non-current rows.
        DynamicObject second = createFile(emp, org);
        assertEquals(first.getLong("boid"), second.getLong("boid"));
        assertEquals(2, rows(FILE, new QFilter("boid", "=", first.getLong("boid")),
                new QFilter("iscurrentversion", "=", "0")).size());
    }

    /** An open period (G4.8) of the person with one training row. */
    public static DynamicObject openPeriod(DynamicObject person, long fileId) {
        // Builds an empty period for the person and the file id, with one training row and one
        // report row. Exit and close later write trainresult into the training row, and copyPeroid
        // reads idensubject from the report row.
        DynamicObject p = BakCadrePeroidService.getHelper().generateEmptyDynamicObject();
        p.set("person", person);
        p.set("bakcadre", fileId);
        p.getDynamicObjectCollection("traininfo").addNew().set("traindesc", "T");
        p.getDynamicObjectCollection("reportinfo").addNew().set("idensubject", "S");
        // The test uses the second of the new objects returned by the create call as the period.
        return BakCadrePeroidService.createBakCadrePeroid(p).getData().getNewDynamicObjects()[1];
    }

    @Test
    @DisplayName("G4.3 exit backup cadres directly")
    void removeBakCadre() {
        DynamicObject emp = employee(9001L);
        DynamicObject person = emp.getDynamicObject("person");
        DynamicObject file = createFile(emp, row("haos_adminorghr", "name", "O"));
        openPeriod(person, file.getLong("id"));
        // Seeds a pending to-do (operatestatus "1"), so the test can check that the exit finishes
        // it.
        row("soebs_bakcadretodolist", "person", person, "operatestatus", "1");
        DynamicObject exitType = row("soecs_bcexittype", "name", "X");
        // The id 1L matches no file created in this test, so only the real file's results are
        // asserted. "good" is written into the period's training result and the to-do's
        // appointinfo. "why" becomes the record note and the snapshot reason.
        BakCadreFileService.removeBakCadre(java.util.Arrays.asList(file.getLong("id"), 1L), exitType, "good", "why");
        DynamicObject exited = current(FILE, person);
        // An exit sets the current file to business status "-1", sets isbakcadre to "0" and stamps
        // the exit date.
        assertEquals("-1", exited.getString("businessstatus"));
        assertEquals("0", exited.getString("isbakcadre"));
        assertNotNull(exited.getDate("bakexitdate"));
        DynamicObject period = current(PERIOD, person);
        assertNotNull(period.getDate("ideenddate"));
        assertEquals("good", period.getDynamicObjectCollection("traininfo").get(0).getString("trainresult"));
        DynamicObject rec = current(RECORD, person);
        // The exit is logged as record type "1", with the reason as its note.
        assertEquals("1", rec.getString("recordtype"));
        assertEquals("why", rec.getString("recordnote"));
        DynamicObject snap = rows("soebs_bakcadrefilesnap").get(0);
        assertEquals("2", snap.getString("bakcadrestatus"));
        assertEquals("why", snap.getString("reason"));
        assertEquals(exitType.getLong("id"), snap.getLong("exittype"));
        DynamicObject todo = rows("soebs_bakcadretodolist").get(0);
        assertEquals("2", todo.getString("operatestatus"));
        assertEquals(exitType.getLong("id"), todo.getLong("quittype_id"));
        assertEquals("good", todo.getString("appointinfo"));
    }

    @Test
    @DisplayName("G4.7 snapshot a file with its period; the snapshot data lists the snapped rows")
    void snapshot() {
        // Seeds an enabled soebs_headfield row whose source is the file entity, before the
        // snapshot is taken.
        row("soebs_headfield", "enable", "1", "source", row("bos_entityobject", "number", FILE));
        DynamicObject emp = employee(9001L);
        DynamicObject file = createFile(emp, row("haos_adminorghr"));
        DynamicObject period = openPeriod(emp.getDynamicObject("person"), file.getLong("id"));
        CadreFileSnapBO bo = new CadreFileSnapBO();
        bo.setCreateSource("2");
        bo.setQuitTypeId(5L);
        bo.setQuitReason("why");
        // Takes the snapshot described by the BO, keyed by file id, with "good" as the training
        // result. The BO's create source, quit type and quit reason reappear on the stored
        // snapshot.
        ServiceFactory.getService(BakCadreFileSnapDomainService.class).doCreateCadreFileSnap(
                Collections.singletonList(file), Collections.singletonMap(file.getLong("id"), bo), "good");
        DynamicObject snap = rows("soebs_bakcadrefilesnap").get(0);
        assertEquals("2", snap.getString("bakcadrestatus"));
        assertEquals("2", snap.getString("createsource"));
        assertEquals(5L, snap.getLong("exittype"));
        assertEquals("why", snap.getString("reason"));
        Map<String, List<CadreFileSnapDataBo>> data = BakCadreApplicationService.getInstance()
                .getFileSnapData(snap.getLong("id"));
        assertEquals(snap.getLong("id"), data.get("soebs_bakcadrefilesnap").get(0).getEntityFid());
        assertEquals(file.getLong("sourcevid"), data.get(FILE).get(0).getEntityFid());
        assertEquals(period.getLong("sourcevid"), data.get(PERIOD).get(0).getEntityFid());
        assertEquals(period.getLong("id"), data.get(PERIOD).get(0).getEntityFBoid());
    }

    @Test
    @DisplayName("G4.8 keep periods: create, query by person/boid, copy, panel attachments, close")
    void periods() {
        DynamicObject person = employee(9001L).getDynamicObject("person");
        DynamicObject period = openPeriod(person, 1L);
        // A new period gets init status "2" and data source "0".
        assertEquals("2", period.getString("initstatus"));
        assertEquals("0", period.getString("initdatasource"));
        // Queries work by personId or by boid (the period id here). An empty condition map returns
        // no rows rather than all rows.
        assertEquals(1, BakCadrePeroidService.queryBakCadrePeroid(
                Collections.singletonMap("personId", person.getLong("id"))).length);
        assertEquals(1, BakCadrePeroidService.queryBakCadrePeroid(
                Collections.singletonMap("boid", period.getLong("id"))).length);
        assertEquals(0, BakCadrePeroidService.queryBakCadrePeroid(Collections.emptyMap()).length);
        period.getDynamicObjectCollection("recominfo").addNew().set("recomer", row("hrpi_person", "name", "R"));
        // The copy is an soebs_addbakcadreperiod. It carries the report row's idensubject to the
        // top level, and the recommender's name from recominfo into recomerout.
        DynamicObject copy = BakCadrePeroidService.copyPeroid(period);
        assertEquals("soebs_addbakcadreperiod", copy.getDataEntityType().getName());
        assertEquals("S", copy.getString("idensubject"));
        assertEquals("R", copy.getDynamicObjectCollection("recominfo").get(0).getString("recomerout"));
        for (String uid : new String[]{"u1", "u2"}) {
            // Two attachments, "u1" and "u2", are stored on panel "p" under the period's bill type
            // and id.
            row("bos_attachment", "fbilltype", PERIOD, "finterid", period.getString("id"), "fattachmentpanel", "p",
                    "fnumber", uid, "fattachmentname", uid);
        }
        Map<String, Object> keep = new java.util.HashMap<>();
        keep.put("uid", "u1");
        keep.put("name", "renamed");
        // The list passed in is the set of attachments to keep. u1 stays and takes the new name,
        // and u2 is removed. A null list then removes all remaining attachments of the panel.
        BakCadrePeroidService.saveAttachmentByType("p", 1L, Collections.singletonList(keep));
        List<DynamicObject> attachments = rows("bos_attachment");
        assertEquals(1, attachments.size());
        assertEquals("renamed", attachments.get(0).getString("fattachmentname"));
        BakCadrePeroidService.saveAttachmentByType("p", 1L, null);
        assertTrue(rows("bos_attachment").isEmpty());
        // Closing by person id sets the period's end date and writes "ok" as the result of its
        // training row.
        BakCadrePeroidService.closeBakCadrePeroid(Collections.singletonList(person.getLong("id")), "ok");
        DynamicObject closed = current(PERIOD, person);
        assertNotNull(closed.getDate("ideenddate"));
        assertEquals("ok", closed.getDynamicObjectCollection("traininfo").get(0).getString("trainresult"));
    }

    @Test
    @DisplayName("G4.9 keep records: add, exit and report records; delete the newest add record per person")
    void records() {
        DynamicObject person = employee(9001L).getDynamicObject("person");
        // Saves an add record (type "0") for file 1L with the note "add". The stored record gets
        // init status "2".
        BakCadreRecordService.saveBakCadreRecord(person.getLong("id"), 1L, "0", "add", new Date());
        DynamicObject record = current(RECORD, person);
        assertEquals("0", record.getString("recordtype"));
        assertEquals(1L, record.getLong("bakcadre"));
        assertEquals("2", record.getString("initstatus"));
        DynamicObject exitType = row("soecs_bcexittype");
        // Exit records are built from files. The exit type and the situation text "sit" land on
        // the type "1" record.
        BakCadreRecordService.batchSaveRemoveRec(Collections.singletonList(createFile(employee(9002L), null)),
                exitType, "sit", "out");
        DynamicObject exit = rows(RECORD, CUR, new QFilter("recordtype", "=", "1")).get(0);
        assertEquals(exitType.getLong("id"), exit.getLong("exittype_id"));
        assertEquals("sit", exit.getString("appsituation"));
        DynamicObject byReport = BusinessDataServiceHelper.newDynamicObject(RECORD);
        byReport.set("person", person);
        // Records saved in a batch with the note "report" are stored as type "3".
        BakCadreRecordService.batchSaveBakCadreRecord(Collections.singletonList(byReport), "report");
        assertEquals("report", rows(RECORD, CUR, new QFilter("recordtype", "=", "3")).get(0).getString("recordnote"));
        // Seeds an older add record, with operatetime at the epoch and boid 5, beside the one
        // saved above.
        row(RECORD, "person", person, "recordtype", "0", "iscurrentversion", "1", "operatetime", new Date(0L),
                "boid", 5L);
        // Only the newest add record of each person is deleted. Of the two add records, the
        // epoch-dated one with boid 5 is the one left.
        BakCadreRecordService.deleteLastestAddBakRecord(Collections.singletonList(person.getLong("id")));
        List<DynamicObject> adds = rows(RECORD, new QFilter("recordtype", "=", "0"));
        assertEquals(1, adds.size());
        assertEquals(5L, adds.get(0).getLong("boid"));
    }
}
