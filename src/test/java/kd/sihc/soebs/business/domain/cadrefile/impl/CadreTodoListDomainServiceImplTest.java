/*
 * Exercises the cadre to-do service on to-do rows seeded directly in the store. The helpers write
 * a row with person, type, event source and operate status, reread one row's status, and reload
 * rows by id for methods that take arrays. The assertions and display names use operate status 1
 * for pending, 2 for finished, 3 for ignored and 4 for voided. The transfer test shows that with
 * the licence check refused, a file can still move by employee id through the consumer helper, and
 * the to-do calls then close the related rows.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import static kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImplTest.current;
import static kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImplTest.file;
import static kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImplTest.map;
import static kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImplTest.org;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;

/** Cadre to-dos (G3.8, G3.9) and the to-do operations that create (G3.1) or transfer (G3.3) files. */
class CadreTodoListDomainServiceImplTest extends StoreTestBase {

    static final String TODO = "soebs_cadretodolist";

    private final CadreTodoListDomainServiceImpl service = new CadreTodoListDomainServiceImpl();

    @BeforeEach
    void presetSortRule() {
        CadreFileDomainServiceImplTest.sortRule("person.name");
    }

    static DynamicObject todo(DynamicObject person, String todoType, String eventSource, String status) {
        return row(TODO, "person", person, "todotype", todoType, "eventsource", eventSource, "operatestatus", status);
    }

    /**
     * Reads the operate status from the store, not from the in-memory row, so updates made by the
     * service are visible.
     */
    static String status(DynamicObject todo) {
        return rows(TODO, new QFilter("id", "=", todo.getLong("id"))).get(0).getString("operatestatus");
    }

    static DynamicObject[] load(DynamicObject... todos) {
        // Reloads the given rows by id with an in-filter, so methods taking arrays get stored
        // rows; every caller here passes one row and reads index 0.
        List<DynamicObject> list = rows(TODO, new QFilter("id", "in",
                Arrays.stream(todos).map(t -> t.getLong("id")).toArray()));
        return list.toArray(new DynamicObject[0]);
    }

    @Test
    @DisplayName("G3.8 raise a to-do: same pid+eventsource pending one voided, new pending row")
    void create() {
        DynamicObject person = CadreFileDomainServiceImplTest.person(301L);
        // The pending to-do with the same event source 3 must be voided by the new to-do; the one
        // with source 1 must stay pending.
        DynamicObject sameSource = todo(person, "1", "3", "1");
        DynamicObject otherSource = todo(person, "1", "1", "1");
        DynamicObject org = org();

        service.create(Collections.singletonList(
                map("pid", 301L, "person", person, "todotype", "2", "eventsource", "3", "targetmanageorg", org)));
        // An empty list creates nothing and does not throw.
        service.create(Collections.<Map<String, Object>>emptyList());

        assertEquals("4", status(sameSource));
        assertEquals("1", status(otherSource));
        List<DynamicObject> created = rows(TODO, new QFilter("todotype", "=", "2"));
        assertEquals(1, created.size());
        DynamicObject row = created.get(0);
        assertEquals("1", row.getString("operatestatus"));
        // The new row is pending, has status C, and records the current user as creator.
        assertEquals("C", row.getString("status"));
        assertEquals(301L, row.getLong("person.personindexid"));
        assertEquals(org.getLong("id"), row.getLong("targetmanageorg.id"));
        assertEquals(RequestContext.get().getCurrUserId(), row.getLong("creator"));
    }

