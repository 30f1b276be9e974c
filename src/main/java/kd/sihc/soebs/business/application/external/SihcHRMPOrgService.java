/*
 * Expands organisation ids into each organisation plus its descendants up to level layers, using
 * the "!"-separated structlongnumber path in haos_adminorghr. Roots are loaded by id with no
 * status filter. Descendants are found by prefix match, limited to current-version, status "C" and
 * enabled rows, then checked for a real separator boundary and for depth. Results are keyed by org
 * id, so each organisation appears once, in first-seen order.
 */
package kd.sihc.soebs.business.application.external;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 行政组织下级查询。组织服务的远程接口不在本模块，按长编码在 haos_adminorghr 本地查询（同 ManageOrgService）。
 */
public class SihcHRMPOrgService {

    private static final Log LOG = LogFactory.getLog(SihcHRMPOrgService.class);

    private static final HRBaseServiceHelper ADMIN_SERVICE = new HRBaseServiceHelper("haos_adminorghr");

    /**
     * 长编码层级分隔符
     */
    private static final String LONG_NUMBER_SEPARATOR = "!";

    /**
     * 组织本身及其 level 层以内的下级组织（当前版本、已审核、可用）
     *
     * @return 每个组织一行：orgId（Long）、structLongNumber
     */
    public static List<Map<String, Object>> batchQuerySubOrg(List<Long> orgIds, Object queryDate, int level) {
        // Insertion order follows the query order of roots and their subs. putIfAbsent drops
        // repeats, such as a sub that is also a requested root.
        Map<Long, Map<String, Object>> orgMap = new LinkedHashMap<>(16);
        DynamicObject[] roots = ADMIN_SERVICE.queryOriginalArray("id,structlongnumber", new QFilter("id", "in", orgIds).toArray());
        for (DynamicObject root : roots) {
            String rootNumber = root.getString("structlongnumber");
            putOrg(orgMap, root);
            // A root without a long number is still returned but gets no descendants.
            if (StringUtils.isEmpty(rootNumber)) {
                continue;
            }
            QFilter subFilter = new QFilter("structlongnumber", "like", rootNumber + "%")
                    .and(new QFilter("iscurrentversion", "=", "1"))
                    .and(new QFilter("status", "=", "C"))
                    .and(new QFilter("enable", "=", "1"));
            int rootDepth = StringUtils.countMatches(rootNumber, LONG_NUMBER_SEPARATOR);
            for (DynamicObject sub : ADMIN_SERVICE.queryOriginalArray("id,structlongnumber", subFilter.toArray())) {
                String subNumber = sub.getString("structlongnumber");
                // Depth counts extra separators: for root "A!B" (one) and sub "A!B!C!D" (three),
                // depth is 2, so the sub is kept only when level is at least 2.
                int depth = StringUtils.countMatches(subNumber, LONG_NUMBER_SEPARATOR) - rootDepth;
                // The LIKE prefix also matches a sibling such as "A!BX" for root "A!B"; requiring
                // equality or a following "!" drops it.
                boolean isSub = subNumber.equals(rootNumber) || subNumber.startsWith(rootNumber + LONG_NUMBER_SEPARATOR);
                if (isSub && depth <= level) {
                    putOrg(orgMap, sub);
                }
            }
        }
        LOG.info("SihcHRMPOrgService.batchQuerySubOrg orgIds:{}, level:{}, size:{}", orgIds, level, orgMap.size());
        return new ArrayList<>(orgMap.values());
    }

    /**
     * Each entry holds orgId and structLongNumber; the first entry stored for an id wins.
     */
    private static void putOrg(Map<Long, Map<String, Object>> orgMap, DynamicObject org) {
        Map<String, Object> orgInfo = new HashMap<>(4);
        orgInfo.put("orgId", org.getLong("id"));
        orgInfo.put("structLongNumber", org.getString("structlongnumber"));
        orgMap.putIfAbsent(org.getLong("id"), orgInfo);
    }
}
