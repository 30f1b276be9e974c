/*
 * Looks up a record in soebs_outsiders by exact name and telephone, through one
 * HRBaseServiceHelper shared by every instance.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 外部人员查询（实体 soebs_outsiders，与 IOutsidersManageDomainService 相同）
 */
public class OutsiderManageQueryService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_outsiders");

    /**
     * 按姓名和电话查找外部人员，无则返回 null
     */
    public DynamicObject existOutSider(String name, String telephone) {
        // Both QFilters are passed together, so a row must match the name and the telephone at
        // once.
        return HELPER.loadDynamicObject(new QFilter[]{new QFilter("name", "=", name), new QFilter("telephone", "=", telephone)});
    }
}
