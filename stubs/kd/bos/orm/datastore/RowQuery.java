// Stand-in for the Kingdee Cosmic platform: evaluates QFilters, order-by strings and selected paths on stored rows.
package kd.bos.orm.datastore;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * A path reaches values through references (an id held for a reference is read from the store) and through all rows
 * of an entry, unless a row of that entry is bound (flat queries bind one row per result row). A condition holds when
 * it holds for any reached value. Values compare as numbers when one side is a number, as dates when both are dates,
 * else as strings; null and blank strings are equal to each other; a numeric property name ("1") is a constant.
 */
final class RowQuery {
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
    private static final Pattern ALIAS = Pattern.compile("(\\S+)\\s+(?:as\\s+)?(\\S+)", Pattern.CASE_INSENSITIVE);

    private RowQuery() {
    }

    static Map<Object, DynamicObject> noBinding() {
        return new IdentityHashMap<>();
    }

    static boolean matches(DynamicObject row, QFilter[] filters, Map<Object, DynamicObject> bind) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !matches(row, filter, bind)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Rows of {@code rows} as flat objects keyed by the selected paths or aliases, one per bound entry row. */
    static List<DynamicObject> project(List<DynamicObject> rows, String entity, String fields, QFilter[] filters,
            String orderBy) {
        List<String[]> selected = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String field : fields == null ? new String[0] : fields.split(",")) {
            String text = field.trim();
            if (!text.isEmpty()) {
                java.util.regex.Matcher alias = ALIAS.matcher(text);
                String[] pathAndKey = alias.matches() ? new String[] {alias.group(1), alias.group(2)} : new String[] {text, text};
                selected.add(pathAndKey);
                paths.add(pathAndKey[0]);
            }
        }
        DynamicObjectType flatType = new DynamicObjectType(entity);
        List<Object[]> items = new ArrayList<>();
        for (DynamicObject row : rows) {
            for (Map<Object, DynamicObject> bind : expand(row, paths)) {
                if (matches(row, filters, bind)) {
                    DynamicObject flat = new DynamicObject(flatType);
                    for (String[] pathAndKey : selected) {
                        flat.set(pathAndKey[1], norm(first(values(row, pathAndKey[0], bind))));
                    }
                    items.add(new Object[] {row, bind, flat});
                }
            }
        }
        sort(items, orderBy, (item, path) -> {
            DynamicObject flat = (DynamicObject) item[2];
            return flat.containsProperty(path) ? flat.get(path) : first(values((DynamicObject) item[0], path, bindOf(item)));
        });
        List<DynamicObject> result = new ArrayList<>(items.size());
        for (Object[] item : items) {
            result.add((DynamicObject) item[2]);
        }
        return result;
    }

    /** Sorts by an order-by string ("a desc, b asc, c"); nulls first, stable. */
    static <T> void sort(List<T> items, String orderBy, BiFunction<T, String, Object> valueOf) {
        if (orderBy == null) {
            return;
        }
        Comparator<T> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String path = words[0];
            Comparator<T> byPath = (x, y) -> compareForOrder(valueOf.apply(x, path), valueOf.apply(y, path));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                byPath = byPath.reversed();
            }
            order = order == null ? byPath : order.thenComparing(byPath);
        }
        if (order != null) {
            items.sort(order);
        }
    }

    static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    /** Values reached from {@code row} by a dotted path. */
    static List<Object> values(DynamicObject row, String path, Map<Object, DynamicObject> bind) {
        List<Object> out = new ArrayList<>();
        String trimmed = path.trim();
        if (NUMBER.matcher(trimmed).matches()) {
            out.add(new BigDecimal(trimmed));
        } else {
            collect(row, trimmed.split("\\."), 0, bind, out);
        }
        return out;
    }

    /** Comparable form of a value: a reference (or a one-pk array) gives its id, multilingual text its text. */
    static Object norm(Object value) {
        if (value instanceof Object[] && ((Object[]) value).length == 1) {
            return norm(((Object[]) value)[0]);
        }
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return pk instanceof Number ? ((Number) pk).longValue() : pk;
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value instanceof Character ? value.toString() : value;
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, DynamicObject> bindOf(Object[] item) {
        return (Map<Object, DynamicObject>) item[1];
    }

    private static boolean matches(DynamicObject row, QFilter filter, Map<Object, DynamicObject> bind) {
        boolean result = test(row, filter, bind);
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            if ("OR".equalsIgnoreCase(nest.getOp())) {
                result = result || matches(row, nest.getFilter(), bind);
            } else {
                result = result && matches(row, nest.getFilter(), bind);
            }
        }
        return result;
    }

    private static boolean test(DynamicObject row, QFilter filter, Map<Object, DynamicObject> bind) {
        String cp = filter.getCP() == null ? "=" : filter.getCP().trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        for (Object value : values(row, filter.getProperty(), bind)) {
            if (holds(cp, norm(value), filter.getValue())) {
                return true;
            }
        }
        return false;
    }

    private static boolean holds(String cp, Object value, Object expected) {
        switch (cp) {
            case "=":
                return eq(value, expected);
            case "!=":
            case "<>":
                // A field whose value is null or blank satisfies "!=" and "<>" here, because eq is
                // false for it. In SQL such a comparison on NULL is unknown and the row is left
                // out.
                return !eq(value, expected);
            case "in":
                return anyEq(value, expected);
            case "not in":
                // As with "!=", a null or blank value passes "not in" here. SQL leaves a NULL
                // column out of a NOT IN result.
                return !anyEq(value, expected);
            case ">":
            case ">=":
            case "<":
            case "<=":
                Integer c = isNull(value) ? null : cmp(value, norm(expected));
                return c != null && (cp.startsWith(">") ? c > 0 || c == 0 && cp.endsWith("=") : c < 0 || c == 0 && cp.endsWith("="));
            case "like":
                return like(value, expected);
            case "not like":
                return !like(value, expected);
            case "is null":
                return isNull(value);
            case "is not null":
                return !isNull(value);
            default:
                throw new IllegalArgumentException("unsupported compare operator: " + cp);
        }
    }

    private static void collect(Object current, String[] segs, int i, Map<Object, DynamicObject> bind, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            DynamicObject bound = bind.get(current);
            if (bound != null) {
                collect(bound, segs, i, bind, out);
                return;
            }
            DynamicObjectCollection rows = (DynamicObjectCollection) current;
            if (rows.isEmpty()) {
                out.add(null);
            }
            for (DynamicObject row : rows) {
                if (i == segs.length) {
                    out.add(row.containsProperty("fbasedataid") ? row.get("fbasedataid_id") : row.getPkValue());
                } else {
                    collect(row, segs, i, bind, out);
                }
            }
            return;
        }
        if (i == segs.length || !(current instanceof DynamicObject)) {
            out.add(i == segs.length ? current : null);
            return;
        }
        DynamicObject obj = (DynamicObject) current;
        String rest = String.join(".", java.util.Arrays.asList(segs).subList(i, segs.length));
        if (i + 1 < segs.length && obj.containsProperty(rest)) {
            out.add(obj.get(rest));
            return;
        }
        Object value = "id".equals(segs[i]) ? obj.getPkValue() : obj.get(segs[i]);
        if (i + 1 == segs.length) {
            if (value instanceof DynamicObjectCollection) {
                collect(value, segs, i + 1, bind, out);
            } else {
                out.add(value);
            }
        } else if (value == null || value instanceof DynamicObject || value instanceof DynamicObjectCollection) {
            collect(value, segs, i + 1, bind, out);
        } else if (i + 2 == segs.length && "id".equals(segs[i + 1])) {
            out.add(value);
        } else {
            collect(obj.getDynamicObject(segs[i]), segs, i + 1, bind, out);
        }
    }

    /** One binding per combination of entry rows met along the paths (an empty entry binds nothing). */
    private static List<Map<Object, DynamicObject>> expand(DynamicObject row, List<String> paths) {
        List<Map<Object, DynamicObject>> binds = Collections.singletonList(noBinding());
        for (String path : paths) {
            List<Map<Object, DynamicObject>> next = new ArrayList<>();
            for (Map<Object, DynamicObject> bind : binds) {
                expandPath(row, path.trim().split("\\."), 0, bind, next);
            }
            binds = next;
        }
        return binds;
    }

    private static void expandPath(Object current, String[] segs, int i, Map<Object, DynamicObject> bind,
            List<Map<Object, DynamicObject>> out) {
        if (current instanceof DynamicObjectCollection && i < segs.length) {
            DynamicObject bound = bind.get(current);
            if (bound != null) {
                expandPath(bound, segs, i, bind, out);
                return;
            }
            DynamicObjectCollection rows = (DynamicObjectCollection) current;
            if (rows.isEmpty()) {
                out.add(bind);
            }
            for (DynamicObject row : rows) {
                Map<Object, DynamicObject> withRow = new IdentityHashMap<>(bind);
                withRow.put(current, row);
                expandPath(row, segs, i, withRow, out);
            }
            return;
        }
        if (!(current instanceof DynamicObject) || i >= segs.length) {
            out.add(bind);
            return;
        }
        DynamicObject obj = (DynamicObject) current;
        Object value = obj.get(segs[i]);
        if (value != null && !(value instanceof DynamicObject) && !(value instanceof DynamicObjectCollection)
                && i + 1 < segs.length) {
            value = obj.getDynamicObject(segs[i]);
        }
        expandPath(value, segs, i + 1, bind, out);
    }

    private static boolean anyEq(Object value, Object expected) {
        if (expected instanceof Collection) {
            for (Object item : (Collection<?>) expected) {
                if (eq(value, item)) {
                    return true;
                }
            }
            return false;
        }
        if (expected != null && expected.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(expected); i++) {
                if (eq(value, Array.get(expected, i))) {
                    return true;
                }
            }
            return false;
        }
        return eq(value, expected);
    }

    private static boolean eq(Object left, Object right) {
        Object a = norm(left);
        Object b = norm(right);
        // A null or blank value equals another null or blank value here, so "=" with a null
        // expected value finds rows whose field is null or blank. In SQL, a comparison with NULL
        // is never true, and an empty string is not NULL on most databases.
        if (isNull(a) || isNull(b)) {
            return isNull(a) && isNull(b);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return truth(a) == truth(b);
        }
        Integer c = cmp(a, b);
        return c != null ? c == 0 : a.toString().equals(b.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Integer cmp(Object a, Object b) {
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Number || b instanceof Number || a instanceof Boolean || b instanceof Boolean) {
            BigDecimal x = num(a);
            BigDecimal y = num(b);
            return x == null || y == null ? null : x.compareTo(y);
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return a instanceof Comparable && a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b) : null;
    }

    private static int compareForOrder(Object left, Object right) {
        Object a = norm(left);
        Object b = norm(right);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        Integer c = cmp(a, b);
        return c != null ? c : a.toString().compareTo(b.toString());
    }

    private static BigDecimal num(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = value == null ? "" : value.toString().trim();
        return value instanceof Number || NUMBER.matcher(text).matches() ? new BigDecimal(text) : null;
    }

    private static boolean truth(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        BigDecimal number = num(value);
        return number != null ? number.signum() != 0 : "true".equalsIgnoreCase(value.toString().trim());
    }

    private static boolean like(Object value, Object pattern) {
        Object text = norm(value);
        if (text == null || pattern == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char ch : pattern.toString().toCharArray()) {
            regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text.toString()).matches();
    }

    private static boolean isNull(Object value) {
        return value == null || value instanceof String && ((String) value).trim().isEmpty();
    }
}
