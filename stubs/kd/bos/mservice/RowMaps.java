// Stand-in for the Kingdee Cosmic platform: shared helpers of the remote-service stand-ins (store rows → answers).
package kd.bos.mservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class RowMaps {

    private RowMaps() {
    }

    /** Current versions; rows of entities kept without versions (no iscurrentversion) count as current. */
    public static QFilter current() {
        return new QFilter("iscurrentversion", "=", "1").or(new QFilter("iscurrentversion", "is null", null));
    }

    /** Versions of the business objects valid at the date (bsed ≤ date ≤ bsled; a missing bound is open). */
    public static QFilter validAt(List<Long> boids, Date date) {
        return new QFilter("boid", "in", boids)
                .and(new QFilter("bsed", "<=", date).or(new QFilter("bsed", "is null", null)))
                .and(new QFilter("bsled", ">=", date).or(new QFilter("bsled", "is null", null)));
    }

    /** Ids of the current admin orgs (haos_adminorghr). */
    public static List<Long> adminOrgIds() {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : new HRBaseServiceHelper("haos_adminorghr").query("id", new QFilter[]{current()})) {
            ids.add(org.getLong("id"));
        }
        return ids;
    }

    /** Field → value; a referenced object gives its name text plus "&lt;field&gt;_id"; entries are left out. */
    public static Map<String, Object> withNames(DynamicObject row) {
        return toMap(row, true);
    }

    /** Field → value; a referenced object gives its id, also under "&lt;field&gt;_id"; entries are left out. */
    public static Map<String, Object> withIds(DynamicObject row) {
        return toMap(row, false);
    }

    public static List<Map<String, Object>> withNames(DynamicObject[] rows) {
        List<Map<String, Object>> maps = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            maps.add(withNames(row));
        }
        return maps;
    }

    public static List<Map<String, Object>> withIds(DynamicObject[] rows) {
        List<Map<String, Object>> maps = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            maps.add(withIds(row));
        }
        return maps;
    }

    private static Map<String, Object> toMap(DynamicObject row, boolean names) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (!row.containsProperty(name)) {
                continue;
            }
            Object value = row.get(name);
            if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                map.put(name + "_id", ref.getLong("id"));
                map.put(name, names ? text(ref.get("name")) : (Object) ref.getLong("id"));
            } else if (!(value instanceof DynamicObjectCollection)) {
                map.put(name, text(value));
            }
        }
        return map;
    }

    private static Object text(Object value) {
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
    }
}
