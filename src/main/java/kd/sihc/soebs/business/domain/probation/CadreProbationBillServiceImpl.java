/*
 * Builds, queries and saves cadre transfer probation bills in the soebs_cadreprobation entity, all
 * through one shared HRBaseServiceHelper. createCadreProbation takes a parameter map and copies
 * header fields into a new bill, and each map in its officeInfos list into an officeentry row. It
 * takes the probation length as the largest probationmonth and computes the due date from the
 * latest effectivedate, then saves the bill. Any failure in that path is caught and reported in
 * the returned map instead of being thrown.
 */
package kd.sihc.soebs.business.domain.probation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 干部转岗试用单服务类
 **/
public class CadreProbationBillServiceImpl  implements ICadreProbationBillService {

    /**
     * 日志
     */
    private static final Log log = LogFactory.getLog(CadreProbationBillServiceImpl.class);

    private static final HRBaseServiceHelper SOEBS_CADREPROBATION_SERVICE = new HRBaseServiceHelper("soebs_cadreprobation");

    /**
     * 根据id集合查询出相关数据
     *
     * @param pkIds 数据id集合
     * @Return: kd.bos.dataentity.entity.DynamicObject[]
     **/
    @Override
    public DynamicObject[] queryByCondition(List<Object> pkIds) {
        // The id-not-null condition is the base filter, so a null pkIds still gives a valid query
        // over all bills; a non-null list narrows it with an in condition.
        QFilter idFilter = new QFilter("id", "!=", null);
        if (Objects.nonNull(pkIds)) {
            QFilter idsFilter =  new QFilter("id", "in", pkIds);
            idFilter.and(idsFilter);
        }
        return SOEBS_CADREPROBATION_SERVICE.query("id,bussinessstatus,regluarresult,person.name,person.number,officeentry,officeentry.company,officeentry.department,officeentry.postpattern,officeentry.position,officeentry.stposition,officeentry.job,officeentry.cadrecategory", idFilter.toArray());
    }

    /**
     * 保存干部转岗试用单信息
     * @param dys 转岗试用单对象数组
     * @Return: java.lang.Object[]
     * */
    @Override
    public Object[] save(DynamicObject[] dys){
        return SOEBS_CADREPROBATION_SERVICE.save(dys);
    }

    /**
     * 人才引进生成干部转岗试用单
     *
     * @param cadreProbationParam 人才引进，拼装生成人才引进干部转岗试用单的数据
     * @Return: java.util.Map<java.lang.String, java.lang.Object>
     **/
    @Override
    public Map<String, Object> createCadreProbation(Map<String, Object> cadreProbationParam) {
        log.info("CadreProbationBillServiceImpl createCadreProbation cadreProbationParam is {}: " , cadreProbationParam);
        // The result holds success and message; message is the saved bill on success or the caught
        // exception on failure.
        Map<String, Object> result = new HashMap<>(1);
        try {
            // 获取干部转岗试用单数据空实体
            DynamicObject cadreProbationDO = SOEBS_CADREPROBATION_SERVICE.generateEmptyDynamicObject();

            // 获取干部转岗试用编号
            CodeRuleServiceHelper.getNumber("soebs_cadreprobation", cadreProbationDO, null);
            cadreProbationDO.set("billno", cadreProbationParam.get("billNo"));

            // 设置单据状态，创建者以及业务状态
            cadreProbationDO.set("billstatus", "A");
            cadreProbationDO.set("creator", RequestContext.get().getCurrUserId());
            cadreProbationDO.set("bussinessstatus", "A");

            // 设置直接字段，如转岗试用单编号，组织，人员信息等
            setValue(cadreProbationDO, "dispbillno", cadreProbationParam);
            setValue(cadreProbationDO, "org", cadreProbationParam);
            setValue(cadreProbationDO, "person", cadreProbationParam);
            setValue(cadreProbationDO, "empperson", cadreProbationParam);

            // 解析多个任职信息
            List<Map<String, Object>> officeInfos = (List<Map<String, Object>>) cadreProbationParam.get("officeInfos");

            // 获取最后一个生效日期
            Date lastTrueStartDate = getLastTrueStartDate(officeInfos);
            // A null date comes back when the office list is empty or null or a date fails to
            // parse, and then lasttruestartdate keeps its default.
            if(lastTrueStartDate != null) {
                cadreProbationDO.set("lasttruestartdate", lastTrueStartDate);
            }
            // 获取最大试用期
            int maxProbationperiod = getMaxProbationperiod(officeInfos);

            // 设置试用期以及到期日期
            cadreProbationDO.set("probationperiod", maxProbationperiod);
            // The due date is the latest effective date plus the largest month count; for example,
            // offices with 3 and 6 months give a date 6 months after the latest start.
            cadreProbationDO.set("preprobation", HRDateTimeUtils.addMonth(lastTrueStartDate, maxProbationperiod));

            // 设置任职信息单列表数据
            DynamicObjectCollection officeentryDC = cadreProbationDO.getDynamicObjectCollection("officeentry");
            // Each office map becomes one new officeentry row, in list order.
            for (Map<String, Object> officeInfo : officeInfos) {
                DynamicObject objInfoDO = officeentryDC.addNew();

                // 设置任职信息、任职部门、任职岗位、任职岗位、主副岗、岗位等分录
                setValue(objInfoDO, "company", officeInfo);
                setValue(objInfoDO, "department", officeInfo);
                setValue(objInfoDO, "postpattern", officeInfo);
                setValue(objInfoDO, "position", officeInfo);
                setValue(objInfoDO, "stposition", officeInfo);
                setValue(objInfoDO, "job", officeInfo);
                setValue(objInfoDO, "cadrecategory", officeInfo);
                setValue(objInfoDO, "postype", officeInfo);
                setValue(objInfoDO, "ismainpost", officeInfo);
                setValue(objInfoDO, "effectivedate", officeInfo);
                setValue(objInfoDO, "probationmonth", officeInfo);
            }

            // 保存干部转岗试用单信息
            SOEBS_CADREPROBATION_SERVICE.saveOne(cadreProbationDO);
            result.put("success", true);
            result.put("message", cadreProbationDO);
        } catch (Exception exception){
            result.put("success", false);
            result.put("message", exception);
            log.error("CadreProbationBillServiceImpl createCadreProbation error: ", exception);
        }
        return result;
    }

