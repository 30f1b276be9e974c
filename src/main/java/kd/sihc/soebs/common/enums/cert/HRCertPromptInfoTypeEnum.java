/*
 * Gives the two prompt kinds of a license check, each with its name as a string for comparing with
 * the service result.
 */
package kd.sihc.soebs.common.enums.cert;

/**
 * 许可校验提示类型,名称与许可服务返回的 infoType 一致
 */
public enum HRCertPromptInfoTypeEnum {

    /** 禁止 */
    FORBIDDEN("FORBIDDEN"),
    /** 正常 */
    NORMAL("NORMAL");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
