package kd.sihc.soebs.business.init.cadrefile;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicTransformUtil {




    /**
     * Copies the name, number and id of a base data object into the map under the given key.
     */
    public static void setBaseData(String mapKey, DynamicObject baseData, Map<String,Object> map){
        // A null baseData adds nothing. Otherwise the id is always stored. Name and number are
        // stored only when the type declares them. For example, mapKey "org" gives "org",
        // "org_number" and "org_id".
        if (null != baseData){
            DataEntityPropertyCollection properties = baseData.getDataEntityType().getProperties();
            if(null != properties.get("name")) {
                map.put(mapKey, baseData.getString("name"));
            }
            if(null != properties.get(HRPIFieldConstants.NUMBER)) {
                map.put(mapKey +"_"+ HRPIFieldConstants.NUMBER, baseData.getString(HRPIFieldConstants.NUMBER));
            }
            map.put(mapKey +"_"+ "id", baseData.getLong("id"));

        }
    }
}
