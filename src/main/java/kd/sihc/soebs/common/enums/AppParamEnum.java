package kd.sihc.soebs.common.enums;

/**
 * 读取应用参数的应用。应用id与 AppMetadataCache 给出的应用id一致(后备干部应用 soebs 的id,本模块代码中所写的 358CTM781OMD)。
 */
public enum AppParamEnum {

    /** 后备干部 */
    SOEBS("358CTM781OMD");

    private final String appId;

    AppParamEnum(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
