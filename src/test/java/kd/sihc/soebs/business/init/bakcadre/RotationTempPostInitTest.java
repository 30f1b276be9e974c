/*
 * Tests the initial-data import services for rotation and temporary-post records. seed stores two
 * employees, only one of them with an effective backup-cadre file, plus a department with a
 * company, a standard position and a position inside it, and the two type rows. line builds one
 * import row with default dates. run feeds the rows to a service in the order setInitInParam,
 * setInfoWithMap, validate and, optionally, save. Saved rows are read back to check that numbers
 * were turned into ids, while rejected rows are checked through the per-row messages that error
 * returns.
 */
package kd.sihc.soebs.business.init.bakcadre;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.init.InitInParam;
import kd.sihc.soebs.business.StoreTestBase;

class RotationTempPostInitTest extends StoreTestBase {
    /**
     * These are the default work-start, start and end dates for import rows; START also matches
     * the seeded employees' startdate.
     */
    static final Timestamp START = Timestamp.valueOf("2020-01-01 00:00:00");
    static final Timestamp Y2021 = Timestamp.valueOf("2021-01-01 00:00:00");
    static final Timestamp Y2022 = Timestamp.valueOf("2022-01-01 00:00:00");

    /** Employees E1 (with an effective backup-cadre file) and E2 (without); department D1 with position data. */
    static DynamicObject seed() {
        // E1's person has number P1, which the saved rotation row must carry.
        DynamicObject e1 = row("hrpi_employee", "person", row("hrpi_person", "number", "P1"), "empnumber", "E1",
                "startdate", START, "businessstatus", "1", "iscurrentversion", "1");
        row("hrpi_employee", "empnumber", "E2", "startdate", START, "businessstatus", "1", "iscurrentversion", "1");
        // Only E1 gets the effective backup-cadre file, so rows for E2 are rejected for lacking
        // one.
        row("soebs_bakcadrefile", "employee", e1, "businessstatus", "1", "iscurrentversion", "1", "datastatus", "1");
        DynamicObject dep = row("haos_adminorghr", "number", "D1", "company", row("haos_adminorghr", "number", "C"),
                "datastatus", "1", "initstatus", "2", "iscurrentversion", "1", "enable", "1");
        DynamicObject st = row("hbpm_stposition", "number", "S1", "adminorg", dep, "datastatus", "1", "initstatus", "2",
                "iscurrentversion", "1", "enable", "1");
        // The standard position's boid is set to its own id and the row is saved again, so lookups
        // by boid find this row.
        st.set("boid", st.getLong("id"));
        new HRBaseServiceHelper("hbpm_stposition").saveOne(st);
        // Position P1 sits in D1 for the temporary-post test that uses postpattern 1.
        row("hbpm_positionhr", "number", "P1", "adminorg", dep, "datastatus", "1", "initstatus", "2",
                "iscurrentversion", "1", "enable", "1");
        row("hbss_rotationtype", "number", "R");
        row("hbss_ttakepostype", "number", "T");
        return dep;
    }

    /**
     * Builds a row with the given id and employee number, work start START and dates from 2021 to
     * 2022; the kv pairs that follow override these defaults, including setting a value to null.
     */
    static Map<String, Object> line(long id, String number, Object... kv) {
        Map<String, Object> r = new HashMap<>();
        r.put("id", id);
        r.put("number", number);
        r.put("workstartdate", START);
        r.put("startdate", Y2021);
        r.put("enddate", Y2022);
        for (int i = 0; i < kv.length; i += 2) {
            r.put((String) kv[i], kv[i + 1]);
        }
        return r;
    }

