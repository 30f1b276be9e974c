// Stand-in for the Kingdee Cosmic HR licence server: it ALWAYS refuses.
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

/**
 * The licence server is not part of this build, so every check and every quota request is refused with
 * infoType "FORBIDDEN" (the name used by HRCertPromptInfoTypeEnum). Nothing (key, setting, date) changes that.
 */
public final class HRCertCommonHelper {

    private HRCertCommonHelper() {
    }

    public static Map<String, String> verifyCertCount(String groupId) {
        return refuse(groupId, 0);
    }

    public static Map<String, String> verifyCertCount(String bizAppId, String bizObjId) {
        return refuse(getGroupIdByBizObjID(bizAppId, bizObjId), 0);
    }

    public static Map<String, String> verifyCertCount(String bizAppId, String bizObjId, int count) {
        return refuse(getGroupIdByBizObjID(bizAppId, bizObjId), count);
    }

    public static Map<String, String> updateUsedCertCount(String bizAppId, String bizObjId, int count) {
        return refuse(getGroupIdByBizObjID(bizAppId, bizObjId), count);
    }

    /** The licence group of a business object: "<app>_<object>". */
    public static String getGroupIdByBizObjID(String bizAppId, String bizObjId) {
        return bizAppId + "_" + bizObjId;
    }

    private static Map<String, String> refuse(String groupId, int count) {
        String message = "许可组 " + groupId + (count > 0 ? " 申请 " + count + " 个名额" : "")
                + " 未通过许可校验：许可服务不可用。";
        Map<String, String> result = new HashMap<>(8);
        result.put("infoType", "FORBIDDEN");
        result.put("message", message);
        result.put("showMessage", "true");
        result.put("certDetailMessage", message);
        return result;
    }
}
