/*
 * Looks up templates of the soebs_msgtemplate entity. The instance methods query by id, or by
 * usage scene plus a caller filter; the scene query keeps only enabled templates in status "C".
 * The static selectMsgTemplate also applies the base-data filter for an org and returns the first
 * match or null.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.repository.common.CommonRepository;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @description 消息模板查询服务
 */
public class MsgTemplateQueryService {

    /**
     * 根据id查询消息格式
     */
    public String queryMsgTemplateStyle(Long temManageId) {
        // A new helper is created on each call, and only the id and rich text tag are read.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_msgtemplate");
        String selectFields = "id, emailrichtext_tag";
        QFilter qFilter = new QFilter("id", QCP.equals, temManageId);
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query(selectFields, qFilter.toArray());

        // Returns the rich text tag of the first row, or null when no template has that id.
        return dynamicObjects.length > 0 ? dynamicObjects[0].getString("emailrichtext_tag") : null;
    }


    /**
     * 按条件查询消息模板
     *
     * @param qFilter  过滤条件
     * @param useId    使用场景ID
     * @return 消息模板
     */
    public DynamicObject[] queryMsgTemplate(QFilter qFilter, Long useId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_msgtemplate");
        // The scene, the enabled flag, status "C" and the caller's filter are chained into one
        // condition on commonFilter.
        QFilter commonFilter = new QFilter("usescene", QCP.equals, useId);
        commonFilter.and(new QFilter("enable", QCP.equals, "1"));
        commonFilter.and(new QFilter("status", QCP.equals, "C"));
        commonFilter.and(qFilter);

        // Newest modification comes first, so a caller taking element zero gets the most recently
        // changed template.
        return hrBaseServiceHelper.query(commonFilter.toArray(), "modifytime desc");
    }

    /**
     * 根据ID选择启用且可用的消息模板
     */
    public static DynamicObject selectMsgTemplate(Long id, Long orgId) {
        // The base-data filter limits templates to those available to the org. When no filter is
        // produced, null is returned without querying.
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("soebs_msgtemplate", Collections.singletonList(orgId), false);
        if (Objects.isNull(baseDataFilter)) {
            return null;
        }
        QFilter qFilter = new QFilter("id", QCP.equals, id)
                .and(new QFilter("status", QCP.equals, "C"))
                .and(new QFilter("enable", QCP.equals, "1"))
                .and(baseDataFilter);
        List<DynamicObject> msgTemplateList = CommonRepository.selectByFilter(qFilter.toArray(),"soebs_msgtemplate");
        // Returns the first match, or null when the list is empty.
        return CollectionUtils.isEmpty(msgTemplateList) ? null : msgTemplateList.get(0);
    }
}
