/*
 * Forwards archive and person-model lookups to remote HR services and casts the untyped results to
 * DynamicObject types or a map. The three instance methods log their argument, then call
 * IHSPMService in the "hspm" app through HRMServiceHelper.invokeHRService. The static
 * getPersonModelId uses DispatchServiceHelper with the "hrmp" cloud and the "hrpi" app instead,
 * and logs nothing.
 */
package kd.sihc.soebs.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class SihcIHSPMService {

    private static final Log log = LogFactory.getLog(SihcIHSPMService.class);

    /**
     * 根据任职经历标识,查询对应的档案信息
     *
     * @param depEmpIds
     * @return
     */
    public DynamicObject[] getErmanFileByDepEmpId(List<Long> depEmpIds) {
        log.info("getErmanFileByDepEmpId params depEmpIds: {}", depEmpIds);
        // The remote method name uses "DepempId" spelling; the list is passed as one argument
        // inside the Object array.
        return (DynamicObject[])HRMServiceHelper.invokeHRService("hspm",
                "IHSPMService", "getErmanFileByDepempId", new Object[]{depEmpIds});
    }

    /**
     * 根据工号查询主档案信息
     *
     * @param empNumberList
     * @return
     */
    public DynamicObject[] listPrimaryErmanFilesByEmpnumber(List<String> empNumberList) {
        log.info("listPrimaryErmanFilesByEmpnumber empNumberList depEmpIds: {}", empNumberList);
        return (DynamicObject[])HRMServiceHelper.invokeHRService("hspm",
                "IHSPMService", "listPrimaryErmanFilesByEmpnumber", new Object[]{empNumberList});
    }

    /**
     * 根据人员ID，获取主档案
     *
     * @param personId
     * @return
     */
    public DynamicObject getPrimaryErmanfFile(Long personId) {
        log.info("getPrimaryErmanfFile personId {}", personId);
        return (DynamicObject)HRMServiceHelper.invokeHRService("hspm",
                "IHSPMService", "getPrimaryErmanfFile", new Object[]{personId});
    }


    /**
     * 校验获取人员存量数据模式
     *
     *
     * @return
     */
    public static Map<String,Object> getPersonModelId(){
        // Takes no arguments, so an empty Object array is passed; the map's keys are defined by
        // the remote IHRPIPersonService.
        return (Map<String,Object>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi", "IHRPIPersonService", "getPersonModelId",new Object[] {});
    }

}
