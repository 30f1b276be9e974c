package kd.sihc.soebs.business.application.external;

import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 数据权限外部服务（hrcs）
 */
public class SihcHRCSDataPermissionService {

    /**
     * 各数据是否满足当前用户的数据规则
     *
     * @param params {用户id, 应用id, 实体, 权限项id, QFilter[], 扩展参数 Map}
     * @return 数据id → 是否满足
     */
    @SuppressWarnings("unchecked")
    public Map<Object, Boolean> matchDataRule(Object[] params) {
        return (Map<Object, Boolean>) HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSDataPermissionService",
                "matchDataRule", params);
    }
}
