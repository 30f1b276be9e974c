/*
 * Holds the data snapshotted for one entity under one cadre file snapshot: a group key, the entity
 * key, the snapshot id and the snapshotted rows.
 */
package kd.sihc.soebs.business.application.service.cadre;

import java.util.List;

/**
 * 档案快照历史：一个实体（entityKey）在一个档案快照（cadreFileSnapId）下被快照的数据（行id、附件）
 */
public class CadreFileSnapHisBO {

    private String groupKey;

    private String entityKey;

    private Long cadreFileSnapId;

    private List<CadreFileSnapDataBo> snapData;

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public Long getCadreFileSnapId() {
        return cadreFileSnapId;
    }

    /**
     * Takes a primitive long, so it cannot clear the id; the Long getter returns null only before
     * the first call.
     */
    public void setCadreFileSnapId(long cadreFileSnapId) {
        this.cadreFileSnapId = cadreFileSnapId;
    }

    public List<CadreFileSnapDataBo> getSnapData() {
        return snapData;
    }

    /**
     * Stores the list reference without copying it.
     */
    public void setSnapData(List<CadreFileSnapDataBo> snapData) {
        this.snapData = snapData;
    }
}
