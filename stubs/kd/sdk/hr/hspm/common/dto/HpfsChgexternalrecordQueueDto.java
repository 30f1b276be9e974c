// Stand-in for the hspm (HR file) app SDK: a person-change message for the hpfs change queue.
package kd.sdk.hr.hspm.common.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One message per person: the changed records, each {"entity", "id", "type" ("save" or "delete")}.
 */
public class HpfsChgexternalrecordQueueDto {

    private final long personId;
    private final String formKey;
    private final List<Map<String, Object>> records = new ArrayList<>();

    public HpfsChgexternalrecordQueueDto(long personId, String formKey) {
        this.personId = personId;
        this.formKey = formKey;
    }

    public long getPersonId() {
        return personId;
    }

    public String getFormKey() {
        return formKey;
    }

    public List<Map<String, Object>> getRecords() {
        return records;
    }
}
