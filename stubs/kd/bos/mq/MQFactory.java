// Stand-in for the Kingdee Cosmic platform: MQ factory; published messages are kept in memory in order, per queue.
package kd.bos.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();
    private static final Map<String, List<String>> QUEUES = new ConcurrentHashMap<>();

    private MQFactory() {
    }

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher(queue, published(queue));
    }

    /** The messages published to a queue so far, oldest first (a live list: tests may clear it). */
    public static List<String> published(String queue) {
        return QUEUES.computeIfAbsent(queue, q -> Collections.synchronizedList(new ArrayList<>()));
    }
}
