/*
 * Tests the cadre file import in two ways: through its normal validate and save path, and by
 * calling its private steps directly by reflection. person stores the chain from person and
 * employment to position, appointment, cadre row, job relation and HR file. manageOrg stores a
 * management scope that maps an admin org, a cadre category and a job level to a new manage org.
 * service builds matching map rows and empty cadre file objects with batch id 77. The second test
 * checks the manage org each row receives, the saved files, a field copied from the person, and
 * the sort numbers set by changeSuccessStatus.
 */
package kd.sihc.soebs.business.init.cadrefile;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.init.bo.CadreFileInitBO;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

class CadreFileInitDataServiceTest extends StoreTestBase {
    static final Timestamp START = Timestamp.valueOf("2020-01-01 00:00:00");

    /** A person with entry, position, appointment, cadre row (type cat, job level) and HR file in the admin org. */
    static void person(String number, DynamicObject adminOrg, DynamicObject cat, DynamicObject level) {
        // personindexid is the digits after the first character, e.g. P1 gives 1, so numbers must
        // be one letter followed by digits.
        DynamicObject person = row("hrpi_person", "number", number, "name", "N" + number, "personindexid",
                Long.parseLong(number.substring(1)), "iscurrentversion", "1");
        DynamicObject status = row("hbss_laborrelstatus", "name", "在职", "enable", "1");
        DynamicObject emp = row("hrpi_employee", "person", person, "laborrelstatus", status, "iscurrentversion", "1");
        row("hrpi_empentrel", "person", person, "employee", emp, "startdate", START, "enddate",
                HRDateTimeUtils.getSysMaxDate(), "iscurrentversion", "1");
        DynamicObject depemp = row("hrpi_depemp", "person", person, "employee", emp);
        DynamicObject pos = row("hrpi_empposorgrel", "person", person, "employee", emp, "depemp", depemp,
                "adminorg", adminOrg, "company", adminOrg, "businessstatus", "1", "iscurrentversion", "1", "datastatus", "1");
        DynamicObject appRem = row("hrpi_appointremoverel", "employee", emp, "person", person, "empposrel", pos,
                "cadrecat", cat, "appointdate", START, "businessstatus", "1", "iscurrentversion", "1", "datastatus", "1");
        row("hrpi_empcadre", "employee", emp, "person", person, "cadretype", cat, "appremoverel", appRem,
                "depemp", depemp, "startdate", START, "iscurrentversion", "1", "businessstatus", "1");
        row("hrpi_empjobrel", "employee", emp, "joblevel", level, "iscurrentversion", "1", "datastatus", "1",
                "businessstatus", "1");
        row("hspm_ermanfile", "depemp", depemp, "org", adminOrg, "iscurrentversion", "1");
    }

