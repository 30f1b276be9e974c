// Stand-in for the Kingdee HR platform: history-model operation types (type strings are the stand-in's own).
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisOperateType {
    /** New version on the time line (bsed/bsled). */
    SAVE_VERSION("save_version"),
    /** New version without a time line. */
    NO_TIME_SAVE_VERSION("no_time_save_version");

    private final String type;

    EnumHisOperateType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
