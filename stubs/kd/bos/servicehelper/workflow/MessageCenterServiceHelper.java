// Stand-in for the Kingdee Cosmic platform: message centre; sent messages are kept in memory in order.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.id.ID;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public final class MessageCenterServiceHelper {

    private static final List<MessageInfo> SENT = Collections.synchronizedList(new ArrayList<>());

    private MessageCenterServiceHelper() {
    }

    /** Sends one message; a message without id gets a new one. Returns the message id. */
    public static Long sendMessage(MessageInfo message) {
        if (message.getId() == null || message.getId() == 0L) {
            message.setId(ID.genLongId());
        }
        SENT.add(message);
        return message.getId();
    }

    /** Sends the messages; answers {"data": {"successMsgIds": [ids in order]}}. */
    public static Map<String, Object> batchSendMessages(List<MessageInfo> messages) {
        List<Long> ids = new ArrayList<>(messages.size());
        for (MessageInfo message : messages) {
            ids.add(sendMessage(message));
        }
        Map<String, Object> data = new HashMap<>(2);
        data.put("successMsgIds", ids);
        Map<String, Object> result = new HashMap<>(2);
        result.put("data", data);
        return result;
    }

    /** The messages sent so far, oldest first (a live list: tests may clear it). */
    public static List<MessageInfo> sent() {
        return SENT;
    }
}
