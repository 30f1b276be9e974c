/*
 * Pairs each Word download outcome with a numeric code and a message that is localized anew on
 * every read.
 */
package kd.sihc.soebs.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Word 下载结果,编码与提示为本模块自定
 */
public enum DownLoadResultEnum {

    SUCCESS(200, "成功", "DownLoadResultEnum_0"),
    FAIL_EMPTY_LIST(1001, "下载列表为空", "DownLoadResultEnum_1"),
    /** 提示拼在空字段名之后 */
    FAIL_EMPTY_FIELD(1002, "不能为空", "DownLoadResultEnum_2"),
    FAIL_CHECKPARAM(1003, "下载参数校验失败", "DownLoadResultEnum_3"),
    FAIL_TEMPLATE(1004, "未找到Word模板变量", "DownLoadResultEnum_4"),
    FAIL_REPLACE(1005, "Word模板替换失败", "DownLoadResultEnum_5");

    private final int code;

    private final String errMsg;

    private final String resKey;

    DownLoadResultEnum(int code, String errMsg, String resKey) {
        this.code = code;
        this.errMsg = errMsg;
        this.resKey = resKey;
    }

    public int getCode() {
        return code;
    }

    /**
     * Goes through ResManager.loadKDString on each call, with errMsg as the default text and
     * resKey as its key in the sihc-soebs-common project.
     */
    public String getErrMsg() {
        return ResManager.loadKDString(errMsg, resKey, "sihc-soebs-common");
    }
}
