/*
 * Tests the cadre sort service on rows seeded through StoreTestBase. mapping stores a sort rule
 * and binds it to the soebs_cadrefile entity, and file seeds current-version cadre files. sort
 * runs setRuleSortNum and then setUserSortNum on the list it returns, and collects both numbers by
 * person number. A test must seed the mapping and the files before calling sort, because sort only
 * sees what is stored at that moment.
 */
package kd.sihc.soebs.business.domain.sort;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

class CadreSortTest extends StoreTestBase {

    private final CadreSortDomainService service = ServiceFactory.getService(CadreSortDomainService.class);

    /**
     * Each rule array is {fieldkey, ascendingname, sortnum, effect}. All arrays become entry rows
     * of one rule, which is saved and then linked to the soebs_cadrefile entity object through a
     * mapping row.
     */
    private void mapping(Object[]... rules) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_cadresortrule");
        DynamicObject rule = helper.generateEmptyDynamicObject();
        for (Object[] r : rules) {
            DynamicObject entry = rule.getDynamicObjectCollection("entryentity").addNew();
            entry.set("fieldkey", r[0]);
            entry.set("ascendingname", r[1]);
            entry.set("sortnum", r[2]);
            entry.set("effect", r[3]);
        }
        row("soebs_cadresortmapping", "bizentity", row("bos_entityobject", "number", "soebs_cadrefile"),
                "cadresortrule", helper.saveOne(rule));
    }

    /**
     * level and seniority are Integer so that a cadre without a level can be stored, as P5 is. A
     * userSortNum of 0 means no number was set by hand.
     */
    private DynamicObject file(String number, Integer level, Integer seniority, int userSortNum) {
        return row("soebs_cadrefile", "iscurrentversion", "1", "level", level, "seniority", seniority,
                "person", row("hrpi_person", "number", number), "usersortnum", userSortNum);
    }

    /**
     * Index 0 of each array is the rule sort number and index 1 the user sort number. The
     * iscurrentversion = 1 filter is why non-current rows never show up in the map.
     */
    private Map<String, int[]> sort() {
        List<DynamicObject> objs = service.setRuleSortNum("soebs_cadrefile", "soebs_cadrefile", "id",
                Collections.singletonList(new QFilter("iscurrentversion", "=", "1")));
        service.setUserSortNum(objs);
        Map<String, int[]> nums = new HashMap<>();
        objs.forEach(o -> nums.put(o.getString("person.number"),
                new int[]{o.getInt("rulesortnum"), o.getInt("usersortnum")}));
        return nums;
    }

    @Test
    @DisplayName("G16.4 rule sort numbers follow the effective rules in order; ties share a number; user numbers fill up")
    void ruleAndUserSortNumbers() {
        // level (sortnum 1) and seniority (sortnum 2) take effect, and the id rule does not. The
        // expected numbers put level 1 before level 2 and seniority 10 before 5, with the null
        // level last. Ties share a number and the next group takes the next integer: P1=1, P2 and
        // P3=2, P4=3, P5=4, not 4 and 5.
        mapping(new Object[]{"seniority", "0", 2, true}, new Object[]{"level", "1", 1, true},
                new Object[]{"id", "1", 0, false});
        file("P1", 1, 10, 0);
        file("P3", 1, 5, 7);
        file("P2", 1, 5, 0);
        file("P4", 2, 20, 0);
        file("P5", null, 30, 0);
        // A version-0 row, dropped by the filter, so the map holds five entries.
        row("soebs_cadrefile", "iscurrentversion", "0", "level", 0);
        Map<String, int[]> nums = sort();
        assertEquals(5, nums.size());
        assertEquals(1, nums.get("P1")[0]);
        assertEquals(2, nums.get("P2")[0]);
        assertEquals(2, nums.get("P3")[0]);
        assertEquals(3, nums.get("P4")[0]);
        assertEquals(4, nums.get("P5")[0]);
        // In the rule group numbered 2, P3 keeps its hand-set 7 and P2 is given the next free
        // number, 8. P1 is alone in its group and gets 1.
        assertEquals(7, nums.get("P3")[1]);
        assertEquals(8, nums.get("P2")[1]);
        assertEquals(1, nums.get("P1")[1]);
    }

    @Test
    @DisplayName("G16.4 duplicate user numbers in a rule group are renumbered by person number; no mapping or no rules gives 0")
    void duplicatesAndNoRules() {
        file("P2", 1, 0, 3);
        file("P1", 2, 0, 3);
        file("P3", 2, 0, 0);
        // With no mapping stored yet, the rule number is 0.
        assertEquals(0, sort().get("P1")[0]);
        // The only rule is not in effect, so all rule numbers stay 0 and the three files form one
        // group. P1 and P2 both hold 3, and the group is renumbered 1, 2, 3 in person-number
        // order.
        mapping(new Object[]{"level", "1", 1, false});
        Map<String, int[]> nums = sort();
        assertEquals(0, nums.get("P1")[0]);
        assertEquals(0, nums.get("P3")[0]);
        assertEquals(1, nums.get("P1")[1]);
        assertEquals(2, nums.get("P2")[1]);
        assertEquals(3, nums.get("P3")[1]);
    }
}
