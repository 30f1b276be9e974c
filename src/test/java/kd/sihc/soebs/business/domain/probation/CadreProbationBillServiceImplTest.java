/*
 * Tests building a probation bill from a map holding billNo, person and a list of office maps. The
 * bill takes the latest effective date, the longest probation in months, the end date derived from
 * the two, and one office entry per map. A failing call is reported through the result map instead
 * of being thrown, and leaves no bill behind.
 */
package kd.sihc.soebs.business.domain.probation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.StoreTestBase;

class CadreProbationBillServiceImplTest extends StoreTestBase {

    private final CadreProbationBillServiceImpl service = new CadreProbationBillServiceImpl();

    /**
     * Company 10 and position 20 are fixed. The date is a yyyy-MM-dd string, and both date and
     * months may be null.
     */
    static Map<String, Object> office(String effectiveDate, Integer months) {
        Map<String, Object> office = new HashMap<>();
        office.put("company", 10L);
        office.put("position", 20L);
        office.put("effectivedate", effectiveDate);
        office.put("probationmonth", months);
        return office;
    }

    @Test
    @DisplayName("G3.14 job-transfer probation bill: latest start date, longest probation, office rows; failure reported")
    void createCadreProbation() throws Exception {
        Map<String, Object> param = new HashMap<>();
        param.put("billNo", "ZGSY-1");
        param.put("person", row("hrpi_person", "name", "p"));
        // Latest start is 2024-03-01 and longest probation is 6 months, so the expected end is
        // 2024-03-01 + 6 months = 2024-09-01. The office with null date and months still yields an
        // entry, giving 3.
        param.put("officeInfos", Arrays.asList(office("2024-01-10", 3), office("2024-03-01", 6), office(null, null)));
        Map<String, Object> result = service.createCadreProbation(param);
        assertEquals(true, result.get("success"));

        // On success, "message" holds the saved bill, whose pk value is used to read it back.
        DynamicObject[] bills = service.queryByCondition(Collections.singletonList(
                ((DynamicObject) result.get("message")).getPkValue()));
        assertEquals(1, bills.length);
        DynamicObject bill = bills[0];
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals("ZGSY-1", bill.getString("billno"));
        // A newly created bill is expected in status "A".
        assertEquals("A", bill.getString("billstatus"));
        assertEquals(day.parse("2024-03-01"), bill.getDate("lasttruestartdate"));
        assertEquals(6, bill.getInt("probationperiod"));
        assertEquals(day.parse("2024-09-01"), bill.getDate("preprobation"));
        assertEquals(3, bill.getDynamicObjectCollection("officeentry").size());
        assertEquals(20L, bill.getLong("officeentry.position"));

        // Without officeInfos the creation fails: success is false and message carries the
        // exception.
        param.remove("officeInfos");
        Map<String, Object> failed = service.createCadreProbation(param);
        assertEquals(false, failed.get("success"));
        assertTrue(failed.get("message") instanceof Exception);
        // A null condition lists every bill, and only the first one was saved.
        assertEquals(1, service.queryByCondition(null).length);
    }
}
