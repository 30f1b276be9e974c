/*
 * Serializable parameter for one replacement in a Word template: a placeholder key, the value to
 * put there, a type string and optional font styling. The value is an untyped Object whose
 * expected content depends on type, and nothing in the class checks that the two match.
 */
package kd.sdk.sihc.soebs.common;

import java.io.Serializable;

/**
 * Word 下载替换参数:模板占位符 key 及替换值、类型和字体样式
 */
public class WordDownParam implements Serializable {

    /**
     * Fixed serial version, so serialized parameters stay readable while the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    /** 占位符 */
    private String key;

    /** 替换值:文本、图片文件路径或列表行 */
    private Object value;

    /** 类型:1 文本,2 图片,3 列表 */
    private String type;

    /** 是否加粗 */
    private boolean bold;

    /** 字体 */
    private String fontFamily;

    /** 字号,0 表示不设置 */
    private int fontSize;

    /**
     * Leaves every field at its default: key, value, type and fontFamily are null, bold is false
     * and fontSize is 0.
     */
    public WordDownParam() {
    }

    /**
     * Sets only key, value and type; bold stays false and fontSize stays 0, which per the field
     * note means no size is applied.
     */
    public WordDownParam(String key, Object value, String type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
