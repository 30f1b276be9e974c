/*
 * Reads two tenant-level settings by invoking methods of the soecs SystemConfigMService through
 * the HR microservice helper and casting each reply to Boolean; a null reply stays null.
 */
package kd.sihc.soebs.business.util;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class SihcConfigUtil {

    /**
     * 获取租户干部人事参数配置
     */
    public static Boolean enableSihc() {
        return (Boolean) HRMServiceHelper.invokeHRMPService("soecs",
                "SystemConfigMService",
                "enableSihc",
                new Object[]{});
    }

    public static Boolean getIfEndStatus(){
        return (Boolean) HRMServiceHelper.invokeHRMPService("soecs",
                "SystemConfigMService",
                "getIfEndStatus",
                new Object[]{});
    }

}
