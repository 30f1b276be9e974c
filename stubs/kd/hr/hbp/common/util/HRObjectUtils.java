// Stand-in for the Kingdee HR platform: object helpers (hand on to commons-lang3).
package kd.hr.hbp.common.util;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.SerializationUtils;

public final class HRObjectUtils {
    private HRObjectUtils() {
    }

    /** null, empty text, empty array, collection or map. */
    public static boolean isEmpty(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Deep copy of a serializable object, else a clone where the class allows it. */
    public static Object clone(Object obj) {
        return obj instanceof Serializable ? SerializationUtils.clone((Serializable) obj) : ObjectUtils.cloneIfPossible(obj);
    }
}
