/*
 * Runs a named operation on entity rows through the platform's operation service, passing the
 * intent-lock switch and an app id as option variables, so the operation's own validators decide
 * whether the action is allowed. The first overload returns the raw result; the form-view overload
 * shows a failed result on the form and returns only the success flag.
 */
package kd.sihc.soebs.business.util;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.CoreMutexHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class PermValidateUtils {
    /**
     * 验证操作权限
     */
    public static OperationResult validateHandle(String appId, String operateKey, String entityName, Object[] ids) {
        OperateOption operateOption = OperateOption.create();
        boolean isOpenIntentLocks = CoreMutexHelper.isOpenIntentLocks();
        // The intent-lock setting is read from CoreMutexHelper on every call and passed as a
        // string.
        operateOption.setVariableValue("isOpenIntentLocks", String.valueOf(isOpenIntentLocks));
        operateOption.setVariableValue("currbizappid", appId);
        return OperationServiceHelper.executeOperate(operateKey, entityName, ids, operateOption);
    }

    /**
     * 验证操作权限
     */
    public static Boolean validateHandle(IFormView view, String operateKey, String entityName, Object[] ids) {
        OperateOption operateOption = OperateOption.create();
        boolean isOpenIntentLocks = CoreMutexHelper.isOpenIntentLocks();
        operateOption.setVariableValue("isOpenIntentLocks", String.valueOf(isOpenIntentLocks));
        // Here the app id is taken from the form's show parameter instead of being passed in.
        operateOption.setVariableValue("currbizappid", view.getFormShowParameter().getAppId());
        OperationResult operationResult = OperationServiceHelper.executeOperate(operateKey, entityName, ids, operateOption);
        // Only a failed result is shown on the form; success is silent.
        if (!operationResult.isSuccess()) {
            view.showOperationResult(operationResult);
        }
        return operationResult.isSuccess();
    }
}
