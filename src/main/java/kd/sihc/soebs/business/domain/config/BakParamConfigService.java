/*
 * Reads settings for the advanced-talent pool from soebs_bakconfig and lists enabled categories
 * from hbss_cadrecategory. The organisation list comes from the record numbered "1010". It walks
 * from that record's group entries to the first rule sub-entry of each, then to that sub-entry's
 * organisation scopes. The three status getters each fetch one field from an enabled
 * soebs_bakconfig record. The class has no singleton: callers create instances, and the static
 * helpers are shared by all of them.
 */
package kd.sihc.soebs.business.domain.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BakParamConfigService {

    private static final HRBaseServiceHelper SERVICE_CADRECATEGORY = new HRBaseServiceHelper("hbss_cadrecategory");

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("soebs_bakconfig");

    /**
     * 获取高级人才参数配置
     */
    public DynamicObject getConfigDyn() {
        return SERVICE_HELPER.loadDynamicObject(new QFilter[]{new QFilter("number", "=", "1010")});
    }

    /**
     * 获取 类别表所有数据
     */
    public DynamicObject[] getAllCadrecategory() {
        return SERVICE_CADRECATEGORY.query(new QFilter("enable", "=", "1").toArray());
    }

    /**
     * 获取高级人才参数配置，全部组织
     */
    public List<Long> getAllOrgsFromRules() {
        // Ids are appended in entry order and duplicates are kept. The list stays empty when the
        // configuration record or its group entries are null.
        List<Long> orgIds = new ArrayList<>();
        DynamicObject config = this.getConfigDyn();
        if (Objects.nonNull(config)) {
            DynamicObjectCollection rules = config.getDynamicObjectCollection("groupentity");
            if (Objects.nonNull(rules)) {
                for (DynamicObject rule : rules) {
                    DynamicObjectCollection cadresubentitys = rule.getDynamicObjectCollection("rulecadsubentity");
                    // Only the first rule sub-entry of each group entry is read; any later
                    // sub-entries are ignored.
                    DynamicObject cadresubentity = cadresubentitys.get(0);
                    DynamicObjectCollection orgs = cadresubentity.getDynamicObjectCollection("orgscopes");
                    for (DynamicObject org : orgs) {
                        orgIds.add(org.getLong("fbasedataid_id"));
                    }
                }
            }
        }
        return orgIds;
    }

    /**
     * 获取 是否启用动态人才库 参数配置
     */
    public boolean getMovePoolStatus() {
        DynamicObject movePoolStatus = SERVICE_HELPER.queryOne("movepool",
                new QFilter("enable", "=", "1").toArray());
        // Returns false when the queried row has no movepool property, and otherwise its stored
        // flag. The next two getters use the same guard for their own fields.
        return movePoolStatus.containsProperty("movepool") && movePoolStatus.getBoolean("movepool");
    }

    /**
     * 获取 是否启用党委会议流程 参数配置
     */
    public boolean getPartyCommitteeMeetingProcessStatus() {
        DynamicObject movePoolStatus = SERVICE_HELPER.queryOne("process",
                new QFilter("enable", "=", "1").toArray());
        return movePoolStatus.containsProperty("process") && movePoolStatus.getBoolean("process");
    }

    /**
     * 获取高基审核状态批上的状态配置
     */
    public boolean getRembakApprovalStatus(){
        DynamicObject rembakApprovalStatus = SERVICE_HELPER.queryOne("rembakapproval",
                new QFilter("enable", "=", "1").toArray());
        return rembakApprovalStatus.containsProperty("rembakapproval") && rembakApprovalStatus.getBoolean("rembakapproval");
    }
}