    /**
     * 获取最大试用期
     *
     * @param officeInfos 任职信息集合
     * @Return: int
     **/
    private static int getMaxProbationperiod(List<Map<String, Object>> officeInfos) {
        // Starting at 0 means a list with no usable probationmonth gives 0. Values are parsed from
        // their string form, so a non-numeric one throws NumberFormatException, which
        // createCadreProbation catches as a failure. For example, 3, null and 6 yield 6.
        int probationperiod = 0;
        for (Map<String, Object> officeInfo : officeInfos) {
            if(officeInfo.containsKey("probationmonth") && !Objects.isNull(officeInfo.get("probationmonth"))){
                int probationmonth = Integer.parseInt(officeInfo.get("probationmonth").toString());
                if(probationmonth > probationperiod){
                    probationperiod = probationmonth;
                }
            }
        }
        return probationperiod;
    }

    /**
     * 获取最后一个任职生效日期
     *
     * @param officeInfos 任职信息集合
     * @Return: java.util.Date
     **/
    private static Date getLastTrueStartDate(List<Map<String, Object>> officeInfos) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // The start value is the current date, replaced by the first entry's date when it has
            // one. If the first entry has no date, later entries win only when dayBefore reports
            // the running value as earlier than theirs.
            Date lastTrueStartDat = new Date();
            if(officeInfos.get(0).containsKey("effectivedate") && !Objects.isNull(officeInfos.get(0).get("effectivedate"))){
                lastTrueStartDat = format.parse(officeInfos.get(0).get("effectivedate").toString());
            }
            for (Map<String, Object> officeInfo : officeInfos) {
                if(officeInfo.containsKey("effectivedate") && !Objects.isNull(officeInfo.get("effectivedate"))){
                    Date effectivedate = format.parse(officeInfo.get("effectivedate").toString());
                    // The running value moves to an entry's date only when dayBefore holds for the
                    // running value and that date, so the loop keeps the latest date seen.
                    if(HRDateTimeUtils.dayBefore(lastTrueStartDat, effectivedate)){
                        lastTrueStartDat = effectivedate;
                    }
                }
            }
            return lastTrueStartDat;
        }catch (Exception exception){
            log.error("CadreProbationBillServiceImpl getLastTrueStartDate error: ", exception);
            return null;
        }

    }

    /**
     * 设置值
     *
     * @param objInfoDO 干部转岗试用信息对象
     * @param name 名称
     * @param map 值对象
     * @Return: void
     **/
    private void setValue(DynamicObject objInfoDO, String name, Map<String, Object> map){
        // A value is copied only when its key is present with a non-null value, so absent keys
        // leave the entity's default untouched instead of setting null.
        if(map.get(name) != null && map.containsKey(name) && !Objects.isNull(map.get(name))){
            objInfoDO.set(name,map.get(name));
        }
    }
}
