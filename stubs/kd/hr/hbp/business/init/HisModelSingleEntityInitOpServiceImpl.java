// Stand-in for the Kingdee HR platform: data-init base for one history-model entity.
package kd.hr.hbp.business.init;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Besides the row maps, the host hands in the same rows as DynamicObjects of the entity
 * ({@code "data"} → List of DynamicObject). After a successful save it calls changeSuccessStatus(), which
 * reports every row without an error as successful and marks the entity's rows of the batch (initstatus "0") "2".
 */
public abstract class HisModelSingleEntityInitOpServiceImpl extends AbstractInitDomainDataService {
    private Map<String, Object> infoWithDynamicObject;

    public void setInfoWithDynamicObject(Map<String, Object> infoWithDynamicObject) {
        this.infoWithDynamicObject = infoWithDynamicObject;
    }

    public Map<String, Object> getInfoWithDynamicObject() {
        return infoWithDynamicObject;
    }

    @SuppressWarnings("unchecked")
    public void changeSuccessStatus() {
        for (Map<String, Object> row : (List<Map<String, Object>>) getInfoWithMap().get("data")) {
            getInitOutParam().addSuccessMsg((Long) row.get("id"), "", "");
        }
        List<DynamicObject> objs = infoWithDynamicObject == null ? null : (List<DynamicObject>) infoWithDynamicObject.get("data");
        if (objs != null && !objs.isEmpty()) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(objs.get(0).getDataEntityType().getName());
            DynamicObject[] saved = helper.query(new QFilter[] {new QFilter("initbatch", "=", getInitInParam().getBatchNumber()),
                    new QFilter("initstatus", "=", "0")});
            for (DynamicObject row : saved) {
                row.set("initstatus", "2");
            }
            helper.save(saved);
        }
    }
}