    /** A cadre management scope: admin org + cadre category + job level → manage org. */
    static DynamicObject manageOrg(DynamicObject adminOrg, DynamicObject cat, DynamicObject level) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_manageorg");
        DynamicObject scope = helper.generateEmptyDynamicObject();
        // The manage org is first stored with boid 0. After the scope is saved, its boid is set to
        // its own id and it is saved again, and that saved copy is returned.
        DynamicObject org = row("haos_adminorghr", "name", "M", "boid", 0L);
        scope.set("enable", "1");
        scope.set("name", "S");
        scope.set("manageorg", org);
        DynamicObject group = scope.getDynamicObjectCollection("groupentity").addNew();
        group.set("groupname", "g");
        group.getDynamicObjectCollection("subentryentity").addNew().set("admorg", adminOrg);
        DynamicObject cad = group.getDynamicObjectCollection("cadsubentity").addNew();
        // Category and job level are multi-select entries that hold the referenced ids in
        // fbasedataid.
        cad.getDynamicObjectCollection("cadrecategory").addNew().set("fbasedataid", cat.getLong("id"));
        cad.getDynamicObjectCollection("joblevel").addNew().set("fbasedataid", level.getLong("id"));
        cad.set("gradenolimit", true);
        helper.saveOne(scope);
        org.set("boid", org.getLong("id"));
        return new HRBaseServiceHelper("haos_adminorghr").saveOne(org);
    }

    static CadreFileInitDataService service(String... numbers) {
        List<Map<String, Object>> data = new ArrayList<>();
        List<DynamicObject> objs = new ArrayList<>();
        for (String number : numbers) {
            Map<String, Object> r = new HashMap<>();
            // Ids count from 1 in argument order and are the keys of the error messages.
            r.put("id", (long) data.size() + 1);
            r.put("number", number);
            // Dates are given as text in the maps.
            r.put("workstartdate", "2020-01-01");
            r.put("validdate", "2021-06-01");
            data.add(r);
            // One empty cadre file object per row, in the same order as the maps.
            objs.add(new HRBaseServiceHelper("soebs_cadrefile").generateEmptyDynamicObject());
        }
        CadreFileInitDataService service = new CadreFileInitDataService();
        // 77 is the batch id that the saved files carry as initbatch.
        service.setInitInParam(new InitInParam(77L));
        Map<String, Object> info = new HashMap<>();
        info.put("data", data);
        service.setInfoWithMap(info);
        Map<String, Object> dyns = new HashMap<>();
        dyns.put("data", objs);
        service.setInfoWithDynamicObject(dyns);
        return service;
    }

    @SuppressWarnings("unchecked")
    static <T> T call(Object target, String method, Object... args) throws Exception {
        // Searches only the methods declared on the target's own class, matching by name and
        // argument count but not by types. The first match is made accessible and invoked; if none
        // matches, NoSuchMethodException is thrown.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return (T) m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    static String errors(CadreFileInitDataService service, long id) {
        return String.valueOf(service.getInitOutParam().getData().get(id).getMessages());
    }

    @Test
    @DisplayName("G9.1 import cadre files: the licence refuses every row, nothing is written")
    void licenceRefused() {
        DynamicObject org = row("haos_adminorghr", "name", "A");
        DynamicObject cat = row("hbss_cadrecategory", "name", "C");
        DynamicObject level = row("hbjm_joblevelhr", "name", "L");
        person("P1", org, cat, level);
        manageOrg(org, cat, level);
        // P2 has no stored person, yet both rows get the licence message.
        CadreFileInitDataService service = service("P1", "P2");
        service.validate();
        service.save();
        // The second argument makes a failed assertion show the actual messages.
        assertTrue(errors(service, 1L).contains("358CTM781OMD_soebs_cadrefile"), errors(service, 1L));
        assertTrue(errors(service, 2L).contains("358CTM781OMD_soebs_cadrefile"));
        assertTrue(rows("soebs_cadrefile").isEmpty());
    }

    @Test
    @DisplayName("G9.1 import cadre files from behind the licence check: manage org per row, file created")
    void behindCheck() throws Exception {
        DynamicObject org = row("haos_adminorghr", "name", "A");
        DynamicObject cat = row("hbss_cadrecategory", "name", "C");
        DynamicObject l1 = row("hbjm_joblevelhr", "name", "L1");
        DynamicObject l2 = row("hbjm_joblevelhr", "name", "L2");
        DynamicObject l3 = row("hbjm_joblevelhr", "name", "L3");
        person("P1", org, cat, l1);
        person("P2", org, cat, l2);
        person("P3", org, cat, l3);
        DynamicObject m1 = manageOrg(org, cat, l1);
        DynamicObject m2 = manageOrg(org, cat, l2);
        CadreFileInitDataService service = service("P1", "P2", "P3");
        // generateBO is called directly, so validate and its licence check do not run first.
        List<CadreFileInitBO> bos = call(service, "generateBO");
        service.businessSave(bos);
        // P3's job level is in no scope; the others pass to the seat check, which refuses
        assertEquals("[找不到干部管理权组织。]", errors(service, 3L));
        assertTrue(errors(service, 1L).contains("358CTM781OMD_soebs_cadrefile"));
        // After businessSave, the list holds only the two rows that found a manage org, in row
        // order, each matched by its job level.
        assertEquals(2, bos.size());
        assertEquals(m1.getLong("id"), bos.get(0).getManageOrgDO().getLong("id"));
        assertEquals(m2.getLong("id"), bos.get(1).getManageOrgDO().getLong("id"));
        // Writes files for both remaining rows even though the seat check refused them.
        call(service, "saveCadreFileObjs", bos);
        DynamicObject p1 = bos.get(0).getPersonDO();
        // An age of 40 is stored after the files exist; updateCadreAloneField copies it into the
        // cadre file's own property row.
        row("hrpi_pernontsprop", "person", p1, "age", 40, "iscurrentversion", "1", "datastatus", "1");
        ServiceFactory.getService(CadreFileDomainServiceImpl.class).updateCadreAloneField(Arrays.asList(p1.getLong("id")));
        assertEquals(40, rows("soecs_cafilenontsprop", new QFilter("iscurrentversion", "=", "1")).get(0).getInt("age"));
        List<DynamicObject> files = rows("soebs_cadrefile", new QFilter("iscurrentversion", "=", "1"));
        assertEquals(2, files.size());
        DynamicObject file = files.get(0);
        assertEquals("P1", file.getString("person.number"));
        assertEquals(org.getLong("id"), file.getLong("adminorg.id"));
        assertEquals(cat.getLong("id"), file.getLong("cadrecategory.id"));
        assertEquals("1", file.getString("initdatasource"));
        assertEquals(77L, file.getLong("initbatch"));
        // The business start date is fixed at 1900-01-01, while the valid date comes from the
        // import row.
        assertEquals("1900-01-01", HRDateTimeUtils.format(file.getDate("bsed"), "yyyy-MM-dd"));
        assertEquals("2021-06-01", HRDateTimeUtils.format(file.getDate("validdate"), "yyyy-MM-dd"));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_cadresortrule");
        DynamicObject rule = helper.generateEmptyDynamicObject();
        // One effective rule entry on person.number with ascendingname "0"; the mapping below ties
        // the rule to the cadre file entity.
        DynamicObject by = rule.getDynamicObjectCollection("entryentity").addNew();
        by.set("effect", true);
        by.set("fieldkey", "person.number");
        by.set("ascendingname", "0");
        row("soebs_cadresortmapping", "bizentity", row("bos_entityobject", "number", "soebs_cadrefile"),
                "cadresortrule", helper.saveOne(rule));
        // The rule and mapping are stored before this call, and the sort numbers asserted below
        // depend on them.
        service.changeSuccessStatus();
        files = rows("soebs_cadrefile", new QFilter("iscurrentversion", "=", "1"));
        // host marks the batch imported, the files are re-sorted by person number descending
        assertEquals("2", files.get(0).getString("initstatus"));
        assertEquals(2, files.get(0).getInt("rulesortnum"));
        assertEquals(1, files.get(1).getInt("rulesortnum"));
    }
}
