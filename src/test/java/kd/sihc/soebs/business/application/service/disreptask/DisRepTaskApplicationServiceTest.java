/*
 * Drives the distribution-task service through its lifecycle on stored solutions and tasks:
 * publishing creates one task per executing unit, then finish, stop, report and repulse move the
 * task and bill statuses, and stopping workflows deletes process instances. Every lifecycle test
 * except the workflow one first seeds an enabled group row naming the solution, task and
 * reject-record entities. publishWithoutGroup shows that without this row publishing yields
 * nothing. Status codes are compared as the literal letters the service writes.
 */
package kd.sihc.soebs.business.application.service.disreptask;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;

class DisRepTaskApplicationServiceTest extends StoreTestBase {
    static final String SOLUTION = "soebs_disrepsolution";
    static final String TASK = "soebs_disreptask";
    static final DisRepTaskApplicationService SERVICE = new DisRepTaskApplicationService();

    /**
     * The enabled row tying the solution, task and reject-record entities together; the lifecycle
     * tests seed it before calling the service.
     */
    static void group() {
        row("soebs_disrepgroup", "disrepsolution", SOLUTION, "disreptask", TASK, "rejectrecord", "soebs_disrejectrecord",
                "enable", "1");
    }

    /** A new solution starting at {@code start} for the given executing units. */
    static DynamicObject solution(Date start, DynamicObject... units) {
        DynamicObject solution = new HRBaseServiceHelper(SOLUTION).generateEmptyDynamicObject();
        solution.set("name", "分配表");
        solution.set("org", row("haos_adminorghr", "name", "HQ"));
        solution.set("starttime", start);
        // End time is 30 days of milliseconds after the start.
        solution.set("endtime", new Date(start.getTime() + 86400000L * 30));
        for (DynamicObject unit : units) {
            solution.getDynamicObjectCollection("exeunits").addNew().set("fbasedataid", unit);
        }
        return solution;
    }

    @Test
    @DisplayName("G12.1 publish solutions: one task per executing unit")
    void publish() {
        group();
        DynamicObject u1 = row("haos_adminorghr", "name", "U1");
        DynamicObject u2 = row("haos_adminorghr", "name", "U2");
        // One solution started a day ago with two units and one starting tomorrow with one unit,
        // so 2 + 1 = 3 tasks are expected.
        DynamicObject past = solution(new Date(System.currentTimeMillis() - 86400000L), u1, u2);
        DynamicObject future = solution(new Date(System.currentTimeMillis() + 86400000L), u1);
        List<DynamicObject> tasks = SERVICE.publishSolution(new DynamicObject[] {past, future});
        assertEquals(3, tasks.size());
        assertEquals("B", past.getString("status"));
        List<DynamicObject> stored = rows(TASK);
        assertEquals(3, stored.size());
        // Stored rows come back in creation order, so index 1 is the past solution's second unit,
        // u2.
        assertEquals(u2.getLong("id"), stored.get(1).getLong("exeunit"));
        assertEquals(past.getLong("id"), stored.get(1).getLong("solution"));
        assertEquals("A", stored.get(1).getString("billstatus"));
        assertEquals("A", stored.get(1).getString("taskstatus"));
        // The task of the solution that has not started yet gets task status "E", while the past
        // solution's tasks get "A".
        assertEquals("E", stored.get(2).getString("taskstatus"));
        // Each task receives its own bill number.
        assertNotEquals(stored.get(0).getString("billno"), stored.get(1).getString("billno"));
    }

    @Test
    @DisplayName("G12.1 publishing without a distribution group gives no tasks")
    void publishWithoutGroup() {
        assertTrue(SERVICE.publishSolution(new DynamicObject[] {solution(new Date())}).isEmpty());
        assertTrue(rows(TASK).isEmpty());
    }

    /** A stored solution with one stored task per given task status. */
    static DynamicObject stored(String... taskStatuses) {
        DynamicObject solution = row(SOLUTION, "name", "S", "status", "B");
        for (String status : taskStatuses) {
            row(TASK, "solution", solution.getLong("id"), "taskstatus", status, "billstatus", "A");
        }
        return solution;
    }

