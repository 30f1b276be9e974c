/*
 * Ranks cadre records by a configurable multi-field sort rule and assigns two numbers. The
 * "rulesortnum" field is a dense rank where records with equal values in every rule field share a
 * number. The "usersortnum" field is a manual order inside each rank group. setRuleSortNum loads
 * the rule from CadreSortRuleMappingEntityService, loads the records and calls
 * runSortRuleSetRuleSortNum. That method builds a per-id snapshot of the rule fields, sorts it
 * with CadreSortComparator and writes the ranks back. setUserSortNum runs separately on records
 * that already carry rulesortnum, and it either fills the missing user numbers or renumbers the
 * group.
 */
package kd.sihc.soebs.business.domain.sort;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;

public class CadreSortDomainService {

    private final static Log log = LogFactory.getLog(CadreSortDomainService.class);

    private final CadreSortRuleMappingEntityService ruleConfigEntityService = ServiceFactory
            .getService(CadreSortRuleMappingEntityService.class);


    /**
     * Loads the records matching dataFilter from objFormKey and returns them with rulesortnum set.
     * The numbers are only set in memory; saving the records is up to the caller.
     */
    public List<DynamicObject> setRuleSortNum(String objFormKey, String sortConfKey,
                                              String queryFieldsPre, List<QFilter> dataFilter) {

        List<CadreRuleConfigBean> cadreRuleConfig = ruleConfigEntityService.getCadreRuleConfigBean(sortConfKey);

        // With no effective rule for sortConfKey, no ranking is possible, so every record gets
        // rulesortnum 0 and falls into a single group.
        if (CollectionUtils.isEmpty(cadreRuleConfig)) {

            DynamicObject[] waitSortObjs = HRBaseServiceHelper.create(objFormKey)
                    .loadDynamicObjectArray(dataFilter.toArray(new QFilter[0]));

            Arrays.stream(waitSortObjs).forEach(obj -> obj.set("rulesortnum", 0));
            return Lists.newArrayList(waitSortObjs);
        }

        String queryFields = getQueryFields(cadreRuleConfig);
        String finalQueryFields = queryFieldsPre + "," + queryFields;

        DynamicObject[] waitSortObjs = HRBaseServiceHelper.create(objFormKey)
                .loadDynamicObjectArray(dataFilter.toArray(new QFilter[0]));

       return runSortRuleSetRuleSortNum(Lists.newArrayList(waitSortObjs),cadreRuleConfig);
    }

    /**
     * Returns the same list it was given, with each object's rulesortnum overwritten. The snapshot
     * map is keyed by "id", so objects with the same id collapse into one entry.
     */
    public List<DynamicObject> runSortRuleSetRuleSortNum(List<DynamicObject> objs, List<CadreRuleConfigBean> cadreInfoSortList) {

        // 对数据排序
        Map<Long, Map<String, Object>> sortDataMap = buildSortDataMap(
                objs.toArray(new DynamicObject[0]), cadreInfoSortList);

        ArrayList<Map.Entry<Long, Map<String, Object>>> entries = Lists.newArrayList(sortDataMap.entrySet());
        entries.sort(new CadreSortComparator(cadreInfoSortList));

        // 依次比对两个相邻顺序的字段值是否一致
        calcSetRuleSortNum(entries, objs);
        return objs;
    }

    /**
     * Assigns dense ranks over the sorted entries. For example, rule-field values A, A, B, B, C
     * give 1, 1, 2, 2, 3. Each entry is compared with the previous one only, so equal values that
     * are not next to each other after sorting get different ranks. Ranks are collected by id
     * first and then written onto the objects.
     */
    private static void calcSetRuleSortNum(
            ArrayList<Map.Entry<Long, Map<String, Object>>> entries, List<DynamicObject> objs) {

        int ruleSortNum = 1;

        // 先收集 对应的 ruleSortNum 再赋值
        Map<Long, Integer> ruleSortNumMap = Maps.newHashMapWithExpectedSize(16);

        Map<String, Object> preMap = null;

        for (Map.Entry<Long, Map<String, Object>> entry : entries) {
            Map<String, Object> curMap = entry.getValue();

            // 与上一条有任一字段值不同时为 true
            boolean sameFlag = false;

            // The first entry has no predecessor, so it keeps rank 1. Every snapshot holds the
            // same keys, so iterating over the previous entry's keys covers all rule fields.
            if (preMap != null) {

                for (Map.Entry<String, Object> compEntry : preMap.entrySet()) {
                    String key = compEntry.getKey();

                    Object curVal = curMap.get(key);
                    Object preVal = preMap.get(key);

                    if (!Objects.equals(curVal, preVal)) {
                        sameFlag = true;
                        break;
                    }
                }
            }

            if (sameFlag) {
                ruleSortNum++;
            }

            ruleSortNumMap.put(entry.getKey(), ruleSortNum);
            preMap = entry.getValue();
        }

        // Every object was put into the snapshot map by id, so each lookup finds its rank.
        for (DynamicObject obj : objs) {
            long id = obj.getLong("id");
            Integer ruleSorNum = ruleSortNumMap.get(id);
            obj.set("rulesortnum", ruleSorNum);
        }
    }

