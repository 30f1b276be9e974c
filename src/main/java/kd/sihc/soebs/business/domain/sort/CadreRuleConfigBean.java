/*
 * Mutable bean for one sort rule.
 */
package kd.sihc.soebs.business.domain.sort;

/**
 * 干部排序规则项：排序字段与升降序
 */
public class CadreRuleConfigBean {

    private String fieldKey;

    /**
     * Defaults to false, so a rule whose flag is never set sorts descending in
     * CadreSortComparator.
     */
    private boolean ascending;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }
}
