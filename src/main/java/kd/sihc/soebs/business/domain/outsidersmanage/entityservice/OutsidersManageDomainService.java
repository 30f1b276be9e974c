/*
 * Saves an outsider record and returns the stored id. If no stored record matches the input's name
 * and telephone, the input is inserted; otherwise the input's values are copied onto the matching
 * record, which is then updated.
 */
package kd.sihc.soebs.business.domain.outsidersmanage.entityservice;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sihc.soebs.business.queryservice.OutsiderManageQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class OutsidersManageDomainService implements IOutsidersManageDomainService {

    private static final OutsiderManageQueryService outsiderManageQueryService = ServiceFactory.getService(OutsiderManageQueryService.class);

    @Override
    public Long saveOrUpdateOutSiders(DynamicObject outSider) {
        // The name and telephone are needed for the match lookup. A null input, or one lacking
        // either property, returns 0 without saving.
        if (Objects.isNull(outSider) || !outSider.containsProperty("telephone") || !outSider.containsProperty("name")) {
            return 0L;
        }
        String phone = outSider.getString("telephone");
        String name = outSider.getString("name");
        DynamicObject sider = outsiderManageQueryService.existOutSider(name, phone);
        HRBaseServiceHelper hrBaseServiceHelper = IOutsidersManageDomainService.hrBaseServiceHelper;
        DynamicObject obj;
        if (Objects.isNull(sider)) {
            obj = (DynamicObject) hrBaseServiceHelper.saveOne(outSider);
            return Objects.isNull(obj) ? 0L : obj.getLong("id");
        }
        // Copying onto the found record keeps its id, so the update overwrites that row rather
        // than adding a duplicate.
        HRDynamicObjectUtils.copy(outSider, sider);
        obj = (DynamicObject) hrBaseServiceHelper.updateOne(sider);
        return Objects.isNull(obj) ? 0L : obj.getLong("id");
    }

}
