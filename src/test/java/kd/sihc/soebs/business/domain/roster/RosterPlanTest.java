/*
 * Tests the report display service and the report plan service. A display plan is saved with three
 * column entries and read back as an ordered field map. Report plans of two types are seeded with
 * personal, preset and another person's entries. The expected user list, default plan and name
 * check depend on type, owner and preset flag, with person 1 as the owner whose plans are listed.
 */
package kd.sihc.soebs.business.domain.roster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;

class RosterPlanTest extends StoreTestBase {

    @Test
    @DisplayName("G16.3 display plan columns in entry order; user plans, default plan, name check and delete")
    void plans() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_displayplan");
        DynamicObject display = helper.generateEmptyDynamicObject();
        String[][] cols = {{"person.name", "姓名"}, {"adminorg.name", "部门"}, {"position.name", "岗位"}};
        for (String[] col : cols) {
            DynamicObject entry = display.getDynamicObjectCollection("detailshowentity").addNew();
            entry.set("shownodeid", col[0]);
            entry.set("displayalias", col[1]);
        }
        long displayId = helper.saveOne(display).getLong("id");
        Map<String, String> fields = ReportDisplayDomainService.getField(displayId);
        // keySet is compared as a list, so the map must keep entry order.
        assertEquals(Arrays.asList("person.name", "adminorg.name", "position.name"), Arrays.asList(fields.keySet().toArray()));
        assertEquals("部门", fields.get("adminorg.name"));
        assertEquals("岗位", ReportDisplayDomainService.getConfigs(displayId).get("position.name").getString("displayalias"));
        // An unknown display id yields an empty map rather than null.
        assertTrue(ReportDisplayDomainService.getField(999L).isEmpty());

        long mine = row("soebs_reportplan", "type", "cadre", "name", "我的方案", "person", 1L, "issyspreset", false,
                "createtime", new Date(1000L)).getLong("id");
        long preset = row("soebs_reportplan", "type", "cadre", "name", "系统方案", "issyspreset", true,
                "createtime", new Date(2000L)).getLong("id");
        row("soebs_reportplan", "type", "cadre", "name", "他人方案", "person", 2L, "issyspreset", false);
        row("soebs_reportplan", "type", "other", "name", "我的方案", "person", 1L, "issyspreset", false);
        // The preset plan comes first although it was created later (2000 vs 1000). Person 2's
        // plan and the "other" type are left out.
        assertEquals(Arrays.asList(preset, mine), Arrays.stream(ReportPlanDomainService.getUserPlan("cadre"))
                .map(p -> p.getLong("id")).collect(Collectors.toList()));
        assertEquals(preset, ReportPlanDomainService.getDefaultPlan("cadre").getLong("id"));
        // Type "other" has only a non-preset plan, so there is no default.
        assertNull(ReportPlanDomainService.getDefaultPlan("other"));
        // The plan's own id is excluded from the name check, so renaming it to its own name
        // passes. Id 0 excludes nothing.
        assertEquals(Boolean.FALSE, ReportPlanDomainService.isExist("cadre", "我的方案", mine));
        assertEquals(Boolean.TRUE, ReportPlanDomainService.isExist("cadre", "我的方案", 0L));
        // A preset name counts as taken even when the preset's own id is passed.
        assertEquals(Boolean.TRUE, ReportPlanDomainService.isExist("cadre", "系统方案", preset));
        // Another person's plan name is not counted for this user.
        assertEquals(Boolean.FALSE, ReportPlanDomainService.isExist("cadre", "他人方案", 0L));
        ReportPlanDomainService.delete(mine);
        assertTrue(rows("soebs_reportplan", new QFilter("id", "=", mine)).isEmpty());
    }
}
