/*
 * Exercises matching and overlap checks of the manage-org service against a three-level admin org
 * tree seeded before each test. The long numbers "01", "01!02" and "01!02!03" make team a
 * descendant of dept and dept a descendant of head. Scopes are built in memory by scope and group.
 * They are either saved for matchManageOrg, or passed unsaved to generateJudgeObj and judgeRepeat.
 * A match is expected to return the boid of the scope's manage org (4242), not its row id, and no
 * match returns null.
 */
package kd.sihc.soebs.business.domain.manageorg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.common.entity.ManageOrg;

class ManageOrgServiceTest extends StoreTestBase {

    private final ManageOrgService service = ManageOrgService.getInstance();
    private DynamicObject head, dept, team, category, level1, level2, hq;

    /**
     * Runs before every test, so each test gets its own org tree, category and levels.
     */
    @BeforeEach
    void seed() {
        head = adminOrg("集团", "01");
        dept = adminOrg("研发部", "01!02");
        team = adminOrg("研发一组", "01!02!03");
        category = row("hbss_cadrecategory", "name", "中层干部", "enable", "1", "status", "C");
        level1 = row("hbjm_joblevelhr", "name", "P7");
        level2 = row("hbjm_joblevelhr", "name", "P8");
        hq = row("haos_adminorghr", "name", "总部", "boid", 4242L);
    }

    @Test
    @DisplayName("G16.5 match a manage org: a sub-org of an including scope, its cadre category and job level")
    void matchManageOrg() {
        save(group(scope("总部范围", hq), "研发", dept, true, list(category), list(level1)));
        // team lies under dept and includesub is true, and category and level1 are both listed, so
        // boid 4242 comes back.
        assertEquals(Long.valueOf(4242L), service.matchManageOrg(team.getLong("id"), category.getLong("id"), level1.getLong("id"), null));
        // level2 is outside the level list.
        assertNull(service.matchManageOrg(team.getLong("id"), category.getLong("id"), level2.getLong("id"), null));
        // A null level does not satisfy a limited level list.
        assertNull(service.matchManageOrg(team.getLong("id"), category.getLong("id"), null, null));
        // head is an ancestor of dept, not a descendant, so it is outside the group.
        assertNull(service.matchManageOrg(head.getLong("id"), category.getLong("id"), level1.getLong("id"), null));
    }

    @Test
    void scopeWithoutSubOrgsOrDisabledDoesNotMatch() {
        // enable is set to "0" after group has built the scope, so the saved scope is disabled and
        // must be skipped.
        DynamicObject disabled = group(scope("停用范围", hq), "研发", dept, true, null, null);
        disabled.set("enable", "0");
        save(disabled);
        assertNull(service.matchManageOrg(team.getLong("id"), category.getLong("id")));
        // With includesub false, only dept itself is covered, so team no longer matches while dept
        // does. Categories and levels are unlimited, so the two-argument overload can match.
        save(group(scope("总部范围", hq), "研发", dept, false, null, null));
        assertNull(service.matchManageOrg(team.getLong("id"), category.getLong("id")));
        assertEquals(Long.valueOf(4242L), service.matchManageOrg(dept.getLong("id"), category.getLong("id")));
        // Looked up by hq's id, the service returns the scope row whose name is checked.
        assertEquals("总部范围", service.getManageOrgById(hq.getLong("id")).getString("name"));
    }

    @Test
    void noLimitCategoryCoversEnabledCategoriesOnly() {
        DynamicObject disabledCategory = row("hbss_cadrecategory", "name", "已停用", "enable", "0", "status", "C");
        save(group(scope("总部范围", hq), "研发", dept, false, null, null));
        // With categories and levels both unlimited, an enabled category matches whatever level is
        // passed.
        assertEquals(Long.valueOf(4242L), service.matchManageOrg(dept.getLong("id"), category.getLong("id"), level2.getLong("id"), 0L));
        // "No limit" still excludes a category whose enable is "0".
        assertNull(service.matchManageOrg(dept.getLong("id"), disabledCategory.getLong("id"), null, null));
    }

