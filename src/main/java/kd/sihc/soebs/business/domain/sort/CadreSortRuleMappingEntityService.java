/*
 * Reads the cadre sort configuration from the "soebs_cadresortmapping" entity, keyed by the
 * business entity number. The configuration is a list of rule entries, each with a field key, an
 * ascending flag, an effect flag and a sort number. getCadreRuleConfigBean turns the effective
 * entries into ordered beans for in-memory ranking. The other methods produce query-ready forms of
 * the same configuration: an ORDER BY string, "field asc|desc" items and bare field keys. The
 * query forms always end with person.number ascending and createtime descending as tie-breakers.
 */
package kd.sihc.soebs.business.domain.sort;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CadreSortRuleMappingEntityService {

    private final static Log log = LogFactory.getLog(CadreSortRuleMappingEntityService.class);
    private final static HRBaseServiceHelper HELPER = HRBaseServiceHelper.create("soebs_cadresortmapping");

    /**
     * Returns an empty list, never null, when no mapping exists or the mapping has no rule.
     * Entries with effect false are dropped, and the rest are ordered by sortnum ascending.
     */
    public List<CadreRuleConfigBean> getCadreRuleConfigBean(String sortObjKey) {

        DynamicObject sortRuleMapping = HELPER.loadDynamicObject(new QFilter("bizentity.number", "=", sortObjKey));
        DynamicObject sortRuleConf = sortRuleMapping == null ? null : sortRuleMapping.getDynamicObject("cadresortrule");
        if (sortRuleConf == null) {
            return Lists.newArrayList();
        }

        DynamicObjectCollection coll = sortRuleConf.getDynamicObjectCollection("entryentity");

        List<CadreRuleConfigBean> cadreRuleConfigBeans = Lists.newArrayListWithExpectedSize(coll.size());

         coll.stream()
                 .filter(obj -> obj.getBoolean("effect"))
                 .sorted(Comparator.comparing(obj -> obj.getInt("sortnum")))
                 .forEach(obj -> {
             CadreRuleConfigBean cadreRuleConfigBean = new CadreRuleConfigBean();
             cadreRuleConfigBean.setFieldKey(obj.getString("fieldkey"));
             // Only the code "1" means ascending; any other value, including null, is treated as
             // descending.
             cadreRuleConfigBean.setAscending("1".equals(obj.getString("ascendingname")));

             cadreRuleConfigBeans.add(cadreRuleConfigBean);
         });

        return cadreRuleConfigBeans;
    }

    public DynamicObject[] getCadreSortRuleConf(String sortObjKey) {

        // Returns raw name and effect columns for every rule entry, with no effect filter and no
        // ordering.
        return HELPER.queryOriginalArray("cadresortrule.entryentity.sortfiledname name,cadresortrule.entryentity.effect effect",
                new QFilter("bizentity.number", "=", sortObjKey).toArray());

    }

    /**
     * For entries (a, "1") and (b, "0"), the result is "a asc,b desc,person.number asc,createtime
     * desc". With no effective entries, it is just the two tie-breakers.
     */
    public String getSortRuleOrderByVal(String sortObjKey) {
        DynamicObject[] cadreSortObjArr = querySortConfig(sortObjKey);

        StringBuilder sb = new StringBuilder();

        for (DynamicObject cadreSortObj : cadreSortObjArr) {
            String fieldKey = cadreSortObj.getString("fieldkey");
            sb.append(fieldKey);

            String ascendingName = cadreSortObj.getString("ascendingname");
            if ("1".equals(ascendingName)) {
                sb.append(" asc,");
            } else {
                sb.append(" desc,");
            }
        }

        String orderByVal = sb.append("person.number asc,createtime desc").toString();

        log.info("sortObjKey: {}, orderByVal: {}", sortObjKey, orderByVal);

        return orderByVal;
    }

    public String[] getSortFieldsArr(String sortObjKey) {
        DynamicObject[] cadreSortObjArr = querySortConfig(sortObjKey);

        List<String> sortFields = Lists.newArrayListWithExpectedSize(4);

        for (DynamicObject cadreSortObj : cadreSortObjArr) {
            String fieldKey = cadreSortObj.getString("fieldkey");

            String ascendingName = cadreSortObj.getString("ascendingname");

            if ("1".equals(ascendingName)) {
                sortFields.add(fieldKey + " asc");
            } else {
                sortFields.add(fieldKey + " desc");
            }
        }

        sortFields.add("person.number asc");
        sortFields.add("createtime desc");

        return sortFields.toArray(new String[0]);
    }

    /**
     * These keys come in the same order as getSortFieldsArr, with no direction suffix, so they
     * suit field selection.
     */
    public String[] getSortFieldsQueryKeyArr(String sortObjKey) {
        DynamicObject[] cadreSortObjArr = querySortConfig(sortObjKey);

        List<String> sortFields = Lists.newArrayListWithExpectedSize(4);
        for (DynamicObject cadreSortObj : cadreSortObjArr) {
            sortFields.add(cadreSortObj.getString("fieldkey"));
        }
        sortFields.add("person.number");
        sortFields.add("createtime");

        return sortFields.toArray(new String[0]);
    }

    /**
     * Returns one flat row per effective rule entry, ordered by sortnum. Every query-string
     * builder above depends on this order for field priority.
     */
    private static DynamicObject[] querySortConfig(String sortObjKey) {
        QFilter numberFilter = new QFilter("bizentity.number", "=", sortObjKey);
        QFilter effectFilter = new QFilter("cadresortrule.entryentity.effect", "=", "1");

        return HELPER.queryOriginalArray("cadresortrule.entryentity.fieldkey fieldkey,cadresortrule.entryentity.ascendingname ascendingname",
                      new QFilter[]{numberFilter, effectFilter}, "cadresortrule.entryentity.sortnum asc");
    }
}
