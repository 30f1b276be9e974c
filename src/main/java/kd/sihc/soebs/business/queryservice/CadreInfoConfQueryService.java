/*
 * Reads one flag from a single fixed resume version configuration record and reports whether
 * employment history follows personnel information.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部信息配置查询类
 */
public class CadreInfoConfQueryService {

    private static final HRBaseServiceHelper RESUMEERSIONCONFIG_SERVICEHRLPER = new HRBaseServiceHelper("soebs_resumeversionconfig");

    /**
     * @return 任职经历是否跟人员信息打通
     */
    public boolean isTrackEmpInfo() {
        QFilter filter = new QFilter("id","=",1875413080259702784L);
        // If that record is absent, the flag defaults to false.
        DynamicObject cadreInfoConf = RESUMEERSIONCONFIG_SERVICEHRLPER.loadDynamicObject(filter);
        if (cadreInfoConf != null) {
            return cadreInfoConf.getBoolean("trackempinfo");
        }
        return false;
    }

}
