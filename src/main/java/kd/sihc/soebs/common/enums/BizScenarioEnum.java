package kd.sihc.soebs.common.enums;

/**
 * Word 文件模板业务场景,type 为 soebs_wordfiletemplate/soebs_wordfiletempcus.bizscenario 的取值(本模块自定)
 */
public enum BizScenarioEnum {

    /** 发文 */
    ISSUE_DOCUMENT("1"),
    /** 公示 */
    PUBLIC_NOTICE("2"),
    /** 任免记录 */
    APPOINTMENT_RECORD("3"),
    /** 标准表单 */
    STD_FORM("4"),
    /** 干部履历(1999 版),模板 1020 */
    CADRE_RESUME_99("5"),
    /** 干部履历(2015 版),模板 1030 */
    CADRE_RESUME_15("6"),
    /** 任免审批表 */
    APPOINTMENT_APPROVAL("7");

    private final String type;

    BizScenarioEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * @return type 对应的场景,未知时为 null
     */
    public static BizScenarioEnum valueByKey(String type) {
        for (BizScenarioEnum scenario : values()) {
            if (scenario.type.equals(type)) {
                return scenario;
            }
        }
        return null;
    }
}
