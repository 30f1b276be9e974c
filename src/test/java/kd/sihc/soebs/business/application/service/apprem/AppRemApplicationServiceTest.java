/*
 * Tests how appointment-removal relations and cadre rows are found, created, versioned and closed.
 * Rows are seeded through row, or through bo for versioned business objects. Results are read back
 * either as the current version or by id. The tests cover lookup by dispatch number or by org and
 * post, creation from onboarding and appointment bills with later updates, closing on a quit or at
 * a cadre end date, and choosing which relation backs the employee's cadre row.
 */
package kd.sihc.soebs.business.application.service.apprem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;

class AppRemApplicationServiceTest extends StoreTestBase {

    private static final String REL = "hrpi_appointremoverel";
    private static final String CADRE = "hrpi_empcadre";
    /**
     * Selects current versions; the update tests expect exactly one match after each change.
     */
    private static final QFilter CUR = new QFilter("iscurrentversion", "=", "1");
    private final AppRemApplicationService service = new AppRemApplicationService();

    /**
     * Midnight of the given yyyy-mm-dd day in the JVM's time zone, as Timestamp.valueOf reads it.
     */
    private static Timestamp ts(String day) {
        return Timestamp.valueOf(day + " 00:00:00");
    }

    /** The current row of a new business object (id = boid). */
    private static DynamicObject bo(String entity, Object... kv) {
        DynamicObject row = row(entity, kv);
        row.set("boid", row.getLong("id"));
        row.set("iscurrentversion", "1");
        row.set("datastatus", "1");
        return new HRBaseServiceHelper(entity).saveOne(row);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * Returns null when no row has the id; the quit tests expect the id of a closed relation to
     * still name its current version.
     */
    private static DynamicObject current(String entity, Object id) {
        List<DynamicObject> rows = rows(entity, new QFilter("id", "=", id));
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    @DisplayName("G10.1 a position relation finds its appointment relation by dispatch number, else by org and post")
    void findRelation() {
        DynamicObject p = row("hrpi_person", "name", "王五");
        DynamicObject org = row("haos_adminorghr", "boid", 11L), pos = row("hbpm_positionhr", "boid", 12L);
        DynamicObject com = row("haos_adminorghr", "boid", 13L), pt = row("hbss_postype", "id", 1010L);
        // a and b match the rel map on org, post type, company and position and differ only in
        // dispatch number; c has no dispatch number and position boid 14.
        DynamicObject a = bo(REL, "person", p, "appointdispatchnymber", "D-1", "adminorgvid", org, "apositiontype", "1",
                "positionvid", pos, "company", com, "postype", pt, "businessstatus", "1");
        DynamicObject b = bo(REL, "person", p, "appointdispatchnymber", "D-2", "adminorgvid", org, "apositiontype", "1",
                "positionvid", pos, "company", com, "postype", pt, "businessstatus", "1");
        DynamicObject c = bo(REL, "person", p, "adminorgvid", org, "apositiontype", "1",
                "positionvid", row("hbpm_positionhr", "boid", 14L), "company", com, "postype", pt, "businessstatus", "1");
        // The ids in this map equal the boid values seeded on the org, position and company rows,
        // and postype_id equals the post type row's id.
        Map<String, Object> rel = map("id", 1L, "person", "王五", "adminorg_id", 11L, "apositiontype", "1",
                "position_id", 12L, "company_id", 13L, "postype_id", 1010L);
        assertEquals(a.getPkValue(), service.findAppRemRelByEmpposorgrel(rel, "D-1").get("appremrel").getPkValue());
        assertEquals(b.getPkValue(), service.findAppRemRelByEmpposorgrel(rel, "D-2").get("appremrel").getPkValue());
        // A dispatch number that matches nothing gives an empty map, even though a and b match on
        // org and post.
        assertTrue(service.findAppRemRelByEmpposorgrel(rel, "D-9").isEmpty());
        rel.put("position_id", 14L);
        // With no dispatch number and position 14, the match falls to c.
        assertEquals(c.getPkValue(), service.findAppRemRelByEmpposorgrel(rel, null).get("appremrel").getPkValue());
    }

    @Test
    @DisplayName("G10.2 onboarding bill creates a relation, an HR bill versions it; a missing bill writes nothing")
    void relationFromOnboarding() {
        DynamicObject cat = row("hbss_cadrecategory", "name", "中层");
        DynamicObject bill = row("hom_onbrdinfo", "postype", row("hbss_postype", "id", 1010L), "acompany", row("haos_adminorghr", "boid", 13L),
                "cadretype", cat, "aposition", row("hbpm_positionhr", "boid", 12L), "ajob", row("hbjm_jobhr", "boid", 15L),
                "aadminorg", row("haos_adminorghr", "boid", 11L), "effectdate", ts("2023-03-01"), "apositiontype", "1", "appdispatchnum", "D-7");
        // Bill id 999 was never saved, so no relation row is written.
        service.createAppointRemoveRelWithOnBrd(map("id", 999L), map("id", 76L), "hom_onbrdinfo");
        assertTrue(rows(REL).isEmpty());
        service.createAppointRemoveRelWithOnBrd(map("id", bill.getLong("id")), map("id", 77L, "person_id", 5L, "employee_id", 6L), "hom_onbrdinfo");
        List<DynamicObject> cur = rows(REL, CUR);
        assertEquals(1, cur.size());
        DynamicObject r = cur.get(0);
        // Expected: appointtypestatus 1, businessstatus 1, initstatus 2, the bill's dispatch
        // number D-7 and its position type 1.
        assertEquals("1|1|2|D-7|1", String.join("|", r.getString("appointtypestatus"), r.getString("businessstatus"),
                r.getString("initstatus"), r.getString("appointdispatchnymber"), r.getString("apositiontype")));
        // Worked sum: company 13, position 12, job 15 and admin org 11 are boids of the bill's
        // references, 77 is the position relation id and 6 is the employee id, 134 in all.
        assertEquals(13L + 12L + 15L + 11L + 77L + 6L, r.getLong("company_id") + r.getLong("positionvid_id") + r.getLong("jobvid_id")
                + r.getLong("adminorgvid_id") + r.getLong("empposrel_id") + r.getLong("employee_id"));
        assertEquals(cat.getLong("id"), r.getLong("cadrecat_id"));
        assertEquals(ts("2023-03-01").getTime(), r.getDate("appointdate").getTime());
        // The dismiss date is expected to default to 2999-12-31.
        assertEquals(ts("2999-12-31").getTime(), r.getDate("dismissdate").getTime());
        // Updating from position relation 78 versions the row: one current row remains, now on 78
        // and with the same boid.
        service.updateAppointRemoveRelWithHrBill(map("id", 78L, "person_id", 5L, "employee_id", 6L), r);
        cur = rows(REL, CUR);
        assertEquals(1, cur.size());
        assertEquals(78L, cur.get(0).getLong("empposrel_id"));
        assertEquals(r.getLong("boid"), cur.get(0).getLong("boid"));
    }

    @Test
    @DisplayName("G10.3 appointment bill creates a relation and versions it on update")
    void relationFromAppointmentBill() {
        DynamicObject dept = row("haos_adminorghr", "name", "财务部");
        DynamicObject bill = row("soecadm_appremreg", "acompany", row("haos_adminorghr", "name", "总公司"), "adepartment", dept,
                "apostpattern", "1", "aposition", row("hbpm_positionhr", "name", "部长"), "apostype", row("hbss_postype", "id", 1010L),
                "appcadrecategory", row("hbss_cadrecategory", "name", "中层"), "isamainpost", "1", "aeffectdate", ts("2023-05-01"),
                "adispbatchnum", "D-8", "aappointtype", "1", "hrperson", row("hrpi_person", "name", "赵六"), "employee", row("hrpi_employee"));
        // 79 is the position relation id that the created relation is expected to carry as
        // empposrel_id.
        service.createAppointRemoveRelWithAppRem(bill, 79L);
        DynamicObject r = rows(REL, CUR).get(0);
        assertEquals("财务部|部长|赵六|D-8|1|79", String.join("|", r.getString("adminorgvid.name"), r.getString("positionvid.name"),
                r.getString("person.name"), r.getString("appointdispatchnymber"), r.getString("businessstatus"), r.getString("empposrel_id")));
        // Changing the bill's department and effective date and then updating should leave one
        // current row with 审计部 and appointdate 2023-06-01.
        bill.set("adepartment", row("haos_adminorghr", "name", "审计部"));
        bill.set("aeffectdate", ts("2023-06-01"));
        service.updateAppointRemoveRelWithOnAppRem(bill, r);
        List<DynamicObject> cur = rows(REL, CUR);
        assertEquals(1, cur.size());
        assertEquals("审计部", cur.get(0).getString("adminorgvid.name"));
        assertEquals(ts("2023-06-01").getTime(), cur.get(0).getDate("appointdate").getTime());
    }

    @Test
    @DisplayName("G10.4 quitting closes open relations and cadre rows with the quit date")
    void closeOnQuit() {
        // Quit dates are keyed by personindexid, here 500.
        DynamicObject p = row("hrpi_person", "personindexid", 500L);
        // open still runs to 2999-12-31, while closed ended in 2019, before the quit date.
        DynamicObject open = bo(REL, "person", p, "appointdate", ts("2020-01-01"), "dismissdate", ts("2999-12-31"), "businessstatus", "1");
        DynamicObject closed = bo(REL, "person", p, "appointdate", ts("2018-01-01"), "dismissdate", ts("2019-12-31"), "businessstatus", "1");
        DynamicObject cadre = bo(CADRE, "person", p, "enddate", ts("2999-12-31"), "businessstatus", "1");
        Date quit = ts("2024-02-01");
        service.disableAppointRemoveRel(Collections.singletonMap(500L, quit));
        service.disableEmpCadre(Collections.singletonMap(500L, quit));
        DynamicObject r = current(REL, open.getPkValue());
        // The open relation takes the quit date as both dismissdate and bsed, and its current
        // version has businessstatus 2; the relation already closed keeps status 1.
        assertEquals(quit.getTime(), r.getDate("dismissdate").getTime());
        assertEquals(quit.getTime(), r.getDate("bsed").getTime());
        assertEquals(r.getPkValue(), rows(REL, CUR, new QFilter("businessstatus", "=", "2")).get(0).getPkValue());
        assertEquals("1", current(REL, closed.getPkValue()).getString("businessstatus"));
        DynamicObject c = current(CADRE, cadre.getPkValue());
        // The cadre row ends on the quit date with businessstatus 2.
        assertEquals(quit.getTime(), c.getDate("enddate").getTime());
        assertEquals("2", c.getString("businessstatus"));
        // A quit for an index with no rows must not add any version.
        int versions = rows(REL).size();
        service.disableAppointRemoveRel(Collections.singletonMap(501L, quit));
        assertEquals(versions, rows(REL).size());
    }

    @Test
    @DisplayName("G10.4 files not quitting close their relations at the cadre end date, never before the appointment")
    void closeByCadreRow() {
        DynamicObject p = row("hrpi_person", "personindexid", 600L);
        DynamicObject e = row("hrpi_employee");
        // The cadre row ended on 2023-03-01; late was appointed after that date and early before
        // it.
        bo(CADRE, "person", p, "employee", e, "enddate", ts("2023-03-01"), "businessstatus", "1");
        DynamicObject late = bo(REL, "person", p, "employee", e, "appointdate", ts("2023-06-01"), "businessstatus", "1");
        DynamicObject early = bo(REL, "person", p, "employee", e, "appointdate", ts("2022-06-01"), "businessstatus", "1");
        DynamicObject file = row("soebs_cadrefile", "person", p);
        // The quit map names index 700, not 600, so this person is handled as not quitting.
        service.disableAppointRemoveRelByEmpCadre(new DynamicObject[]{file}, Collections.singletonMap(700L, new Date()));
        // late cannot end before its appointment, so its dismissdate is its own appointdate
        // 2023-06-01; early ends at the cadre end date with status 2.
        assertEquals(ts("2023-06-01").getTime(), current(REL, late.getPkValue()).getDate("dismissdate").getTime());
        assertEquals(ts("2023-03-01").getTime(), current(REL, early.getPkValue()).getDate("dismissdate").getTime());
        assertEquals("2", current(REL, early.getPkValue()).getString("businessstatus"));
    }

    /** Person, employee and a current cadre row of category grade 1 from relation a1 (post p1). */
    private DynamicObject[] seedCadre() {
        // The callers index the returned array in the order person, employee, a1, cadre row; p1's
        // post type row has id 1010, so later relations can share it or differ from it.
        DynamicObject p = row("hrpi_person", "personindexid", 800L, "iscurrentversion", "1");
        DynamicObject e = row("hrpi_employee");
        DynamicObject d1 = row("hrpi_depemp"), pt = row("hbss_postype", "id", 1010L);
        DynamicObject p1 = bo("hrpi_empposorgrel", "employee", e, "postype", pt, "depemp", d1);
        DynamicObject a1 = bo(REL, "person", p, "employee", e, "empposrel", p1, "businessstatus", "1", "appointdate", ts("2020-01-01"),
                "cadrecat", row("hbss_cadrecategory", "categorygrade", 1), "createtime", ts("2020-01-01"));
        DynamicObject c = bo(CADRE, "person", p, "employee", e, "cadretype", a1.get("cadrecat"), "depemp", d1, "appremoverel", a1,
                "startdate", ts("2020-01-01"), "enddate", ts("2999-12-31"), "businessstatus", "1");
        return new DynamicObject[]{p, e, a1, c};
    }

    @Test
    @DisplayName("G10.5 a higher-grade relation replaces the cadre row; ties go to the primary full-time post")
    void latestCadreReplaced() {
        DynamicObject[] s = seedCadre();
        DynamicObject cat5 = row("hbss_cadrecategory", "categorygrade", 5), d2 = row("hrpi_depemp");
        // Two grade-5 relations compete: part has another post type, isprimappoint 0 and the later
        // createtime, while full reuses a1's post type with isprimappoint 1.
        DynamicObject part = bo("hrpi_empposorgrel", "employee", s[1], "postype", row("hbss_postype", "id", 1020L), "depemp", d2);
        DynamicObject full = bo("hrpi_empposorgrel", "employee", s[1], "postype", s[2].get("empposrel.postype"), "depemp", d2);
        bo(REL, "person", s[0], "employee", s[1], "empposrel", part, "businessstatus", "1", "appointdate", ts("2023-01-01"),
                "cadrecat", cat5, "createtime", ts("2023-02-01"), "isprimappoint", "0");
        DynamicObject target = bo(REL, "person", s[0], "employee", s[1], "empposrel", full, "businessstatus", "1",
                "appointdate", ts("2022-01-01"), "cadrecat", cat5, "createtime", ts("2022-01-01"), "isprimappoint", "1");
        // Returns true when the cadre row changed; target wins the tie over the newer part
        // relation.
        assertTrue(service.updateEmployeeLatestCadre(s[1].getLong("id"), s[0].getLong("id")));
        List<DynamicObject> cur = rows(CADRE, CUR);
        // One current cadre row remains, now on cat5, target and d2 and starting at target's
        // appointdate 2022-01-01; replaced versions stay stored with businessstatus 2.
        assertEquals(1, cur.size());
        DynamicObject c = cur.get(0);
        assertEquals(cat5.getPkValue(), c.get("cadretype.id"));
        assertEquals(target.getPkValue(), c.get("appremoverel.id"));
        assertEquals(d2.getPkValue(), c.get("depemp.id"));
        assertEquals("1", c.getString("businessstatus"));
        assertEquals(ts("2022-01-01").getTime(), c.getDate("startdate").getTime());
        assertTrue(rows(CADRE, new QFilter("businessstatus", "=", "2")).size() > 0);
        // A second call with nothing left to change returns false.
        assertFalse(service.updateEmployeeLatestCadre(s[1].getLong("id"), s[0].getLong("id")));
    }

    @Test
    @DisplayName("G10.5 cadre row disabled without a relation, inserted when missing; unknown person gives false")
    void latestCadreDisabledAndInserted() {
        DynamicObject[] s = seedCadre();
        long emp = s[1].getLong("id");
        // Setting a1 to businessstatus 2 leaves the employee with no active relation, so the cadre
        // row is expected to be disabled.
        DynamicObject a1 = current(REL, s[2].getPkValue());
        a1.set("businessstatus", "2");
        new HRBaseServiceHelper(REL).saveOne(a1);
        assertTrue(service.updateEmployeeLatestCadre(emp, s[0].getLong("id")));
        assertEquals("2", current(CADRE, s[3].getPkValue()).getString("businessstatus"));
        // With the cadre rows deleted and a1 active again, a new current cadre row linked to a1 is
        // expected.
        new HRBaseServiceHelper(CADRE).deleteByFilter(new QFilter[]{new QFilter("employee", "=", emp)});
        a1.set("businessstatus", "1");
        new HRBaseServiceHelper(REL).saveOne(a1);
        assertTrue(service.updateEmployeeLatestCadre(emp, s[0].getLong("id")));
        DynamicObject c = rows(CADRE, CUR).get(0);
        assertEquals("1|" + a1.getPkValue(), c.getString("businessstatus") + "|" + c.get("appremoverel.id"));
        // A person id with no rows gives false.
        assertFalse(service.updateEmployeeLatestCadre(emp, 123456L));
    }
}
