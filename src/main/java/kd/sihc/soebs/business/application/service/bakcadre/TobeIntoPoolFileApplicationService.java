package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.domain.bakcadre.TobeIntoPoolFileDomainService;
import kd.sihc.soebs.business.queryservice.TobeIntoPoolFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * Application service for pending pool files. It delegates to the domain and query services and
 * turns completed researchers into pending pool records.
 */
public class TobeIntoPoolFileApplicationService {
    private static final Log LOGGER = LogFactory.getLog(TobeIntoPoolFileApplicationService.class);
    TobeIntoPoolFileDomainService tobeIntoPoolFileDomainService = ServiceFactory.getService(TobeIntoPoolFileDomainService.class);
    TobeIntoPoolFileQueryService tobeIntoPoolFileQueryService= ServiceFactory.getService(TobeIntoPoolFileQueryService.class);
    ResearcherDomainService researcherDomainService=ServiceFactory.getService(ResearcherDomainService.class);

    private static TobeIntoPoolFileApplicationService instance;

    /**
     * Created on first call and reused after that.
     */
    public static TobeIntoPoolFileApplicationService getInstance() {
        if (instance == null){
            instance= new TobeIntoPoolFileApplicationService();
        }
        return instance;
    }

    /**
     * 方法：updatePtyCmmteInfoMulit
     * 表单待办：批量更新党组织表信息，当前单据信息
     */
    public void updatePtyCmmteInfoMulit(List<DynamicObject> dynamicObjects,DynamicObject dataEntities) {
        tobeIntoPoolFileDomainService.updatePtyCmmteInfoMulit(dynamicObjects,dataEntities);
    }

    /**
     * 方法：updatePtyCmmteInfoSingle
     * 表单待办：更新当前页面的党组织表信息，更新当前页面单据信息
     * @param dynamicObjects qry
     * @param dataEntities face
     */
    public void updatePtyCmmteInfoSingle(List<DynamicObject> dynamicObjects,DynamicObject dataEntities) {
        tobeIntoPoolFileDomainService.updatePtyCmmteInfoSingle(dynamicObjects,dataEntities);
    }

    /**
     * 方法：updateFilestatus
     * 表单待办：更改档案状态
     */
    public void updateFilestatus(List<DynamicObject> dynamicObjects) {
        tobeIntoPoolFileDomainService.updateFilestatus(dynamicObjects);
    }

    /**
     * 方法：setTobeIntoPoolInfo
     * 研究报告（后台）：把完成调研人员列表【完成调研的研究员】写入【待入池档案】
     * @param source 调研人员列表
     */
    public DynamicObject[] setTobeIntoPoolInfo(DynamicObject source){
        // Any failure is logged and null is returned instead of throwing. Callers must handle
        // null.
        try {
            // 建议生成 待入池人员和研究员的对应关系
            DynamicObjectCollection rserentity = source.getDynamicObjectCollection("rserentity");
            // The researcher id is read through each entry's researcher reference. An empty entry
            // list gives an empty id list.
            List<Long> ids = rserentity.stream().map(dy->dy.getLong("researcher.id")).collect(Collectors.toList());
            DynamicObject[] researchers = researcherDomainService.queryResearchers(ids);
            List<DynamicObject> tobeIntoPool = new ArrayList<>(researchers.length);
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_intopoolperson");
            for (DynamicObject researcher : researchers) {
                DynamicObject intoPool = hrBaseServiceHelper.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(source, intoPool);
                // The researcher is copied after the source form, so where both copies write the
                // same field, the researcher's value remains.
                HRDynamicObjectUtils.copy(researcher,intoPool);
                // These are set after both copies so copied values cannot replace the links back
                // to the form and the researcher.
                intoPool.set("appformid",source.getLong("id"));
                intoPool.set("researcherid",researcher.getLong("id"));
                intoPool.set("appform",source.getString("billno"));
                intoPool.set("filestatus","0");// 未处理
                intoPool.set("generationtime",new Date());
                tobeIntoPool.add(intoPool);
            }
            DynamicObject[] savedIntoPool = (DynamicObject[]) tobeIntoPoolFileDomainService.saveBatchTobeIntoPoolPerson(tobeIntoPool.toArray(new DynamicObject[0]));
            LOGGER.info("setTobeIntoPoolInfo savedIntoPool.length:{}",savedIntoPool.length);
            return savedIntoPool;
        }catch (Exception exception){
            LOGGER.error("待入池人员生成失败",exception);
        }


        return null;
    }

    /**
     * 通过待入池人员创建后台干部数据
     * @param ids 待入池人员的id
     * @param employeeIdAndValidDate  员工id，入池时间
     */
    public void createBakCadreByTobeIntoPool(List<Long> ids,Map<Long, Date> employeeIdAndValidDate){
        List<DynamicObject> dynamicObjects = tobeIntoPoolFileQueryService.queryAllPropertiesByIds(ids);
        BakCadreApplicationService.getInstance().batchCreateBakCadreByPoolingPeople(dynamicObjects, employeeIdAndValidDate);
        // Status is updated only after the cadre records are created. If creation throws, the
        // records keep their current status.
        updateFilestatus(dynamicObjects);
    }

}
