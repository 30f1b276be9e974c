/*
 * Checks BakCadreApplicationService and one TobeIntoPoolFileApplicationService entry point against
 * the store set up by StoreTestBase. The helpers bo and mainPosition build the position relation
 * and HR file rows that the services read. The employee, createFile and current helpers are
 * borrowed from the domain test. Each test builds its rows, calls one or more service methods, and
 * checks what was written: backup-cadre files, periods, add records, snapshots and attachments.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import static kd.sihc.soebs.business.domain.bakcadre.BakCadreFileServiceTest.createFile;
import static kd.sihc.soebs.business.domain.bakcadre.BakCadreFileServiceTest.current;
import static kd.sihc.soebs.business.domain.bakcadre.BakCadreFileServiceTest.employee;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;

class BakCadreApplicationServiceTest extends StoreTestBase {

    private final BakCadreApplicationService service = BakCadreApplicationService.getInstance();

    /** A row whose boid is its id (current version of a business object). */
    private static DynamicObject bo(String entity, Object... keyValues) {
        DynamicObject obj = row(entity, keyValues);
        // boid copies the id that row assigned. The row is then saved again through
        // HRBaseServiceHelper so the stored copy carries that boid.
        obj.set("boid", obj.getLong("id"));
        return new HRBaseServiceHelper(entity).saveOne(obj);
    }

    /** Main position of the employee in the company, HR file of that position in the HR org. */
    private static void mainPosition(DynamicObject emp, DynamicObject company, DynamicObject hrOrg) {
        DynamicObject depemp = bo("hrpi_depemp", "employee", emp);
        // The relation is flagged primary and current, with data and business status 1, and points
        // both company and adminorg at the same org. The report test expects the new file's
        // company to come from this row.
        row("hrpi_empposorgrel", "employee", emp, "isprimary", "1", "iscurrentversion", "1", "datastatus", "1",
                "businessstatus", "1", "depemp", depemp, "company", company, "adminorg", company);
        // The HR file links the same depemp to hrOrg. The tests expect the file org and
        // getOrgByEmployeeId to return this org, not the company.
        row("hspm_ermanfile", "depemp", depemp, "org", hrOrg, "iscurrentversion", "1");
    }

    @Test
    @DisplayName("G4.2 create backup-cadre files from a research report")
    void batchCreateBakCadreByReport() {
        DynamicObject company = row("haos_adminorghr", "name", "C");
        DynamicObject hrOrg = row("haos_adminorghr", "name", "HR");
        DynamicObject emp = employee(9001L);
        DynamicObject person = emp.getDynamicObject("person");
        mainPosition(emp, company, hrOrg);
        DynamicObject old = createFile(emp, company);
        row("soecs_bcexittype", "id", 1030L, "issyspreset", "1");
        // bakapply is true and this researcher is the only rserentity entry of the report, so
        // exactly one new file is expected.
        DynamicObject researcher = row("soebs_researchernew", "employee", emp, "manageorg", company, "bakapply", true);
        DynamicObject report = row("soebs_reportappr", "idensubject", "2024 report", "reportdesc", "D");
        report.getDynamicObjectCollection("rserentity").addNew().set("researcher", researcher);
        // The report is saved before it is passed, so the service receives a stored report
        // together with its researcher entry.
        service.batchCreateBakCadreByReport(new HRBaseServiceHelper("soebs_reportappr").saveOne(report));
        // The new current file is expected to have business status 1 and initdatasource 3, its org
        // from the HR file and its company from the main position, plus exactly one snapshot row.
        DynamicObject file = current("soebs_bakcadrefile", person);
        assertEquals("1", file.getString("businessstatus"));
        assertEquals(3, file.getInt("initdatasource"));
        assertEquals(hrOrg.getLong("id"), file.getLong("org_id"));
        assertEquals(company.getLong("id"), file.getLong("company_id"));
        assertEquals(1, rows("soebs_bakcadrefilesnap").size());
        // The period links to the new file by id and copies the report subject into its first
        // reportinfo entry.
        DynamicObject period = current("soecs_bakcadreperiod", person);
        assertEquals("3", period.getString("initdatasource"));
        assertEquals(file.getLong("id"), period.getLong("bakcadre"));
        assertEquals("2024 report", period.getDynamicObjectCollection("reportinfo").get(0).getString("idensubject"));
        // Exactly one current record of type 3 exists, and it points at the new file.
        List<DynamicObject> added = rows("soecs_bacrecord", new QFilter("iscurrentversion", "=", "1"),
                new QFilter("recordtype", "=", "3"));
        assertEquals(1, added.size());
        assertEquals(file.getLong("id"), added.get(0).getLong("bakcadre"));
    }

    @Test
    @DisplayName("G4.2 nothing to create: null report, report without researchers, no pooled people")
    void batchCreateNothing() {
        // Each call must return without writing any file: a null report, a report whose rserentity
        // is empty, and an empty pooled list with a null date map.
        service.batchCreateBakCadreByReport(null);
        service.batchCreateBakCadreByReport(row("soebs_reportappr", "idensubject", "empty"));
        service.batchCreateBakCadreByPoolingPeople(Collections.emptyList(), null);
        assertTrue(rows("soebs_bakcadrefile").isEmpty());
    }

    @Test
    @DisplayName("G4.2 create backup-cadre files from pooled people, with their valid date and attachments")
    void createBakCadreByTobeIntoPool() {
        DynamicObject emp = employee(9002L);
        mainPosition(emp, row("haos_adminorghr", "name", "C"), row("haos_adminorghr", "name", "HR"));
        // The pooled row starts with filestatus 0; after the call it is expected to be 1.
        DynamicObject pooled = row("soebs_intopoolperson", "employee", emp, "manageorg", row("haos_adminorghr"),
                "filestatus", "0", "idensubject", "pool");
        // An attachment on the pooled row's appattachment panel is expected to reappear on the new
        // period under the applyattachment panel.
        row("bos_attachment", "fbilltype", "soebs_intopoolperson", "finterid", pooled.getString("id"),
                "fattachmentpanel", "appattachment", "fnumber", "u1", "ffileid", "f/1");
        // The date map is keyed by employee id. Epoch zero is used as the value compared against
        // the file's validdate and the period's idestartdate.
        java.util.Date valid = new java.util.Date(0L);
        TobeIntoPoolFileApplicationService.getInstance().createBakCadreByTobeIntoPool(
                Collections.singletonList(pooled.getLong("id")), Collections.singletonMap(emp.getLong("id"), valid));
        DynamicObject person = emp.getDynamicObject("person");
        assertEquals(valid, current("soebs_bakcadrefile", person).getDate("validdate"));
        DynamicObject period = current("soecs_bakcadreperiod", person);
        assertEquals(valid, period.getDate("idestartdate"));
        assertEquals("pool", period.getDynamicObjectCollection("reportinfo").get(0).getString("idensubject"));
        assertEquals(1, rows("bos_attachment", new QFilter("finterid", "=", period.getString("id")),
                new QFilter("fattachmentpanel", "=", "applyattachment")).size());
        assertEquals("1", rows("soebs_intopoolperson").get(0).getString("filestatus"));
    }

    @Test
    @DisplayName("G4.14 version hooks: period, add record and panel attachments on the existing file; cancel deletes")
    void versionHooks() {
        DynamicObject emp = employee(9003L);
        DynamicObject file = createFile(emp, row("haos_adminorghr"));
        // form and period are new, unsaved objects carrying only the person. The saved period is
        // later expected to link to the file built by createFile, even though KEY_BAKCADREID is
        // given as 777.
        DynamicObject form = BusinessDataServiceHelper.newDynamicObject("soebs_bakcadrefile");
        form.set("person", emp.get("person"));
        DynamicObject period = BusinessDataServiceHelper.newDynamicObject("soecs_bakcadreperiod");
        period.set("person", emp.get("person"));
        period.getDynamicObjectCollection("reportinfo").addNew().set("idensubject", "S");
        Map<String, Object> attachment = new HashMap<>();
        attachment.put("uid", "u1");
        attachment.put("name", "a.doc");
        attachment.put("url", "f/a");
        Map<String, Object> params = new HashMap<>();
        params.put(BakCadreApplicationService.KEY_PERSONID, form);
        params.put(BakCadreApplicationService.KEY_PEROID, period);
        // Attachments are keyed by panel name, and each panel holds a list of maps with uid, name
        // and url.
        params.put(BakCadreApplicationService.KEY_PEROID_ATTACHMENT,
                Collections.singletonMap("surveyattachment", Collections.singletonList(attachment)));
        // Without KEY_BAKCADREID the call reports issuccess false. It receives a copy of params,
        // so the service cannot change the map used by the next call.
        assertEquals(Boolean.FALSE, service.beforeCreateBakCadreVersion(new HashMap<>(params)).get("issuccess"));
        params.put(BakCadreApplicationService.KEY_BAKCADREID, 777L);
        // With the key set, the result carries the new period id and record id. The record has
        // type 0, takes the reportinfo subject S as its note, and points at the existing file.
        Map<String, Object> result = service.beforeCreateBakCadreVersion(params);
        assertEquals(Boolean.TRUE, result.get("issuccess"));
        DynamicObject saved = current("soecs_bakcadreperiod", emp.getDynamicObject("person"));
        assertEquals(saved.getLong("id"), result.get(BakCadreApplicationService.KEY_PERIONID));
        assertEquals(file.getLong("id"), saved.getLong("bakcadre"));
        DynamicObject record = current("soecs_bacrecord", emp.getDynamicObject("person"));
        assertEquals(record.getLong("id"), result.get(BakCadreApplicationService.KEY_RECORDID));
        assertEquals("0", record.getString("recordtype"));
        assertEquals("S", record.getString("recordnote"));
        assertEquals(file.getLong("id"), record.getLong("bakcadre"));
        // The surveyattachment row is attached to the saved period through its id in finterid.
        assertEquals(saved.getString("id"), rows("bos_attachment", new QFilter("fattachmentpanel", "=",
                "surveyattachment")).get(0).getString("finterid"));
        // Cancelling with the returned result map deletes both the period and the record.
        service.cancleCreateBakCadreVersion(result);
        assertTrue(rows("soecs_bakcadreperiod").isEmpty());
        assertTrue(rows("soecs_bacrecord").isEmpty());
    }

    @Test
    @DisplayName("G4.15 revoke the newest add event of a file; revoked events answer true")
    void revokeAddEvent() {
        DynamicObject emp = employee(9004L);
        // boid is the first file's id; a second createFile for the same employee follows.
        long boid = createFile(emp, row("haos_adminorghr")).getLong("id");
        createFile(emp, row("haos_adminorghr"));
        String rel = "soebs_busieventreltpl";
        // Two active events are stored for the same file; event 55 has the later operatedate. Only
        // the newest event is meant to be revoked.
        row(rel, "sourceentity", "soebs_bakcadrefile", "boid", boid, "event", 54L, "status", "1",
                "operatedate", new Date(1000L));
        row(rel, "sourceentity", "soebs_bakcadrefile", "boid", boid, "event", 55L, "status", "1",
                "operatedate", new Date(2000L));
        // 999 matches no file, so it is absent from the havedRevokeEvent result map.
        List<Long> ids = Arrays.asList(boid, 999L);
        assertEquals(Collections.singletonMap(boid, false), BakCadreApplicationService.havedRevokeEvent(ids));
        // After deletion, exactly one non-current file version exists and the older event 54 keeps
        // status 1. havedRevokeEvent then answers true for the file.
        BakCadreApplicationService.deleteBakFile(ids);
        assertEquals(1, rows("soebs_bakcadrefile", new QFilter("iscurrentversion", "=", "0")).size());
        assertEquals("1", rows(rel, new QFilter("event", "=", 54L)).get(0).getString("status"));
        assertEquals(Collections.singletonMap(boid, true), BakCadreApplicationService.havedRevokeEvent(ids));
    }

    @Test
    @DisplayName("G4.16 org and position of employees: HR-file org, highest cadre position, else main position")
    void orgAndPosition() {
        DynamicObject hrOrg = row("haos_adminorghr", "name", "HR");
        DynamicObject main = row("hbpm_positionhr", "name", "main");
        DynamicObject emp1 = employee(9005L);
        DynamicObject emp2 = employee(9006L);
        mainPosition(emp1, row("haos_adminorghr"), hrOrg);
        mainPosition(emp2, row("haos_adminorghr"), hrOrg);
        // Both existing relations (the two main positions) get the main position and are saved
        // back.
        rows("hrpi_empposorgrel").forEach(r -> {
            r.set("position", main);
            new HRBaseServiceHelper("hrpi_empposorgrel").saveOne(r);
        });
        // emp1 gets a second, non-primary relation under its own depemp and a current cadre record
        // of type T; emp2 gets neither.
        DynamicObject cadreDepemp = bo("hrpi_depemp", "employee", emp1);
        DynamicObject cadrePos = row("hbpm_positionhr", "name", "cadre");
        row("hrpi_empposorgrel", "employee", emp1, "isprimary", "0", "iscurrentversion", "1", "datastatus", "1",
                "businessstatus", "1", "depemp", cadreDepemp, "position", cadrePos);
        DynamicObject cadreType = row("soecs_cadretype", "name", "T");
        row("hrpi_empcadre", "employee", emp1, "depemp", cadreDepemp, "cadretype", cadreType, "businessstatus", "1",
                "iscurrentversion", "1", "datastatus", "1");
        // The org comes from the HR file of the main position. Unknown employee id 1 gives null
        // and is left out of the batch map.
        assertEquals(hrOrg.getLong("id"), service.getOrgByEmployeeId(emp1.getLong("id")).getLong("id"));
        assertNull(service.getOrgByEmployeeId(1L));
        Map<Long, DynamicObject> orgs = service.getOrgsByEmployeeIds(Arrays.asList(emp1.getLong("id"), 1L));
        assertEquals(Collections.singleton(emp1.getLong("id")), orgs.keySet());
        // For emp1 the cadre position is returned instead of main, together with the cadre type
        // id. emp2 falls back to its main position.
        Map<String, Object> cadre = service.getEmpPosByEmployeeId(emp1.getLong("id"));
        assertEquals(cadrePos.getLong("id"), ((Number) cadre.get("position_id")).longValue());
        assertEquals(cadreType.getLong("id"), cadre.get("cadretypeId"));
        assertEquals(main.getLong("id"), service.getEmpPosByEmployeeId(emp2.getLong("id")).get("position_id"));
        Date day = new java.util.GregorianCalendar(2024, 0, 31).getTime();
        // GregorianCalendar month 0 is January, so the date prints as 2024-01-31 and a null date
        // as 无. A given note r follows a full-width comma, while a null note ends the text with 。.
        assertEquals("到期日期{2024-01-31}更新为{无}，r", service.combinedBakRecordNote(day, null, "r"));
        assertEquals("到期日期{无}更新为{2024-01-31}。", service.combinedBakRecordNote(null, day, null));
    }
}
