/*
 * Immutable service reply holding a success flag and an optional payload.
 */
package kd.sihc.soebs.common.constants.dto.response;

/**
 * 服务返回结果
 *
 * @param <T> 数据类型
 */
public class ResponseDTO<T> {

    private final Boolean success;

    private final T data;

    /**
     * Success-only form: data is null, and the boxed success value may itself be null.
     */
    public ResponseDTO(Boolean success) {
        this(success, null);
    }

    public ResponseDTO(Boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
