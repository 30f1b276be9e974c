// Stand-in for the Kingdee HR platform: answer of the history model ("200" = success).
package kd.hr.hbp.business.domain.model.newhismodel;

public class HisResponse<T> {
    private final String code;
    private final String errorMessage;
    private final T data;

    public HisResponse(String code, String errorMessage, T data) {
        this.code = code;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }
}
