/*
 * Checks the notifications that SendMessageService hands to the message center. Each content
 * yields one message titled from its plan name and sent to its user ids, with the first business
 * object id as bizDataId.
 */
package kd.sihc.soebs.business.application.msg;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;

class SendMessageServiceTest extends StoreTestBase {

    /**
     * Every content goes to users 3 and 4 with the text 请处理; only the plan name and the business
     * object ids vary.
     */
    private static MessageContentDO content(String plan, List<Object> busObjIds) {
        MessageContentDO content = new MessageContentDO();
        content.setUserIds(Arrays.asList(3L, 4L));
        content.setPlanName(plan);
        content.setMessageContent("请处理");
        content.setBusObjId(busObjIds);
        return content;
    }

    @Test
    @DisplayName("G5.12 send research start and reminder notifications")
    void send() {
        SendMessageService service = new SendMessageService();
        // The start call gets two contents and the reminder call gets one, which gives three
        // messages in that order.
        service.startResearchSendMsg(Arrays.asList(content("甲计划", Arrays.asList(11L, 12L)),
                content("乙计划", Collections.emptyList())));
        service.researchUrgSendMsg(Collections.singletonList(content("丙计划", null)));
        List<MessageInfo> sent = MessageCenterServiceHelper.sent();
        assertEquals(3, sent.size());
        assertEquals("甲计划的后备调研任务待处理", sent.get(0).getMessageTitle().getLocaleValue());
        assertEquals("soebs_researchplan", sent.get(0).getEntityNumber());
        assertEquals(11L, sent.get(0).getBizDataId());
        assertEquals(Arrays.asList(3L, 4L), sent.get(0).getUserIds());
        assertEquals("请处理", sent.get(0).getMessageContent().getLocaleValue());
        // An empty id list and a null one both give bizDataId 0.
        assertEquals(0L, sent.get(1).getBizDataId());
        assertEquals("丙计划的后备调研任务提醒", sent.get(2).getMessageTitle().getLocaleValue());
        assertEquals(0L, sent.get(2).getBizDataId());
    }
}
