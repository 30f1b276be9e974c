/*
 * Mutable settings for one field of a cadre resume view: view name, visibility, validation and
 * required flags, field and entry numbers, field type, value-fetch mode, and the list of sources
 * the value is taken from.
 */
package kd.sihc.soebs.common.constants.dto.response.viewconf;

import java.util.List;

/**
 * 干部履历视图字段配置
 */
public class ViewConfFieldVal {

    /** 视图名称 */
    private String viewName;

    /** 是否可见 */
    private boolean visable;

    /** 是否校验 */
    private boolean validate;

    /** 是否必录 */
    private boolean mustInput;

    /** 字段编码 */
    private String fieldNumber;

    /** 字段名称 */
    private String fieldName;

    /** 分录编码 */
    private String entryNumber;

    /** 字段类型:2 数据源字段 */
    private String fieldType;

    /** 取值方式:0 按来源实体取单值,1 按字段编码取单值,其他为一对多 */
    private String type;

    /** 数据来源 */
    private List<ViewConfSourceVal> viewConfSourceValList;

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    /**
     * The three boolean flags are primitives, so an unset flag reads as false: not visible, not
     * validated and not required.
     */
    public boolean isVisable() {
        return visable;
    }

    public void setVisable(boolean visable) {
        this.visable = visable;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getEntryNumber() {
        return entryNumber;
    }

    public void setEntryNumber(String entryNumber) {
        this.entryNumber = entryNumber;
    }

    /**
     * A String code compared as text; only "2" is documented for it.
     */
    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * A String code: according to the field note, "0" and "1" select single-value lookups and any
     * other value falls into the one-to-many case.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The source list is stored and returned by reference, not copied.
     */
    public List<ViewConfSourceVal> getViewConfSourceValList() {
        return viewConfSourceValList;
    }

    public void setViewConfSourceValList(List<ViewConfSourceVal> viewConfSourceValList) {
        this.viewConfSourceValList = viewConfSourceValList;
    }
}
