// Stand-in for the Kingdee Cosmic platform: coding rules; numbers come from a per-entity counter.
package kd.bos.servicehelper.coderule;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryStore;

public final class CodeRuleServiceHelper {
    private CodeRuleServiceHelper() {
    }

    /** Next number of the entity: "&lt;ENTITY&gt;-000001", "-000002", ... (the stand-in's own format). */
    public static String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        return String.format(Locale.ROOT, "%s-%06d", entityNumber.toUpperCase(Locale.ROOT), MemoryStore.nextNumber(entityNumber));
    }
}
