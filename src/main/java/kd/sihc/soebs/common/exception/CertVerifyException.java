/*
 * Unchecked exception that carries the failed license-check result and uses its message.
 */
package kd.sihc.soebs.common.exception;

import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

/**
 * 许可校验未通过
 */
public class CertVerifyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so Java serialization drops the result and it reads as null after
     * deserialization.
     */
    private final transient CertResDTO<?> verifyResult;

    public CertVerifyException(CertResDTO<?> verifyResult) {
        // A null result gives a null message instead of failing.
        super(verifyResult == null ? null : verifyResult.getMessage());
        this.verifyResult = verifyResult;
    }

    public CertResDTO<?> getVerifyResult() {
        return verifyResult;
    }
}
