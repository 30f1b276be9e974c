// Stand-in for the Kingdee Cosmic platform: compare operators of QFilter.
package kd.bos.orm.query;

public final class QCP {
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
    public static final String like = "like";
    public static final String large_equals = ">=";
    public static final String is_notnull = "is not null";

    private QCP() {
    }
}
