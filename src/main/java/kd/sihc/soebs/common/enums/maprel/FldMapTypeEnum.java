/*
 * Names the five ways a target field of a bill mapping gets its value, each with the string code
 * stored in fldmaptype.
 */
package kd.sihc.soebs.common.enums.maprel;

/**
 * 字段映射方式(soebs_maprelfld.fldmaptype),取值为本模块自定
 */
public enum FldMapTypeEnum {

    /** 字段映射 */
    FIELD_MAPPING("1"),
    /** 固定值 */
    VALUE_MAPPING("2"),
    /** 取上一级字段 */
    ONEUP_MAPPING("3"),
    /** 取上两级字段 */
    TWOUP_MAPPING("4"),
    /** 忽略 */
    IGNORE_MAPPING("5");

    private final String code;

    FldMapTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