    @Test
    @DisplayName("G3.8 close to-dos: invalid by pid, finish quit (type 3) and transfer (type 2) to-dos")
    void closeTodos() {
        DynamicObject a = CadreFileDomainServiceImplTest.person(311L);
        DynamicObject b = CadreFileDomainServiceImplTest.person(312L);
        // Person A has one pending and one finished to-do; person B has a quit to-do (type 3), a
        // transfer to-do (type 2) and a type 1 to-do.
        DynamicObject pendingA = todo(a, "1", "3", "1");
        DynamicObject doneA = todo(a, "1", "3", "2");
        DynamicObject quitB = todo(b, "3", "5", "1");
        DynamicObject transferB = todo(b, "2", "3", "1");
        DynamicObject newB = todo(b, "1", "2", "1");
        DynamicObject org = org();

        // invalidTodo with pids voids only A's pending to-do; the finished row keeps status 2.
        service.invalidTodo(Collections.singletonList(311L));
        service.finishQuitTodo(Collections.singletonList(312L));
        Map<Long, Long> target = new HashMap<>();
        target.put(312L, org.getLong("id"));
        // The map goes from pid to target org id; only B's type 2 row gets the target org and a
        // handle time.
        service.finishTransmitTodo(target);

        assertEquals("4", status(pendingA));
        assertEquals("2", status(doneA));
        assertEquals("2", status(quitB));
        assertEquals("2", status(transferB));
        // B's type 1 to-do is touched by neither finish call.
        assertEquals("1", status(newB));
        DynamicObject transferred = load(transferB)[0];
        // targetmanageorg is read back as a plain id here.
        assertEquals(org.getLong("id"), transferred.getLong("targetmanageorg"));
        assertNotNull(transferred.getDate("handletime"));
    }

    @Test
    @DisplayName("G3.9 ignore to-dos: operatestatus IGNORE with handler, time and reason")
    void ignoreTodo() {
        DynamicObject todo = todo(CadreFileDomainServiceImplTest.person(321L), "1", "3", "1");
        service.ignoreTodo(load(todo), "not a cadre");
        // An empty array is accepted without error.
        service.ignoreTodo(new DynamicObject[0], "x");
        DynamicObject ignored = load(todo)[0];
        assertEquals("3", ignored.getString("operatestatus"));
        assertEquals("not a cadre", ignored.getString("ignorereason"));
        assertEquals(RequestContext.get().getCurrUserId(), ignored.getLong("handler"));
        assertNotNull(ignored.getDate("handletime"));
    }

    @Test
    @DisplayName("G3.1 create files from to-dos: the licence refusal reaches the operation, to-dos stay pending")
    void createCadreFileFromTodos() {
        DynamicObject todo = todo(CadreFileDomainServiceImplTest.person(331L), "1", "2", "1");
        // The licence refusal reaches the caller; the to-do stays pending and no cadre file exists
        // afterwards.
        assertThrows(KDBizException.class, () -> service.createCadreFile(load(todo)));
        assertEquals("1", status(todo));
        assertTrue(rows(CadreFileDomainServiceImplTest.FILE).isEmpty());
    }

    @Test
    @DisplayName("G3.3 transfer files: licence refused; behind the check the file moves by employee, to-dos closed")
    void transmitCadreFile() {
        DynamicObject org1 = org();
        DynamicObject org2 = org();
        DynamicObject file = file(341L, org1);
        DynamicObject person = file.getDynamicObject("person");
        DynamicObject transfer = todo(person, "2", "3", "1");
        DynamicObject quit = todo(person, "3", "5", "1");
        Map<Long, Long> target = new HashMap<>();
        // This target map is keyed by pid.
        target.put(341L, org2.getLong("id"));

        KDBizException refused = assertThrows(KDBizException.class, () -> service.transmitCadreFile(load(transfer), target));
        assertTrue(refused.getMessage().contains("358CTM781OMD"));
        assertEquals("1", status(transfer));
        // After the refusal the transfer to-do is still pending and the file stays in org1.
        assertEquals(org1.getLong("id"), current(file.getLong("id")).getLong("manageorg.id"));

        // behind the check: files move to the target org by employee, transfer to-dos finish, quit to-dos are voided
        Map<Long, Long> byEmployee = new HashMap<>();
        // Unlike the target map, this one is keyed by employee id.
        byEmployee.put(file.getLong("employee.id"), org2.getLong("id"));
        CadreInfoConsumerHelper.updateCadreFileByEmployeeId(byEmployee);
        service.finishTransmitTodo(target);
        // This overload of invalidTodo takes loaded rows instead of pids.
        service.invalidTodo(load(quit));
        assertEquals(org2.getLong("id"), current(file.getLong("id")).getLong("manageorg.id"));
        assertEquals("2", status(transfer));
        assertEquals("4", status(quit));
    }
}
