// Stand-in for the hspm (HR file) app SDK: common filters.
package kd.sdk.hr.hspm.common.utils;

import kd.bos.orm.query.QFilter;

public final class QFilterUtil {

    private QFilterUtil() {
    }

    /** Initialisation finished: initstatus = "2". */
    public static QFilter getInitStatusFinish() {
        return new QFilter("initstatus", "=", "2");
    }
}
