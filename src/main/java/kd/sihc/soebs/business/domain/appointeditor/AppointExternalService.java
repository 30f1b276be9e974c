/*
 * Gathers person-related data for appointment forms from several sources. Some calls forward to
 * CadreFieldExternalService, some invoke the hrpi IHRPIPersonService through HRMServiceHelper, and
 * others query entities directly with HRBaseServiceHelper. All methods are static, and the only
 * shared state is two filters that restrict direct queries to current-version and effective rows.
 * Results come back as DynamicObject arrays or as lists of maps, and the position-relation lists
 * are passed through withDottedPosType so that callers can also read the position type under a
 * dotted key.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreFieldExternalService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 任免审批表、干部履历、考察对象所用的人员外部数据（hrpi/hspm）。
 * 与 CadreFieldExternalService 相同的读取直接复用它。
 * 本模块自选的实体：累计从业年限 hrpi_perserlen（person, servicelength, laborreltype），
 * 绩效结果 epa_perfresult（employee, rangetype, check_startdate, score, level）。
 */
@SuppressWarnings("unchecked")
public class AppointExternalService {

    /**
     * Shared by the direct queries that must see only the current version of a versioned record.
     */
    private static final QFilter CUR_VER = new QFilter("iscurrentversion", QCP.equals, "1");

    /**
     * Combined with CUR_VER only in getListEmpposorgrelsWithEmployeeId, where it leaves out
     * unavailable relations.
     */
    private static final QFilter EFFECTIVE = new QFilter("datastatus", QCP.equals, "1");

    public static Map<String, Object> getPersonInfo(Long personId) {
        return CadreFieldExternalService.getPersonInfo(personId);
    }

    public static Map<String, Object> getPersonBaseInfo(long personId) {
        // The remote call returns Object, and the cast to Map fails here if the service returns
        // some other type.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                "getPersonBaseInfo", new Object[]{personId});
    }

    /**
     * 干部档案非时序属性（专长、出生日期）当前版本
     */
    public static DynamicObject getCafile(Long personId) {
        // queryOne returns a single row that holds only the two listed fields and is limited to
        // the current version.
        return new HRBaseServiceHelper("soecs_cafilenontsprop").queryOne("speciality,birthday",
                new QFilter[]{new QFilter("person", QCP.equals, personId), CUR_VER});
    }

    public static List<Map<String, Object>> getPerCre(Long personId) {
        return CadreFieldExternalService.getPerCre(personId);
    }

    public static List<Map<String, Object>> getPerProTitle(Long personId) {
        return listPersonAttachs(personId, "hrpi_perprotitle");
    }

    public static List<Map<String, Object>> getPerRegionList(Long personId) {
        return listPersonAttachs(personId, "hrpi_perregion");
    }

    public static List<Map<String, Object>> getEducationalInfo(Long personId) {
        return CadreFieldExternalService.getEducationalInfo(personId);
    }

    public static List<Map<String, Object>> getPerRecord(Long personId) {
        return CadreFieldExternalService.getPerRecord(personId);
    }

    public static DynamicObject[] getPerformance(Long employeeId) {
        // No version filter and no ordering are applied, so every result row for the employee
        // comes back in no set order.
        return new HRBaseServiceHelper("epa_perfresult").query("rangetype,check_startdate,score,level",
                new QFilter[]{new QFilter("employee", QCP.equals, employeeId)});
    }

    public static List<Map<String, Object>> getFamilyMember(Long personId) {
        return CadreFieldExternalService.getFamilyMemb(personId);
    }

    /**
     * 任职经历，职位类型另以 "postype.id" 提供
     */
    public static List<Map<String, Object>> getEmpPosOrgInfo(long personId) {
        // Returns the same rows as listEmpPosOrgRel, except that each map also gets the extra
        // postype.id key.
        return withDottedPosType(CadreFieldExternalService.getEmpPosOrgRel(personId));
    }

    public static List<Map<String, Object>> getAppointRemoveRelDyn(long personId) {
        return withDottedPosType(CadreFieldExternalService.getAppointRemoveRelDyn(personId));
    }

    public static List<Map<String, Object>> listEmpPosOrgRel(long personId) {
        return CadreFieldExternalService.getEmpPosOrgRel(personId);
    }

    public static DynamicObject[] listPreWorkExp(long personId) {
        // Ordered by startdate, so the earliest prior job comes first.
        return new HRBaseServiceHelper("hrpi_preworkexp").query("startdate,enddate,unitname,department,position",
                new QFilter[]{new QFilter("person", QCP.equals, personId), CUR_VER}, "startdate");
    }

    /**
     * 人员（按人员索引）是否有干部档案
     */
    public static boolean isHaveCadreFile(long personIndexId, Long employeeId) {
        // A null from the query service is read as no cadre file.
        return ServiceFactory.getService(CadreFileQueryService.class).queryCadreFileByPersonPid(personIndexId) != null;
    }

    public static List<Map<String, Object>> getListEmpposorgrelsWithEmployeeId(Long employeeId) {
        DynamicObject[] rels = new HRBaseServiceHelper("hrpi_empposorgrel").query("id,postype",
                new QFilter[]{new QFilter("employee", QCP.equals, employeeId), CUR_VER, EFFECTIVE});
        // Each relation becomes a map that holds only id and postype_id, so callers see two keys
        // per row.
        return Arrays.stream(rels).map(rel -> {
            Map<String, Object> map = new HashMap<>(4);
            map.put("id", rel.getLong("id"));
            map.put("postype_id", rel.getLong("postype_id"));
            return map;
        }).collect(Collectors.toList());
    }

    public static DynamicObject[] queryPersonServiceLength(List<Long> personIds) {
        // QCP.in matches all the given persons in one query, and each row carries person so that
        // callers can regroup the results.
        return new HRBaseServiceHelper("hrpi_perserlen").query("person,servicelength,laborreltype",
                new QFilter[]{new QFilter("person", QCP.in, personIds), CUR_VER});
    }

    public static Map<String, Object> queryPrimaryEmpposorgrel(Long personId) {
        return ServiceFactory.getService(SihcIHRPIPersonService.class).getPrimaryEmpposorgrel(personId);
    }

    private static List<Map<String, Object>> listPersonAttachs(Long personId, String entity) {
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                "listPersonAttachs", new Object[]{personId, entity});
    }

    private static List<Map<String, Object>> withDottedPosType(List<Map<String, Object>> rows) {
        // Changes the given maps in place and returns the same list, so the rows must be
        // modifiable. The value is copied from postype_id; for example, a row with postype_id 5
        // also gets postype.id 5.
        rows.forEach(row -> row.put("postype.id", row.get("postype_id")));
        return rows;
    }
}
