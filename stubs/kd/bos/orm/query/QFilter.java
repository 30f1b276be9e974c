// Stand-in for the Kingdee Cosmic platform: query condition "property cp value" with AND/OR nested conditions.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * and/or append a copy of the given filter (the argument is never modified) and return this filter; the store
 * evaluates nests left to right: ((this AND a) OR b) ...
 */
public class QFilter {
    private static final Pattern EXPRESSION = Pattern.compile(
            "\\s*([\\w.]+)\\s*(>=|<=|!=|<>|=|>|<|not\\s+in|in|not\\s+like|like)\\s*\\(?\\s*\\?\\s*\\)?\\s*",
            Pattern.CASE_INSENSITIVE);

    private final String property;
    private final String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** Filter from an expression "property cp ?" with the value as parameter, e.g. of("groupid=?", id). */
    public static QFilter of(String expression, Object... params) {
        Matcher matcher = EXPRESSION.matcher(expression);
        if (!matcher.matches() || params.length != 1) {
            throw new IllegalArgumentException("unsupported filter expression: " + expression);
        }
        return new QFilter(matcher.group(1), matcher.group(2).replaceAll("\\s+", " ").toLowerCase(Locale.ROOT), params[0]);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    public QFilter and(QFilter filter) {
        return nest("AND", filter);
    }

    public QFilter and(String property, String cp, Object value) {
        return nest("AND", new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        return nest("OR", filter);
    }

    public QFilter or(String property, String cp, Object value) {
        return nest("OR", new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** Nested conditions; with {@code deep} also the nests of the nested filters, depth first. */
    public List<QFilterNest> getNests(boolean deep) {
        List<QFilterNest> result = new ArrayList<>();
        for (QFilterNest nest : nests) {
            result.add(nest);
            if (deep) {
                result.addAll(nest.getFilter().getNests(true));
            }
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property).append(' ').append(cp);
        if (value != null || !cp.toLowerCase(Locale.ROOT).contains("null")) {
            text.append(' ').append(format(value));
        }
        for (QFilterNest nest : nests) {
            text.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return text.toString();
    }

    private QFilter nest(String op, QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest(op, filter.copy()));
        }
        return this;
    }

    private QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        for (QFilterNest nest : nests) {
            copy.nests.add(new QFilterNest(nest.getOp(), nest.getFilter().copy()));
        }
        return copy;
    }

    private static String format(Object value) {
        if (value instanceof Collection || value != null && value.getClass().isArray()) {
            StringJoiner joiner = new StringJoiner(",", "(", ")");
            Collection<?> items = value instanceof Collection ? (Collection<?>) value : null;
            int size = items != null ? items.size() : Array.getLength(value);
            Object[] all = items != null ? items.toArray() : null;
            for (int i = 0; i < size; i++) {
                joiner.add(format(all != null ? all[i] : Array.get(value, i)));
            }
            return joiner.toString();
        }
        return value instanceof String || value instanceof Character ? "'" + value + "'" : String.valueOf(value);
    }

    /** A nested condition and how it joins (AND / OR). */
    public static class QFilterNest {
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
