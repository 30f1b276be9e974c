/*
 * Turns imported text into a pass or fail conclusion, accepting either the code or the localized
 * name.
 */
package kd.sihc.soebs.common.enums.bakcadre;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考察过程结论(调查结论、参考意见、考察结论),编码 1 为通过;名称及其余编码为本模块自定
 */
public enum ProcessResult {

    /** 通过 */
    PASS("1", "通过", "ProcessResult_0"),
    /** 不通过 */
    FAIL("2", "不通过", "ProcessResult_1");

    public final String code;

    private final String name;

    private final String resKey;

    ProcessResult(String code, String name, String resKey) {
        this.code = code;
        this.name = name;
        this.resKey = resKey;
    }

    /**
     * Loaded on every call, so a name match follows the text for the current language.
     */
    private String text() {
        return ResManager.loadKDString(name, resKey, "sihc-soebs-common");
    }

    /**
     * 按导入文本(名称或编码)取结论
     *
     * @return 无匹配时为 null
     */
    public static ProcessResult getEnum(String text) {
        // Null becomes an empty string and surrounding spaces are dropped, so " 1 " gives PASS
        // while null, blank or unknown text gives null.
        String value = text == null ? "" : text.trim();
        for (ProcessResult result : values()) {
            if (result.code.equals(value) || result.text().equals(value)) {
                return result;
            }
        }
        return null;
    }
}
