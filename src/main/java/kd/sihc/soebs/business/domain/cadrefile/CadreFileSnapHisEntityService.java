/*
 * Builds, saves and reads cadre file snapshot history rows in "soebs_cadrefilesnaphis", and
 * collects entity keys from info group page registrations and from header field settings.
 * createCadreFileSnapHis only builds unsaved objects, so saveCadreFileSnapHis must be called
 * afterwards to persist them. getCadreFileSnapHisId reads the rows of one file back and groups
 * them by entity key. The three static helpers are shared by all instances.
 */
package kd.sihc.soebs.business.domain.cadrefile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapDataBo;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapHisBO;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 干部档案历史记录
 *
 *
*/
public class CadreFileSnapHisEntityService {

    private static final HRBaseServiceHelper FILE_SNAP_HIS_HELP = HRBaseServiceHelper.create("soebs_cadrefilesnaphis");

    private static final HRBaseServiceHelper HEAD_FILE_HELP = HRBaseServiceHelper.create("soebs_headfield");

    private static final HRBaseServiceHelper INFO_GROUP_HELP = HRBaseServiceHelper.create("soebs_infogrouppagereg");

    /**
     * 1.遍历干部档案快照分录
     * 2.创建干部档案历史信息对象
     * 3.返回干部档案历史信息对象
     *
     * @param mulEntitySnapTOs 档案分录
     * @return 干部档案历史信息
     */
    public List<DynamicObject> createCadreFileSnapHis(List<CadreFileSnapHisBO> mulEntitySnapTOs) {
        // The capacity is only the number of BOs; the list grows past it because each BO adds one
        // row per snap data entry.
        List<DynamicObject> cadreFileSnapHisList = Lists.newArrayListWithCapacity(mulEntitySnapTOs.size());
        // Read once, so every row built in this call gets the same creator.
        long currUserId = RequestContext.get().getCurrUserId();
        // Flattens the input: two BOs with three and one snap data entries give four rows, each
        // carrying its BO's snapshot id and entity key.
        for (CadreFileSnapHisBO mulEntitySnapTO : mulEntitySnapTOs) {
            // 历史信息详情
            List<CadreFileSnapDataBo> snapDataList = mulEntitySnapTO.getSnapData();

            // 构建历史快照数据
            for (CadreFileSnapDataBo snapData : snapDataList) {
                DynamicObject fileSnapHisObj = FILE_SNAP_HIS_HELP.generateEmptyDynamicObject();
                fileSnapHisObj.set("filefid", mulEntitySnapTO.getCadreFileSnapId());
                fileSnapHisObj.set("entitykey", mulEntitySnapTO.getEntityKey());
                fileSnapHisObj.set("entityfid", snapData.getEntityFid());
                fileSnapHisObj.set("entityfboid", snapData.getEntityFBoid());
                fileSnapHisObj.set("attachmentids", snapData.getAttachmentIds());
                fileSnapHisObj.set("attachmentregids", snapData.getAttachmentRegIds());
                fileSnapHisObj.set("creator", currUserId);
                cadreFileSnapHisList.add(fileSnapHisObj);
            }
        }
        return cadreFileSnapHisList;
    }

    /**
     * 保存干部档案快照历史信息
     *
     * @param cadreFileSnapHis 干部档案快照历史信息
     */
    public void saveCadreFileSnapHis(List<DynamicObject> cadreFileSnapHis) {
        // Saves all rows in one call; an empty list saves nothing.
        FILE_SNAP_HIS_HELP.save(cadreFileSnapHis.toArray(new DynamicObject[0]));
    }

    /**
     * 获得信息组需要加的实体key
     * 1. 根据信息组id查找信息组下的页面，取对象number返回set
     * @param groupId 分组id
     * @return 档案分组标识
     */
    public Set<String> getInfoGroupEntityKeys(long groupId) {
        QFilter groupFilter = new QFilter("group.id", "=", groupId);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // Only enabled page registrations of the given group are read, and only their page
        // reference is selected.
        DynamicObject[] query = INFO_GROUP_HELP.query("pageinfo", new QFilter[]{groupFilter, enableFilter});
        // Collected into a set, so pages sharing an entity number yield that key once.
        return Arrays.stream(query).map(obj -> obj.getString("pageinfo.number")).collect(Collectors.toSet());
    }

    /**
     * 获得需要加的基本信息实体key
     * 1. 从基本信息配置表搜索所有可用的, 取对象的实体number返回set
     * @return 基本信息实体的实体key
     */
    public Set<String> getFileHeadEntityKeys() {
        // Takes every enabled header field setting regardless of group, selecting only its source
        // reference.
        DynamicObject[] headFieldDynObjs = HEAD_FILE_HELP.query("source",
                    new QFilter("enable", "=", "1").toArray());
        return Arrays.stream(headFieldDynObjs)
                .map(obj -> obj.getString("source.number"))
                .collect(Collectors.toSet());
    }

    /**
     * 1. 根据干部档案id查询所有干部档案历史信息
     * 2. 映射为CadreFileSnapDataBO并返回
     *
     * @param fileId 干部档案id
     * @return 干部档案历史信息分录数据
     */
    public Map<String, List<CadreFileSnapDataBo>> getCadreFileSnapHisId(long fileId) {
        QFilter fileIdFilter = new QFilter("filefid", "=", fileId);
        DynamicObject[] fileSnapHisObjs = FILE_SNAP_HIS_HELP.query(
                "entitykey,entityfid,entityfboid,attachmentids,attachmentregids", fileIdFilter.toArray());
        // With no rows, an empty map is returned instead of null.
        if (ArrayUtils.isNotEmpty(fileSnapHisObjs)) {

            // Rows are grouped by entity key in query order; rows with keys A, A, B give A with
            // two entries and B with one.
            return Arrays.stream(fileSnapHisObjs).collect(Collectors.groupingBy(
                            obj -> obj.getString("entitykey"),
                            Collectors.mapping(obj -> {
                                CadreFileSnapDataBo cadreFileSnapDataBo = new CadreFileSnapDataBo();
                                cadreFileSnapDataBo.setEntityFid(obj.getLong("entityfid"));
                                cadreFileSnapDataBo.setEntityFBoid(obj.getLong("entityfboid"));
                                cadreFileSnapDataBo.setAttachmentIds(obj.getString("attachmentids"));
                                cadreFileSnapDataBo.setAttachmentRegIds(obj.getString("attachmentregids"));
                                return cadreFileSnapDataBo;
                            }, Collectors.toList())));
        }
        // A new mutable empty map, so callers may add to it.
        return Maps.newHashMapWithExpectedSize(4);
    }

}
