// Stand-in for the Kingdee HR platform: data-init base for one history-model entity.
package kd.hr.hbp.business.init;

import java.util.List;
import java.util.Map;

/**
 * Besides the row maps, the host hands in the same rows as DynamicObjects of the entity
 * ({@code "data"} → List of DynamicObject). After a successful save it calls changeSuccessStatus(), which
 * reports every row without an error as successful.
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
    }
}
