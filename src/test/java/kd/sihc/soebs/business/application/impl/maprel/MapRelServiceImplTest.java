/*
 * Tests source-to-target bill mapping against rows saved in the store. Each test saves a
 * soebs_maprel with a number and a source form, attaches targets and field maps through tgt,
 * builds a source bill through bill and reads the produced bills through targets. The three tests
 * cover lookup by source id, lookup by bill number with merging per person, and an unsaved bill
 * passed directly, and they also check the failures for unknown numbers or sources.
 */
package kd.sihc.soebs.business.application.impl.maprel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;

class MapRelServiceImplTest extends StoreTestBase {

    private static final String TGT = "soecadm_appremreg";
    private final MapRelServiceImpl service = new MapRelServiceImpl();

    @BeforeEach
    void admin() {
        // Seeds user id 1 named administrator before each test; entriesToBills expects this user
        // as the creator of the produced bill.
        row("bos_user", "id", 1L, "name", "administrator");
    }

    /** A mapping target (maptype, srcentry, tgtentry) with field maps given as (fldmaptype, srcfld or value, tgtfld). */
    private static void tgt(long mapRel, String mapType, String srcEntry, String tgtEntry, String... flds) {
        // Each triple becomes one field map whose middle value is stored as both srcfld and
        // tgtvalue. One string can then act as a source field or as a fixed value, as ("2", "2",
        // "appremtype") does for the appremtype 2 checked below.
        DynamicObject t = row("soebs_mapreltgt", "maprel", mapRel, "tgtform", TGT, "maptype", mapType, "srcentry", srcEntry,
                "tgtentry", tgtEntry);
        for (int i = 0; i < flds.length; i += 3) {
            row("soebs_maprelfld", "mapreltgt", t.getLong("id"), "fldmaptype", flds[i], "srcfld", flds[i + 1],
                    "tgtvalue", flds[i + 1], "tgtfld", flds[i + 2]);
        }
    }

