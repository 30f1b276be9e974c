/*
 * Holds where one field of the cadre resume view takes its data from, as two plain strings for the
 * source entity and source field, both set and read without any checks.
 */
package kd.sihc.soebs.common.constants.dto.response.viewconf;

/**
 * 干部履历视图字段数据来源
 */
public class ViewConfSourceVal {

    /** 来源实体 */
    private String sourceEntity;

    /** 来源字段 */
    private String sourceField;

    public String getSourceEntity() {
        return sourceEntity;
    }

    public void setSourceEntity(String sourceEntity) {
        this.sourceEntity = sourceEntity;
    }

    public String getSourceField() {
        return sourceField;
    }

    public void setSourceField(String sourceField) {
        this.sourceField = sourceField;
    }
}
