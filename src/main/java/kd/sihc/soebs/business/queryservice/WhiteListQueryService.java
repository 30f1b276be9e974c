/*
 * Reads two whitelist entities: value strings selected by type, and the person ids or
 * caller-chosen fields of the message whitelist. Each method is a single query through a static
 * helper, with no state kept between calls.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.constants.whitelist.WhiteListConstants;

public class WhiteListQueryService implements WhiteListConstants {

    private static final HRBaseServiceHelper FIND_IN_WHITLIST = new HRBaseServiceHelper("soebs_whitelist");
    private static final HRBaseServiceHelper MSG_WHITELIST = new HRBaseServiceHelper("soebs_msgwhitelist");

    /**
     * Collects whitelistvalue from every row of the given type, in load order; no match gives an
     * empty list.
     */
    public List<String> whiteListByTypeId(String TypeId) {
        List<String> valueList = new ArrayList(10);
        QFilter qFilter = new QFilter("type", QCP.equals, TypeId);
        DynamicObject[] dynamicObjects = FIND_IN_WHITLIST.loadDynamicObjectArray(new QFilter[]{qFilter});
        for (DynamicObject dynamicObject : dynamicObjects) {
            valueList.add(dynamicObject.getString("whitelistvalue"));
        }
        return valueList;
    }

    public List<Long> getWhiteListPerson(){
        DynamicObject[] dynamicObjects = MSG_WHITELIST.query("id,person",null);
        // Rows without a person map to 0, so the list keeps one entry per row.
        return Arrays.stream(dynamicObjects)
                .map(dynObj ->dynObj.getDynamicObject("person")!=null ? dynObj.getDynamicObject("person").getLong("id"): 0L)
        .collect(Collectors.toList());
    }

    public DynamicObject[] getWhiteListInfo( String selectProperties, QFilter[] qFilters){

        // Passes the caller's field list and filters through unchanged.
        return MSG_WHITELIST.query(selectProperties,qFilters);

    }
}
