// Stand-in for the Kingdee Cosmic platform: workflow engine calls, answered from the store.
package kd.bos.servicehelper.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Running process instances are rows of the stand-in entity {@code wf_processinstance}
 * (fields {@code businesskey} = the bill id as string, {@code entitynumber}); aborting one deletes its row.
 */
public final class WorkflowServiceHelper {

    private static final String ENTITY = "wf_processinstance";

    private WorkflowServiceHelper() {
    }

    public static Long getProInsIdByBusinessKeyAndEntityNumber(String businessKey, String entityNumber) {
        DynamicObject instance = new HRBaseServiceHelper(ENTITY).queryOne("id", new QFilter[]{
                new QFilter("businesskey", "=", businessKey), new QFilter("entitynumber", "=", entityNumber)});
        return instance == null ? null : instance.getLong("id");
    }

    public static void abortProcessInstance(Long processInstanceId) {
        if (new HRBaseServiceHelper(ENTITY).deleteByFilter(new QFilter[]{new QFilter("id", "=", processInstanceId)}) == 0) {
            throw new KDBizException("process instance " + processInstanceId + " does not exist");
        }
    }
}
