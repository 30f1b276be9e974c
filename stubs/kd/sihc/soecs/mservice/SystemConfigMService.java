// Stand-in for the soecs (cadre common settings) app: remote service SystemConfigMService, from soecs_systemconfig.
package kd.sihc.soecs.mservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The tenant's cadre settings are the one row of the stand-in entity soecs_systemconfig
 * (boolean fields enablesihc, ifendstatus); without the row both are false.
 */
public class SystemConfigMService {

    public Boolean enableSihc() {
        return flag("enablesihc");
    }

    public Boolean getIfEndStatus() {
        return flag("ifendstatus");
    }

    private static Boolean flag(String field) {
        DynamicObject config = new HRBaseServiceHelper("soecs_systemconfig").queryOne(field, new QFilter[0]);
        return config != null && config.getBoolean(field);
    }
}
