// Stand-in for the Kingdee HR platform: history model (business objects kept as versions in the in-memory store).
package kd.hr.hbp.business.application.impl.newhismodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisTransRevocationBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisTransRevocationListBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;

/**
 * A business object (BO) is one current row whose id is its boid (iscurrentversion "1", sourcevid = id of its latest
 * version row) plus version rows (new ids, same boid, iscurrentversion "0"). Each given object gives a new version
 * row and overwrites the current row with its data; both get datastatus "1". A new BO (boid 0) takes the object's id
 * as boid, or a new id; a given object without id takes the boid as its id. On the time line (SAVE_VERSION) rows
 * carry bsed (given or today) and bsled (given or 2999-12-31), and the earlier effective versions of the BO end the
 * day before the new bsed (datastatus "2").
 * Revoking an event undoes, for every BO related to it in a "*_busieventreltpl" entity (fields event, sourceentity,
 * boid, status), the BO's latest version (the BO is deleted when it had no other) and marks the relation status "2".
 */
public final class HisModelController {
    private static final String SUCCESS = "200";
    private static final String CURRENT = "1";
    private static final String NOT_CURRENT = "0";
    private static final HisModelController INSTANCE = new HisModelController();

    private HisModelController() {
    }

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    public HisResponse<VersionChangeRespData> hisVersionChange(HisVersionParamBo paramBo) {
        return change(paramBo, !EnumHisOperateType.NO_TIME_SAVE_VERSION.getType().equals(paramBo.getOperateType()));
    }

    public HisResponse<VersionChangeRespData> noLineTimeHisVersionChange(HisVersionParamBo paramBo) {
        return change(paramBo, EnumHisOperateType.SAVE_VERSION.getType().equals(paramBo.getOperateType()));
    }

