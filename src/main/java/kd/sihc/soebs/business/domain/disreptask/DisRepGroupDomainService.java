/*
 * Looks up an enabled soebs_disrepgroup record that links a solution to a task, either by the
 * solution value or by the task entity number. Both methods are static and return the single row
 * that queryOne yields, with only the listed fields loaded.
 */
package kd.sihc.soebs.business.domain.disreptask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class DisRepGroupDomainService {

    private static final Log LOG = LogFactory.getLog(DisRepGroupDomainService.class);

    private static final HRBaseServiceHelper DISREPGROUPHELPER = new HRBaseServiceHelper("soebs_disrepgroup");

    public static DynamicObject queryDisRepGroup(String objType){
        DynamicObject  groupdyn= DISREPGROUPHELPER.queryOne(
                "id,disrepsolution,disreptask"
                , new QFilter[]{
                        new QFilter("disrepsolution", "=", objType)
                        , new QFilter("enable", "=", "1")
                });
        return groupdyn;
    }

    /**
     * Unlike queryDisRepGroup, this lookup also loads rejectrecord, so callers that read that
     * field must use this method.
     */
    public static DynamicObject queryDisRepGroupByTask(String taskEntityNumber){
        DynamicObject  groupdyn= DISREPGROUPHELPER.queryOne(
                "id,disrepsolution,disreptask,rejectrecord"
                , new QFilter[]{
                        new QFilter("disreptask", "=", taskEntityNumber)
                        , new QFilter("enable", "=", "1")
                });
        return groupdyn;
    }
}
