/*
 * Static wrapper that logs a request and asks the hrcs service which administrative organisations
 * a user may pick in a form F7 field.
 */
package kd.sihc.soebs.business.application.external;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * 权限外部服务（hrcs）
 */
public class AuthorityExternalService {

    private static final Log LOG = LogFactory.getLog(AuthorityExternalService.class);

    /**
     * 用户在表单 F7 字段上可选的行政组织
     *
     * @param params {用户id, 应用id, 表单id, 权限项id, 组织字段, 扩展参数 Map}
     */
    public static AuthorizedOrgResult getUserAdminOrgsF7(Object[] params) {
        // Reads params[2] and params[4] for the log line, so params needs at least five elements
        // or an ArrayIndexOutOfBoundsException is thrown before the remote call.
        LOG.info("AuthorityExternalService.getUserAdminOrgsF7 formId:{}, orgProp:{}", params[2], params[4]);
        // The remote result is cast to AuthorizedOrgResult; a reply of another type fails with
        // ClassCastException, while null passes through.
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getUserAdminOrgsF7", params);
    }
}
