// Stand-in for the Kingdee HR platform: DAO factory; a DAO is the store-backed helper of its entity.
package kd.hr.hbp.business.dao.factory;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class HRBaseDaoFactory {
    private HRBaseDaoFactory() {
    }

    public static HRBaseServiceHelper getInstance(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }
}
