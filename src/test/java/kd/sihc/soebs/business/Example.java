/*
 * Runs one cadre hire event from a main method. It seeds the records it needs through the same
 * save helper and builds a cadre manage-org scope over the department. It then calls the
 * coordinate service with the person's ids and prints the result plus each output row found for
 * the seeded person. A first argument of "off" flips the stored flag, and the same flag picks
 * which entity is printed.
 */
package kd.sihc.soebs.business;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.application.service.coordinate.InnerCoordinateApplicationService;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

/**
 * Plays the cadre appointment app (soecadm): seeds one cadre and a manage-org scope in the platform stand-in's store,
 * sends the person's hire event ("1") and prints the result and the cadre to-do (switch "off": cadre file) it made.
 */
public class Example {

    public static void main(String[] args) {
        boolean todoOn = args.length == 0 || !"off".equals(args[0]);
        row("soebs_sihcconfig", "number", "1010", "cadretodo", todoOn);
        DynamicObject category = row("hbss_cadrecategory", "name", "中层干部", "enable", "1", "status", "C");
        DynamicObject dept = row("haos_adminorghr", "name", "研发部", "iscurrentversion", "1");
        DynamicObject group = row("haos_adminorghr", "name", "集团总部", "iscurrentversion", "1");
        // boid can only be set to the group's own id after the first save has assigned one, so the
        // row is saved a second time.
        group.set("boid", group.getPkValue());
        new HRBaseServiceHelper("haos_adminorghr").saveOne(group);
        // personindexid 9001 is the key the final query uses to find this person's output rows.
        DynamicObject person = row("hrpi_person", "name", "张三", "personindexid", 9001L, "iscurrentversion", "1");
        DynamicObject employee = row("hrpi_employee", "person", person, "laborrelstatus", row("hbss_laborrelstatus", "name", "在职"));
        DynamicObject depemp = row("hrpi_depemp", "person", person, "employee", employee);
        DynamicObject cmpemp = row("hrpi_cmpemp", "person", person);
        // One current position relation ties the person's employee and department assignment to
        // 研发部 under company 集团总部; nested row calls are saved before this row because Java
        // evaluates the arguments first.
        row("hrpi_empposorgrel", "person", person, "employee", employee, "depemp", depemp, "cmpemp", cmpemp, "adminorg", dept,
                "company", group, "position", row("hbpm_positionhr", "name", "研发经理"), "stdposition",
                row("hbpm_stposition", "name", "经理"), "job", row("hbjm_jobhr", "name", "管理"), "iscurrentversion", "1");
        // The current cadre row gives the person the 中层干部 category that the scope below selects.
        row("hrpi_empcadre", "person", person, "employee", employee, "depemp", depemp, "cadretype", category,
                "businessstatus", "1", "iscurrentversion", "1");
        row("hspm_ermanfile", "person", person, "employee", employee, "depemp", depemp, "org", group, "iscurrentversion", "1");
        // cadre manage-org scope: 研发部's 中层干部, any job level/grade, managed by 集团总部
        DynamicObject scope = new HRBaseServiceHelper("soebs_manageorg").generateEmptyDynamicObject();
        scope.set("name", "集团干部管理范围");
        scope.set("enable", "1");
        scope.set("manageorg", group);
        DynamicObject combination = scope.getDynamicObjectCollection("groupentity").addNew();
        combination.set("groupname", "研发中层");
        combination.getDynamicObjectCollection("subentryentity").addNew().set("admorg", dept);
        DynamicObject cad = combination.getDynamicObjectCollection("cadsubentity").addNew();
        cad.getDynamicObjectCollection("cadrecategory").addNew().set("fbasedataid", category);
        cad.set("levelnolimit", true);
        cad.set("gradenolimit", true);
        new HRBaseServiceHelper("soebs_manageorg").saveOne(scope);

        // Only the ids of the seeded rows are passed, so every row saved above must exist before
        // the call.
        Map<String, Long> perInfo = new HashMap<>();
        perInfo.put("person_id", person.getLong("id"));
        perInfo.put("depemp_id", depemp.getLong("id"));
        perInfo.put("employee_id", employee.getLong("id"));
        perInfo.put("cmpemp_id", cmpemp.getLong("id"));
        CadreMsgRes res = new InnerCoordinateApplicationService().cadmAppRemCadreConsumerApi(1L, "1", false, perInfo);
        System.out.println("CadreMsgRes: boolenRes=" + res.isBoolenRes() + ", errInfo=" + res.getErrInfo());
        String entity = todoOn ? "soebs_cadretodolist" : "soebs_cadrefile";
        // Prints every row of the chosen entity whose person has index 9001, reading names through
        // reference paths.
        for (DynamicObject out : new HRBaseServiceHelper(entity).query(new QFilter[]{new QFilter("person.personindexid", "=", 9001L)})) {
            System.out.println(entity + ": person=" + out.getString("person.name") + ", todotype=" + out.getString("todotype")
                    + ", eventsource=" + out.getString("eventsource") + ", operatestatus=" + out.getString("operatestatus")
                    + ", manageorg=" + out.getString("manageorg.name") + ", cadrecategory=" + out.getString("cadrecategory.name")
                    + ", adminorg=" + out.getString("adminorg.name") + ", position=" + out.getString("position.name")
                    + ", laborrelstatus=" + out.getString("laborrelstatus.name"));
        }
    }

    /**
     * Sets the property/value pairs in order and returns the saved row, which carries the id
     * assigned on save; keyValues must have an even length, because an odd count reads past the
     * end of the array.
     */
    private static DynamicObject row(String entity, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject obj = helper.generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return helper.saveOne(obj);
    }
}
