/*
 * Checks that CadreInfoConsumerHelper.sendMQMsg publishes one message to the soebs_mq_msgs queue,
 * as JSON whose msgtype is the given type and whose msgcontent array holds the given ids in order.
 */
package kd.sihc.soebs.business.message.apiconsumer.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.sihc.soebs.business.StoreTestBase;

class CadreMQMsgTest extends StoreTestBase {

    @Test
    @DisplayName("G15.6 notify other apps of cadre-file changes")
    void sendMQMsg() {
        List<String> queue = published("kd.sihc.soebs.soebs_mq_msgs");
        // Clearing first makes the size check count only this call's message, not any already in
        // the list.
        queue.clear();
        CadreInfoConsumerHelper.sendMQMsg("createCadreFile", Arrays.asList(1L, 2L));
        assertEquals(1, queue.size());
        JSONObject msg = JSONObject.parseObject(queue.get(0));
        assertEquals("createCadreFile", msg.getString("msgtype"));
        assertEquals(Arrays.asList(1L, 2L), msg.getJSONArray("msgcontent").toJavaList(Long.class));
    }
}
