/*
 * Pairs a template variable with the Word placeholder it fills, plus a flag telling whether the
 * pair was matched; a plain mutable bean.
 */
package kd.sihc.soebs.common.entity;

/**
 * Word 模板变量映射行
 */
public class KeyWordMappingEntryParam {

    /** 模板变量(templatevar) */
    private String lang;

    /** Word 占位符(wordvar) */
    private String wordField;

    /** 匹配标记:1 已匹配,0 未匹配 */
    private Long commonVarId;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getWordField() {
        return wordField;
    }

    public void setWordField(String wordField) {
        this.wordField = wordField;
    }

    /**
     * Boxed, so besides 1 and 0 it is null until set; compare it with equals.
     */
    public Long getCommonVarId() {
        return commonVarId;
    }

    public void setCommonVarId(Long commonVarId) {
        this.commonVarId = commonVarId;
    }
}
