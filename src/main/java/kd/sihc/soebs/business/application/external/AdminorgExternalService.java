/*
 * Thin static wrapper that returns each given organisation together with all of its subordinate
 * organisations.
 */
package kd.sihc.soebs.business.application.external;

import java.util.List;
import java.util.Map;

/**
 * 行政组织外部服务
 */
public class AdminorgExternalService {

    /**
     * 组织本身及其全部下级组织
     *
     * @return 每个组织一行：orgId（Long）
     */
    public static List<Map<String, Object>> batchGetAllSubOrg(List<Long> orgIds) {
        // Integer.MAX_VALUE as the level makes the callee's depth <= level check pass for any
        // descendant depth.
        return SihcHRMPOrgService.batchQuerySubOrg(orgIds, null, Integer.MAX_VALUE);
    }
}
