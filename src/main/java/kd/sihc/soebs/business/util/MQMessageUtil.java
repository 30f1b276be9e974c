/*
 * Publishes one string message to the named queue under the "sihc" region, closing the publisher
 * in a finally block so it is released even when publish throws.
 */
package kd.sihc.soebs.business.util;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

public class MQMessageUtil {

    private static final Log LOGGER = LogFactory.getLog(MQMessageUtil.class);

    public static void sendMQMessage(String queueName, String params) {
        MessagePublisher pub = MQFactory.get().createSimplePublisher("sihc", queueName);
        try {
            pub.publish(params);
        } finally {
            pub.close();
        }
    }
}
