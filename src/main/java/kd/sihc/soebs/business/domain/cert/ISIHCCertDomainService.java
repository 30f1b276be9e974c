package kd.sihc.soebs.business.domain.cert;

import java.util.List;
import java.util.Map;

/**
 * <p> 名额存量Service（领域服务）</p>
 */
public interface ISIHCCertDomainService {

    /**
     * <p> 校验指定业务对象对应行数限制</p>
     *
     * @param bizAppID  空间站标识 ISCAP标识
     * @param bizObjID  业务对象标识 数字型
     * @return 检查结果Map
     */
    Map<String, String> verifyCertCount(String bizAppID, String bizObjID);

    /**
     * <p> 校验指定业务对象对应行数限制</p>
     *
     * @param bizAppID 空间站标识 ISCAP标识
     * @param bizObjID 业务对象标识 数字型
     * @param num      校验行数
     * @return 检查结果Map
     */
    Map<String, String> verifyCertCount(String bizAppID, String bizObjID, int num);


    /**
     * Checks quota only for persons in pIdList that have no detail row yet. For example, 5 ids
     * with 3 already held are checked as 2. Duplicate ids are not removed first, so a repeated new
     * id counts more than once.
     */
    Map<String, String> verifyCertCount(String bizAppID, String bizObjID, List<Long> pIdList);


    /**
     * <h2>根据人员id校验名额签名</h2>
     *
     * @param bizAppID  空间站标识 ISCAP标识
     * @param bizObjID  业务对象标识 数字型
     * @param pIdList 人员id集合
     * @param operateName 操作名称
     * @return 检查结果Map
     */
    Map<String, String> verifyCertByPid(String bizAppID, String bizObjID, List<Long> pIdList, String operateName);



    /**
     * 更新使用的名额数量。
     * @param bizAppID 空间站标识 ISCAP标识
     * @param bizObjID 业务对象标识 数字型
     * @param pIdList 人员id集合
     * @return 检查结果Map
     */
    Map<String, String> updateUsedCertCount(String bizAppID, String bizObjID, List<Long> pIdList);

    /**
     * <p> 根据人员id，释放名额</p>
     *
     * @param bizAppID 空间站标识 ISCAP标识
     * @param bizObjID 业务对象标识 数字型
     * @param pIdList 人员id集合
     */
    void releaseCertByPid(String bizAppID, String bizObjID, List<Long> pIdList);

    /**
     * 更新使用名额的签名字符。
     * @param groupId 授权规则系数表groupId
     */
    void updateCertDetailShaStr(String groupId);
}
