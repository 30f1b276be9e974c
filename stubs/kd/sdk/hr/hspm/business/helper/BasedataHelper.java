// Stand-in for the hspm (HR file) app SDK: fills the common fields of a record before it is saved again.
package kd.sdk.hr.hspm.business.helper;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

public final class BasedataHelper {

    private BasedataHelper() {
    }

    /** Sets modifier (current user) and modifytime (now). */
    public static void setInitData(DynamicObject record) {
        record.set("modifier", RequestContext.get().getCurrUserId());
        record.set("modifytime", new Date());
    }
}