    /** Deletes every row (current and versions) of the given BOs; data = rows deleted. */
    public HisResponse<Integer> deleteBo(HisBaseBo baseBo) {
        List<Long> boIds = baseBo.getBoIdList() == null ? Collections.<Long>emptyList() : baseBo.getBoIdList();
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : MemoryStore.query(baseBo.getEntityNumber(),
                new QFilter("boid", "in", boIds).or("id", "in", boIds).toArray(), null)) {
            ids.add(row.getPkValue());
        }
        return new HisResponse<>(SUCCESS, null, MemoryStore.delete(baseBo.getEntityNumber(), ids));
    }

    /** Undoes the event's versions of the given entities; data = BOs reverted. */
    public HisResponse<Integer> revocationEvent(HisTransRevocationListBo revocationBo) {
        int reverted = 0;
        List<HisTransRevocationBo> entities = revocationBo.getListHisTransRevocationBo() == null
                ? Collections.<HisTransRevocationBo>emptyList() : revocationBo.getListHisTransRevocationBo();
        for (HisTransRevocationBo entityBo : entities) {
            for (String relationEntity : MemoryStore.entities()) {
                if (!relationEntity.endsWith("_busieventreltpl")) {
                    continue;
                }
                for (DynamicObject relation : MemoryStore.query(relationEntity, new QFilter[] {
                        new QFilter("event", "=", revocationBo.getEventId()),
                        new QFilter("sourceentity", "=", entityBo.getEntityNumber()),
                        new QFilter("status", "!=", "2")}, null)) {
                    revertLatest(entityBo.getEntityNumber(), relation.getLong("boid"));
                    relation.set("status", "2");
                    MemoryStore.save(relationEntity, relation);
                    reverted++;
                }
            }
        }
        return new HisResponse<>(SUCCESS, null, reverted);
    }

    private HisResponse<VersionChangeRespData> change(HisVersionParamBo paramBo, boolean timeLine) {
        List<DynamicObject> written = new ArrayList<>();
        for (DynamicObject dyn : paramBo.getHisDyns() == null ? new DynamicObject[0] : paramBo.getHisDyns()) {
            String entity = paramBo.getEntityNumber() != null ? paramBo.getEntityNumber() : dyn.getDataEntityType().getName();
            written.addAll(newVersion(entity, dyn, timeLine));
        }
        return new HisResponse<>(SUCCESS, null, new VersionChangeRespData(written.toArray(new DynamicObject[0])));
    }

    private List<DynamicObject> newVersion(String entity, DynamicObject dyn, boolean timeLine) {
        long id = dyn.getLong("id");
        long boid = dyn.getLong("boid") != 0L ? dyn.getLong("boid") : id != 0L ? id : MemoryStore.nextId();
        long versionId = id != 0L && id != boid && !exists(entity, id) ? id : MemoryStore.nextId();
        if (id == 0L) {
            dyn.set("id", boid);
        }
        Date bsed = dyn.getDate("bsed") != null ? dyn.getDate("bsed") : day(Calendar.getInstance().get(Calendar.YEAR), -1, 0);
        Date bsled = dyn.getDate("bsled") != null ? dyn.getDate("bsled") : day(2999, Calendar.DECEMBER, 31);
        if (timeLine) {
            for (DynamicObject earlier : MemoryStore.query(entity, new QFilter[] {new QFilter("boid", "=", boid),
                    new QFilter("iscurrentversion", "=", NOT_CURRENT),
                    new QFilter("datastatus", "=", EnumHisDataVersionStatus.EFFECTING.getStatus())}, null)) {
                Date end = new Date(bsed.getTime() - 24L * 3600 * 1000);
                if (earlier.getDate("bsled") == null || earlier.getDate("bsled").after(end)) {
                    earlier.set("bsled", end);
                }
                earlier.set("datastatus", EnumHisDataVersionStatus.INVALIDED.getStatus());
                MemoryStore.save(entity, earlier);
            }
        }
        DynamicObject version = versionRow(entity, dyn, versionId, boid, NOT_CURRENT);
        DynamicObject current = versionRow(entity, dyn, boid, boid, CURRENT);
        if (timeLine) {
            for (DynamicObject row : Arrays.asList(version, current)) {
                row.set("bsed", bsed);
                row.set("bsled", bsled);
            }
        }
        current.set("sourcevid", versionId);
        MemoryStore.save(entity, version);
        MemoryStore.save(entity, current);
        return Arrays.asList(version, current);
    }

    private void revertLatest(String entity, long boid) {
        List<DynamicObject> current = MemoryStore.query(entity, new QFilter("id", "=", boid).toArray(), null);
        if (current.isEmpty()) {
            return;
        }
        MemoryStore.delete(entity, Collections.singletonList(current.get(0).getLong("sourcevid")));
        List<DynamicObject> earlier = MemoryStore.query(entity, new QFilter[] {new QFilter("boid", "=", boid),
                new QFilter("iscurrentversion", "=", NOT_CURRENT)}, "bsed desc, id desc");
        if (earlier.isEmpty()) {
            MemoryStore.delete(entity, Collections.singletonList(boid));
            return;
        }
        DynamicObject previous = earlier.get(0);
        previous.set("datastatus", EnumHisDataVersionStatus.EFFECTING.getStatus());
        if (previous.getDate("bsed") != null) {
            previous.set("bsled", day(2999, Calendar.DECEMBER, 31));
        }
        MemoryStore.save(entity, previous);
        DynamicObject restored = versionRow(entity, previous, boid, boid, CURRENT);
        restored.set("sourcevid", previous.getPkValue());
        MemoryStore.save(entity, restored);
    }

    private static DynamicObject versionRow(String entity, DynamicObject source, long id, long boid, String current) {
        DynamicObject row = source.copy(MemoryStore.type(entity), ref -> ref);
        row.set("id", id);
        row.set("boid", boid);
        row.set("iscurrentversion", current);
        row.set("datastatus", EnumHisDataVersionStatus.EFFECTING.getStatus());
        return row;
    }

    private static boolean exists(String entity, long id) {
        return !MemoryStore.query(entity, new QFilter("id", "=", id).toArray(), null).isEmpty();
    }

    /** Midnight of the given day; month -1 means today. */
    private static Date day(int year, int month, int dayOfMonth) {
        Calendar day = Calendar.getInstance();
        if (month >= 0) {
            day.set(year, month, dayOfMonth);
        }
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }
}
