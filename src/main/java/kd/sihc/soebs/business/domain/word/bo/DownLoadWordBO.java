/*
 * Serializable holder for one Word download request: the attachment template id, the download
 * name, the bill's id and number, the parameters to write into the template, and the business
 * scenario. It has no logic beyond accessors and a toString that covers every field. Either
 * constructor sets the fields, but the shorter one leaves the scenario null until setBizScenario
 * is called.
 */
package kd.sihc.soebs.business.domain.word.bo;

import java.io.Serializable;
import java.util.List;

import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

public class DownLoadWordBO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 附件模板ID
     */
    private Long attachTplId;

    /**
     * 下载模板名称
     */
    private String attachName;
    /**
     * cadreId、cadreFileId
     */
    private Long billId;

    /**
     * 干部编号、备案编号
     */
    private String billNumber;

    /**
     * 下载业务参数
     */
    private List<WordDownParam> wordDownParamList;

    /**
     * 业务场景
     */
    private BizScenarioEnum bizScenario;

    /**
     * Stores the list reference as given, so later changes to the caller's list show up in this
     * object.
     */
    public DownLoadWordBO(Long attachTplId, String attachName, Long billId, String billNumber
        , List<WordDownParam> wordDownParamList, BizScenarioEnum bizScenario) {
        this.attachTplId = attachTplId;
        this.attachName = attachName;
        this.billId = billId;
        this.billNumber = billNumber;
        this.wordDownParamList = wordDownParamList;
        this.bizScenario = bizScenario;
    }

    /**
     * Omits the scenario, so getBizScenario returns null for objects built this way unless
     * setBizScenario is called.
     */
    public DownLoadWordBO(Long attachTplId, String attachName, Long billId, String billNumber
        , List<WordDownParam> wordDownParamList) {
        this.attachTplId = attachTplId;
        this.attachName = attachName;
        this.billId = billId;
        this.billNumber = billNumber;
        this.wordDownParamList = wordDownParamList;
    }


    public BizScenarioEnum getBizScenario() {
        return bizScenario;
    }

    public void setBizScenario(BizScenarioEnum bizScenario) {
        this.bizScenario = bizScenario;
    }

    public Long getAttachTplId() {
        return attachTplId;
    }

    public void setAttachTplId(Long attachTplId) {
        this.attachTplId = attachTplId;
    }

    public String getAttachName() {
        return attachName;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    /**
     * Returns the stored list itself, so callers can change the parameters this object holds.
     */
    public List<WordDownParam> getWordDownParamList() {
        return wordDownParamList;
    }

    public void setWordDownParamList(List<WordDownParam> wordDownParamList) {
        this.wordDownParamList = wordDownParamList;
    }

    @Override
    public String toString() {
        // The parameter list is printed through its own toString, so how each element appears
        // depends on WordDownParam.
        return "DownLoadWordBO{" +
            "attachTplId=" + attachTplId +
            ", attachName='" + attachName + '\'' +
            ", billId=" + billId +
            ", billNumber='" + billNumber + '\'' +
            ", wordDownParamList=" + wordDownParamList +
            ", bizScenario=" + bizScenario +
            '}';
    }
}
