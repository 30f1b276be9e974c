/*
 * Query service for the mapping engine that hands each lookup to MapRelRepository: a mapping by
 * number, its target rows, their field rows, source bills by id or by bill number, and new target
 * objects. Only two methods add logic of their own, collecting target row ids and grouping target
 * rows by target form.
 */
package kd.sihc.soebs.business.domain.service.impl.maprel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.CollectionUtils;
import kd.sihc.soebs.business.domain.repository.maprel.MapRelRepository;
import kd.sihc.soebs.business.domain.service.maprel.IMapRelQueryDomainService;

/**
 * 集合映射依赖的领域查询服务
 */
public class MapRelQueryDomainServiceImpl implements IMapRelQueryDomainService {

    /**
     * 根据映射编码查询映射关系
     *
     * @return {@link DynamicObject}
     */
    @Override
    public DynamicObject queryRelMapByNumber(String number) {
        return MapRelRepository.selectMapRelByNumber(number);
    }

    /**
     * 查询映射关系依赖的目标表单
     *
     * @return {@link List< DynamicObject>}
     */
    @Override
    public List<DynamicObject> queryRelMapTgtByMapRelId(Long mapRelId) {
        return MapRelRepository.selectMapRelTgtByMapRelId(mapRelId);
    }

    /**
     * 生成目标单据对象
     *
     * @return {@link DynamicObject}
     */
    @Override
    public DynamicObject generateTgtFormDynamicObject(String tgtFormId) {
        return MapRelRepository.generateTgtFormDynamicObject(tgtFormId);
    }

    /**
     * 根据映射关系单据体id集合查询映射字段集合
     *
     * @return {@link List<DynamicObject>}
     */
    @Override
    public List<DynamicObject> queryRelMapFldByMapRelTgtIdList(List<DynamicObject> mapRelTgtList) {
        // The field query is keyed by the ids of the given target rows.
        List<Long> mapRelTgtIdList = mapRelTgtList.stream()
                .map(mapRelTgt -> mapRelTgt.getLong("id")).collect(Collectors.toList());
        List<DynamicObject> mapRelFldList = MapRelRepository.selectMapRelFldByMapRelTgtIdList(mapRelTgtIdList);
        // A result that CollectionUtils reports as empty is replaced with a new empty list, so
        // callers can always stream the result.
        return CollectionUtils.isEmpty(mapRelFldList) ? new ArrayList<>() : mapRelFldList;
    }

    /**
     * 根据源单据FormId及BillId获取源单据对象
     *
     * @return {@link DynamicObject}
     */
    @Override
    public DynamicObject querySrcObjBySrcBillIdAndForm(Long billId, String srcFormId) {
        return MapRelRepository.selectSrcObjBySrcBillIdAndForm(billId, srcFormId);
    }

    /**
     * 根据源单据FormId及BillNo获取源单据对象
     *
     * @return {@link DynamicObject}
     */
    @Override
    public DynamicObject querySrcObjBySrcBillNoAndForm(String billNo, String srcFormId) {
        return MapRelRepository.selectSrcObjBySrcBillNoAndForm(billNo, srcFormId);
    }

    /**
     * 根据目标集合形态进行分组
     *
     * @return {@link Map<String, List<DynamicObject>>}
     */
    @Override
    public Map<String, List<DynamicObject>> groupByTgtFormId(List<DynamicObject> mapRelTgtList) {
        // The key is each row's tgtform string, and each list keeps the input order of its rows; a
        // row with a null tgtform makes groupingBy throw a NullPointerException.
        return mapRelTgtList.stream()
                .collect(Collectors.groupingBy(mapRelTgt ->
                        mapRelTgt.getString("tgtform")));
    }
}
