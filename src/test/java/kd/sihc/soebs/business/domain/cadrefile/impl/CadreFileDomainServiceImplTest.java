/*
 * Tests the cadre file domain service against rows seeded in the test store, and also provides
 * static seeders that other test classes import. The seeders build a person with a history row and
 * a current row, and a cadre file saved as a version through the history model. They also set up a
 * one-field sort rule and build parameter maps from alternating keys and values. Before each test
 * the person-name sort rule is seeded. The test then calls one service method and reloads rows by
 * id or boid to check the current version, the history versions and related snapshot or property
 * rows.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.sihc.soebs.business.StoreTestBase;

/** Cadre files (G3.1, G3.2, G3.11, G3.13); its static seeders are shared by the other G3 tests. */
public class CadreFileDomainServiceImplTest extends StoreTestBase {

    public static final String FILE = "soebs_cadrefile";
    /**
     * Exactly 20000 whole days after the epoch, at midnight UTC; files and employments seeded here
     * start on this day.
     */
    public static final Date DAY = new Date(86400000L * 20000);

    private final CadreFileDomainServiceImpl service = new CadreFileDomainServiceImpl();

    /** Preset data: cadre files are sorted by person name. */
    @BeforeEach
    void presetSortRule() {
        // Runs before every test, so each test's store holds one sort mapping for the cadre file
        // entity.
        sortRule("person.name");
    }

    public static DynamicObject org() {
        // Each call stores a new row with the same name, so two calls give two distinct org ids.
        return row("haos_adminorghr", "name", "org");
    }

    /** Current hrpi_person of the pid; its sourcevid is a stored history version row. */
    public static DynamicObject person(long pid) {
        // The non-current row is stored first so that its generated id can become the sourcevid of
        // the current row; both share pid, name and number.
        DynamicObject version = row("hrpi_person", "personindexid", pid, "name", "p" + pid, "number", "n" + pid,
                "iscurrentversion", "0");
        return row("hrpi_person", "personindexid", pid, "name", "p" + pid, "number", "n" + pid,
                "sourcevid", version.getLong("id"), "iscurrentversion", "1");
    }

    /** A cadre file saved through the history model (current row + version row); returns the current row. */
    public static DynamicObject file(long pid, DynamicObject manageOrg, Object... keyValues) {
        DynamicObject person = person(pid);
        DynamicObject obj = new HRBaseServiceHelper(FILE).generateEmptyDynamicObject();
        // Defaults: business and cadre status 1, initstatus 2, valid from DAY, both sort numbers
        // 0, plus a new employee row for the person starting on DAY.
        Object[] base = {"person", person, "employee", row("hrpi_employee", "person", person, "startdate", DAY),
                "manageorg", manageOrg, "businessstatus", "1", "cadrestatus", "1", "initstatus", "2",
                "validdate", DAY, "usersortnum", 0, "rulesortnum", 0};
        // Defaults are applied before the caller's pairs, so a caller key such as businessstatus
        // overrides the default; pairs are read two at a time, so an odd-length keyValues throws
        // ArrayIndexOutOfBoundsException.
        for (Object[] kv : Arrays.asList(base, keyValues)) {
            for (int i = 0; i < kv.length; i += 2) {
                obj.set((String) kv[i], kv[i + 1]);
            }
        }
        HisVersionParamBo bo = new HisVersionParamBo();
        bo.setEntityNumber(FILE);
        // SAVE_VERSION makes the history model controller store the object as versioned data
        // rather than as a plain row.
        bo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        bo.setHisDyns(new DynamicObject[] {obj});
        DynamicObject[] saved = HisModelController.getInstance().hisVersionChange(bo).getData().getNewDynamicObjects();
        // Relies on the returned array holding at least two objects; the boid of the second one is
        // the id of the current row, which current() loads.
        return current(saved[1].getLong("boid"));
    }

    /** The sort rule configured for cadre files: one ascending field. */
    public static void sortRule(String fieldKey) {
        HRBaseServiceHelper rules = new HRBaseServiceHelper("soebs_cadresortrule");
        DynamicObject rule = rules.generateEmptyDynamicObject();
        // The rule holds one entry: ascending flag 1, effective, sort number 1.
        DynamicObject entry = rule.getDynamicObjectCollection("entryentity").addNew();
        entry.set("fieldkey", fieldKey);
        entry.set("ascendingname", "1");
        entry.set("effect", true);
        entry.set("sortnum", 1);
        // The mapping links the saved rule to a bos_entityobject row numbered with the cadre file
        // entity.
        row("soebs_cadresortmapping", "bizentity", row("bos_entityobject", "number", FILE),
                "cadresortrule", rules.saveOne(rule));
    }

