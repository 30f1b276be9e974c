/*
 * Checks the static filter builders of the cadre-file and cadre-snapshot report repositories. Each
 * test seeds report rows tagged with a remark, builds QFilters from a FilterInfo, and queries the
 * rows back. names returns the sorted remarks, so each test asserts exactly which rows pass. Each
 * seeded row differs from "a-match" in one condition, so a wrong result points to the clause that
 * kept or dropped it. Dates come from day, at local midnight with a one-based month.
 */
package kd.sihc.soebs.business.domain.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.StoreTestBase;

class CadreReportFilterTest extends StoreTestBase {

    private static final String FILE_REPORT = "soebs_cadrefilereportquery";
    private static final String SNAP_REPORT = "soebs_cadrefilesnapreportquery";

    /**
     * clear resets the time fields to zero, so the date equals one parsed at day precision. month
     * − 1 is needed because Calendar months start at 0.
     */
    private static Date day(int year, int month, int date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, date);
        return calendar.getTime();
    }

    /**
     * Wraps one selected base data object in a collection, the shape a multi-select filter value
     * takes.
     */
    private static DynamicObjectCollection picked(DynamicObject obj) {
        DynamicObjectCollection coll = new DynamicObjectCollection();
        coll.add(obj);
        return coll;
    }

    private static List<String> names(String entity, QFilter... filters) {
        return rows(entity, filters).stream().map(r -> r.getString("remark")).sorted().collect(Collectors.toList());
    }

    /**
     * All rows are history rows (iscurrentversion "0", datastatus "2") ending 2999-12-31, so only
     * bsed, business status, person and appointment relation vary.
     */
    private DynamicObject fileRow(String remark, DynamicObject person, DynamicObject appRem, String status, Date bsed) {
        return row(FILE_REPORT, "remark", remark, "iscurrentversion", "0", "datastatus", "2", "person", person,
                "employee", 11L, "depemp", 12L, "initstatus", "2", "businessstatus", status, "bsed", bsed,
                "bsled", day(2999, 12, 31), "hrpi_appointremoverel", appRem);
    }

    @Test
    @DisplayName("G16.1 cadre-file report filter: history valid on the date, effective, category, org and person")
    void cadreFileReport() {
        DynamicObject zhang = row("hrpi_person", "number", "P001", "name", "张三");
        DynamicObject li = row("hrpi_person", "number", "Q002", "name", "李四");
        DynamicObject cat = row("hbss_cadrecategory", "name", "中管");
        DynamicObject other = row("hbss_cadrecategory", "name", "省管");
        DynamicObject org = row("haos_adminorghr", "boid", 501L);
        DynamicObject rel = row("hrpi_appointremoverel", "cadrecat", cat, "adminorgvid", 501L, "businessstatus", "1",
                "bsed", day(2020, 1, 1), "bsled", day(2999, 12, 31));
        DynamicObject oldRel = row("hrpi_appointremoverel", "cadrecat", cat, "adminorgvid", 501L,
                "businessstatus", "1", "bsed", day(2010, 1, 1), "bsled", day(2019, 12, 31));
        // On 2023-06-01: "b-later" starts in 2024, "c-quit" has status "0", "d-other-person" fails
        // the person text "P00;王", "e-other-cat" has another category, and "f-old-rel" hangs on a
        // relation that ended 2019-12-31.
        fileRow("a-match", zhang, rel, "1", day(2021, 1, 1));
        fileRow("b-later", zhang, rel, "1", day(2024, 1, 1));
        fileRow("c-quit", zhang, rel, "0", day(2021, 1, 1));
        fileRow("d-other-person", li, rel, "1", day(2021, 1, 1));
        fileRow("e-other-cat", zhang, row("hrpi_appointremoverel", "cadrecat", other, "adminorgvid", 501L), "1",
                day(2021, 1, 1));
        fileRow("f-old-rel", zhang, oldRel, "1", day(2021, 1, 1));

        FilterInfo info = new FilterInfo();
        info.addFilterItem("date", day(2023, 6, 1));
        info.addFilterItem("cadrecategory", picked(cat));
        info.addFilterItem("adminorg", picked(org));
        info.addFilterItem("person", "P00;王");
        // handleFilter builds the main report filter. relationMapFilter returns filters per
        // related entity: four entities, two filters on the appointment relation.
        QFilter filter = CadreFileReportRepository.handleFilter(info, Collections.emptyMap());
        Map<String, List<QFilter>> relations = CadreFileReportRepository.relationMapFilter(info);
        List<QFilter> relFilters = relations.get("hrpi_appointremoverel");
        assertEquals(2, relFilters.size());
        assertEquals(4, relations.size());
        // The main filter goes first, followed by the relation filters, so one query applies all
        // of them together.
        QFilter[] all = new QFilter[relFilters.size() + 1];
        all[0] = filter;
        for (int i = 0; i < relFilters.size(); i++) {
            all[i + 1] = relFilters.get(i);
        }
        assertEquals(Arrays.asList("a-match"), names(FILE_REPORT, all));
    }

    @Test
    @DisplayName("G16.1 empty date means today; school-system common filter turns into a 6-scale decimal")
    void cadreFileReportDefaults() {
        FilterInfo info = new FilterInfo();
        // A null date is expected to mean today at midnight, built below with the time fields
        // zeroed.
        info.addFilterItem("date", null);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        assertEquals(today.getTime(), CadreFileReportRepository.getQueryDate(info));
        // The same QFilter instance is put into the common filter and then inspected, because
        // handleFilter rewrites its value in place from "4" to BigDecimal 4.000000 (scale 6).
        QFilter school = new QFilter("hrpi_pereduexp.schoolsystem", "=", "4");
        info.getCommFilter().put(FILE_REPORT, school);
        CadreFileReportRepository.handleFilter(info, Collections.emptyMap());
        assertEquals(new BigDecimal("4.000000"), school.getValue());
    }

    @Test
    @DisplayName("G16.2 cadre-snapshot report filter: quit date in range, create source, quit type, roster org")
    void cadreSnapReport() {
        DynamicObject person = row("hrpi_person", "number", "P001", "name", "张三");
        DynamicObject quitType = row("soecs_bcexittype", "name", "离职");
        DynamicObject org = row("haos_adminorghr", "boid", 601L);
        // Columns are remark, quit date, create source, quit type id and roster org boid.
        // "b-early" quits in 2022, "c-source" has source "1", "d-type" quit type 9, and "e-org"
        // org boid 602.
        Object[][] data = {{"a-match", day(2023, 3, 1), "2", quitType.getLong("id"), 601L},
            {"b-early", day(2022, 3, 1), "2", quitType.getLong("id"), 601L},
            {"c-source", day(2023, 3, 1), "1", quitType.getLong("id"), 601L},
            {"d-type", day(2023, 3, 1), "2", 9L, 601L},
            {"e-org", day(2023, 3, 1), "2", quitType.getLong("id"), 602L}};
        for (Object[] d : data) {
            row(SNAP_REPORT, "remark", d[0], "person", person, "employee", 11L, "depemp", 12L, "initstatus", "2",
                    "quitdate", d[1], "createsource", d[2], "quittype", d[3],
                    "soebs_rosterempposorgrel.extentity.adminorg.boid", d[4]);
        }
        FilterInfo info = new FilterInfo();
        info.addFilterItem("begindate", day(2023, 1, 1));
        info.addFilterItem("enddate", day(2023, 12, 31));
        info.addFilterItem("createsource", "2");
        info.addFilterItem("quittype", picked(quitType));
        info.addFilterItem("person", null);
        // baseData holds the picked org id, while rows store the org's boid. Only 601 passes, so
        // the filter is expected to resolve the id to its boid.
        Map<String, Object> baseData = Collections.singletonMap("soebs_rosterempposorgrel.extentity.adminorg",
                Collections.singletonList(org.getLong("id")));
        QFilter filter = CadreFileSnapReportRepository.handleFilter(info, baseData);
        assertEquals(Arrays.asList("a-match"), names(SNAP_REPORT, filter));
        // The history query date is expected to be the end of the range, 2023-12-31.
        assertEquals(day(2023, 12, 31), CadreFileSnapReportRepository.getHisQueryDate(info));
        assertEquals(1, CadreFileSnapReportRepository.relationMapFilter().get("soebs_rosterappremoverel").size());
    }
}