    /**
     * Renders each task of the solution as task status followed by bill status, space separated,
     * in stored order.
     */
    static String statuses(DynamicObject solution) {
        StringBuilder out = new StringBuilder();
        for (DynamicObject task : rows(TASK, new QFilter("solution", "=", solution.getLong("id")))) {
            out.append(task.getString("taskstatus")).append(task.getString("billstatus")).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    @DisplayName("G12.2 finish solutions: reported tasks finish, open ones stop")
    void finish() {
        group();
        DynamicObject solution = stored("B", "A", "C", "F");
        SERVICE.finishSolutions(new DynamicObject[] {solution}, "到期");
        assertEquals("D", solution.getString("status"));
        // Trace of the seeded statuses B, A, C, F (all bill "A"): B becomes FC, A and C become DH,
        // and F stays FA.
        assertEquals("FC DH DH FA", statuses(solution));
        // The reason passed to finishSolutions is written to the tasks moved to status "D".
        assertEquals("到期", rows(TASK, new QFilter("taskstatus", "=", "D")).get(0).getString("stopreason"));
    }

    @Test
    @DisplayName("G12.3 stop solutions: every task stops")
    void stop() {
        group();
        DynamicObject solution = stored("B", "A", "F");
        SERVICE.stopSolutions(new DynamicObject[] {solution}, "取消");
        assertEquals("E", solution.getString("status"));
        // Stop, unlike finish, sends every task to DH, including the one at "F".
        assertEquals("DH DH DH", statuses(solution));
    }

    @Test
    @DisplayName("G12.4 report tasks: the solution is reported once no task is open")
    void report() {
        group();
        // The "open" solution still has its "A" task after its "B" task is reported, so it stays
        // at "B". The "done" solution's only task is the one reported, so it moves to "C".
        DynamicObject open = stored("B", "A");
        DynamicObject done = stored("A");
        DynamicObject[] tasks = {rows(TASK, new QFilter("solution", "=", open.getLong("id"))).get(0),
                rows(TASK, new QFilter("solution", "=", done.getLong("id"))).get(0)};
        SERVICE.reportTask(tasks);
        // The reported task object is updated in place: bill "C", task "B".
        assertEquals("C", tasks[1].getString("billstatus"));
        assertEquals("B", tasks[1].getString("taskstatus"));
        assertEquals("B", rows(SOLUTION, new QFilter("id", "=", open.getLong("id"))).get(0).getString("status"));
        assertEquals("C", rows(SOLUTION, new QFilter("id", "=", done.getLong("id"))).get(0).getString("status"));
    }

    @Test
    @DisplayName("G12.5 send tasks back: reject records saved, solution back to published")
    void repulse() {
        group();
        // A reported solution ("C") with one reported task (task "B", bill "C").
        DynamicObject solution = row(SOLUTION, "name", "S", "status", "C");
        DynamicObject task = row(TASK, "solution", solution.getLong("id"), "taskstatus", "B", "billstatus", "C");
        List<DynamicObject> records = SERVICE.repulseTask(new DynamicObject[] {task}, "数据有误");
        // Sending back turns the task into task "C", bill "F" and goes back to the stored solution
        // as well, returning it to "B".
        assertEquals("CF", task.getString("taskstatus") + task.getString("billstatus"));
        assertEquals(1, records.size());
        DynamicObject record = rows("soebs_disrejectrecord").get(0);
        assertEquals(task.getLong("id"), record.getLong("taskid"));
        assertEquals("数据有误", record.getString("rejectreason"));
        // The repulser recorded in the test environment is user id 1.
        assertEquals(1L, record.getLong("repulser"));
        assertEquals("B", rows(SOLUTION).get(0).getString("status"));
    }

    @Test
    @DisplayName("G12.6 abort task workflows")
    void stopWorkflow() {
        DynamicObject running = row(TASK, "taskstatus", "A");
        DynamicObject idle = row(TASK, "taskstatus", "A");
        // Only the first task has a process instance keyed by its id; the second instance is keyed
        // "1" and must survive.
        row("wf_processinstance", "businesskey", running.getString("id"), "entitynumber", TASK);
        row("wf_processinstance", "businesskey", "1", "entitynumber", TASK);
        SERVICE.stopTaskWorkFlow(new DynamicObject[] {running, idle});
        // Only the instance keyed "1" remains, so stopTaskWorkFlow removed the instance matching
        // the first task's id.
        assertEquals("1", rows("wf_processinstance").get(0).getString("businesskey"));
        assertEquals(1, rows("wf_processinstance").size());
    }
}
