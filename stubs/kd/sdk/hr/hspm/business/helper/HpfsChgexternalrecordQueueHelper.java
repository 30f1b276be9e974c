// Stand-in for the hspm (HR file) app SDK: builds person-change messages and sends them to the hpfs change queue.
package kd.sdk.hr.hspm.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.hr.hspm.common.dto.HpfsChgexternalrecordQueueDto;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;

/**
 * The queue is kept in memory: {@link #sent()} lists the messages in sending order.
 */
public final class HpfsChgexternalrecordQueueHelper {

    private static final List<HpfsChgexternalrecordQueueDto> SENT = Collections.synchronizedList(new ArrayList<>());

    private HpfsChgexternalrecordQueueHelper() {
    }

    /** Sends the message of a successful education-experience insert (the saved rows of every entity). */
    public static void sendCustomerHisNonLineMsgBySavePereduexpinfo(long personId,
            Map<String, DynamicObjectCollection> savedRows, DynamicObjectCollection certRows,
            HrpiServiceOperateResult result) {
        if (result.isSuccess()) {
            SENT.add(createBatchHisNonLineInsertOrUpdateMsg(personId, savedRows, result, "hspm_pereduexpinfo"));
        }
    }

    public static HpfsChgexternalrecordQueueDto createBatchHisNonLineInsertOrUpdateMsg(long personId,
            Map<String, DynamicObjectCollection> savedRows, HrpiServiceOperateResult result, String formKey) {
        HpfsChgexternalrecordQueueDto dto = new HpfsChgexternalrecordQueueDto(personId, formKey);
        savedRows.forEach((entity, rows) -> rows.forEach(row -> dto.getRecords().add(record(entity, row, "save"))));
        return dto;
    }

    /** One delete message per person of the rows (grouped by person.id). */
    public static Map<Long, HpfsChgexternalrecordQueueDto> createBatchHisNonLineDeleteMsg(DynamicObject[] rows,
            String entity, String formKey) {
        Map<Long, HpfsChgexternalrecordQueueDto> messages = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            long personId = row.getLong("person.id");
            messages.computeIfAbsent(personId, id -> new HpfsChgexternalrecordQueueDto(id, formKey))
                    .getRecords().add(record(entity, row, "delete"));
        }
        return messages;
    }

    /** Merges the two messages of each person and sends one message per person. */
    public static void mergeRecordAndSend(Map<Long, HpfsChgexternalrecordQueueDto> first,
            Map<Long, HpfsChgexternalrecordQueueDto> second) {
        Map<Long, HpfsChgexternalrecordQueueDto> merged = new LinkedHashMap<>();
        for (Map<Long, HpfsChgexternalrecordQueueDto> part : Arrays.asList(first, second)) {
            part.forEach((personId, dto) -> merged
                    .computeIfAbsent(personId, id -> new HpfsChgexternalrecordQueueDto(id, dto.getFormKey()))
                    .getRecords().addAll(dto.getRecords()));
        }
        SENT.addAll(merged.values());
    }

    /** The messages sent so far, oldest first (a live list: tests may clear it). */
    public static List<HpfsChgexternalrecordQueueDto> sent() {
        return SENT;
    }

    private static Map<String, Object> record(String entity, DynamicObject row, String type) {
        Map<String, Object> record = new HashMap<>(4);
        record.put("entity", entity);
        record.put("id", row.getLong("id"));
        record.put("type", type);
        return record;
    }
}
