// Stand-in for the Kingdee Cosmic platform: data mutex (one in-memory lock table per JVM).
package kd.bos.form.operate;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * Locks keyed by entity + pk + operation, owned by the page id of the view that took them. A strict request
 * conflicts with any lock another page holds on the same entity + pk, a non-strict one only with the same operation.
 */
public final class MutexHelper {
    private static final Map<String, String> LOCKS = new LinkedHashMap<>();

    private MutexHelper() {
    }

    public static synchronized boolean require(IFormView view, String entityKey, Object pkId, String operationKey,
            boolean isStrict, StringBuilder errInfo) {
        String dataKey = entityKey + "|" + pkId + "|";
        for (Map.Entry<String, String> lock : LOCKS.entrySet()) {
            boolean sameData = lock.getKey().startsWith(dataKey);
            boolean conflict = isStrict ? sameData : lock.getKey().equals(dataKey + operationKey);
            if (conflict && !lock.getValue().equals(view.getPageId())) {
                errInfo.append(String.format("数据 %s(%s) 正被其他页面执行 %s 操作锁定，请稍后再试。", entityKey, pkId,
                        lock.getKey().substring(dataKey.length())));
                return false;
            }
        }
        LOCKS.put(dataKey + operationKey, view.getPageId());
        return true;
    }

    public static synchronized boolean release(IFormView view) {
        boolean released = false;
        for (Iterator<String> it = LOCKS.values().iterator(); it.hasNext();) {
            if (it.next().equals(view.getPageId())) {
                it.remove();
                released = true;
            }
        }
        return released;
    }
}
