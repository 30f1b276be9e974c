/*
 * Exposes one shared AttacheHandlerService through an interface constant. Its save and delete
 * methods write rows per entity through HRBaseServiceHelper. They report the outcome as a map
 * built by result instead of throwing.
 */
package kd.sihc.soebs.business.domain.service.infoclassify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员附属信息服务
 */
public interface IAttachmentService {

    AttacheHandlerService attacheHandlerService = new AttacheHandlerService();

    /**
     * 人员附属信息行的保存/删除；结果 map：success（Boolean）、message（String）、data（处理的 id 列表）。
     */
    class AttacheHandlerService {

        private static final Log LOG = LogFactory.getLog(AttacheHandlerService.class);

        /**
         * 按实体保存行，无 id 的行取新 id。实体按键排序处理：主实体键是子实体键的前缀，故主实体的 id 在前。
         */
        public Map<String, Object> invokeSaveOrUpdate(Map<String, DynamicObjectCollection> rowsByEntity) {
            // ids collects every row id in processing order, including the ids of an entity whose
            // save then fails.
            List<Long> ids = new ArrayList<>(16);
            try {
                // TreeMap orders keys by string order, so for example "abc" comes before
                // "abc_ent"; the input map itself is not reordered.
                for (Map.Entry<String, DynamicObjectCollection> entry : new TreeMap<>(rowsByEntity).entrySet()) {
                    for (DynamicObject row : entry.getValue()) {
                        // A 0 id marks a new row, and the new id is written back onto the caller's
                        // row object.
                        if (row.getLong("id") == 0L) {
                            row.set("id", ID.genLongId());
                        }
                        ids.add(row.getLong("id"));
                    }
                    new HRBaseServiceHelper(entry.getKey()).save(entry.getValue().toArray(new DynamicObject[0]));
                }
            } catch (RuntimeException e) {
                // Only RuntimeException is caught. Entities saved before the failure stay saved,
                // because this method opens no transaction of its own.
                LOG.error("AttacheHandlerService invokeSaveOrUpdate error:", e);
                return result(false, e.getMessage(), ids);
            }
            return result(true, "", ids);
        }

        /**
         * 删除行；mustAllExist 为 true 时，有 id 不存在则不删除并返回失败。
         */
        public Map<String, Object> invokeDel(List<Long> ids, String entityKey, Boolean mustAllExist) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entityKey);
            QFilter[] idFilter = new QFilter[]{new QFilter("id", QCP.in, ids)};
            List<Long> existIds = new ArrayList<>(ids.size());
            for (DynamicObject row : helper.query("id", idFilter)) {
                existIds.add(row.getLong("id"));
            }
            // The check counts distinct requested ids. For example, ids [1, 1, 2] with only 1
            // existing gives 1 < 2 and fails. A null mustAllExist counts as false.
            if (Boolean.TRUE.equals(mustAllExist) && existIds.size() < new HashSet<>(ids).size()) {
                return result(false, ResManager.loadKDString("要删除的数据不存在或已被删除。",
                        "AttacheHandlerService_0", "sihc-soebs-business"), existIds);
            }
            // Deletes by the same id filter. data holds only the ids that existed, so requested
            // ids that were not found are not reported.
            helper.deleteByFilter(idFilter);
            return result(true, "", existIds);
        }

        private static Map<String, Object> result(boolean success, String message, List<Long> ids) {
            Map<String, Object> result = new HashMap<>(4);
            result.put("success", success);
            result.put("message", message);
            result.put("data", ids);
            return result;
        }
    }
}
