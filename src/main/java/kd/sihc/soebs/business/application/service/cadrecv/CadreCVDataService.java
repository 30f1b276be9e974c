/*
 * Builds or refreshes the current, non-archived cadre résumé record for one cadre file and saves
 * it. saveOrUpdateCadreCV passes a single CadreCVDataContext through a fixed sequence of steps.
 * First it fetches the view configuration and resolves the file's employee and person into a
 * source-data map. Then it loads the existing record or creates a blank one, and a handler class
 * named by the view configuration fills fields from the context. Each step reads what earlier
 * steps stored in the context, so the steps must run in this order.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDataChangeService;
import kd.sihc.soebs.business.domain.cadrecv.IViewConfService;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreFieldExternalService;
import kd.sihc.soebs.business.domain.cadrecv.impl.ViewConfServiceImpl;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfResDTO;

public class CadreCVDataService {

    private final static Log log = LogFactory.getLog(CadreCVDataService.class);
    /**
     * Bound to the soebs_cadrecv entity and used to load, create, save and update the résumé
     * record.
     */
    private final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("soebs_cadrecv");

    private static final IViewConfService viewConfService = ServiceFactory.getService(ViewConfServiceImpl.class);

    private static final CadreCVDataChangeService cadreCVDataChangeService = ServiceFactory.getService(CadreCVDataChangeService.class);

    /**
     * Returns the result of saveOne for the filled record. If the handler step fails, it throws a
     * RuntimeException and nothing is saved.
     */
    public Object saveOrUpdateCadreCV(Long cadreFieldId) {
        CadreCVDataContext context = new CadreCVDataContext();
        context.setCadreFileId(cadreFieldId);
        this.getViewConf(context);
        this.getDataSource(context);
        this.queryCadreCV(context);
        this.compareFields(context);
        this.handleCadreCVData(context);
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        return SERVICE_HELPER.saveOne(cadreCVDyn);
    }

    private void getViewConf(CadreCVDataContext context){
        context.setViewConfResDTO(viewConfService.getViewConf());
    }

    /**
     * Reads the employee and person references of the cadre file and passes both ids to
     * CadreFieldExternalService to get the source map. If no cadre file matches, it only logs,
     * leaving employee id, person id and data source unset.
     */
    private void getDataSource(CadreCVDataContext context) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soebs_cadrefile");
        QFilter idFilter = new QFilter("id", "=", context.getCadreFileId());
        DynamicObject cadreFile = serviceHelper.queryOne("employee,person", idFilter);
        if (HRObjectUtils.isEmpty(cadreFile)) {
            log.error("cadreFile result is null!!!");
            return;
        }
        Long employeeId = cadreFile.getLong("employee.id");
        Long personId = cadreFile.getLong("person.id");
        context.setEmployeeId(employeeId);
        log.info("CadreCVDataService.getDataSource employee id is {}", employeeId);
        context.setPersonId(personId);
        Map<String, Object> cadreResumeSource = CadreFieldExternalService.getCadreResumeSource(personId, employeeId);
        context.setDataSource(cadreResumeSource);
    }

    private void queryCadreCV(CadreCVDataContext context) {
        Long cadreFileId = context.getCadreFileId();
        QFilter cadrefileFilter = new QFilter("cadrefileid", "=", cadreFileId);
        // Archived versions are ignored, so a file whose records are all archived gets a new
        // record.
        QFilter isarversionFilter = new QFilter("isarversion", "=", false);
        DynamicObject cadreCVDyn = SERVICE_HELPER.loadDynamicObject(new QFilter[]{cadrefileFilter, isarversionFilter});
        if (HRObjectUtils.isEmpty(cadreCVDyn)) {
            // 如果不存在,则新建一个
            cadreCVDyn = SERVICE_HELPER.generateEmptyDynamicObject();
            context.setNewCadreCV(true);
        } else {
            context.setNewCadreCV(false);
        }
        context.setCadreCVDyn(cadreCVDyn);
    }


    private void compareFields(CadreCVDataContext context) {
        if (context.isNewCadreCV()) {
            context.setIgnoreFields(null);
            return;
        }
    }

    /**
     * Loads the handler class named in the view configuration by reflection. The class needs a
     * public no-argument constructor and a public fieldJoinHandle(CadreCVDataContext) method,
     * which fills the record through the context.
     */
    private void handleCadreCVData(CadreCVDataContext context) {
        ViewConfResDTO viewConfResDTO = context.getViewConfResDTO();
        try {
            Class<?> clazz = Class.forName(viewConfResDTO.getHandleClass());
            Object service = clazz.newInstance();
            Method method = clazz.getMethod("fieldJoinHandle", CadreCVDataContext.class);
            method.invoke(service, context);
        } catch (Exception exp) {
            log.error("CadreCVDataService.handleCadreCVData.invoke error -> ", exp);
            throw new RuntimeException(exp);
        }
        // These fields are set after the handler runs, so they override anything it wrote under
        // the same names. Setting isarversion to false keeps the record findable by queryCadreCV.
        Long cadreFileId = context.getCadreFileId();
        DynamicObject cadreResumeDyn = context.getCadreCVDyn();
        // 维护其他通用字段
        cadreResumeDyn.set("cadrefileid", cadreFileId);  // 履历所属干部档案id
        cadreResumeDyn.set("viewconfid", viewConfResDTO.getViewConfId()); // 视图配置字段id
        cadreResumeDyn.set("resumeviewconf", viewConfResDTO.getVersion()); // 干部履历视图配置版本号
        cadreResumeDyn.set("isarversion", false); // 是否存档(0.未存档;1已存档)
        cadreResumeDyn.set("person", context.getPersonId()); // 人员id
        // A serialisation failure is only logged, and the record is still saved without its source
        // JSON.
        try {
            cadreResumeDyn.set("sourcejson", HRJSONUtils.toString(context.getDataSource()));
        } catch (IOException exception) {
            log.error("set sourcejson error");
        }
    }

    public void updateCadreCV(DynamicObject cadreDyn) {
        SERVICE_HELPER.updateOne(cadreDyn);
    }
}
