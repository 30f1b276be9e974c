/*
 * Reads and saves research plans of entity "soebs_researchplan" through one shared static helper.
 * Both save overloads return without a call when given nothing to save.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang.ArrayUtils;

public class ResearchPlanDomainService {

    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_researchplan");

    public DynamicObject[] queryResearchPlanDetail(List<Long> planIds){
        // Loads every plan whose id is in the given list.
        return hrBaseServiceHelper.loadDynamicObjectArray(new QFilter("id","in",planIds).toArray());
    }

    public void updatePlans(List<DynamicObject> plans){
        if(plans.isEmpty()){
            return;
        }
        hrBaseServiceHelper.update(plans.toArray(new DynamicObject[0]));
    }

    public void updatePlans(DynamicObject[] plans){
        // ArrayUtils.isEmpty is true for null and for a zero-length array, so both skip the
        // update.
        if(ArrayUtils.isEmpty(plans)){
            return;
        }
        hrBaseServiceHelper.update(plans);
    }

    public DynamicObject queryResearchPlan(Long planId) {
        // Loads the plan whose id equals planId.
        return hrBaseServiceHelper.loadDynamicObject(new QFilter("id", "=", planId).toArray());

    }
}
