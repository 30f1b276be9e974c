/*
 * Checks how BakConfigDomainService works out each file's expiry date and reminder date from the
 * org's rules. It covers rule changes, file creation, batch creation, recomputing reminders, and
 * the reminder job switch. The helpers save enabled rules, stored files and open periods directly,
 * so each test can set up orgs with different rules and compare the resulting dates. The expiry
 * date is the valid date plus the rule's months, minus one day. The reminder date is that many
 * reminder days earlier.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import static kd.sihc.soebs.business.domain.bakcadre.BakCadreFileServiceTest.FILE;
import static kd.sihc.soebs.business.domain.bakcadre.BakCadreFileServiceTest.PERIOD;
import static kd.sihc.soebs.business.domain.bakcadre.BakCadreFileServiceTest.RECORD;
import static kd.sihc.soebs.business.domain.bakcadre.BakCadreFileServiceTest.createFile;
import static kd.sihc.soebs.business.domain.bakcadre.BakCadreFileServiceTest.employee;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.business.domain.config.bo.NotSameBakCadreConfigBO;
import kd.sihc.soebs.business.domain.config.bo.SameBakCadreConfigBO;

class BakConfigDomainServiceTest extends StoreTestBase {

    private final BakConfigDomainService service = BakConfigDomainService.getInstance();

    private static Date day(int year, int month, int dayOfMonth) {
        // clear() zeroes the time-of-day fields, so the dates compare equal to the service's
        // midnight dates. The month argument is 1-based and is shifted to Calendar's 0-based
        // month.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, dayOfMonth);
        return c.getTime();
    }

    /** An enabled expiry rule for the org: unified (months, days) or per training target (target, months, days)*. */
    private static void rule(DynamicObject org, boolean unified, Object... values) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_bakconfig");
        DynamicObject config = helper.generateEmptyDynamicObject();
        config.set("enable", "1");
        DynamicObject group = config.getDynamicObjectCollection("groupentity").addNew();
        DynamicObject sub = group.getDynamicObjectCollection("rulecadsubentity").addNew();
        sub.getDynamicObjectCollection("orgscopes").addNew().set("fbasedataid", org);
        sub.set("isunifyptime", unified ? "1" : "0");
        if (unified) {
            sub.set("trainperiod", values[0]);
            sub.set("reminderdays", values[1]);
        }
        // The triples are read three at a time, and only when the rule is not unified. Each triple
        // becomes one target row of the group.
        for (int i = 0; !unified && i < values.length; i += 3) {
            DynamicObject target = group.getDynamicObjectCollection("subentryentity").addNew();
            target.set("trainobjective", values[i]);
            target.set("trainperiodenty", values[i + 1]);
            target.set("reminderdaysenty", values[i + 2]);
        }
        helper.saveOne(config);
    }

    private static DynamicObject file(DynamicObject org, Date validDate) {
        // Stores a current file with business status "1" for a new person under the org. validDate
        // may be null.
        return row(FILE, "person", row("hrpi_person"), "manageorg", org, "businessstatus", "1",
                "iscurrentversion", "1", "validdate", validDate);
    }

    /** The open current period of the file with the given training targets. */
    private static void period(DynamicObject file, DynamicObject... targets) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(PERIOD);
        DynamicObject period = helper.generateEmptyDynamicObject();
        period.set("bakcadre", file.getLong("id"));
        period.set("iscurrentversion", "1");
        for (DynamicObject target : targets) {
            // Each target becomes one training row of the period, and per-target rules are matched
            // against these rows.
            period.getDynamicObjectCollection("traininfo").addNew().set("traintarget", target);
        }
        helper.saveOne(period);
    }

    private static DynamicObject stored(DynamicObject file) {
        return rows(FILE, new QFilter("id", "=", file.getLong("id"))).get(0);
    }

    @Test
    @DisplayName("G4.12 apply changed expiry rules: unified and per training target, with change records")
    void applyChangedRules() {
        DynamicObject orgA = row("haos_adminorghr");
        DynamicObject orgB = row("haos_adminorghr");
        DynamicObject t1 = row("soecs_traintarget", "name", "T1");
        DynamicObject t2 = row("soecs_traintarget", "name", "T2");
        // All three files start on 2024-01-01. fileA uses orgA's unified rule. fileB and fileC use
        // orgB's per-target rules: fileB through t1 only, fileC through t1 and t2.
        DynamicObject fileA = file(orgA, day(2024, 1, 1));
        DynamicObject fileB = file(orgB, day(2024, 1, 1));
        period(fileB, t1);
        DynamicObject fileC = file(orgB, day(2024, 1, 1));
        period(fileC, t1, t2);
        // t1 runs 6 months with 10 reminder days. t2 runs 24 months and sets no reminder days.
        List<DynamicObject> targetRules = Arrays.asList(row("soebs_bakconfigtarget", "trainobjective", t1,
                "trainperiodenty", 6, "reminderdaysenty", 10), row("soebs_bakconfigtarget", "trainobjective", t2,
                "trainperiodenty", 24));
        List<Long> targetIds = Arrays.asList(t1.getLong("id"), t2.getLong("id"));
        service.handleBakCadreFileWhenCreateOrUpdateConfig(Arrays.asList(
                new SameBakCadreConfigBO(orgA.getLong("id"), "update", 12, 30),
                new NotSameBakCadreConfigBO(orgB.getLong("id"), targetRules, targetIds, targetIds)));
        DynamicObject a = stored(fileA);
        // 2024-01-01 plus 12 months, minus one day, gives 2024-12-31. Thirty reminder days before
        // that gives 2024-12-01.
        assertEquals(day(2024, 12, 31), a.getDate("expdate"));
        assertEquals("1", a.getString("expstatus"));
        assertEquals(day(2024, 12, 1), a.getDate("exptipdate"));
        DynamicObject b = stored(fileB);
        // t1 gives 2024-01-01 plus 6 months, minus one day, which is 2024-06-30. Ten reminder days
        // earlier gives 2024-06-20.
        assertEquals(day(2024, 6, 30), b.getDate("expdate"));
        assertEquals(day(2024, 6, 20), b.getDate("exptipdate"));
        // the longest matching period has no reminder days: no reminder date
        DynamicObject c = stored(fileC);
        // With both t1 and t2 matching, the longer period wins: 2024-01-01 plus 24 months, minus
        // one day, is 2025-12-31. t2 has no reminder days, so no reminder date is set.
        assertEquals(day(2025, 12, 31), c.getDate("expdate"));
        assertNull(c.getDate("exptipdate"));
        List<DynamicObject> records = rows(RECORD, new QFilter("bakcadre", "=", fileA.getLong("id")));
        // The change is logged as record type "2". The note names the old expiry date (none) and
        // the new one.
        assertEquals("2", records.get(0).getString("recordtype"));
        assertEquals("到期日期{无}更新为{2024-12-31}，因后备到期退出规则变更或档案培养情况变更。",
                records.get(0).getString("recordnote"));
        // An empty change list must be accepted without failing.
        service.handleBakCadreFileWhenCreateOrUpdateConfig(Collections.emptyList());
    }

    @Test
    @DisplayName("G4.12 a rule left as it is writes no further change record")
    void noStaleRecords() {
        DynamicObject org = row("haos_adminorghr");
        DynamicObject file = file(org, day(2024, 1, 1));
        List<SameBakCadreConfigBO> delete = Collections.singletonList(
                new SameBakCadreConfigBO(org.getLong("id"), "delete", 0, 0));
        service.handleBakCadreFileWhenCreateOrUpdateConfig(Collections.singletonList(
                new SameBakCadreConfigBO(org.getLong("id"), "update", 12, 0)));
        // The list is unmodifiable, so any attempt by the service to change its input would throw.
        service.handleBakCadreFileWhenCreateOrUpdateConfig(Collections.unmodifiableList(delete));
        assertNull(stored(file).get("expdate"));
        service.handleBakCadreFileWhenCreateOrUpdateConfig(Collections.unmodifiableList(delete));
        assertEquals(2, rows(RECORD, new QFilter("bakcadre", "=", file.getLong("id")), BakCadreFileServiceTest.CUR)
                .size());
    }

    @Test
    @DisplayName("G4.12 expiry on file creation: unified rule, per-target rule from the file's open period")
    void expiryOnCreate() {
        DynamicObject org = row("haos_adminorghr");
        rule(org, true, 12, 30);
        DynamicObject file = createFile(employee(9001L), org);
        // The expected value is built the same way the rule is meant to apply it: valid date, plus
        // 12 months, minus one day, then minus 30 days for the reminder.
        Calendar exp = Calendar.getInstance();
        exp.setTime(file.getDate("validdate"));
        exp.add(Calendar.MONTH, 12);
        exp.add(Calendar.DATE, -1);
        assertEquals(exp.getTime(), file.getDate("expdate"));
        assertEquals("2", file.getString("expstatus"));
        exp.add(Calendar.DATE, -30);
        assertEquals(exp.getTime(), file.getDate("exptipdate"));
        DynamicObject orgN = row("haos_adminorghr");
        DynamicObject target = row("soecs_traintarget");
        rule(orgN, false, target, 6, 0);
        DynamicObject emp = employee(9002L);
        DynamicObject first = createFile(emp, orgN);
        // A per-target rule has nothing to match until the file has a period with that target, so
        // the first version gets no expiry date.
        assertNull(first.get("expdate"));
        period(first, target);
        // Once the period with the target exists, the next version takes 6 months from its own
        // valid date.
        exp.setTime(createFile(emp, orgN).getDate("validdate"));
        exp.add(Calendar.MONTH, 6);
        exp.add(Calendar.DATE, -1);
        assertEquals(exp.getTime(), BakCadreFileServiceTest.current(FILE, emp.getDynamicObject("person"))
                .getDate("expdate"));
    }

    @Test
    @DisplayName("G4.12 expiry of files created in a batch (G4.2) by a unified rule")
    void expiryOnBatchCreate() {
        DynamicObject org = row("haos_adminorghr");
        rule(org, true, 12, 30);
        DynamicObject emp = employee(9001L);
        // Creates the file through the into-pool path, with a valid date of 2024-01-01 for the
        // employee. The unified rule then gives 2024-12-31, and a reminder 30 days earlier on
        // 2024-12-01.
        kd.sihc.soebs.business.application.service.bakcadre.TobeIntoPoolFileApplicationService.getInstance()
                .createBakCadreByTobeIntoPool(Collections.singletonList(row("soebs_intopoolperson", "employee", emp,
                        "manageorg", org).getLong("id")), Collections.singletonMap(emp.getLong("id"), day(2024, 1, 1)));
        DynamicObject file = BakCadreFileServiceTest.current(FILE, emp.getDynamicObject("person"));
        assertEquals(day(2024, 12, 31), file.getDate("expdate"));
        assertEquals(day(2024, 12, 1), file.getDate("exptipdate"));
    }

    @Test
    @DisplayName("G4.12 new reminder dates for every file; files without rule or reminder days keep theirs")
    void updateExpTipDate() {
        DynamicObject orgA = row("haos_adminorghr");
        DynamicObject orgB = row("haos_adminorghr");
        DynamicObject orgC = row("haos_adminorghr");
        rule(orgA, false, row("soecs_traintarget"), 12, 10);
        rule(orgB, true, 12, 0);
        rule(orgC, true, 12, 10);
        DynamicObject[] files = {file(orgA, null), file(orgB, null), file(orgC, null)};
        for (DynamicObject file : files) {
            // Every file gets a period with a fresh target, so orgA's per-target rule, which names
            // a different target, matches nothing.
            period(file, row("soecs_traintarget"));
            file.set("expdate", day(2024, 12, 31));
        }
        // The dates are written onto the passed objects. orgA's file has no matching rule and
        // orgB's rule has 0 reminder days, so both keep no reminder date.
        service.updateExpTipDateByConfig(files);
        assertNull(files[0].get("exptipdate"));
        assertNull(files[1].get("exptipdate"));
        DynamicObject fileB = files[2];
        // files[2] belongs to orgC: 2024-12-31 minus 10 days gives 2024-12-21.
        assertEquals(day(2024, 12, 21), fileB.getDate("exptipdate"));
    }

    @Test
    @DisplayName("G4.13 switch the expiry reminder job on and off")
    void switchJob() {
        row("sch_schedule", "id", "3R=22TEPMJ5X", "status", "0");
        // Switching on sets the seeded schedule's status to "1". The repeated switch-on must not
        // fail, and switching off sets the status back to "0".
        service.manageSendMsgJobPlan(true);
        assertEquals("1", rows("sch_schedule").get(0).getString("status"));
        service.manageSendMsgJobPlan(true);
        service.manageSendMsgJobPlan(false);
        assertEquals("0", rows("sch_schedule").get(0).getString("status"));
    }
}
