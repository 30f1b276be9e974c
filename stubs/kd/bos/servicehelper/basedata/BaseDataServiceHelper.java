// Stand-in for the Kingdee Cosmic platform: base-data sharing filters.
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
 * Base-data sharing by org (control strategies, use-org assignments) is not rebuilt: all base data of the
 * entity is usable in every org, so the filter selects every row ("id is not null").
 */
public final class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    public static QFilter getBaseDataFilter(String entity, List<Long> orgIds, boolean includeSelf) {
        return new QFilter("id", QCP.is_notnull, null);
    }
}
