// Stand-in for the Kingdee HR platform: history-version change without time line (same rules as HisModelController).
package kd.hr.hbp.business.domain.service.impl.newhismodel;

import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;

public final class NoLineTimeHisVersionChangeService {
    private static final NoLineTimeHisVersionChangeService INSTANCE = new NoLineTimeHisVersionChangeService();

    private NoLineTimeHisVersionChangeService() {
    }

    public static NoLineTimeHisVersionChangeService getInstance() {
        return INSTANCE;
    }

    public HisResponse<VersionChangeRespData> noLineTimeHisVersionChange(HisVersionParamBo paramBo) {
        return HisModelController.getInstance().noLineTimeHisVersionChange(paramBo);
    }
}
