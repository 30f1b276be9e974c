// Stand-in for the haos (admin org) app: remote service IHAOSOrgTeamService, answered from haos_adminorghr.
package kd.hr.haos.mservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mservice.RowMaps;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The org structure is the admin orgs' structlongnumber: an org's superiors are the current orgs whose
 * structlongnumber is a proper prefix of its own (the same rule the module uses for sub-orgs).
 */
public class HAOSOrgTeamService {

    /** [{"orgId": org, "coopOrgTeamId": superior}] for every superior of every given org. */
    public List<Map<String, Object>> batchGetSupOrgTeamInfo(List<Long> orgIds, Date date, Long orgTeamType) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorghr");
        DynamicObject[] all = helper.query("id,structlongnumber", new QFilter[]{RowMaps.current()});
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject org : all) {
            String number = org.getString("structlongnumber");
            if (!orgIds.contains(org.getLong("id")) || number == null || number.isEmpty()) {
                continue;
            }
            for (DynamicObject sup : all) {
                String supNumber = sup.getString("structlongnumber");
                if (supNumber != null && !supNumber.isEmpty() && number.length() > supNumber.length()
                        && number.startsWith(supNumber)) {
                    Map<String, Object> info = new HashMap<>(4);
                    info.put("orgId", org.getLong("id"));
                    info.put("coopOrgTeamId", sup.getLong("id"));
                    result.add(info);
                }
            }
        }
        return result;
    }
}
