/*
 * Lists eight system field names, covering bill number, status, and the creator, modifier and
 * auditor stamps, each held as its lower-case property code.
 */
package kd.sihc.soebs.common.enums.maprel;

/**
 * 同名映射时不复制的系统字段(取值为本模块自定;id 需复制,分录生成单据时按 id 对应)
 */
public enum IgnorePropertyEnum {

    BILLNO("billno"),
    BILLSTATUS("billstatus"),
    CREATOR("creator"),
    CREATETIME("createtime"),
    MODIFIER("modifier"),
    MODIFYTIME("modifytime"),
    AUDITOR("auditor"),
    AUDITDATE("auditdate");

    private final String code;

    IgnorePropertyEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
