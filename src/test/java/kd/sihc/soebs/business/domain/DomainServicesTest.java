/*
 * Exercises three domain services against the test store. The outsiders service upserts by name
 * and telephone. The lock service, used from other threads, keeps a held key out of reach until it
 * is released. The common service inserts, reads by filter or id, and updates dynamic objects.
 */
package kd.sihc.soebs.business.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.business.domain.lock.impl.RedisLockServiceImpl;
import kd.sihc.soebs.business.domain.outsidersmanage.entityservice.OutsidersManageDomainService;
import kd.sihc.soebs.business.domain.service.impl.CommonDomainServiceImpl;

class DomainServicesTest extends StoreTestBase {

    /**
     * Builds an unsaved object of the entity from alternating key/value arguments; an odd-length
     * list would fail on the missing value.
     */
    private static DynamicObject newRow(String entity, Object... keyValues) {
        DynamicObject obj = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    @Test
    @DisplayName("G16.9 an outsider is inserted, then updated by name and telephone; no name or phone gives 0")
    void outsiders() {
        OutsidersManageDomainService service = new OutsidersManageDomainService();
        long id = service.saveOrUpdateOutSiders(newRow("soebs_outsiders", "name", "王五", "telephone", "138",
                "company", "甲"));
        assertTrue(id > 0);
        // Same name and telephone as the first row, so the existing id is returned and only the
        // company changes.
        long again = service.saveOrUpdateOutSiders(newRow("soebs_outsiders", "name", "王五", "telephone", "138",
                "company", "乙"));
        assertEquals(id, again);
        List<DynamicObject> stored = rows("soebs_outsiders");
        assertEquals(1, stored.size());
        assertEquals("乙", stored.get(0).getString("company"));
        // A different telephone counts as a new outsider and gets a larger id.
        assertTrue(service.saveOrUpdateOutSiders(newRow("soebs_outsiders", "name", "王五", "telephone", "139")) > id);
        assertEquals(0L, service.saveOrUpdateOutSiders(null));
        // A null object, and a row with a name but no telephone, both give 0.
        assertEquals(0L, service.saveOrUpdateOutSiders(newRow("soebs_visitor", "name", "赵六")));
    }

    @Test
    @DisplayName("G16.10 a lock taken by one thread keeps others out until it is released")
    void redisLock() throws Exception {
        RedisLockServiceImpl locks = RedisLockServiceImpl.Singleton.INSTANCE.getInstance();
        assertTrue(locks.tryLock(100L, "soebs/bakcadre/1", "edit", false));
        // supplyAsync runs on another thread, which cannot take the key this thread holds; a
        // different key is free.
        assertFalse(CompletableFuture.supplyAsync(() -> locks.tryLock(50L, "soebs/bakcadre/1", "edit", false)).get());
        assertTrue(CompletableFuture.supplyAsync(() -> locks.tryLock(50L, "soebs/bakcadre/2", "edit", false)).get());
        locks.unLock("soebs/bakcadre/1", "edit", false);
        // After unLock, another thread can get the lock object for the key, take it and release it
        // again.
        assertTrue(CompletableFuture.supplyAsync(() -> {
            boolean got = locks.getLock("soebs/bakcadre/1", "edit", false).tryLock(50L);
            locks.unLock("soebs/bakcadre/1", "edit", false);
            return got;
        }).get());
    }

    @Test
    @DisplayName("G16.14 generic insert (apprem directly, others by the save operation), read by filter or id, update")
    void commonStoreAccess() {
        CommonDomainServiceImpl service = new CommonDomainServiceImpl();
        DynamicObject apprem = newRow("soecadm_apprem", "billno", "RM-1");
        service.insertDynamicObject(Arrays.asList(apprem), "soecadm_apprem");
        DynamicObject file = newRow("soebs_cadrefile", "number", "F-1", "businessstatus", "1");
        service.insertDynamicObject(Arrays.asList(file, newRow("soebs_cadrefile", "number", "F-2",
                "businessstatus", "0")), "soebs_cadrefile");
        // Insert sets the id on the passed object, so it can be read back by that id.
        assertEquals("RM-1", service.getDynamicObjectById(apprem.getLong("id"), "soecadm_apprem").getString("billno"));
        List<DynamicObject> effective = service.getDynamicObjectListByFilter(new QFilter("businessstatus", "=", "1"),
                "soebs_cadrefile");
        // Only F-1 has business status "1", so the filter returns it alone.
        assertEquals(1, effective.size());
        DynamicObject loaded = effective.get(0);
        loaded.set("number", "F-1b");
        service.updateDynamicObjects(new DynamicObject[]{loaded}, "soebs_cadrefile");
        assertEquals("F-1b", service.getDynamicObjectById(file.getLong("id"), "soebs_cadrefile").getString("number"));
    }
}
