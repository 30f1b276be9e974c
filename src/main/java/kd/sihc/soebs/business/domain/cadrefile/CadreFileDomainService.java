/*
 * Defines the domain operations on cadre files: creating them with or without approval, modifying
 * them (including on re-employment), transmitting, updating, sorting, quit changes and dropping
 * records whose user data has not changed. Implementations also inherit the CadreFileConstants
 * members through this interface. The static getDataFilter supplies a fixed set of status
 * conditions for querying file data.
 */
package kd.sihc.soebs.business.domain.cadrefile;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.common.constants.cadrefile.CadreFileConstants;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

/**
 * 创建干部档案domain
 *
 *
 */
public interface CadreFileDomainService extends CadreFileConstants {
    /**
     * Returns four separate conditions: business status "1", data status "1", init status "2" and
     * current version "1". A new mutable list is built on each call, so a caller may append its
     * own filters without affecting other callers.
     */
    static List<QFilter> getDataFilter() {
        QFilter q1 = new QFilter("businessstatus", "=", "1");
        QFilter q2 = new QFilter("datastatus", "=", "1");
        QFilter q3 = new QFilter("initstatus", "=", "2");
        QFilter q4 = new QFilter("iscurrentversion", "=", "1");
        return Lists.newArrayList(q1, q2, q3, q4);
    }

    /**
     * 创建干部档案
     *
     *
     */
    List<DynamicObject> createCadreFile(List<Map<String, Object>> fileDataList);

    /**
     * 创建干部档案不经过审批
     */
    List<DynamicObject> createCadreFileInit(List<DynamicObject> cadreFiles);

    /**
     * 修改干部档案
     *
     * @param fileDataList 干部档案数据
     */
    void modifyCadreFile(List<Map<String, Object>> fileDataList);

    /**
     * 再次聘用修改干部档案
     */
    void modifyCadreFileReEmployment(List<Map<String, Object>> fileDataList);

    /**
     * 传送普通干部档案
     *
     * @param cadreFiles 干部档案对象
     * @param orgMap 无管理主体的组织id和管理主体
     */
    void transmitCadreFile(DynamicObject[] cadreFiles, Map<Long, Long> orgMap);

    /**
     * 更新普通干部档案
     */
    void update(DynamicObject[] cadreFiles);

    /**
     * 排序
     */
    void updateUserSortNum(Map<Long, Integer> orgSortMap);

    List<Long> getUsedManageOrgIdList();

    /**
     * 离退休干部档案变更
     */
    void doQuitCadreFile(DynamicObject[] cadreFiles);

    List<DynamicObject> updateCadreFileSortNumByHisService(List<DynamicObject> cadreFiles);

    /**
     * 去除用户信息未变更的档案
     */
    List<DynamicObject> removeNoChangeData(List<DynamicObject> cadreFiles);

    CadreMsgRes cadmAppRemCadreConsumerApi(String s, boolean b, Map<String, Long> stringObjectMap);

    /**
     * 更新干部单字段
     */
    void updateCadreAloneField(List<Long> originalPersonIds);

}
