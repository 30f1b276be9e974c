/*
 * Immutable result of a license check or occupation: a pass flag, a message, license detail text
 * and a prompt type.
 */
package kd.sihc.soebs.common.constants.dto.response.cert;

/**
 * 许可校验/占用结果
 *
 * @param <T> 业务数据类型
 */
public class CertResDTO<T> {

    /** 是否通过 */
    private final Boolean success;

    /** 提示信息 */
    private final String message;

    /** 许可明细信息 */
    private final String certDetailMessage;

    /** 提示类型,见 HRCertPromptInfoTypeEnum */
    private final String infoType;

    public CertResDTO(Boolean success, String message, String certDetailMessage, String infoType) {
        // Normalizes the flag: only Boolean.TRUE yields true, so both null and FALSE become false,
        // and getSuccess never returns null.
        this.success = Boolean.TRUE.equals(success);
        this.message = message;
        this.certDetailMessage = certDetailMessage;
        this.infoType = infoType;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getCertDetailMessage() {
        return certDetailMessage;
    }

    public String getInfoType() {
        return infoType;
    }

    @Override
    public String toString() {
        // Prints every field, with null ones shown as "null", for example
        // CertResDTO{success=false, message=null, ...}.
        return "CertResDTO{success=" + success + ", message=" + message + ", certDetailMessage=" + certDetailMessage
                + ", infoType=" + infoType + "}";
    }
}
