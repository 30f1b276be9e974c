// Stand-in for the Kingdee Cosmic platform: remote BOS service OperationService (runs an operation in the app).
package kd.bos.mservice;

import kd.bos.dataentity.OperateOption;
import kd.bos.portal.util.SerializationUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class OperationMService {

    /** Runs the operation on the bills and answers the OperationResult serialised to JSON. */
    public String invokeOperation(String operationKey, String entity, Object[] ids, OperateOption option) {
        return SerializationUtils.toJsonString(OperationServiceHelper.executeOperate(operationKey, entity, ids, option));
    }
}
