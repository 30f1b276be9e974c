// Stand-in for the Kingdee HR platform: base of data-init services (the host hands in the rows, then calls validate and save).
package kd.hr.hbp.business.init;

import java.util.Map;

import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutParam;

/**
 * The host creates the service by class name, hands in the run's parameter and the imported rows
 * ({@code "data"} → List of row maps, each with a Long {@code "id"}), then calls validate() and save().
 * Row results collect in getInitOutParam().
 */
public abstract class AbstractInitDomainDataService {
    private final InitOutParam initOutParam = new InitOutParam();
    private InitInParam initInParam;
    private Map<String, Object> infoWithMap;

    public void setInitInParam(InitInParam initInParam) {
        this.initInParam = initInParam;
    }

    public void setInfoWithMap(Map<String, Object> infoWithMap) {
        this.infoWithMap = infoWithMap;
    }

    public InitInParam getInitInParam() {
        return initInParam;
    }

    public Map<String, Object> getInfoWithMap() {
        return infoWithMap;
    }

    public InitOutParam getInitOutParam() {
        return initOutParam;
    }

    public abstract void validate();

    public abstract void save();
}
