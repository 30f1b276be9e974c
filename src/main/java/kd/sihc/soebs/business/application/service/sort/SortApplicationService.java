/*
 * Recomputes rule and user sort numbers for an entity through CadreSortDomainService. It then
 * compares them with the stored rulesortnum and usersortnum and returns only the rows whose pair
 * changed; nothing is saved here. DEFAULT_FILTER_FUN builds an "in" filter from the distinct
 * values of one property across the given rows.
 */
package kd.sihc.soebs.business.application.service.sort;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.sort.CadreSortDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 按排序规则配置（soebs_cadresortmapping）重排数据的规则序号与用户序号
 */
public class SortApplicationService {

    private static final Log log = LogFactory.getLog(SortApplicationService.class);

    /**
     * 分组条件：属性值在给定数据的该属性值（去重）中
     */
    public static final BiFunction<String, DynamicObject[], QFilter> DEFAULT_FILTER_FUN = (prop, objs) ->
            new QFilter(prop, "in", Arrays.stream(objs).map(obj -> obj.get(prop)).distinct().collect(Collectors.toList()));

    private final CadreSortDomainService cadreSortDomainService = ServiceFactory.getService(CadreSortDomainService.class);

    /**
     * 计算 rulesortnum、usersortnum，只返回排序值有变化的数据（保存由调用方完成：历史模型或直接更新）
     */
    public List<DynamicObject> sortByRuleConf(String entityName, String ruleEntityName, List<QFilter> filters,
                                              String queryFieldsPre, boolean hisModel) {
        List<DynamicObject> objs = cadreSortDomainService.setRuleSortNum(entityName, ruleEntityName, queryFieldsPre, filters);
        // The list from setRuleSortNum goes to setUserSortNum and then to the comparison, so both
        // numbers are read from the same objects.
        cadreSortDomainService.setUserSortNum(objs);
        List<DynamicObject> changed = removeNoChangeData(entityName, objs);
        log.info("SortApplicationService.sortByRuleConf entity:{}, hisModel:{}, total:{}, changed:{}", entityName, hisModel, objs.size(), changed.size());
        return changed;
    }

    private static List<DynamicObject> removeNoChangeData(String entityName, List<DynamicObject> objs) {
        // An empty list is returned as is, which skips a query with an empty in-list.
        if (objs.isEmpty()) {
            return objs;
        }
        List<Long> ids = objs.stream().map(obj -> obj.getLong("id")).collect(Collectors.toList());
        DynamicObject[] dbObjs = HRBaseServiceHelper.create(entityName).queryOriginalArray("id,rulesortnum,usersortnum",
                new QFilter("id", "in", ids).toArray());
        // The merge function keeps the first row per id. An id missing from the database maps to
        // null, so that row always counts as changed.
        Map<Long, Pair<Integer, Integer>> dbSortNumMap = Arrays.stream(dbObjs).collect(Collectors.toMap(obj -> obj.getLong("id"),
                obj -> Pair.of(obj.getInt("rulesortnum"), obj.getInt("usersortnum")), (v1, v2) -> v1));
        // Both values must match for a row to be dropped: stored (3,5) against computed (3,6) is
        // kept, while (3,5) against (3,5) is dropped.
        return objs.stream().filter(obj -> !Objects.equals(dbSortNumMap.get(obj.getLong("id")),
                Pair.of(obj.getInt("rulesortnum"), obj.getInt("usersortnum")))).collect(Collectors.toList());
    }
}
