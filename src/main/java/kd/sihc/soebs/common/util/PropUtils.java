/*
 * Joins a field name and a sub-field with a dot to build query paths; for example getIdDot("org")
 * gives org.id.
 */
package kd.sihc.soebs.common.util;

/**
 * 字段路径拼接
 */
public class PropUtils {

    private PropUtils() {
    }

    /**
     * @return prop.id
     */
    public static String getIdDot(String prop) {
        return getKeyDot(prop, "id");
    }

    /**
     * @return prop.number
     */
    public static String getNumberDot(String prop) {
        return getKeyDot(prop, "number");
    }

    /**
     * @return prop.key
     */
    public static String getKeyDot(String prop, String key) {
        return prop + "." + key;
    }
}
