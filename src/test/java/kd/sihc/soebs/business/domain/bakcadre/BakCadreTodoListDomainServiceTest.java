/*
 * Drives the backup-cadre to-do domain service through raising, finishing, invalidating, updating
 * and ignoring to-dos of one person. Before each test a pending to-do is seeded for the person
 * with pid 9001. raise() builds one creation request from six "after" rows made by position(). The
 * tests count to-dos by operatestatus and read the file versions back with helpers imported from
 * BakCadreFileServiceTest.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import static kd.sihc.soebs.business.domain.bakcadre.BakCadreFileServiceTest.FILE;
import static kd.sihc.soebs.business.domain.bakcadre.BakCadreFileServiceTest.createFile;
import static kd.sihc.soebs.business.domain.bakcadre.BakCadreFileServiceTest.current;
import static kd.sihc.soebs.business.domain.bakcadre.BakCadreFileServiceTest.employee;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.common.constants.dto.request.BakCadreInfoPreDTO;

class BakCadreTodoListDomainServiceTest extends StoreTestBase {

    private static final String TODO = "soebs_bakcadretodolist";
    private final BakCadreTodoListDomainService service = BakCadreTodoListDomainService.getInstance();
    private DynamicObject emp;
    private DynamicObject person;

    @BeforeEach
    void seed() {
        emp = employee(9001L);
        person = emp.getDynamicObject("person");
        // a pending to-do of the person: the to-do entity's fields
        row(TODO, "person", person, "operatestatus", "1", "eventsource", "2", "appointinfo", "0", "quittype", 0L,
                "aftercompany", 0L, "afteradminorg", 0L, "afterposition", 0L, "afterstdposition", 0L,
                "afterjob", 0L, "afterdepemp", 0L, "afterorg", 0L);
    }

    private List<DynamicObject> todos(String status) {
        return rows(TODO, new QFilter("operatestatus", "=", status));
    }

    /** A to-do raised for a move to the given position (depemp, company, position, std position, job, org). */
    private void raise(DynamicObject... after) {
        // Each request carries the pid, the person, event source "6" and the six after-fields. The
        // array index follows the key order below: 0 depemp, 1 company, 2 position, 3 std
        // position, 4 job, 5 org.
        Map<String, Object> param = new HashMap<>();
        param.put("pid", 9001L);
        param.put("person", person);
        param.put("eventsource", "6");
        String[] keys = {"afterdepemp", "aftercompany", "afterposition", "afterstdposition", "afterjob", "afterorg"};
        for (int i = 0; i < keys.length; i++) {
            param.put(keys[i], after[i]);
        }
        service.create(Collections.singletonList(param));
    }

    private static DynamicObject[] position(String name) {
        // Creates one named row per slot, named with the prefix plus the index, for example P0 to
        // P5. Slots 1 and 5 are both admin-org rows: one serves as the company, the other as the
        // org.
        DynamicObject[] after = new DynamicObject[6];
        String[] entities = {"hrpi_depemp", "haos_adminorghr", "hbpm_positionhr", "hbpm_stposition", "hbjm_jobhr",
            "haos_adminorghr"};
        for (int i = 0; i < after.length; i++) {
            after[i] = row(entities[i], "name", name + i);
        }
        return after;
    }

    @Test
    @DisplayName("G4.10 raise a to-do (earlier pending one voided), finish and invalidate to-dos")
    void raiseAndClose() {
        // An empty request list must create nothing and must not fail.
        service.create(Collections.emptyList());
        DynamicObject[] after = position("P");
        raise(after);
        // Raising a new to-do voids the seeded pending one (status "4") and leaves exactly one
        // pending to-do. That to-do is enabled, has status "C", has event source "6" and points at
        // after[2] as its position.
        assertEquals(1, todos("4").size());
        DynamicObject todo = todos("1").get(0);
        assertEquals("1", todo.getString("enable"));
        assertEquals("C", todo.getString("status"));
        assertEquals("6", todo.getString("eventsource"));
        assertEquals(after[2].getLong("id"), todo.getLong("afterposition_id"));
        DynamicObject quitType = row("soecs_bcexittype");
        // Finishing by pid marks the to-do "2". It records the quit type and "done" as
        // appointinfo, with handler 1.
        service.finishTodo(Collections.singletonList(9001L), quitType, "done");
        DynamicObject done = todos("2").get(0);
        assertEquals(quitType.getLong("id"), done.getLong("quittype_id"));
        assertEquals("done", done.getString("appointinfo"));
        assertEquals(1L, done.getLong("handler"));
        raise(after);
        // After a fresh raise, invalidating by pid voids the new pending to-do, so the seeded and
        // the new to-do both have status "4".
        service.invalidTodo(Collections.singletonList(9001L));
        assertEquals(2, todos("4").size());
    }

    @Test
    @DisplayName("G4.11 ignore a to-do: the file takes the to-do's new position as a new version")
    void ignore() {
        createFile(emp, row("haos_adminorghr"));
        DynamicObject[] after = position("P");
        raise(after);
        // Ignoring sets the to-do to "3", with the reason and a handle time. The file then gets a
        // new version whose company, position, std position, job and org are after[1] to after[5].
        service.ignoreTodo(todos("1").toArray(new DynamicObject[0]), "no");
        DynamicObject ignored = todos("3").get(0);
        assertEquals("no", ignored.getString("ignorereason"));
        assertNotNull(ignored.getDate("handletime"));
        DynamicObject file = current(FILE, person);
        String[] keys = {"company", "position", "stdposition", "job", "org"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(after[i + 1].getLong("id"), file.getLong(keys[i] + "_id"), keys[i]);
        }
        // Two file creations leave two non-current file rows in all: the file's creation and the
        // version written by the ignore.
        assertEquals(2, rows(FILE, new QFilter("iscurrentversion", "=", "0")).size());
    }

    @Test
    @DisplayName("G4.11 a to-do updated by a later event applies the later position, std position included")
    void ignoreAfterUpdate() {
        createFile(emp, row("haos_adminorghr"));
        raise(position("P"));
        DynamicObject[] later = position("Q");
        // The later event arrives as an employee-position relation plus a separate org. The
        // relation's adminorg is set to the same row as its company.
        DynamicObject rel = row("hrpi_empposorgrel", "depemp", later[0], "company", later[1], "adminorg", later[1],
                "position", later[2], "stdposition", later[3], "job", later[4]);
        BakCadreInfoPreDTO pre = new BakCadreInfoPreDTO();
        pre.setPersonPid(9001L);
        pre.setEmpposorgrelInfo(rel);
        pre.setOrg(later[5]);
        // Updating overwrites the pending to-do's targets, so ignoring it applies the Q rows
        // instead of the P rows. Position, std position and org are all taken from the later
        // event.
        service.updateBakCadreTodo(pre);
        service.ignoreTodo(todos("1").toArray(new DynamicObject[0]), "no");
        DynamicObject file = current(FILE, person);
        assertEquals(later[2].getLong("id"), file.getLong("position_id"));
        assertEquals(later[3].getLong("id"), file.getLong("stdposition_id"));
        assertEquals(later[5].getLong("id"), file.getLong("org_id"));
    }
}
