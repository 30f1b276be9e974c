/*
 * Reads an application parameter for an organisation from the system parameter cache and returns
 * it as a plain Object for the caller to cast; the overloads differ only in where the app id comes
 * from.
 */
package kd.sihc.soebs.business.util;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.sihc.soebs.common.enums.AppParamEnum;

public class AppParamUtil {
    public static Object getAppParam(AppParamEnum appParamEnum, Long orgId, String paramKey) {
        AppParam apm = new AppParam();
        apm.setAppId(appParamEnum.getAppId());
        apm.setOrgId(orgId);
        return SystemParamServiceHelper.loadAppParameterFromCache(apm, paramKey);
    }

    public static Object getAppParam(String appKey, Long orgId, String paramKey) {
        // The app key is looked up in the app metadata cache, and its info is used directly, so
        // the key must name a known application.
        AppInfo appInfo = AppMetadataCache.getAppInfo(appKey);
        String appId = appInfo.getId();
        AppParam apm = new AppParam();
        apm.setAppId(appId);
        apm.setOrgId(orgId);
        return SystemParamServiceHelper.loadAppParameterFromCache(apm, paramKey);
    }
}
