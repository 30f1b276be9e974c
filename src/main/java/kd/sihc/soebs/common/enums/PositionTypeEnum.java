/*
 * Maps the three ways a person can hold a post to the string codes stored in apositiontype.
 */
package kd.sihc.soebs.common.enums;

/**
 * 任职方式(apositiontype)
 */
public enum PositionTypeEnum {

    /** 标准岗位 */
    STANDER_POSITION("0"),
    /** 岗位 */
    POSITION("1"),
    /** 职位 */
    JOB("2");

    private final String number;

    PositionTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
