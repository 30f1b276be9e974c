// Stand-in for the Kingdee Cosmic platform: app parameters, read from the store entity "bos_appparameter".
package kd.bos.servicehelper.parameter;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.datastore.MemoryStore;
import kd.bos.orm.query.QFilter;

/** One "bos_appparameter" row per app and org (fields appid, orgid), one field per parameter key. */
public final class SystemParamServiceHelper {
    private SystemParamServiceHelper() {
    }

    public static Object loadAppParameterFromCache(AppParam appParam, String paramKey) {
        List<DynamicObject> rows = MemoryStore.query("bos_appparameter", new QFilter[] {
                new QFilter("appid", "=", appParam.getAppId()),
                new QFilter("orgid", "=", appParam.getOrgId() == null ? 0L : appParam.getOrgId())}, null);
        return rows.isEmpty() ? null : rows.get(0).get(paramKey);
    }
}