    @Test
    @DisplayName("G16.6 validate overlapping manage-org scopes: every overlapping group is named in the message")
    void overlappingScopes() {
        DynamicObject current = group(scope("总部范围", hq), "研发", dept, true, list(category), null);
        DynamicObject other = scope("分部范围", hq);
        // group returns the scope, so both groups land in the same other scope without reassigning
        // it.
        group(other, "一组", team, false, null, list(level1));
        group(other, "二组", team, false, list(category), null);
        // Current covers dept and its subs. 一组 (team, unlimited categories, level1) overlaps
        // current's unlimited levels. 二组 (team, category, unlimited levels) overlaps through the
        // category. The single message names both groups joined by 、.
        Map<String, List<ManageOrg>> repeat = service.judgeRepeat(service.generateJudgeObj(current), service.generateJudgeObj(other));
        assertEquals(Collections.singletonList("“研发”组合，与“分部范围”干部管理范围的“一组、二组”组合存在重复。"),
                service.errorMessage(Collections.singletonList(repeat)));
    }

    @Test
    void disjointScopesDoNotOverlap() {
        // Current covers dept only, with category and level1. Each other scope differs in exactly
        // one dimension: otherLevel uses level2, otherOrg uses head without subs, and
        // otherCategory uses a new category. One disjoint dimension is enough to get null.
        DynamicObject current = group(scope("总部范围", hq), "研发", dept, false, list(category), list(level1));
        DynamicObject otherLevel = group(scope("分部范围", hq), "一组", dept, false, null, list(level2));
        DynamicObject otherOrg = group(scope("集团范围", hq), "集团", head, false, null, null);
        DynamicObject otherCategory = group(scope("专家范围", hq), "专家", dept, false,
                list(row("hbss_cadrecategory", "name", "专家", "enable", "1", "status", "C")), null);
        for (DynamicObject other : Arrays.asList(otherLevel, otherOrg, otherCategory)) {
            assertNull(service.judgeRepeat(service.generateJudgeObj(current), service.generateJudgeObj(other)));
        }
    }

    /**
     * structlongnumber holds the ancestor chain separated by "!". The row is current, status "C"
     * and enabled, so the matching queries can see it.
     */
    private static DynamicObject adminOrg(String name, String longNumber) {
        return row("haos_adminorghr", "name", name, "structlongnumber", longNumber, "iscurrentversion", "1",
                "status", "C", "enable", "1");
    }

    private static List<DynamicObject> list(DynamicObject... items) {
        return Arrays.asList(items);
    }

    /**
     * Builds an enabled soebs_manageorg object that is not saved. Callers decide whether it
     * reaches the store.
     */
    private static DynamicObject scope(String name, DynamicObject manageOrg) {
        DynamicObject scope = new HRBaseServiceHelper("soebs_manageorg").generateEmptyDynamicObject();
        scope.set("name", name);
        scope.set("enable", "1");
        scope.set("manageorg", manageOrg);
        return scope;
    }

    /** 加一个组合: 行政组织(是否含下级) + 干部类别/职位等级(null 为不限), 职务职级不限. */
    private static DynamicObject group(DynamicObject scope, String name, DynamicObject admOrg, boolean includeSub,
            List<DynamicObject> categories, List<DynamicObject> levels) {
        DynamicObject group = scope.getDynamicObjectCollection("groupentity").addNew();
        group.set("groupname", name);
        DynamicObject org = group.getDynamicObjectCollection("subentryentity").addNew();
        org.set("admorg", admOrg);
        org.set("includesub", includeSub);
        DynamicObject cad = group.getDynamicObjectCollection("cadsubentity").addNew();
        cad.set("nolimit", categories == null);
        cad.set("levelnolimit", levels == null);
        // Grade is always unlimited here, so only org, category and level vary between tests.
        cad.set("gradenolimit", true);
        // A null list means "no limit": the flag is set and the loop runs over an empty list,
        // adding no rows.
        for (DynamicObject category : categories == null ? list() : categories) {
            cad.getDynamicObjectCollection("cadrecategory").addNew().set("fbasedataid", category);
        }
        for (DynamicObject level : levels == null ? list() : levels) {
            cad.getDynamicObjectCollection("joblevel").addNew().set("fbasedataid", level);
        }
        // Returns the scope rather than the group, so calls can nest inside save(...) and one
        // scope can gather several groups.
        return scope;
    }

    private static void save(DynamicObject scope) {
        new HRBaseServiceHelper("soebs_manageorg").saveOne(scope);
    }
}
