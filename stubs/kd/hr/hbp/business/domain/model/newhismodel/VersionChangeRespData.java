// Stand-in for the Kingdee HR platform: rows written by a history-version change.
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class VersionChangeRespData {
    private final DynamicObject[] newDynamicObjects;

    public VersionChangeRespData(DynamicObject[] newDynamicObjects) {
        this.newDynamicObjects = newDynamicObjects;
    }

    /** For each given object: its new version row, then its current row (iscurrentversion true). */
    public DynamicObject[] getNewDynamicObjects() {
        return newDynamicObjects;
    }
}
