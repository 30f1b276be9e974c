/*
 * Tests the import of appointment and removal experience rows for one person. service builds the
 * two parallel inputs that the import reads: a list of maps keyed by a 1-based id, and a list of
 * hrpi_appointremoverel objects in the same order. Each test then calls validate, save and
 * changeSuccessStatus in that order. Saved rows are read back by relation number and
 * current-version flag, and rejected rows by the id of their map.
 */
package kd.sihc.soebs.business.init.appremexp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Date;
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

class AppRemExpInitDataServiceTest extends StoreTestBase {
    static final Date D2019 = new Date(1546300800000L);
    static final Date D2020 = new Date(1577836800000L);

    /** Hands in one row per (empposrel, appointdate, dismissdate) of person P1, as the host does. */
    static AppRemExpInitDataService service(Object... relAppointDismiss) {
        // Takes the first stored person, so a test must store P1 before calling this.
        DynamicObject person = rows("hrpi_person").get(0);
        List<Map<String, Object>> maps = new ArrayList<>();
        List<DynamicObject> objs = new ArrayList<>();
        // Arguments come in triples of relation, appoint date and dismiss date; a length that is
        // not a multiple of three fails on the array index.
        for (int i = 0; i < relAppointDismiss.length; i += 3) {
            DynamicObject rel = (DynamicObject) relAppointDismiss[i];
            DynamicObject obj = new HRBaseServiceHelper("hrpi_appointremoverel").generateEmptyDynamicObject();
            obj.set("person", person);
            obj.set("empposrel", rel);
            obj.set("appointdate", relAppointDismiss[i + 1]);
            obj.set("dismissdate", relAppointDismiss[i + 2]);
            objs.add(obj);
            Map<String, Object> map = new HashMap<>();
            // Ids count from 1 in argument order, e.g. the second triple gets id 2, which is the
            // key msg looks up.
            map.put("id", (long) maps.size() + 1);
            // The map side names person and relation by number and carries only the dismiss date;
            // the appoint date travels on the object alone.
            map.put("person", "P1");
            map.put("empposrel", rel.getString("number"));
            map.put("dismissdate", relAppointDismiss[i + 2]);
            maps.add(map);
        }
        AppRemExpInitDataService service = new AppRemExpInitDataService();
        service.setInitInParam(new InitInParam(5L));
        Map<String, Object> info = new HashMap<>();
        info.put("data", maps);
        // The same rows go in twice, once as maps and once as objects, built in the same order so
        // index i describes the same row in both.
        service.setInfoWithMap(info);
        info = new HashMap<>();
        info.put("data", objs);
        service.setInfoWithDynamicObject(info);
        return service;
    }

    static DynamicObject rel(String number, String status) {
        DynamicObject person = rows("hrpi_person").get(0);
        // Each relation gets its own admin org named "A" plus its number, e.g. R1 gives AR1, which
        // importExperience expects on the saved row.
        return row("hrpi_empposorgrel", "number", number, "person", person, "businessstatus", status,
                "adminorg", row("haos_adminorghr", "name", "A" + number), "isprimary", true);
    }

    @Test
    @DisplayName("G9.2 import appointment/removal experience: active and closed versions")
    void importExperience() {
        row("hrpi_person", "number", "P1", "name", "N1");
        DynamicObject active = rel("R1", "1");
        DynamicObject closed = rel("R2", "2");
        // R1 is active with no dismiss date; R2 is closed and was dismissed the day before R1's
        // appointment.
        AppRemExpInitDataService service = service(active, D2020, null, closed, D2019, HRDateTimeUtils.addDay(D2020, -1));
        service.validate();
        service.save();
        service.changeSuccessStatus();
        // Both triples are expected among the success data.
        assertEquals(2, service.getInitOutParam().getSuccessData().size());
        DynamicObject r1 = current("R1");
        assertEquals("1", r1.getString("businessstatus"));
        // A null dismiss date is stored as the system's maximum date.
        assertEquals(HRDateTimeUtils.getSysMaxDate(), r1.getDate("dismissdate"));
        assertEquals(D2020, r1.getDate("bsed"));
        assertEquals("AR1", r1.getString("adminorgvid.name"));
        // initstatus is checked as "2" only after changeSuccessStatus has run.
        assertEquals("2", r1.getString("initstatus"));
        DynamicObject r2 = current("R2");
        assertEquals("2", r2.getString("businessstatus"));
        assertEquals("2", r2.getString("appointtypestatus"));
        assertEquals(HRDateTimeUtils.addDay(D2020, -1), r2.getDate("dismissdate"));
    }

    static DynamicObject current(String rel) {
        // Requires exactly one current version per relation number.
        List<DynamicObject> found = rows("hrpi_appointremoverel", new QFilter("empposrel.number", "=", rel),
                new QFilter("iscurrentversion", "=", "1"));
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    @SuppressWarnings("unchecked")
    @DisplayName("G9.2 dismiss date must match the position's status; one row per cadre must stay open")
    void validation() {
        row("hrpi_person", "number", "P1", "name", "N1");
        DynamicObject active = rel("R1", "1");
        DynamicObject closed = rel("R2", "2");
        // Both rows contradict their relation's status: the active one has a dismiss date and the
        // closed one has none.
        AppRemExpInitDataService service = service(active, D2019, D2020, closed, D2019, null);
        service.validate();
        assertEquals("[关联任职经历为生效中，不可填写免职日期。]", msg(service, 1L));
        assertEquals("[关联任职经历为已失效，请填写免职日期。]", msg(service, 2L));
        // Here every row has a dismiss date, so the rule that keeps one row per person open fails,
        // and the failure is reported on row 2.
        service = service(active, D2019, D2020, closed, D2019, D2020);
        service.validate();
        assertEquals("[为保证有一条生效中的任免经历，同一干部免职日期至少有一条为空。]", msg(service, 2L));
        // a row without a person is left out of the checks; the other rows are still checked
        service = service(active, D2019, D2020, closed, D2019, null);
        ((List<DynamicObject>) service.getInfoWithDynamicObject().get("data")).get(0).set("person", null);
        ((List<Map<String, Object>>) service.getInfoWithMap().get("data")).get(0).put("person", null);
        service.validate();
        assertEquals("[关联任职经历为已失效，请填写免职日期。]", msg(service, 2L));
    }

    static String msg(AppRemExpInitDataService service, long id) {
        // Messages are keyed by the map id, so id 1 is the first triple.
        return String.valueOf(service.getInitOutParam().getData().get(id).getMessages());
    }
}
