/*
 * Compares entries by their value maps and uses the rules in list order as successive
 * tie-breakers; the Long key plays no part.
 */
package kd.sihc.soebs.business.domain.sort;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 按排序规则依次比较字段值：首个不相等的字段决定顺序，空值总排在最后
 */
public class CadreSortComparator implements Comparator<Map.Entry<Long, Map<String, Object>>> {

    private final List<CadreRuleConfigBean> rules;

    public CadreSortComparator(List<CadreRuleConfigBean> rules) {
        this.rules = rules;
    }

    @Override
    public int compare(Map.Entry<Long, Map<String, Object>> o1, Map.Entry<Long, Map<String, Object>> o2) {
        for (CadreRuleConfigBean rule : rules) {
            Object v1 = o1.getValue().get(rule.getFieldKey());
            Object v2 = o2.getValue().get(rule.getFieldKey());
            // Nulls go last whatever the direction, because this return is never negated. Two
            // nulls fall through to the next rule.
            if (v1 == null || v2 == null) {
                if (v1 != v2) {
                    return v1 == null ? 1 : -1;
                }
                continue;
            }
            int result = compareValue(v1, v2);
            if (result != 0) {
                return rule.isAscending() ? result : -result;
            }
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    private static int compareValue(Object v1, Object v2) {
        if (v1 instanceof Number && v2 instanceof Number) {
            // Numbers of different types are compared by decimal value; for example, Integer 10
            // and Long 9 give 10 > 9.
            return new BigDecimal(v1.toString()).compareTo(new BigDecimal(v2.toString()));
        }
        if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
            return ((Comparable<Object>) v1).compareTo(v2);
        }
        // Non-number values of unrelated types fall back to text order, in which "10" sorts before
        // "9".
        return v1.toString().compareTo(v2.toString());
    }
}
