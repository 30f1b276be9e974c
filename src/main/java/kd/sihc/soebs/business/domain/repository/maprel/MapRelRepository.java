/*
 * Looks up mapping-relation records, their target rows and field rows through CommonRepository,
 * and loads source bills by id or by bill number. Single-record lookups return the first match, or
 * null when nothing matches. The lookups chain by id: a relation found by number supplies the id
 * for its target rows, and those target ids select the field rows.
 */
package kd.sihc.soebs.business.domain.repository.maprel;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.sihc.soebs.business.domain.repository.common.CommonRepository;

public class MapRelRepository {

    public static DynamicObject selectMapRelByNumber(String number) {
        QFilter qFilter = new QFilter("number", "=", number);
        // The number is matched exactly; when several rows share it, only the first is returned,
        // in whatever order the query yields them.
        List<DynamicObject> mapRelList = CommonRepository.selectByFilter(qFilter.toArray(), "soebs_maprel");
        if (CollectionUtils.isEmpty(mapRelList)) {
            return null;
        }
        return mapRelList.get(0);
    }

    public static List<DynamicObject> selectMapRelTgtByMapRelId(Long mapRelId) {
        QFilter qFilter = new QFilter("maprel", "=", mapRelId);
        return CommonRepository.selectByFilter(qFilter.toArray(), "soebs_mapreltgt");
    }

    public static DynamicObject generateTgtFormDynamicObject(String tgtFormId) {
        return CommonRepository.generateDynamicObject(tgtFormId);
    }

    public static List<DynamicObject> selectMapRelFldByMapRelTgtIdList(List<Long> mapRelTgtIdList) {
        // An "in" filter, so all field rows belonging to any of the listed target ids come back in
        // one query.
        QFilter qFilter = new QFilter("mapreltgt", "in", mapRelTgtIdList);
        return CommonRepository.selectByFilter(qFilter.toArray(), "soebs_maprelfld");
    }

    public static DynamicObject selectSrcObjBySrcBillIdAndForm(Long billId, String srcFormId) {
        return CommonRepository.selectById(billId, srcFormId);
    }

    public static DynamicObject selectSrcObjBySrcBillNoAndForm(String billNo, String srcFormId) {
        // Matches the "billno" field on whichever form srcFormId names, so that form must have a
        // field with that key.
        QFilter qFilter = new QFilter("billno", "=", billNo);
        List<DynamicObject> srcFormList = CommonRepository.selectByFilter(qFilter.toArray(), srcFormId);
        if (CollectionUtils.isEmpty(srcFormList)) {
            return null;
        }
        return srcFormList.get(0);
    }
}
