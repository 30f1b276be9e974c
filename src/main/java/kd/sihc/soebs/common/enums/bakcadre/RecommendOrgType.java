/*
 * Resolves imported text to an inside- or outside-system recommending unit by code or localized
 * name.
 */
package kd.sihc.soebs.common.enums.bakcadre;

import kd.bos.dataentity.resource.ResManager;

/**
 * 推荐单位类型(recominfo.recomorgtype),编码 1 为系统外;名称及编码 0 为本模块自定
 */
public enum RecommendOrgType {

    /** 系统内 */
    INSIDE("0", "系统内", "RecommendOrgType_0"),
    /** 系统外 */
    OUTSIDE("1", "系统外", "RecommendOrgType_1");

    public final String code;

    private final String name;

    private final String resKey;

    RecommendOrgType(String code, String name, String resKey) {
        this.code = code;
        this.name = name;
        this.resKey = resKey;
    }

    /**
     * Reads the localized name anew on every call.
     */
    private String text() {
        return ResManager.loadKDString(name, resKey, "sihc-soebs-common");
    }

    /**
     * 按导入文本(名称或编码)取类型,空或无匹配时为系统内
     */
    public static RecommendOrgType getEnum(String text) {
        // No input ever yields null: null, blank or unknown text falls back to INSIDE, so "x"
        // gives INSIDE and " 1 " gives OUTSIDE.
        String value = text == null ? "" : text.trim();
        for (RecommendOrgType type : values()) {
            if (type.code.equals(value) || type.text().equals(value)) {
                return type;
            }
        }
        return INSIDE;
    }
}