    public static DynamicObject current(long boid) {
        // Filtering on id equal to the boid yields the current version; get(0) throws
        // IndexOutOfBoundsException if nothing matches.
        return rows(FILE, new QFilter("id", "=", boid)).get(0);
    }

    public static List<DynamicObject> versions(long boid) {
        // History rows only: they share the boid but carry iscurrentversion 0.
        return rows(FILE, new QFilter("boid", "=", boid), new QFilter("iscurrentversion", "=", "0"));
    }

    /**
     * Builds service parameter maps; a repeated key keeps its last value, and an odd argument
     * count throws ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    @DisplayName("G3.1 create cadre files: licence refused; behind the check re-hire and new-file versions are saved")
    void createCadreFile() {
        // Person 100 gets a file that has already ended (businessstatus -1, invaliddate DAY), so
        // it can be re-hired later.
        DynamicObject old = file(100L, org(), "businessstatus", "-1", "invaliddate", DAY);
        // Creating a file for new pid 101 fails on the licence check; the message carries the APP
        // id, and no row is stored for that pid.
        KDBizException refused = assertThrows(KDBizException.class,
                () -> service.createCadreFile(Collections.singletonList(map("pid", 101L))));
        assertTrue(refused.getMessage().contains("358CTM781OMD"));
        assertTrue(rows(FILE, new QFilter("person.personindexid", "=", 101L)).isEmpty());
        // An empty list fails with the parameter message instead of the licence one.
        KDBizException noPid = assertThrows(KDBizException.class,
                () -> service.createCadreFile(Collections.<Map<String, Object>>emptyList()));
        assertEquals("Call parameter is null or empty, please check!", noPid.getMessage());

        // behind the check: a person who already has a file is re-hired (bsed = start of the new employment)
        Date start = new Date(DAY.getTime() + 86400000L * 30);
        // The new employment starts 30 days after DAY, and bsed must take exactly this date.
        DynamicObject employee = row("hrpi_employee", "startdate", start);
        // Re-hiring runs without the licence check: status returns to 1, invaliddate is cleared
        // and employee points to the new row.
        service.modifyCadreFileReEmployment(Collections.singletonList(
                map("pid", 100L, "employee", employee, "businessstatus", "1")));
        DynamicObject rehired = current(old.getLong("id"));
        assertEquals("1", rehired.getString("businessstatus"));
        assertNull(rehired.get("invaliddate"));
        assertEquals(start, rehired.getDate("bsed"));
        assertEquals(employee.getLong("id"), rehired.getLong("employee.id"));
        // Re-hiring changes usersortnum from the seeded 0 to 1.
        assertEquals(1, current(old.getLong("id")).getInt("usersortnum"));

        // new persons: the built file objects are saved as new business objects
        DynamicObject fresh = new HRBaseServiceHelper(FILE).generateEmptyDynamicObject();
        fresh.set("person", person(102L));
        fresh.set("usersortnum", 7);
        // createCadreFileInit stores the object as a new business object; the returned row's id is
        // used as the boid for current().
        List<DynamicObject> created = service.createCadreFileInit(Collections.singletonList(fresh));
        assertEquals(1, created.size());
        DynamicObject stored = current(created.get(0).getLong("id"));
        assertEquals(102L, stored.getLong("person.personindexid"));
        // The usersortnum of 7 set by the caller is not kept: the stored row reads 0.
        assertEquals(0, stored.getInt("usersortnum"));
    }

    @Test
    @DisplayName("G3.2 update a cadre file: new version per current file, status 1 clears invaliddate, unknown pid skipped")
    void modifyCadreFile() {
        DynamicObject org1 = org();
        DynamicObject org2 = org();
        // Both files start in org1: the one for 200 has ended, while the one for 201 is effective
        // but carries an invaliddate.
        DynamicObject back = file(200L, org1, "businessstatus", "-1", "invaliddate", DAY);
        DynamicObject keep = file(201L, org1, "invaliddate", DAY);
        // Both snapshots point at a history version of file 200 and are marked latest, one in org2
        // and one in org1.
        DynamicObject oldSnap = row("soebs_cadrefilesnap", "cadrefile", versions(back.getLong("id")).get(0),
                "manageorg", org2, "latestver", "1");
        DynamicObject otherSnap = row("soebs_cadrefilesnap", "cadrefile", versions(back.getLong("id")).get(0),
                "manageorg", org1, "latestver", "1");

        // Three updates: 200 moves to org2 and goes back to status 1, 201 changes only
        // eventsource, and 299 has no file, so it is skipped without an error.
        service.modifyCadreFile(Arrays.asList(map("pid", 200L, "manageorg", org2, "businessstatus", "1"),
                map("pid", 201L, "eventsource", "3"), map("pid", 299L, "manageorg", org2)));

        DynamicObject backNow = current(back.getLong("id"));
        assertEquals(org2.getLong("id"), backNow.getLong("manageorg.id"));
        assertEquals("1", backNow.getString("businessstatus"));
        assertNull(backNow.get("invaliddate"));
        // Saving the new version gives it a bsed after the original DAY.
        assertTrue(backNow.getDate("bsed").after(DAY));
        DynamicObject keepNow = current(keep.getLong("id"));
        assertEquals("3", keepNow.getString("eventsource"));
        // Without businessstatus 1 in its update, 201 keeps its invaliddate.
        assertEquals(DAY, keepNow.getDate("invaliddate"));
        assertTrue(versions(back.getLong("id")).size() >= 2);
        assertTrue(rows(FILE, new QFilter("person.personindexid", "=", 299L)).isEmpty());
        // the file now lives in org2: its snapshot there is no longer the latest one
        assertEquals("0", rows("soebs_cadrefilesnap", new QFilter("id", "=", oldSnap.getLong("id"))).get(0)
                .getString("latestver"));
        // The snapshot in org1 keeps latestver 1, so only the snapshot in the file's new org is
        // reset.
        assertEquals("1", rows("soebs_cadrefilesnap", new QFilter("id", "=", otherSnap.getLong("id"))).get(0)
                .getString("latestver"));
    }

    @Test
    @DisplayName("G3.11 copy person fields: cadre birthday/age updated or created, highest degree copied")
    void updateCadreAloneField() {
        Date birthday = new Date(0L);
        // Person 1 already has a cadre copy aged 49, person 2 has none, and person 3's source row
        // has datastatus 0.
        row("hrpi_pernontsprop", "person", 1L, "birthday", birthday, "age", 50, "iscurrentversion", "1", "datastatus", "1");
        row("hrpi_pernontsprop", "person", 2L, "birthday", birthday, "age", 40, "iscurrentversion", "1", "datastatus", "1");
        row("hrpi_pernontsprop", "person", 3L, "age", 30, "iscurrentversion", "1", "datastatus", "0");
        row("soecs_cafilenontsprop", "person", 1L, "age", 49, "iscurrentversion", "1");
        row("hrpi_pereduexp", "person", 1L, "ishighestdegree", "1", "iscadrehighestdegree", "0");

        // Works on the three person ids directly, not on cadre files.
        service.updateCadreAloneField(Arrays.asList(1L, 2L, 3L));

        // The existing copy for person 1 is overwritten, so age changes from 49 to 50.
        assertEquals(50, rows("soecs_cafilenontsprop", new QFilter("person", "=", 1L)).get(0).getInt("age"));
        // For person 2 exactly one current row is created, carrying the source age and birthday.
        List<DynamicObject> created = rows("soecs_cafilenontsprop", new QFilter("person", "=", 2L),
                new QFilter("iscurrentversion", "=", "1"));
        assertEquals(1, created.size());
        assertEquals(40, created.get(0).getInt("age"));
        assertEquals(birthday, created.get(0).getDate("birthday"));
        // Person 3 gets no copy because its only source row has datastatus 0.
        assertTrue(rows("soecs_cafilenontsprop", new QFilter("person", "=", 3L)).isEmpty());
        // The person's highest-degree flag is copied into iscadrehighestdegree, turning 0 into 1.
        assertEquals("1", rows("hrpi_pereduexp").get(0).getString("iscadrehighestdegree"));
    }

    @Test
    @DisplayName("G3.13 probation registration: saved as a no-time-line version; null is ignored")
    void invokeHisModelProbation() {
        CadreProbationDomainServiceImpl probation = new CadreProbationDomainServiceImpl();
        // A null registration returns without throwing and stores nothing.
        probation.invokeHisModelProbation(null);
        DynamicObject reg = new HRBaseServiceHelper("soecs_cadreprobation").generateEmptyDynamicObject();
        reg.set("person", 5L);
        reg.set("probationperiod", 6);
        probation.invokeHisModelProbation(reg);
        List<DynamicObject> saved = rows("soecs_cadreprobation", new QFilter("iscurrentversion", "=", "1"));
        assertEquals(1, saved.size());
        assertEquals(6, saved.get(0).getInt("probationperiod"));
        assertNull(saved.get(0).get("bsed"));
        // The save leaves two rows in all: one current row and one more; bsed stays null because
        // the version has no time line.
        assertEquals(2, rows("soecs_cadreprobation").size());
    }
}
