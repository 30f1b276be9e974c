/*
 * Manages licence quota for persons together with per-person signed detail rows in
 * soebs_certdetail. Quota counting and checking are delegated to HRCertCommonHelper. This class
 * keeps one detail row per person and group, holding a signature of the pid salted with the group
 * id and the current account id, so a person who already has a row is not counted twice.
 * updateUsedCertCount consumes quota only for persons without a row and inserts their rows.
 * verifyCertByPid then requires every given person to have a row whose signature still matches,
 * and releaseCertByPid deletes rows. Results are string maps whose keys include infoType, message
 * and showMessage.
 */
package kd.sihc.soebs.business.domain.cert.impl;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRBizCertSignHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.sihc.soebs.business.domain.cert.ISIHCCertDomainService;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p> ISIHCCertDomainService 的名额存量Service（领域服务）默认实现</p>
 */
public class SIHCCertDomainServiceImpl implements ISIHCCertDomainService {

    private static final Log log = LogFactory.getLog(SIHCCertDomainServiceImpl.class);

    /**
     * Shared by every static method below for querying, saving, updating and deleting detail rows.
     */
    private static final HRBaseServiceHelper SOSBS_CERTHELPER =
            new HRBaseServiceHelper("soebs_certdetail");
    @Override
    public Map<String, String> verifyCertCount(String bizAppID, String bizObjID) {
        log.info("SIHCCertDomainServiceImpl.verifyCertCount.1 bizAppID -> {}, bizObjID -> {}", bizAppID, bizObjID);
        Map<String, String> resultMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID);
        log.info("SIHCCertDomainServiceImpl.verifyCertCount.1 resultMap -> {},",JSON.toJSONString(resultMap));
        // When the helper says no message should be shown, infoType is forced to NORMAL so callers
        // can branch on infoType alone. The other verify methods repeat this step.
        if(String.valueOf(false).equals(resultMap.get("showMessage"))){
            resultMap.put("infoType", HRCertPromptInfoTypeEnum.NORMAL.getName());
        }
        return resultMap;
    }

    @Override
    public Map<String, String> verifyCertCount(String bizAppID, String bizObjID, int num) {
        log.info("SIHCCertDomainServiceImpl.verifyCertCount.2 bizAppID -> {}, bizObjID -> {}, num -> {}", bizAppID, bizObjID, num);
        Map<String, String> resultMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID, num);
        log.info("SIHCCertDomainServiceImpl.verifyCertCount.1 resultMap -> {},",JSON.toJSONString(resultMap));
        if(String.valueOf(false).equals(resultMap.get("showMessage"))){
            resultMap.put("infoType", HRCertPromptInfoTypeEnum.NORMAL.getName());
        }
        return resultMap;
    }


    @Override
    public Map<String, String> verifyCertCount(String bizAppID, String bizObjID, List<Long> pIdList) {
        log.info("SIHCCertDomainServiceImpl.verifyCertCount.3 bizAppID -> {}, bizObjID -> {}", bizAppID, bizObjID);
        // 参数校验
        validateParameter(bizAppID, bizObjID, pIdList);
        // The group id links the business object to its quota rule, and it is the key that detail
        // rows are stored under.
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(bizAppID, bizObjID);
        // 查询人员明细是否存在,排除已存在明细的PID列表
        DynamicObject[] certDetails = loadCertDetail(groupId, pIdList);
        // 获取差异pid集合
        List<Long> unCertPIdList = getUnCertDetailDiffPids(pIdList, certDetails);
        // 按差异人数进行预核验
        Map<String, String> preVerifyCertMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID, unCertPIdList.size());
        // Only persons without a detail row are counted against the quota, and the list is not
        // deduplicated. For example, pids [1,2,2,3] with an existing row for 2 gives [1,3], a
        // count of 2. Pids [4,4] with no rows gives a count of 2.
        log.info("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.prepareVerifyCertCount: unCertDetail={},preVerifyCertMap={}",
                JSON.toJSONString(unCertPIdList), JSON.toJSONString(preVerifyCertMap));
        if(String.valueOf(false).equals(preVerifyCertMap.get("showMessage"))){
            preVerifyCertMap.put("infoType", HRCertPromptInfoTypeEnum.NORMAL.getName());
        }
        return preVerifyCertMap;
    }

    @Override
    public Map<String, String> verifyCertByPid(String bizAppID, String bizObjID, List<Long> pIdList, String operateName) {
        log.info("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.verifyCertByPid-1: bizAppID = {},bizObjID = {} ,pids={}",
                bizAppID, bizObjID, JSON.toJSONString(pIdList));
        // 参数检查
        validateParameter(bizAppID, bizObjID, pIdList);
        // 进行预核验，判断是否能满足其授权规则要求。（如果条件不满足，则直接返回，省去后续的CPU和IO计算资源。）
        Map<String, String> verifyCertMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID);
        // A FORBIDDEN result from the general capacity check returns at once, skipping the detail
        // query and the signature checks.
        if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(verifyCertMap.get("infoType"))) {
            return verifyCertMap;
        }
        if(String.valueOf(false).equals(verifyCertMap.get("showMessage"))){
            verifyCertMap.put("infoType", HRCertPromptInfoTypeEnum.NORMAL.getName());
        }
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(bizAppID, bizObjID);
        // 查询当前需要校验的人员是否是存在签名明细中。
        DynamicObject[] certDetails = loadCertDetail(groupId, pIdList);
        // 校验是否人数变化了。
        if (!validatePIdListIsSame(pIdList, certDetails)) {
            // operateName，例如 ：“保存”、“提交”、“保存并提交”、“再引入”
            String errorMessage =
                    String.format(
                            ResManager.loadKDString(
                                    "许可校验异常，无法%s，请联系系统管理员确认许可信息。",
                                    "SIHCCertDomainServiceImpl_0",
                                    "sihc-soebs-business"),
                            operateName);
            // A count mismatch means at least one person has no row, because rows were queried
            // with these same pids. For example, pids [5,5,7] with a row only for 5 gives 2
            // against 1, so the call is FORBIDDEN.
            verifyCertMap.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
            verifyCertMap.put("message", errorMessage);
            return verifyCertMap;
        }

        // 对数据进行过滤，筛选出签名不合格的数据
        DynamicObject[] exceptionCertDetails = batchCheckSignStr(certDetails);
        // 全部无效或者部分无效，都需要进行同样的错误处理
        if (ArrayUtils.isNotEmpty(exceptionCertDetails)) {
            // A single row whose stored signature differs from the recomputed one makes the whole
            // call FORBIDDEN. This uses the same message as a missing row, for example when the
            // row was signed under another account id.
            String errorMessage =
                    String.format(
                            ResManager.loadKDString(
                                    "许可校验异常，无法%s，请联系系统管理员确认许可信息。",
                                    "SIHCCertDomainServiceImpl_0",
                                    "sihc-soebs-business"),
                            operateName);
            verifyCertMap.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
            verifyCertMap.put("message", errorMessage);
        }
        log.info("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.verifyCertByPid-2: resultMap={}", JSON.toJSONString(verifyCertMap));
        return verifyCertMap;
    }

    @Override
    public Map<String, String> updateUsedCertCount(String bizAppID, String bizObjID, List<Long> pIdList) {
        log.info("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.updateUsedCertCount-1: bizAppID = {},bizObjID = {} ,pids={}"
                , bizAppID, bizObjID, JSON.toJSONString(pIdList));
        Map<String, String> resultMap = new HashMap<>();
        validateParameter(bizAppID,bizObjID,pIdList);
        // Deduplicating first means a repeated pid consumes one quota unit and produces only one
        // row.
        List<Long> pidList = pIdList.stream().distinct().collect(Collectors.toList());
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(bizAppID, bizObjID);
        // 1、通过groupId和pid查询明细表记录
        DynamicObject[] certDetails = loadCertDetail(groupId, pidList);
        // 2、获取尚无明细的人员
        List<Long> unCertDetails = getUnCertDetailDiffPids(pidList, certDetails);
        // 3、如果全部已存在，直接更新明细表修改时间
        if (unCertDetails.size() == 0) {
            // When every person already has a row, no quota is consumed. Only modifytime is
            // refreshed and the result is NORMAL.
            batchUpdateUsedCertDetails(certDetails);
            resultMap.put("infoType", HRCertPromptInfoTypeEnum.NORMAL.getName());
        } else {
            // Only the newcomers are checked. For example, pids [1,2,3] with a row for 1 checks,
            // and later consumes, a count of 2.
            Map<String, String> preVerifyCertMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID, unCertDetails.size());
            // 4、验证名额数量是否足够
            if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(preVerifyCertMap.get("infoType"))) {
                // On FORBIDDEN nothing is written: quota, existing rows and new rows are all left
                // as they are.
                resultMap = preVerifyCertMap;
            } else {
                if(String.valueOf(false).equals(preVerifyCertMap.get("showMessage"))){
                    preVerifyCertMap.put("infoType", HRCertPromptInfoTypeEnum.NORMAL.getName());
                }
                // 5、更新 使用名额数量，操作使用名额，更新名额使用数量。
                Map<String, String> usedCertMap = HRCertCommonHelper.updateUsedCertCount(bizAppID, bizObjID, unCertDetails.size());
                // 6、批量更新使用名额明细修改时间
                batchUpdateUsedCertDetails(certDetails);
                // 7、批量插入使用名额明细
                batchInsertCertDetails(unCertDetails, groupId);
                // The returned map is the one from the quota-consuming call, not the pre-check
                // map.
                resultMap = usedCertMap;
            }
        }
        log.info("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.updateUsedCertCount-2: resultMap={}", JSON.toJSONString(resultMap));
        return resultMap;
    }

    @Override
    public void releaseCertByPid(String bizAppID, String bizObjID, List<Long> pIdList) {
        //名额使用签名删除功能
        //1、参数校验
        validateParameter(bizAppID,bizObjID,pIdList);
        //2、查询签名表中名额签名记录，获取需要删除行
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(bizAppID,bizObjID);
        // The rows are matched by both group and pid. Once they are deleted, a later
        // updateUsedCertCount treats these persons as new again.
        DynamicObject[] certDetails = loadCertDetail(groupId,pIdList);
        //3、删除签名数据
        releaseCertDetails(certDetails);

        log.info("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.releaseCertByPid: bizAppID={},bizObjID={},pids={}"
                ,bizAppID,bizObjID,JSON.toJSONString(pIdList));
    }

    @Override
    public void updateCertDetailShaStr(String groupId){
        // This checks the group's quota state directly by group id. When it is FORBIDDEN, every
        // signature is left untouched.
        Map<String, String> map = HRCertCommonHelper.verifyCertCount(groupId);
        if (StringUtils.equals(map.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())){
            log.info("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.updateCertDetailShaStr is FORBIDDEN!");
            return;
        }
        // A null pid list makes loadCertDetail return every row of the group.
        DynamicObject[] dynamicObjects = loadCertDetail(groupId,null);
        List<DynamicObject> rows =  new ArrayList<>(dynamicObjects.length);
        for (DynamicObject detail:dynamicObjects) {
            String pidStr = detail.getString("pid");
            // Each signature is recomputed with the current account id. Only rows whose value
            // changed get the new signature and a fresh modifytime, and only those rows are
            // written.
            String newShaStr = generateSignStr(pidStr, groupId);
            String oldShaStr = detail.getString("shastr");
            if (!StringUtils.equals(newShaStr,oldShaStr)){
                detail.set("shastr",newShaStr);
                detail.set("modifytime",new Date());
                rows.add(detail);
            }
        }
        if (!rows.isEmpty()){
            SOSBS_CERTHELPER.updateDatas(rows.toArray(new DynamicObject[0]));
        }
        log.info("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.updateCertDetailShaStr count is {}",rows.size()
         );
    }

    /**
     * 校验去重后的人员数量与签名明细中的人员数量是否一致。
     */
    private boolean validatePIdListIsSame (List<Long> pIdList,DynamicObject[] certDetails){
        // No rows at all counts as a mismatch, so verifyCertByPid returns FORBIDDEN.
        if (ArrayUtils.isEmpty(certDetails)) {
            return false;
        }
        // (pidList distinct)
        List<Long> distinctPIdList = pIdList.stream().distinct().collect(Collectors.toList());
        List<Long> selPIdList = Arrays.stream(certDetails).map(certDetail -> certDetail.getLong("pid")).distinct().collect(Collectors.toList());
        // Only sizes are compared. This is enough because the rows were loaded by these same pids,
        // so equal distinct counts mean each person has a row.
        return distinctPIdList.size() == selPIdList.size();
    }

    private static void releaseCertDetails(DynamicObject[] certDetails) {
        if (certDetails != null && certDetails.length > 0) {
            // Rows are deleted by primary id. A null or empty array deletes nothing.
            SOSBS_CERTHELPER.delete(Arrays.stream(certDetails).map(row -> row.getLong("id")).toArray());
        }
    }

    /**
     * 批量插入签名数据
     *
     */
    private static void batchInsertCertDetails(List<Long> pids, String groupId) {
        if (pids != null && pids.size() > 0) {
            // One id is generated per pid in a single batch, and both are addressed by the same
            // index.
            long[] pkIds = IDService.get().genLongIds(pids.size());
            DynamicObject[] certDetails = new DynamicObject[pids.size()];
            for (int i = 0; i < pids.size(); i++) {
                DynamicObject certDetail = SOSBS_CERTHELPER.generateEmptyDynamicObject();
                // holdtime and modifytime share one timestamp at creation. The signature covers
                // the pid as a decimal string, salted with the group.
                Date currentDate = new Date();
                certDetail.set("id", pkIds[i]);
                certDetail.set("pid", pids.get(i));
                certDetail.set("shastr", generateSignStr(String.valueOf(pids.get(i)), groupId));
                certDetail.set("groupid", groupId);
                certDetail.set("holdtime", currentDate);
                certDetail.set("modifytime", currentDate);
                certDetails[i] = certDetail;
            }
            SOSBS_CERTHELPER.save(certDetails);
        }
    }

    /**
     * 更新签名明细修改时间
     */
    private static void batchUpdateUsedCertDetails(DynamicObject[] certDetails) {
        // Existing rows are only touched. Their pid, group and signature stay as stored.
        if (certDetails != null && certDetails.length > 0) {
            for (DynamicObject certDetail : certDetails) {
                certDetail.set("modifytime", new Date());
            }
            SOSBS_CERTHELPER.updateDatas(certDetails);
        }
    }

    /**
     * 参数校验
     */
    private static void validateParameter(String bizAppID, String bizObjID, List<Long> pids) {
        // Any blank id or a null or empty pid list throws a KDBizException, so none of the public
        // pid-based methods reach the database with an empty list.
        if (StringUtils.isEmpty(bizAppID) || StringUtils.isEmpty(bizObjID) || CollectionUtils.isEmpty(pids)) {
            throw new KDBizException("Call parameter is null or empty, please check!");
        }
    }

    /**
     * 拿出差异
     */
    private static List<Long> getUnCertDetailDiffPids(List<Long> sourcePids, DynamicObject[] existPids) {
        // removeAll drops every occurrence of each pid that has a row and keeps the source order.
        // For example, [1,2,2,3] with a row for 2 yields [1,3].
        List<Long> resultPidList = new ArrayList<>(sourcePids);
        resultPidList.removeAll(getPidByCertDetail(existPids));
        return resultPidList;
    }

    private static List<Long> getPidByCertDetail(DynamicObject[] certDetail) {
        // A null array becomes an empty list, so removeAll then removes nothing.
        if (certDetail == null) {
            return Collections.emptyList();
        }
        return Arrays.stream(certDetail).map(row -> row.getLong("pid")).collect(Collectors.toList());
    }

    /**
     * 批量验证签名
     */
    private static DynamicObject[] batchCheckSignStr(DynamicObject[] certDetails) {
        // The result is null for null input, or otherwise a possibly empty array. The caller's
        // ArrayUtils.isNotEmpty treats both as having no bad rows.
        DynamicObject[] exceptionCertDetails = null;
        if (certDetails != null) {
            List<DynamicObject> exceptionCertList = new ArrayList<>(certDetails.length);
            for (DynamicObject certDetail : certDetails) {
                if (!checkSignStr(certDetail)) {
                    exceptionCertList.add(certDetail);
                }
            }
            exceptionCertDetails = exceptionCertList.toArray(new DynamicObject[0]);
        }
        return exceptionCertDetails;
    }

    /**
     * 校验签名
     */
    private static boolean checkSignStr(DynamicObject certDetail) {
        // The signature is rebuilt from the row's own pid and groupid, so only the current account
        // id comes from outside the row.
        long pid = certDetail.getLong("pid");
        String pidStr = String.valueOf(pid);
        String groupId = certDetail.getString("groupid");
        String oldShaStr = certDetail.getString("shastr");
        String newShaStr = generateSignStr(pidStr, groupId);
        log.error("kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl.checkSignStr pid={}", pid);
        return StringUtils.equals(newShaStr, oldShaStr);
    }

    /**
     * 查询签名记录明细
     */
    private static DynamicObject[] loadCertDetail(String groupId, List<Long> pids) {
        String selectProperties = "id,pid,groupid,shastr,holdtime,modifytime";
        // The group filter always applies. The pid filter is added only when pids are given.
        QFilter groupFilter = QFilter.of("groupid=?", groupId);
        if (pids != null && pids.size() > 0) {
            QFilter pidFilter = new QFilter("pid", QCP.in, pids);
            QFilter[] qFilters = new QFilter[]{pidFilter, groupFilter};
            return SOSBS_CERTHELPER.query(selectProperties, qFilters);
        }
        // Without pids, every detail row of the group is returned; updateCertDetailShaStr relies
        // on this.
        return SOSBS_CERTHELPER.query(selectProperties, groupFilter.toArray());
    }

    private static String generateSignStr(String pidStr, String groupId) {
        // The salt is "groupId-accountId", for example group "G1" with account "A1" gives "G1-A1".
        // A request context must be present, and the same pid signs differently under another
        // account or group.
        RequestContext requestContext = RequestContext.get();
        String accountId = requestContext.getAccountId();
        String salt = MessageFormat.format("{0}-{1}", groupId, accountId);
        return HRBizCertSignHelper.getSignData(pidStr, salt);
    }
}
