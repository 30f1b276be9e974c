// Stand-in for the Kingdee Cosmic platform: runs entity operations against the in-memory store.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.datastore.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * "delete" removes the rows. With data entities the save-type operations (save, submit and the save-type operations
 * of the bills the module runs: solutionpush, finish, stop) write the given rows; other operations change nothing.
 * With ids only, operations other than delete change nothing; an operation by ids succeeds for the ids that exist.
 */
public final class OperationServiceHelper {
    private static final String DELETE = "delete";
    private static final List<String> SAVE_TYPE = Arrays.asList("save", "submit", "solutionpush", "finish", "stop");

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        if (DELETE.equals(operationKey)) {
            List<Object> ids = new ArrayList<>();
            for (DynamicObject row : dataEntities) {
                ids.add(row.getPkValue());
            }
            return executeOperate(operationKey, entityNumber, ids.toArray(), option);
        }
        List<Object> done = new ArrayList<>();
        for (DynamicObject row : dataEntities) {
            done.add(SAVE_TYPE.contains(operationKey) ? MemoryStore.save(entityNumber, row).getPkValue() : row.getPkValue());
        }
        return result(done, dataEntities.length, operationKey);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids,
            OperateOption option) {
        List<Object> found = new ArrayList<>();
        for (DynamicObject row : MemoryStore.query(entityNumber, new QFilter("id", "in", ids).toArray(), null)) {
            found.add(row.getPkValue());
        }
        if (DELETE.equals(operationKey)) {
            MemoryStore.delete(entityNumber, found);
        }
        return result(found, ids.length, operationKey);
    }

    private static OperationResult result(List<Object> done, int requested, String operationKey) {
        OperationResult result = new OperationResult();
        result.setSuccessPkIds(done);
        result.setSuccess(done.size() == requested);
        if (!result.isSuccess()) {
            result.setMessage(String.format("%s: %d of %d data do not exist.", operationKey, requested - done.size(), requested));
            result.setAllErrorInfo(new ArrayList<>(Arrays.asList(result.getMessage())));
        }
        return result;
    }
}
