/*
 * Reuses the parent service's snapshot-history logic but stores the rows in a separate entity.
 * Rows built by the parent are copied into new rows of that entity, saved through this class's own
 * helper and read back from it.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapDataBo;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapHisBO;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapHisEntityService;

/**
 * 后备干部档案快照历史：逻辑同干部档案快照历史，仅历史行存于 soebs_bakcadrefilesnaphis（实体键为本模块自选）。
 */
public class BakCadreFileSnapHisEntityService extends CadreFileSnapHisEntityService {

    private static final HRBaseServiceHelper BAK_SNAP_HIS_HELP = HRBaseServiceHelper.create("soebs_bakcadrefilesnaphis");

    private static final String[] HIS_FIELDS = {"filefid", "entitykey", "entityfid", "entityfboid", "attachmentids",
        "attachmentregids", "creator"};

    @Override
    public List<DynamicObject> createCadreFileSnapHis(List<CadreFileSnapHisBO> mulEntitySnapTOs) {
        // Only the fields listed in HIS_FIELDS are carried over, and anything else the parent put
        // on its rows is dropped. A new history column therefore has to be added to HIS_FIELDS as
        // well.
        return super.createCadreFileSnapHis(mulEntitySnapTOs).stream().map(row -> {
            DynamicObject his = BAK_SNAP_HIS_HELP.generateEmptyDynamicObject();
            for (String field : HIS_FIELDS) {
                his.set(field, row.get(field));
            }
            return his;
        }).collect(Collectors.toList());
    }

    @Override
    public void saveCadreFileSnapHis(List<DynamicObject> cadreFileSnapHis) {
        // Expects the rows produced by createCadreFileSnapHis above, because those rows belong to
        // the backup entity.
        BAK_SNAP_HIS_HELP.save(cadreFileSnapHis.toArray(new DynamicObject[0]));
    }

    @Override
    public Map<String, List<CadreFileSnapDataBo>> getCadreFileSnapHisId(long fileId) {
        DynamicObject[] hisRows = BAK_SNAP_HIS_HELP.query("entitykey,entityfid,entityfboid,attachmentids,attachmentregids",
                new QFilter("filefid", "=", fileId).toArray());
        // Groups history rows into lists by entitykey; for example, keys A, A, B give two entries
        // holding 2 and 1 items. No rows give an empty map, and a null entitykey makes groupingBy
        // throw.
        return Arrays.stream(hisRows).collect(Collectors.groupingBy(row -> row.getString("entitykey"), HashMap::new,
                Collectors.mapping(row -> {
                    CadreFileSnapDataBo snapData = new CadreFileSnapDataBo();
                    snapData.setEntityFid(row.getLong("entityfid"));
                    snapData.setEntityFBoid(row.getLong("entityfboid"));
                    snapData.setAttachmentIds(row.getString("attachmentids"));
                    snapData.setAttachmentRegIds(row.getString("attachmentregids"));
                    return snapData;
                }, Collectors.toList())));
    }
}