    @SafeVarargs
    static <T extends AbstractInitDomainDataService> T run(T service, boolean save, Map<String, Object>... lines) {
        // The init param is set before the data and before validate; 9L is passed as given.
        service.setInitInParam(new InitInParam(9L));
        Map<String, Object> info = new HashMap<>();
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> line : lines) {
            data.add(line);
        }
        // Rows go under the data key in the given order; their id values are the keys error uses
        // to look up messages.
        info.put("data", data);
        service.setInfoWithMap(info);
        service.validate();
        // Without save, only validation results are produced and nothing is stored.
        if (save) {
            service.save();
        }
        return service;
    }

    static String error(AbstractInitDomainDataService service, long id) {
        // Returns the messages of the row with this id, printed by String.valueOf as "[a, b]"; an
        // id missing from the output makes get return null, and this line then throws
        // NullPointerException.
        return String.valueOf(service.getInitOutParam().getData().get(id).getMessages());
    }

    @Test
    @DisplayName("G9.4 import rotation records: inside and outside the system")
    void rotation() {
        DynamicObject dep = seed();
        run(new RotationInfoIntiDataService(), true,
                line(1L, "E1", "rotunittype", "0", "rotdep", "D1", "postpattern", "0", "stposition", "S1", "rottype", "R"),
                line(2L, "E1", "rotunittype", "1", "rotcomptext", "X公司", "rotdeptext", "X部", "positiontext", "经理",
                        "rottype", "R"));
        List<DynamicObject> saved = rows("hrpi_rotationinfo", new QFilter("iscurrentversion", "=", "1"));
        assertEquals(2, saved.size());
        DynamicObject in = saved.get(0);
        assertEquals(dep.getLong("id"), in.getLong("rotdep"));
        // The import row has no company; it is taken from the department's company.
        assertEquals(dep.getLong("company.id"), in.getLong("rotcomp"));
        assertEquals(rows("hbpm_stposition").get(0).getLong("id"), in.getLong("stposition"));
        assertEquals(rows("hbss_rotationtype").get(0).getLong("id"), in.getLong("rottype"));
        assertEquals("P1", in.getString("person.number"));
        assertEquals(Y2021, in.getDate("startdate"));
        assertEquals("X部", saved.get(1).getString("rotdeptext"));
    }

    @Test
    @DisplayName("G9.4 rotation rows rejected: unknown or blank employee, no backup file, position outside the department")
    void rotationRejected() {
        seed();
        row("hbpm_stposition", "number", "S2", "datastatus", "1", "initstatus", "2", "iscurrentversion", "1", "enable", "1");
        RotationInfoIntiDataService service = run(new RotationInfoIntiDataService(), true, line(1L, "E9"), line(2L, "E2"),
                line(3L, "E1", "rotunittype", "0", "rotdep", "D1", "postpattern", "0", "stposition", "S2"),
                line(4L, "E1", "workstartdate", null));
        assertEquals("[人员不存在, 人员不存在]", error(service, 1L));
        // A null work start date is reported in the same way as an unknown employee.
        assertEquals("[人员不存在, 人员不存在]", error(service, 4L));
        assertEquals("[没有生效的后备干部档案, 没有生效的后备干部档案]", error(service, 2L));
        assertEquals("[“标准岗位”不存在，请核实数据。, “标准岗位”不存在，请核实数据。]", error(service, 3L));
        // save ran, yet nothing is stored, because every row failed validation.
        assertTrue(rows("hrpi_rotationinfo").isEmpty());
    }

    @Test
    @DisplayName("G9.5 import temporary-post records")
    void tempPost() {
        DynamicObject dep = seed();
        run(new TaketemposInfoIntiDataService(), true,
                line(1L, "E1", "ttpunittype", "0", "ttpdep", "D1", "postpattern", "1", "position", "P1", "ttptype", "T"));
        DynamicObject saved = rows("hrpi_taketemposinfo", new QFilter("iscurrentversion", "=", "1")).get(0);
        assertEquals(dep.getLong("id"), saved.getLong("ttpdep"));
        assertEquals(rows("hbpm_positionhr").get(0).getLong("id"), saved.getLong("position"));
        assertEquals(rows("hbss_ttakepostype").get(0).getLong("id"), saved.getLong("ttptype"));
        // Saved records carry initstatus 2.
        assertEquals("2", saved.getString("initstatus"));
    }

    @Test
    @DisplayName("G9.5 temporary-post rows rejected: start after end, blank employee")
    void tempPostRejected() {
        seed();
        // This row has an external unit and a start date in 2022 after an end date in 2021; only
        // validation runs here.
        TaketemposInfoIntiDataService service = run(new TaketemposInfoIntiDataService(), false,
                line(1L, "E1", "ttpunittype", "1", "ttpcomptext", "X", "ttpdeptext", "Y", "positiontext", "Z",
                        "startdate", Y2022, "enddate", Y2021));
        assertEquals("[开始日期需早于结束日期，请核对引入表数据]", error(service, 1L));
        // A null employee number is reported as a missing person.
        service = run(new TaketemposInfoIntiDataService(), true, line(2L, null));
        assertEquals("[人员不存在, 人员不存在]", error(service, 2L));
        assertTrue(rows("hrpi_taketemposinfo").isEmpty());
    }
}
