// Stand-in for the hpfs (person change) app: remote service IHPFSPersonChgService, answered from hpfs_chgrecord.
package kd.hr.hpfs.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * A change record is a row of the stand-in entity hpfs_chgrecord: billid (Long, the change bill) and
 * depemp (the changed hrpi_depemp; its boid, or its id when it has no boid).
 */
public class HPFSPersonChgService {

    /** {"success": true, "data": {"data": [{"hrpi_depemp": {"boid": ...}}]}}; unknown record: success false. */
    public Map<String, Object> getChgInfoByRecordId(Long recordId) {
        DynamicObject record = load(recordId);
        if (record == null) {
            return failure(recordId);
        }
        long boid = record.getLong("depemp.boid") != 0L ? record.getLong("depemp.boid") : record.getLong("depemp_id");
        Map<String, Object> depemp = new HashMap<>(2);
        depemp.put("boid", boid);
        Map<String, Object> changed = new HashMap<>(2);
        changed.put("hrpi_depemp", depemp);
        ArrayList<Map<String, Object>> rows = new ArrayList<>(1);
        rows.add(changed);
        Map<String, Object> data = new HashMap<>(2);
        data.put("data", rows);
        return success(data);
    }

    /** {"success": true, "data": {"billId": ...}}; unknown record: success false. */
    public Map<String, Object> getChgInfoDetailByRecordId(Long recordId) {
        DynamicObject record = load(recordId);
        if (record == null) {
            return failure(recordId);
        }
        Map<String, Object> data = new HashMap<>(2);
        data.put("billId", record.getLong("billid"));
        return success(data);
    }

    private static DynamicObject load(Long recordId) {
        return new HRBaseServiceHelper("hpfs_chgrecord").loadDynamicObject(new QFilter[]{new QFilter("id", "=", recordId)});
    }

    private static Map<String, Object> success(Object data) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    private static Map<String, Object> failure(Long recordId) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", Boolean.FALSE);
        result.put("errorMsg", "change record " + recordId + " does not exist");
        return result;
    }
}
