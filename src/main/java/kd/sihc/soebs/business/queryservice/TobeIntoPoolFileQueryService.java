/*
 * Reads soebs_intopoolperson records through one shared static helper, selecting by id, research
 * plan, research task, researcher, employee, application form or org. Some methods return the raw
 * arrays. Others group rows into maps keyed by each requested plan or task id, or reduce rows to
 * employee ids or a single status string. Several checks treat filestatus "0" as the in-transit
 * state described in their doc comments, so an employee with such a record can be detected before
 * another one is started.
 */
package kd.sihc.soebs.business.queryservice;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

import org.apache.commons.lang.ArrayUtils;

public class TobeIntoPoolFileQueryService {

    /**
     * This static helper is bound to one entity and shared by every method and instance.
     */
    private static final HRBaseServiceHelper hrBaseServiceHelper =new HRBaseServiceHelper("soebs_intopoolperson");

    public DynamicObject[] queryByIds(List<Long> ids){
        QFilter qFilter=new QFilter("id",QCP.in,ids);
        // Only the listed fields are loaded; rows come with the newest generationtime first, and
        // ties are ordered by fullname ascending.
        return hrBaseServiceHelper.query("id,filestatus,fullname,fullnumber,company,adminorg,reportorg,meetsubject,meettime,meetlocation,meetconclusion,partyillustrate,bakexamine,depemp,employee",qFilter.toArray(),"generationtime desc,fullname asc");
    }

    public List<DynamicObject> queryAllPropertiesByIds(List<Long> ids){
        QFilter qFilter=new QFilter("id",QCP.in,ids);
        // Unlike queryByIds, this loads full objects; the list is a fixed-size view of the array,
        // so adding or removing elements throws.
        return Arrays.asList(hrBaseServiceHelper.loadDynamicObjectArray(qFilter.toArray()));
    }

    public DynamicObject[] queryTobePoolFilesByPlanId(Long planId) {
        QFilter filter =new QFilter("researchplan",QCP.equals,planId);
        return hrBaseServiceHelper.loadDynamicObjectArray(filter.toArray());
    }

    public Map<Long,List<DynamicObject>> queryTobePoolFilesByPlanIdList(List<Long> planIdList) {
        QFilter filter =new QFilter("researchplan",QCP.in,planIdList);
        // One query fetches all plans, and the rows are then split in memory.
        DynamicObject[] intoPoolPersons = hrBaseServiceHelper.loadDynamicObjectArray(filter.toArray());
        Map<Long,List<DynamicObject>> TobePoolFileMap = new HashMap(16);
        // Every requested plan id gets an entry, which is an empty list when the plan has no rows,
        // and a repeated id overwrites its own key. Each id scans the whole array, so the cost
        // grows with ids times rows.
        for (Long aLong : planIdList) {
            TobePoolFileMap.put(aLong,Arrays.stream(intoPoolPersons)
                    .filter(dynamicObject -> aLong==dynamicObject.getLong("researchplan.id"))
                    .collect(Collectors.toList()));
        }
        return TobePoolFileMap ;
    }

    public Map<Long,List<DynamicObject>> queryTobePoolFilesByTaskIdList(List<Long> TaskIdList) {
        QFilter filter =new QFilter("researchtask",QCP.in,TaskIdList);
        DynamicObject[] intoPoolPersons = hrBaseServiceHelper.loadDynamicObjectArray(filter.toArray());
        Map<Long,List<DynamicObject>> TobePoolFileMap = new HashMap(16);
        // Groups rows the same way as the plan variant, keyed by researchtask.id.
        for (Long aLong : TaskIdList) {
            TobePoolFileMap.put(aLong,Arrays.stream(intoPoolPersons)
                    .filter(dynamicObject -> aLong==dynamicObject.getLong("researchtask.id"))
                    .collect(Collectors.toList()));
        }
        return TobePoolFileMap ;
    }

