package kd.sihc.soebs.common.enums.maprel;

/**
 * 单据映射关系编码(soebs_maprel.number),取值为本模块自定
 */
public enum MapNumEnum {

    /** 任职动议 -> 民主推荐 */
    APP_MOT_DEM_MAP("1010"),
    /** 任职动议 -> 任免 */
    APP_MOT_APPREM_MAP("1020"),
    /** 免职动议 -> 任免 */
    REM_MOT_APPREM_MAP("1030"),
    /** 民主推荐 -> 任免 */
    APP_DEM_APPREM_MAP("1040"),
    /** 批量任免 -> 任免 */
    BATCHAPPREM_APPREM_MAP("1050");

    private final String code;

    MapNumEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