    /** An unsaved bill with rows of one entry, each row given as property/value pairs. */
    private static DynamicObject bill(String entity, String entry, Object[][] entryRows, Object... kv) {
        // The bill is left unsaved: callers save it when the service looks up the source by id or
        // number, and otherwise pass it as it is.
        DynamicObject bill = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < kv.length; i += 2) {
            bill.set((String) kv[i], kv[i + 1]);
        }
        for (Object[] values : entryRows) {
            DynamicObject entryRow = bill.getDynamicObjectCollection(entry).addNew();
            for (int i = 0; i < values.length; i += 2) {
                entryRow.set((String) values[i], values[i + 1]);
            }
        }
        return bill;
    }

    /**
     * Fails the test unless the call succeeded and its first target group is TGT, then returns
     * that group's bills.
     */
    private static List<DynamicObject> targets(ResponseDTO<MapRelHandleResVal> res) {
        assertTrue(res.getSuccess());
        assertEquals(TGT, res.getData().getTgtObjs().get(0).getKey());
        return res.getData().getTgtObjs().get(0).getValue();
    }

    @Test
    @DisplayName("G11.1 a removal motion's entries become new appointment bills (entry, entry rows, bill fields)")
    void entriesToBills() {
        long mapRel = row("soebs_maprel", "number", "1020", "srcform", "soecadm_motion").getLong("id");
        // Using MapTypeEnum codes, "C" (entry to bill) turns rentryentity rows into bills, "B"
        // copies remreason into the bill's rentryentity rows, and "A" sets bill-level fields.
        tgt(mapRel, "C", "rentryentity", "", "1", "person", "hrperson", "3", "billno", "srcbillno");
        tgt(mapRel, "B", "rentryentity", "rentryentity", "1", "remreason", "rreason");
        tgt(mapRel, "A", "", "", "2", "2", "appremtype", "5", "rentryentity", "");
        DynamicObject p1 = row("hrpi_person", "name", "甲"), p2 = row("hrpi_person", "name", "乙");
        // The two source rows differ in isremjob; only the 甲 row, with isremjob "1", is expected
        // to become a bill.
        DynamicObject src = new HRBaseServiceHelper("soecadm_motion").saveOne(bill("soecadm_motion", "rentryentity",
                new Object[][]{{"person", p1, "isremjob", "1", "remreason", "到龄"}, {"person", p2, "isremjob", "0", "remreason", "-"}},
                "billno", "M-1", "org", row("bos_org", "name", "总部")));
        List<DynamicObject> bills = targets(service.getMappingObjList("1020", src.getLong("id")));
        assertEquals(1, bills.size());
        DynamicObject b = bills.get(0);
        // Worked expectation: hrperson 甲 and srcbillno M-1 come from the C target, and appremtype
        // 2 comes from the fixed value of the A target. No target maps billstatus A or the creator
        // administrator.
        assertEquals("甲|M-1|2|A|administrator", String.join("|", b.getString("hrperson.name"), b.getString("srcbillno"),
                b.getString("appremtype"), b.getString("billstatus"), b.getString("creator.name")));
        assertEquals(1, b.getDynamicObjectCollection("rentryentity").size());
        assertEquals("到龄", b.getDynamicObjectCollection("rentryentity").get(0).getString("rreason"));
        // The bill number is expected to start with the upper-cased target form and a hyphen.
        assertTrue(b.getString("billno").startsWith("SOECADM_APPREMREG-"));
        // Failure cases: number 1099 has no relation, source id 424242 has no saved bill, and
        // number 1040 is saved without any targets.
        assertFalse(service.getMappingObjList("1099", src.getLong("id")).getSuccess());
        assertFalse(service.getMappingObjList("1020", 424242L).getSuccess());
        row("soebs_maprel", "number", "1040", "srcform", "soecadm_motion");
        assertFalse(service.getMappingObjList("1040", src.getLong("id")).getSuccess());
    }

    @Test
    @DisplayName("G11.2 a removal motion by number: accepted rows merged per person, cadre category from the relation")
    void removalMotionToAppointment() {
        long mapRel = row("soebs_maprel", "number", "1030", "srcform", "soecadm_remmotion").getLong("id");
        tgt(mapRel, "C", "mmotionrentry", "", "1", "mperson", "hrperson");
        tgt(mapRel, "B", "mmotionrentry", "rentryentity", "1", "mdepemp", "rdepemp");
        DynamicObject p1 = row("hrpi_person", "name", "甲"), p2 = row("hrpi_person", "name", "乙");
        DynamicObject d1 = row("hrpi_depemp"), d2 = row("hrpi_depemp");
        DynamicObject r1 = row("hrpi_empposorgrel", "depemp", d1), r2 = row("hrpi_empposorgrel", "depemp", d2);
        DynamicObject cat = row("hbss_cadrecategory", "name", "中层");
        // Only r1 has a current appointment relation, and that relation carries category cat.
        row("hrpi_appointremoverel", "empposrel", r1, "cadrecat", cat, "businessstatus", "1", "iscurrentversion", "1", "datastatus", "1");
        // Both 甲 rows have misremjob and rmotionconclusion set to "1"; each 乙 row has one of them
        // "0", so no bill is expected for 乙.
        new HRBaseServiceHelper("soecadm_remmotion").saveOne(bill("soecadm_remmotion", "mmotionrentry", new Object[][]{
                {"mperson", p1, "mdepemp", d1, "mempposrel", r1, "misremjob", "1", "rmotionconclusion", "1"},
                {"mperson", p1, "mdepemp", d2, "mempposrel", r2, "misremjob", "1", "rmotionconclusion", "1"},
                {"mperson", p2, "mdepemp", d2, "mempposrel", r2, "misremjob", "1", "rmotionconclusion", "0"},
                {"mperson", p2, "mdepemp", d2, "mempposrel", r2, "misremjob", "0", "rmotionconclusion", "1"}}, "billno", "RM-1"));
        List<DynamicObject> bills = targets(service.getMappingObjList("1030", "RM-1"));
        // The two 甲 rows merge into one bill with two rentryentity rows; the first takes its
        // category from r1's relation, and the second, on r2 with no relation, gets none.
        assertEquals(1, bills.size());
        assertEquals(p1.getPkValue(), bills.get(0).get("hrperson.id"));
        List<DynamicObject> entries = bills.get(0).getDynamicObjectCollection("rentryentity");
        assertEquals(2, entries.size());
        assertEquals(cat.getPkValue(), entries.get(0).get("rcadrecategory.id"));
        assertNull(entries.get(1).get("rcadrecategory"));
        assertFalse(service.getMappingObjList("1030", "RM-404").getSuccess());
    }

    @Test
    @DisplayName("G11.3 a batch appointment splits into appointment/removal entries merged per employee")
    void batchAppointment() {
        long mapRel = row("soebs_maprel", "number", "1050", "srcform", "soecadm_batchapprem").getLong("id");
        tgt(mapRel, "C", "apprementry", "", "1", "employee", "employee");
        // Both B targets read the same source entry; by the expectation below, appremtype "1" rows
        // land in aentryentity and "2" rows in rentryentity.
        tgt(mapRel, "B", "apprementry", "aentryentity", "1", "position", "aposition");
        tgt(mapRel, "B", "apprementry", "rentryentity", "1", "position", "rposition");
        DynamicObject e1 = row("hrpi_employee"), e2 = row("hrpi_employee"), e3 = row("hrpi_employee");
        // The only e3 row has submitstatus B, and since two bills are expected, it yields none.
        DynamicObject src = bill("soecadm_batchapprem", "apprementry", new Object[][]{
                {"employee", e1, "appremtype", "1", "position", "岗A", "submitstatus", "A"},
                {"employee", e1, "appremtype", "2", "position", "岗B", "submitstatus", "A"},
                {"employee", e2, "appremtype", "2", "position", "岗C", "submitstatus", "A"},
                {"employee", e3, "appremtype", "1", "position", "岗D", "submitstatus", "B"}}, "billno", "BA-1");
        List<DynamicObject> bills = targets(service.getMappingObjList("1050", src));
        assertEquals(2, bills.size());
        bills.sort(Comparator.comparingLong(b -> b.getLong("employee.id")));
        StringBuilder text = new StringBuilder();
        for (DynamicObject b : bills) {
            text.append(b.getLong("employee.id") == e1.getLong("id") ? "e1" : "e2").append(':').append(b.getString("appremtype"))
                    .append(b.getString("isacrpersonnel"));
            b.getDynamicObjectCollection("aentryentity").forEach(a -> text.append(" a=").append(a.getString("aposition")));
            b.getDynamicObjectCollection("rentryentity").forEach(r -> text.append(" r=").append(r.getString("rposition")));
            text.append(';');
        }
        // Expected: e1 gets appremtype 0 and isacrpersonnel 0, with one row in each entry. e2,
        // with only an rentryentity row, gets appremtype 2 and an unset isacrpersonnel, which
        // StringBuilder appends as null.
        assertEquals("e1:00 a=岗A r=岗B;e2:2null r=岗C;", text.toString());
    }
}
