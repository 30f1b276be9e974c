/*
 * Lists the four processing states of a cadre to-do item with the string codes stored in its
 * status field.
 */
package kd.sihc.soebs.common.enums;

/**
 * 干部待办处理状态(operatestatus)
 */
public enum CadreTodoListOperateStatus {

    /** 待处理 */
    PENDING("1"),
    /** 已处理 */
    DONE("2"),
    /** 已忽略 */
    IGNORE("3"),
    /** 已作废 */
    VOID("4");

    private final String code;

    CadreTodoListOperateStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
