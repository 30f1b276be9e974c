/*
 * Loads full backup cadre file records whose businessstatus is "1" and whose bakexittime has
 * already passed.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 后备干部-档案 查询
 */
public class BakCardRefileQueryService {

    private static final HRBaseServiceHelper BAKCADREFILE = HRBaseServiceHelper.create("soebs_bakcadrefile");

    public BakCardRefileQueryService() {}
    public DynamicObject[] queryFeatureEffect() {
        QFilter qFilter = new QFilter("businessstatus", "=", "1");
        // The cutoff is taken from the clock on every call and the test is strict, so an exit time
        // exactly equal to now is not matched.
        QFilter bakExitDateFilter = new QFilter("bakexittime", "<", new Date());
        return BAKCADREFILE.loadDynamicObjectArray(qFilter.and(bakExitDateFilter).toArray());
    }
}