    public DynamicObject[] queryTobePoolFilesByTask(Long taskId){
        // Rows with no status and rows with status "3" are excluded.
        QFilter filter =new QFilter("researchtask",QCP.equals,taskId)
                .and(new QFilter("filestatus","is not null",null))
                .and(new QFilter("filestatus","!=","3"));
        return hrBaseServiceHelper.loadDynamicObjectArray(filter.toArray());
    }

    public String queryFileStatusByResearcherId(Long researcherId){
        QFilter qFilter = new QFilter("researcherid",QCP.equals,researcherId);
        DynamicObject one = hrBaseServiceHelper.queryOne("id,filestatus", qFilter.toArray());
        // Returns the status of one matching row; when nothing matches or the property is absent,
        // it returns an empty string, not null.
        if (!HRObjectUtils.isEmpty(one) && one.containsProperty("filestatus")){
            return one.getString("filestatus");
        }
        return "";
    }

    /**
     * 检验人员是否为在途
     * */
    public DynamicObject[] queryFileStatusByEmployeeIds(List<Long> employeeIds){
        QFilter qFilter = new QFilter("employee",QCP.in,employeeIds);
        // Returns the raw rows; callers inspect filestatus themselves.
        DynamicObject[] objects = hrBaseServiceHelper.query("id,employee,filestatus", qFilter.toArray());
        return objects;
    }

    /**
     * 是否存在in_way 在途记录
     * */
    public DynamicObject[] queryFileStatusByResearchers(List<Long> employeeId,Long currentReportId){
        // Status "0" marks in-transit records.
        QFilter qFilter = new QFilter("employee.id",QCP.in,employeeId)
                .and("filestatus",QCP.equals,"0");
        // Records tied to the current report are ignored, so checking a form does not flag the
        // people on that same form.
        qFilter.and("appformid", QCP.not_equals, currentReportId);
        DynamicObject[] objects = hrBaseServiceHelper.query("id,employee,filestatus", qFilter.toArray());
        return objects;
    }

    /**
     * 根据申报表校验in_way 在途记录
     * */
    public List<Long> validateInWayByAppFormId(Long appformId){

        DynamicObject[] query = hrBaseServiceHelper.query("id,employee", new QFilter("appformid",QCP.equals,appformId)
                .and("filestatus", QCP.equals,"0").toArray());
        // When there is no in-transit record, a new empty list is returned.
        if (ArrayUtils.isEmpty(query)) {
            return Lists.newArrayListWithCapacity(0);
        }
        // Yields one employee id per in-transit row, so an employee with two such rows appears
        // twice.
        return Arrays.stream(query)
                .map(employee -> employee.getDynamicObject("employee").getLong("id"))
                .collect(Collectors.toList());

    }

    /**
     * 根据机构校验in_way 在途记录
     * */
    public List<Long> validateInWayByOrgId(Long orgId){
        // Works like validateInWayByAppFormId, but the rows are scoped by org instead of
        // application form.
        DynamicObject[] query = hrBaseServiceHelper.query("id,employee", new QFilter("org",QCP.equals,orgId)
                .and("filestatus", QCP.equals,"0").toArray());
            if (ArrayUtils.isEmpty(query)) {
                return Lists.newArrayListWithCapacity(0);
        }
        return Arrays.stream(query)
                .map(employee -> employee.getDynamicObject("employee").getLong("id"))
                .collect(Collectors.toList());
    }

    public DynamicObject[] queryAlreadNoResultTobePoolFilesByPlanId(Long planId) {
        QFilter filter =new QFilter("researchplan",QCP.equals,planId);
        // Keeps every plan row whose status is neither "1" nor "3".
        QFilter statusFilter = new QFilter("filestatus",QCP.not_equals,"1")
                .and("filestatus",QCP.not_equals,"3");
        return hrBaseServiceHelper.query("id,",filter.and(statusFilter).toArray());
    }
}
