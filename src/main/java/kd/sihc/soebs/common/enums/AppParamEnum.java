package kd.sihc.soebs.common.enums;

/**
 * 读取应用参数的应用。应用id取应用编码(本模块自定的取值,与 AppMetadataCache 给出的应用id一致)。
 */
public enum AppParamEnum {

    /** 后备干部 */
    SOEBS("soebs");

    private final String appId;

    AppParamEnum(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
