/*
 * Turns the certificate domain service's map results into CertResDTO responses. Each verify or
 * update method passes its arguments to the domain method of the same name and reads the keys
 * infoType, message and certDetailMessage from the returned map. It marks the response as failed
 * only when infoType equals the FORBIDDEN prompt type's name. The call's inputs and its map and
 * response, as JSON, are logged around it. Release and group-id requests are passed straight
 * through, with no logging and no result.
 */
package kd.sihc.soebs.business.application.impl.cert;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.domain.cert.ISIHCCertDomainService;
import kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;

/**
 * @description 证书
 */
public class SIHCCertApplicationServiceImpl implements ISIHCCertApplicationService {

    private static final Log log = LogFactory.getLog(SIHCCertApplicationServiceImpl.class);

    /**
     * Created once when the class loads and shared by every instance and every call, so any state
     * the domain implementation keeps is shared by all callers.
     */
    private static final ISIHCCertDomainService service = new SIHCCertDomainServiceImpl();

    @Override
    public CertResDTO<String> verifyCertCount(String bizAppID, String bizObjID) {
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount bizAppId -> {}, bizObjId -> {}", bizAppID, bizObjID);
        Map<String, String> verifyCertMap = service.verifyCertCount(bizAppID, bizObjID);
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount verifyCertMap -> {}", JSON.toJSONString(verifyCertMap));
        Boolean isSuccess;
        // Calling equals on the enum side keeps a null infoType from throwing. For example, a null
        // infoType gives isSuccess TRUE, and an infoType equal to FORBIDDEN's name gives FALSE.
        if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(verifyCertMap.get("infoType"))) {
            isSuccess = Boolean.FALSE;
        } else {
            isSuccess = Boolean.TRUE;
        }
        // The constructor order is success flag, message, detail message, info type, and every
        // method here uses that same order.
        CertResDTO<String> resDTO = new CertResDTO<>(isSuccess, verifyCertMap.get("message"), verifyCertMap.get("certDetailMessage"), verifyCertMap.get("infoType"));
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount resDTO -> {}", JSON.toJSONString(resDTO));
        return resDTO;
    }

    @Override
    public CertResDTO<String> verifyCertCount(String bizAppID, String bizObjID, int num) {
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount.num bizAppId -> {}, bizObjId -> {}, num -> {}", bizAppID, bizObjID, num);
        Map<String, String> verifyCertMap = service.verifyCertCount(bizAppID, bizObjID, num);
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount.num verifyCertMap -> {}", JSON.toJSONString(verifyCertMap));
        Boolean isSuccess;
        if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(verifyCertMap.get("infoType"))) {
            isSuccess = Boolean.FALSE;
        } else {
            isSuccess = Boolean.TRUE;
        }
        CertResDTO<String> resDTO = new CertResDTO<>(isSuccess, verifyCertMap.get("message"), verifyCertMap.get("certDetailMessage"), verifyCertMap.get("infoType"));
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount.num resDTO -> {}", JSON.toJSONString(resDTO));
        return resDTO;
    }

    @Override
    public CertResDTO<String> verifyCertCount(String bizAppID, String bizObjID, List<Long> pIdList) {
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount.pid bizAppID -> {}, bizObjID -> {}", bizAppID, bizObjID);
        Map<String, String> verifyCertMap = service.verifyCertCount(bizAppID, bizObjID, pIdList);
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount.pid verifyCertMap -> {}", JSON.toJSONString(verifyCertMap));
        Boolean isSuccess;
        if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(verifyCertMap.get("infoType"))) {
            isSuccess = Boolean.FALSE;
        } else {
            isSuccess = Boolean.TRUE;
        }
        CertResDTO<String> resDTO = new CertResDTO<>(isSuccess, verifyCertMap.get("message"), verifyCertMap.get("certDetailMessage"), verifyCertMap.get("infoType"));
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount.pid resDTO -> {}", JSON.toJSONString(resDTO));
        return resDTO;
    }

    @Override
    public CertResDTO<String> verifyCertByPid(String bizAppID, String bizObjID, List<Long> pIdList, String operateName) {
        log.info("SIHCCertApplicationServiceImpl.verifyCertByPid bizAppID -> {}, bizObjID -> {}, operateName -> {}", bizAppID, bizObjID, operateName);
        Map<String, String> verifyCertMap = service.verifyCertByPid(bizAppID, bizObjID, pIdList, operateName);
        log.info("SIHCCertApplicationServiceImpl.verifyCertByPid verifyCertMap -> {}", JSON.toJSONString(verifyCertMap));
        Boolean isSuccess;
        if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(verifyCertMap.get("infoType"))) {
            isSuccess = Boolean.FALSE;
        } else {
            isSuccess = Boolean.TRUE;
        }
        CertResDTO<String> resDTO = new CertResDTO<>(isSuccess, verifyCertMap.get("message"), verifyCertMap.get("certDetailMessage"), verifyCertMap.get("infoType"));
        log.info("SIHCCertApplicationServiceImpl.verifyCertByPid resDTO -> {}", JSON.toJSONString(resDTO));
        return resDTO;
    }

    @Override
    public CertResDTO<String> updateUsedCertCount(String bizAppID, String bizObjID, List<Long> pIdList) {
        log.info("SIHCCertApplicationServiceImpl.updateUsedCertCount bizAppID -> {}, bizObjID -> {}", bizAppID, bizObjID);
        Map<String, String> updateCertMap = service.updateUsedCertCount(bizAppID, bizObjID, pIdList);
        log.info("SIHCCertApplicationServiceImpl.updateUsedCertCount updateCertMap -> {}", JSON.toJSONString(updateCertMap));
        Boolean isSuccess;
        if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(updateCertMap.get("infoType"))) {
            isSuccess = Boolean.FALSE;
        } else {
            isSuccess = Boolean.TRUE;
        }
        CertResDTO<String> resDTO = new CertResDTO<>(isSuccess, updateCertMap.get("message"), updateCertMap.get("certDetailMessage"), updateCertMap.get("infoType"));
        log.info("SIHCCertApplicationServiceImpl.updateUsedCertCount resDTO -> {}", JSON.toJSONString(resDTO));
        return resDTO;
    }

    @Override
    public void releaseCertByPid(String bizAppID, String bizObjID, List<Long> pIdList) {
        service.releaseCertByPid(bizAppID, bizObjID, pIdList);
    }

    @Override
    public void updateCertDetailShaStr(String groupId) {
        service.updateCertDetailShaStr(groupId);
    }
}
