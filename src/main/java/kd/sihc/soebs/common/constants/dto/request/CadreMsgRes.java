/*
 * Result of consuming one cadre personnel event: a success flag that defaults to true, plus an
 * error text.
 */
package kd.sihc.soebs.common.constants.dto.request;

/**
 * 干部人事事件消费结果。未设置结果时视为成功(本模块自定的默认值)。
 */
public class CadreMsgRes {

    /** 是否处理成功 */
    private boolean boolenRes = true;

    /** 失败信息 */
    private String errInfo;

    public boolean isBoolenRes() {
        return boolenRes;
    }

    /**
     * A consumer must call setBoolenRes(false) to report failure; setting errInfo alone leaves the
     * flag true.
     */
    public void setBoolenRes(boolean boolenRes) {
        this.boolenRes = boolenRes;
    }

    public String getErrInfo() {
        return errInfo;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;
    }

}
