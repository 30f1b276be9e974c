/*
 * Contract for checking, using and releasing license quotas, each scoped by a business app id and
 * a business object id. Overloads take nothing, a count, or a list of person ids. The check and
 * update calls return a CertResDTO carrying a String; releaseCertByPid and updateCertDetailShaStr
 * return nothing.
 */
package kd.sihc.soebs.business.application.cert;

import java.util.List;

import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

/**
 * <p> 名额（许可）应用服务：按人员（pid = personindexid）校验、占用、释放名额</p>
 */
public interface ISIHCCertApplicationService {

    CertResDTO<String> verifyCertCount(String bizAppID, String bizObjID);

    CertResDTO<String> verifyCertCount(String bizAppID, String bizObjID, int num);

    CertResDTO<String> verifyCertCount(String bizAppID, String bizObjID, List<Long> pIdList);

    CertResDTO<String> verifyCertByPid(String bizAppID, String bizObjID, List<Long> pIdList, String operateName);

    CertResDTO<String> updateUsedCertCount(String bizAppID, String bizObjID, List<Long> pIdList);

    void releaseCertByPid(String bizAppID, String bizObjID, List<Long> pIdList);

    void updateCertDetailShaStr(String groupId);
}
