// Stand-in for the hrpi (HR person) app: remote service IHRPIPersonService, answered from the store.
package kd.hr.hrpi.mservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mservice.RowMaps;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Person rows: hrpi_person. Person attachments: current rows of the named entity whose person is the id.
 * Person ↔ user: rows of hrpi_user (fields person, user). Assignments: hrpi_empposorgrel.
 */
public class HRPIPersonService {

    /** The hrpi_person row (references as name + "_id"); an empty map for an unknown id. */
    public Map<String, Object> getPersonBaseInfo(Long personId) {
        DynamicObject person = new HRBaseServiceHelper("hrpi_person").loadDynamicObject(
                new QFilter[]{new QFilter("id", "=", personId)});
        return person == null ? new HashMap<>(0) : RowMaps.withNames(person);
    }

    public Map<String, Object> getPersonInfo(Long personId) {
        return getPersonBaseInfo(personId);
    }

    public List<Map<String, Object>> listPersonAttachs(Long personId, String entity) {
        return RowMaps.withNames(new HRBaseServiceHelper(entity).loadDynamicObjectArray(
                new QFilter[]{new QFilter("person", "=", personId), RowMaps.current()}));
    }

    /** {"success": true, "data": {personId: {"user": userId}}} for the persons that have a user. */
    public Map<String, Object> getUserIdByPersonInfo(Map<String, List<Long>> params) {
        Map<Long, Map<String, Long>> users = new HashMap<>();
        for (DynamicObject rel : new HRBaseServiceHelper("hrpi_user").loadDynamicObjectArray(
                new QFilter[]{new QFilter("person", "in", params.get("person"))})) {
            Map<String, Long> user = new HashMap<>(2);
            user.put("user", rel.getLong("user_id"));
            users.put(rel.getLong("person_id"), user);
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", Boolean.TRUE);
        result.put("data", users);
        return result;
    }

    /** The person of the current user: {"success": true, "data": {"person": id}}, else success false. */
    public Map<String, Object> getPersonModelId() {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject rel = new HRBaseServiceHelper("hrpi_user").loadDynamicObject(
                new QFilter[]{new QFilter("user", "=", userId)});
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", rel != null);
        if (rel == null) {
            result.put("message", "user " + userId + " has no person");
        } else {
            Map<String, Object> data = new HashMap<>(2);
            data.put("person", rel.getLong("person_id"));
            result.put("data", data);
        }
        return result;
    }

    /** The person's current assignments (references as ids, also under "_id"). */
    public List<Map<String, Object>> listEmpposorgrels(Long personId) {
        return RowMaps.withIds(new HRBaseServiceHelper("hrpi_empposorgrel").loadDynamicObjectArray(
                new QFilter[]{new QFilter("person", "=", personId), RowMaps.current()}));
    }

    /** The persons' current assignments whose isprimary equals postType ("1" = main post). */
    public List<Map<String, Object>> listEmpposorgrels(String postType, List<Long> personIds) {
        return RowMaps.withIds(new HRBaseServiceHelper("hrpi_empposorgrel").loadDynamicObjectArray(new QFilter[]{
                new QFilter("person", "in", personIds), new QFilter("isprimary", "=", postType), RowMaps.current()}));
    }
}
