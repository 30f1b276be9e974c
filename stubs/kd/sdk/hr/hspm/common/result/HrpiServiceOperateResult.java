// Stand-in for the hspm (HR file) app SDK: result of an hrpi save/delete call.
package kd.sdk.hr.hspm.common.result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * build(Map) reads the answer of an hrpi attachment save/delete service:
 * "success" (Boolean), "message" (String), "data" (List of the saved row ids, Long).
 */
public class HrpiServiceOperateResult {

    private final boolean success;
    private final String message;
    private final List<Object> dataMapForIds;

    private HrpiServiceOperateResult(boolean success, String message, List<Object> ids) {
        this.success = success;
        this.message = message;
        this.dataMapForIds = ids;
    }

    public static HrpiServiceOperateResult build(Map<String, Object> result) {
        Object data = result == null ? null : result.get("data");
        List<Object> ids = data instanceof List ? new ArrayList<>((List<?>) data) : new ArrayList<>(0);
        return new HrpiServiceOperateResult(result != null && Boolean.TRUE.equals(result.get("success")),
                result == null ? null : (String) result.get("message"), ids);
    }

    public static HrpiServiceOperateResult build(Boolean success, String message) {
        return new HrpiServiceOperateResult(Boolean.TRUE.equals(success), message, new ArrayList<>(0));
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<Object> getDataMapForIds() {
        return dataMapForIds;
    }
}
