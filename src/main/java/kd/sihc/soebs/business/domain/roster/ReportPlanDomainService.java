/*
 * Queries and deletes report plans of a given type, where a plan is either system preset or owned
 * by the current user. getPlanFilter builds the visibility condition used by getUserPlan, and
 * isExist checks a name against the same two groups before a plan is saved. The current user is
 * read from the request context on every call.
 */
package kd.sihc.soebs.business.domain.roster;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ReportPlanDomainService {

    private static final String SELECT_FIELD = "id,name,issyspreset";

    private static final HRBaseServiceHelper REPORT_PLAN_HELPER = new HRBaseServiceHelper("soebs_reportplan");

    public static Boolean isExist(String type, String name, Long id){
        Boolean isExist = Boolean.FALSE;
        // The calls nest as type, then name, then the person-and-id condition or'ed with the
        // preset condition. Excluding the given id means a user's own plan being edited does not
        // clash with its own name, while a system preset with the same name always counts.
        QFilter filter = new QFilter("type", "=", type).and(new QFilter("name", "=", name)
                .and(new QFilter("person", "=", Long.valueOf(RequestContext.get().getCurrUserId())).and(new QFilter("id","!=", id)).or(new QFilter("issyspreset","=",Boolean.TRUE))));

        // Any row at all means the name is taken; how many rows match does not matter.
        DynamicObject[] objs = REPORT_PLAN_HELPER.query(new QFilter[]{filter});
        if(objs != null && objs.length > 0){
            isExist = Boolean.TRUE;
        }
        return isExist;
    }

    public static QFilter getPlanFilter(String type){
        QFilter typeFilter = new QFilter("type","=",type);
        QFilter systemFilter = new QFilter("issyspreset","=",Boolean.TRUE);
        QFilter userFilter = new QFilter("person","=", RequestContext.get().getCurrUserId());
        // The type must always match; the plan is then included if it is a system preset or
        // belongs to the current user.
        return typeFilter.and(systemFilter.or(userFilter));
    }

    public static DynamicObject[] getUserPlan(String type){
        // Preset plans are listed first, then the user's plans from oldest to newest.
        return REPORT_PLAN_HELPER.queryOriginalArray(SELECT_FIELD,new QFilter[]{getPlanFilter(type)},"issyspreset desc,createtime asc");
    }

    public static DynamicObject getDefaultPlan(String type){
        QFilter typeFilter = new QFilter("type","=",type);
        QFilter systemFilter = new QFilter("issyspreset","=",Boolean.TRUE);
        // Filters in the array are combined, so this returns the first preset plan of the type, or
        // null if there is none.
        DynamicObject[] obj = REPORT_PLAN_HELPER.query(SELECT_FIELD, new QFilter[]{typeFilter, systemFilter});
        if(obj != null && obj.length > 0){
            return obj[0];
        }
        return null;
    }

    public static void delete(Long id){
        // A null id does nothing rather than issuing a delete.
        if(id != null){
            REPORT_PLAN_HELPER.deleteOne(id);
        }
    }
}
