package kd.sihc.soebs.business;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.log.api.InMemoryLogService;
import kd.bos.mq.MQFactory;
import kd.bos.orm.datastore.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.business.helper.HpfsChgexternalrecordQueueHelper;

/**
 * Base of the job tests: empties the platform stand-in's store before each test and seeds rows with the same calls
 * the code uses.
 */
public abstract class StoreTestBase {

    @BeforeEach
    void clearStore() {
        // The store and every captured sink are static and shared, so each test starts with no
        // rows, messages, queue entries, logs or change records from an earlier one.
        MemoryStore.clear();
        MessageCenterServiceHelper.sent().clear();
        MQFactory.published("kd.sihc.soebs.soebs_mq_msgs").clear();
        InMemoryLogService.logs().clear();
        HpfsChgexternalrecordQueueHelper.sent().clear();
    }

    /** Saves a new row of the entity with the given property/value pairs; returns the saved row (with its id). */
    public static DynamicObject row(String entity, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject obj = helper.generateEmptyDynamicObject();
        // Pairs are name then value; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return helper.saveOne(obj);
    }

    /** All stored rows of the entity matching the filters. */
    public static List<DynamicObject> rows(String entity, QFilter... filters) {
        // Tests also call this without filters to count every stored version.
        return Arrays.asList(new HRBaseServiceHelper(entity).query(filters));
    }

    /** Messages published on an MQ queue. */
    public static List<String> published(String queue) {
        return MQFactory.published(queue);
    }
}
