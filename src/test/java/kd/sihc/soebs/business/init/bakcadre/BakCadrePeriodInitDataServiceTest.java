/*
 * Tests the import of backup cadre files and their periods, using map rows only. seed stores the
 * config, an org placed in an admin structure, and employee E1 with a main position and an HR
 * file. line builds an import row for E1 with overrides. service wraps the rows with batch id 3,
 * and each test runs validate and then save. Results come from the stored files, periods and
 * records, or, for rejected rows, from the messages under row id 1.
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
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.init.InitInParam;
import kd.sihc.soebs.business.StoreTestBase;

class BakCadrePeriodInitDataServiceTest extends StoreTestBase {
    static final Timestamp START = Timestamp.valueOf("2020-01-01 00:00:00");

    /** An employee with number, main position and HR file; returns the employee. */
    static DynamicObject employee(String number, DynamicObject org) {
        // personindexid is derived from the employee number's hash code.
        DynamicObject person = row("hrpi_person", "number", "P" + number, "personindexid", (long) number.hashCode(),
                "iscurrentversion", "1", "initstatus", "2", "datastatus", "1");
        DynamicObject emp = row("hrpi_employee", "person", person, "empnumber", number, "startdate", START,
                "businessstatus", "1", "iscurrentversion", "1");
        DynamicObject depemp = row("hrpi_depemp", "employee", emp);
        // boid is set to the row's own id, which exists only once row has stored it, so the row is
        // saved a second time.
        depemp.set("boid", depemp.getLong("id"));
        new HRBaseServiceHelper("hrpi_depemp").saveOne(depemp);
        // The main position uses the same org as both admin org and company.
        row("hrpi_empposorgrel", "employee", emp, "person", person, "depemp", depemp, "adminorg", org, "company", org,
                "isprimary", "1", "iscurrentversion", "1", "datastatus", "1", "businessstatus", "1");
        row("hspm_ermanfile", "depemp", depemp, "org", org, "iscurrentversion", "1");
        return emp;
    }

    /** Seeds config, the manage org (in the admin structure) and employee E1; returns the org. */
    static DynamicObject seed() {
        row("soebs_bakconfig", "enable", "1", "process", false);
        DynamicObject org = row("haos_adminorghr", "number", "ORG", "iscurrentversion", "1", "datastatus", "1");
        // Places the org in a current, enabled structure row that points at the given structure
        // project.
        row("haos_adminorgstructure", "orgteam", org, "structproject", row("haos_structproject", "id", 1040L),
                "iscurrentversion", "1", "initstatus", "2", "enable", "1");
        employee("E1", org);
        return org;
    }

    /** An import row of E1 with the given overrides; text columns default to "". */
    static Map<String, Object> line(long id, Object... kv) {
        Map<String, Object> r = new HashMap<>();
        // Text columns start as "" rather than absent; manageorg is then overwritten with ORG just
        // below.
        for (String k : new String[] {"manageorg", "reportorg", "recomorg", "recomer", "recomorgtype", "recomorgtext",
                "recomerout", "reviwertext", "groupleadertext", "groupmembertext", "traintarget", "trainmeasure",
                "traindesc", "trainresult"}) {
            r.put(k, "");
        }
        r.put("id", id);
        r.put("number", "E1");
        r.put("workstartdate", START);
        r.put("validdate", Timestamp.valueOf("2021-01-01 00:00:00"));
        r.put("manageorg", "ORG");
        r.put("idensubject", new LocaleString("主题"));
        // Overrides are applied last, so they can replace any default, including number, as in
        // line(3L, "number", "E2").
        for (int i = 0; i < kv.length; i += 2) {
            r.put((String) kv[i], kv[i + 1]);
        }
        return r;
    }

    static BakCadrePeriodInitDataService service(List<Map<String, Object>> lines) {
        BakCadrePeriodInitDataService service = new BakCadrePeriodInitDataService();
        service.setInitInParam(new InitInParam(3L));
        Map<String, Object> info = new HashMap<>();
        // Copies the list and sets only the map form; no dynamic objects are passed in.
        info.put("data", new ArrayList<>(lines));
        service.setInfoWithMap(info);
        return service;
    }

    @Test
    @DisplayName("G9.3 import backup-cadre files and periods")
    void importFileAndPeriod() {
        DynamicObject org = seed();
        DynamicObject e2 = employee("E2", org);
        DynamicObject c1 = row("hbss_cadrecategory", "number", "C1", "enable", "1");
        List<Map<String, Object>> lines = new ArrayList<>();
        // Reviewer and group member are given as employee number and start date joined by "#".
        lines.add(line(1L, "reviwertext", "E2#2020-01-01", "groupmembertext", "E2#2020-01-01", "researchconclusion", "好",
                "recomorgtype", "1", "recomorgtext", "外单位"));
        // A second row for E1; the test expects it to merge with the first into one file and one
        // period, which is why there are only two periods for three rows.
        lines.add(line(2L, "traintarget", "C1", "trainresult", "ok"));
        lines.add(line(3L, "number", "E2"));
        BakCadrePeriodInitDataService service = service(lines);
        service.validate();
        service.save();
        // An empty output map means no row was rejected.
        assertTrue(service.getInitOutParam().getData().isEmpty());
        List<DynamicObject> periods = rows("soecs_bakcadreperiod", new QFilter("iscurrentversion", "=", "1"));
        List<DynamicObject> files = rows("soebs_bakcadrefile", new QFilter("iscurrentversion", "=", "1"));
        assertEquals(2, periods.size());
        assertEquals("E2", files.get(1).getString("employee.empnumber"));
        assertEquals(files.get(1).getLong("id"), periods.get(1).getLong("bakcadre"));
        DynamicObject file = files.get(0);
        assertEquals("E1", file.getString("employee.empnumber"));
        assertEquals("1", file.getString("initdatasource"));
        assertEquals("ORG", file.getString("manageorg.number"));
        DynamicObject period = periods.get(0);
        assertEquals(file.getLong("id"), period.getLong("bakcadre"));
        assertEquals(e2.getLong("id"), period.getLong("reviwer"));
        // Group member is a multi-select field, so its id is read through fbasedataid.
        assertEquals(e2.getLong("id"), period.getLong("groupmember.fbasedataid.id"));
        assertEquals("外单位", period.getString("recominfo.recomorgtext"));
        // The category number C1 is stored as its id in text form.
        assertEquals(String.valueOf(c1.getLong("id")), period.getString("traininfo.traintarget"));
        assertEquals("1", period.getString("reportinfo.bakrecominfo"));
        // One record row is expected, with type "0" and the note taken from the row's idensubject.
        DynamicObject record = rows("soecs_bacrecord", new QFilter("iscurrentversion", "=", "1")).get(0);
        assertEquals("0", record.getString("recordtype"));
        assertEquals("主题", record.getString("recordnote"));
    }

    static String error(Map<String, Object> line) {
        List<Map<String, Object>> lines = new ArrayList<>();
        lines.add(line);
        BakCadrePeriodInitDataService service = service(lines);
        service.validate();
        // Returns the messages of the single row, whose id is 1.
        return String.valueOf(service.getInitOutParam().getData().get(1L).getMessages());
    }

    @Test
    @DisplayName("G9.3 rows rejected: unknown employee, existing file or snapshot, train/recommendation half filled")
    void rejected() {
        seed();
        // E9 has no employee; a training measure without a target and a recommendation evaluation
        // without a unit type are each rejected.
        assertEquals("[工号为E9且用工日期为2020-01-01的人员信息不存在。]", error(line(1L, "number", "E9")));
        assertEquals("[工号为E1且用工日期为2020-01-01的培养信息未填写培养目标。]", error(line(1L, "trainmeasure", "M")));
        assertEquals("[工号为E1且用工日期为2020-01-01的推荐信息未填写推荐单位类型。]", error(line(1L, "recomeva", "优")));
        DynamicObject emp = rows("hrpi_employee").get(0);
        // A snapshot row for E1 is enough to reject an otherwise valid row.
        row("soebs_bakcadrefilesnap", "employee", emp);
        assertEquals("[工号E1用工日期2020-01-01为已存在历任后备干部档案。]", error(line(1L)));
        // Once the person has a live file, the existing-file message replaces the snapshot one,
        // even though the snapshot row is still stored.
        row("soebs_bakcadrefile", "person", emp.get("person"), "businessstatus", "1", "iscurrentversion", "1",
                "datastatus", "1");
        assertEquals("[工号E1且用工日期2020-01-01已存在后备干部档案。]", error(line(1L)));
    }
}
