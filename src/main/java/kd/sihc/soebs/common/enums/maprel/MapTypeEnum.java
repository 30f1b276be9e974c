package kd.sihc.soebs.common.enums.maprel;

/**
 * 映射类型(soebs_mapreltgt.maptype)。分录生成单据时按编码倒序映射,生成单据的类型须排在同组其他类型之前:
 * C 为代码给出的取值,其余为本模块自定(子分录->子分录只用于不生成单据的映射组)。
 */
public enum MapTypeEnum {

    /** 单据 -> 单据 */
    BILL_2_BILL("A"),
    /** 分录 -> 分录 */
    ENTRY_2_ENTRY("B"),
    /** 分录 -> 单据 */
    ENTRY_2_BILL("C"),
    /** 子分录 -> 子分录 */
    SUBENTRY_2_SUBENTRY("D"),
    /** 子分录 -> 单据 */
    SUBENTRY_2_BILL("E");

    private final String code;

    MapTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
