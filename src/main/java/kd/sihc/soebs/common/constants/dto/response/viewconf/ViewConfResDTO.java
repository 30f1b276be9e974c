/*
 * Mutable header of one cadre resume view configuration: id, number, name, latest flag, version
 * code, the name of the class that assembles field values, and the field list.
 */
package kd.sihc.soebs.common.constants.dto.response.viewconf;

import java.util.List;

/**
 * 干部履历视图配置
 */
public class ViewConfResDTO {

    /** 视图配置id */
    private Long viewConfId;

    /** 编码 */
    private String number;

    /** 名称 */
    private String name;

    /** 是否最新 */
    private boolean last;

    /** 版本:0 1999 版,1 2015 版 */
    private String version;

    /** 字段拼接处理类全名 */
    private String handleClass;

    /** 视图字段 */
    private List<ViewConfFieldVal> viewConfFieldValList;

    public Long getViewConfId() {
        return viewConfId;
    }

    public void setViewConfId(Long viewConfId) {
        this.viewConfId = viewConfId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A primitive, so an object whose flag was never set reports not-latest.
     */
    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    /**
     * A String code, so compare it with equals and not numerically.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Holds a fully qualified class name as plain text; nothing here loads it or checks that the
     * class exists.
     */
    public String getHandleClass() {
        return handleClass;
    }

    public void setHandleClass(String handleClass) {
        this.handleClass = handleClass;
    }

    public List<ViewConfFieldVal> getViewConfFieldValList() {
        return viewConfFieldValList;
    }

    public void setViewConfFieldValList(List<ViewConfFieldVal> viewConfFieldValList) {
        this.viewConfFieldValList = viewConfFieldValList;
    }
}
