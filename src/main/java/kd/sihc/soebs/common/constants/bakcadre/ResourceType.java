/*
 * Maps the resourceType page parameter string to one of four source kinds.
 */
package kd.sihc.soebs.common.constants.bakcadre;

/**
 * 报批/考察人员页面的来源类型(页面自定义参数 resourceType),key 取值为本模块自定
 */
public enum ResourceType {

    /** 考察任务 */
    SURVEY_TASK("surveytask"),
    /** 报批单新增考察对象 */
    REPORT_APPR_ADD("reportappradd"),
    /** 推荐 */
    RECOMMENDATION("recommendation"),
    /** 考察任务名称链接 */
    SURVEY_TASK_NAME("surveytaskname");

    /**
     * Public and final: callers can read it directly, and it is never reassigned.
     */
    public final String key;

    ResourceType(String key) {
        this.key = key;
    }

    /**
     * @return key 对应的来源类型,未知时为 null
     */
    public static ResourceType getResource(String key) {
        // Linear scan over values(); the match is exact and case-sensitive, and a null or unknown
        // key returns null rather than throwing, so callers must check for null.
        for (ResourceType type : values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return null;
    }
}
