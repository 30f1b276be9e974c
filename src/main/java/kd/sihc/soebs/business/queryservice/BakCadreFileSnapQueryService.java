/*
 * Answers whether any backup cadre file snapshot exists for a given person or for a given
 * employee. Each method runs one filtered query that fetches only the id column and returns true
 * when at least one row comes back.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;

public class BakCadreFileSnapQueryService {

    private static final HRBaseServiceHelper snapBakCadreHelper = new HRBaseServiceHelper("soebs_bakcadrefilesnap");

    /**
     * 若存在返回true
     */
    public Boolean existBakCadreFileSnapByPersonId(Long personId){
        DynamicObject[] dynamicObjects = snapBakCadreHelper.query("id", new QFilter[]{new QFilter("person","=",personId)});
        return HRArrayUtils.isNotEmpty(dynamicObjects);
    }

    /**
     * 若存在返回true
     */
    public Boolean existBakCadreFileSnapByEmpId(Long employeeId){
        // This is the same existence test keyed on the employee field. Several matching snapshots
        // still give true, because only emptiness is checked.
        DynamicObject[] dynamicObjects = snapBakCadreHelper.query("id", new QFilter[]{new QFilter("employee","=",employeeId)});
        return HRArrayUtils.isNotEmpty(dynamicObjects);
    }
}
