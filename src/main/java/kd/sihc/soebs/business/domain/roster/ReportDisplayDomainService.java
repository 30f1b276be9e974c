/*
 * Reads the "detailshowentity" rows of one display plan and turns them into maps keyed by
 * "shownodeid". getField maps each node to its display alias, and getConfigs maps it to the whole
 * row. Each method loads the plan afresh through getPlan. The maps are linked, so entries keep the
 * row order; a later row with the same node id replaces the earlier value but keeps its position.
 * When no plan matches, both methods return an empty map.
 */
package kd.sihc.soebs.business.domain.roster;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ReportDisplayDomainService {

    private static final HRBaseServiceHelper DISPLAY_PLAN_HELPER = new HRBaseServiceHelper("soebs_displayplan");

    /**
     *
     * @param id 显示方案id
     * @return nodeId displayAlias
     */
    public static Map<String, String> getField(Long id){
        DynamicObjectCollection entity = getPlan(id);
        // A missing plan still gets a map, sized at 16, so callers never receive null.
        int size = entity == null ? 16 :  entity.size();
        Map<String,String> fields = Maps.newLinkedHashMapWithExpectedSize(size);
        if (entity != null && entity.size() > 0){
            for (DynamicObject rocord : entity) {
                fields.put(rocord.getString("shownodeid"),rocord.getString("displayalias"));
            }
        }
        return fields;
    }

    /**
     *
     * @param id 显示方案id
     * @return nodeId dyObj
     */
    public static Map<String,DynamicObject> getConfigs(Long id){
        DynamicObjectCollection entity = getPlan(id);
        int size = entity == null ? 16 :  entity.size();
        Map<String,DynamicObject> fields = Maps.newLinkedHashMapWithExpectedSize(size);
        if (entity != null){
            // Unlike getField, an empty collection needs no separate check because forEach simply
            // adds nothing.
            entity.forEach(item -> fields.put(item.getString("shownodeid"),item));
        }
        return fields;
    }


    public static DynamicObjectCollection getPlan(Long id) {
        // Only these fields are loaded, so callers of getConfigs can read only these properties
        // from each row.
        String select = "id,shownodeid,displayalias,columnwidth,aligntype,systemalias,freeze";
        DynamicObject obj = DISPLAY_PLAN_HELPER.queryOne(select, id);
        DynamicObjectCollection entity = null;
        // Stays null when no plan has this id, which is why both callers check for null.
        if (obj != null){
            entity = obj.getDynamicObjectCollection("detailshowentity");
        }
        return entity;
    }

}