    /**
     * For rule fields "a" and "b", the result is "a,b,rulesortnum,createtime".
     */
    private String getQueryFields(List<CadreRuleConfigBean> cadreRuleConfig) {

        String queryFields = cadreRuleConfig.stream()
                .map(CadreRuleConfigBean::getFieldKey)
                .collect(Collectors.joining(","));

        return queryFields + ",rulesortnum" + ",createtime";
    }

    /**
     * Works within each rulesortnum group, where 0 counts as "no user number". If the non-zero
     * numbers in a group repeat, the whole group is renumbered from 1 in person-number order.
     * Otherwise only the zero entries are filled.
     */
    public void setUserSortNum(List<DynamicObject> objs) {

        // 不同的规则组
        Map<Integer, List<DynamicObject>> ruleGroupObjs = objs.stream()
                .collect(Collectors.groupingBy(obj -> obj.getInt("rulesortnum")));

        for (List<DynamicObject> groupObjs : ruleGroupObjs.values()) {

            // 非零 usersortnum 的数量与去重后的数量比较，判断是否有重复
            long count = groupObjs.stream()
                    .filter(obj -> obj.getInt("usersortnum") != 0)
                    .map(obj -> obj.getInt("usersortnum")).count();

            Set<Integer> distinctCount = groupObjs.stream().filter(obj -> obj.getInt("usersortnum") != 0)
                    .map(obj -> obj.getInt("usersortnum")).collect(Collectors.toSet());

            // 全部重新赋值
            if (count != distinctCount.size()) {
                List<DynamicObject> userSortNumEmptyObjs = groupObjs.stream()
                        .sorted(personComparator)
                        .collect(Collectors.toList());

                for (int seq = 0; seq < userSortNumEmptyObjs.size(); seq++) {
                    userSortNumEmptyObjs.get(seq)
                            .set("usersortnum", seq + 1);
                }

                continue;
            }

            List<DynamicObject> userSortNumEmptyObjs = groupObjs.stream()
                    .filter(obj -> obj.getInt("usersortnum") == 0)
                    .sorted(personComparator)
                    .collect(Collectors.toList());

            // The blanks go after the current maximum. For example, [2, 0, 5, 0] keeps 2 and 5,
            // and the two zeros become 6 and 7 in person-number order. An all-zero group starts at
            // 1.
            if (CollectionUtils.isNotEmpty(userSortNumEmptyObjs)) {

                Optional<Integer> max = groupObjs.stream().map(obj -> obj.getInt("usersortnum"))
                        .filter(userSortNum -> userSortNum != 0).max(Integer::compare);

                Integer curMaxUserNum = max.orElse(0);

                for (DynamicObject userSortNumEmptyObj : userSortNumEmptyObjs) {
                    userSortNumEmptyObj.set("usersortnum", ++curMaxUserNum);
                }
            }
        }
    }

    /**
     * A record without a person sorts as an empty string, so it comes before all numbered persons.
     */
    private final Comparator<DynamicObject> personComparator = Comparator.comparing(obj -> {
        DynamicObject personObj = obj.getDynamicObject("person");

        if (personObj == null) {
            return "";
        }

        return personObj.getString("number");
    });

    private Map<Long, Map<String, Object>> buildSortDataMap(DynamicObject[] objs,
                                                            List<CadreRuleConfigBean> cadreRuleConfigBeans) {

        Map<Long, Map<String, Object>> retMap = Maps.newHashMapWithExpectedSize(objs.length);
        for (DynamicObject obj : objs) {

            long id = obj.getLong("id");
            Map<String, Object> comparatorMap = Maps.newHashMapWithExpectedSize(cadreRuleConfigBeans.size());
            retMap.put(id,comparatorMap);

            for (CadreRuleConfigBean cadreInfoSortBean : cadreRuleConfigBeans) {
                String fieldKey = cadreInfoSortBean.getFieldKey();

                Object fieldObj = obj.get(fieldKey);

                // Multilingual fields are stored as their current-locale text, so the comparator
                // and the equality check work on plain strings.
                if (fieldObj instanceof OrmLocaleValue) {
                    OrmLocaleValue ormLocaleValue = (OrmLocaleValue) fieldObj;
                    comparatorMap.put(cadreInfoSortBean.getFieldKey(), ormLocaleValue.getLocaleValue());
                } else {
                    comparatorMap.put(cadreInfoSortBean.getFieldKey(), obj.get(fieldKey));
                }
            }
        }

        return retMap;
    }
}
