/*
 * Tests the e-mail and message-centre handlers by sending objects built by content and reading
 * what MessageCenterServiceHelper.sent() recorded. A single send returns the message id and copies
 * title, business object id and receivers. A batch send returns one MsgRecordDTO per input with
 * channel and status codes, and an empty batch returns an empty list. The recorded list is
 * expected to hold only this test's sends, so index 0 and the size refer to them.
 */
package kd.sihc.soebs.business.domain.message;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;
import kd.sihc.soebs.common.constants.dto.message.MsgRecordDTO;

class MessageHandlerTest extends StoreTestBase {

    /**
     * msgId is null for single sends. Batch tests pass an id, which comes back as the record's msg
     * id. System id 8 serves as the message-centre user id, business object 21 as the biz data id,
     * and batch id 5 is copied into records.
     */
    private static MessageContentDO content(Long msgId) {
        MessageContentDO content = new MessageContentDO();
        content.setMsgId(msgId);
        content.setSystemTitle("标题");
        content.setMessageContent("内容");
        content.setReceiverEmail("a@b.c");
        content.setCustomParams(new HashMap<>());
        content.setSystemId(8L);
        content.setBoType("soebs_cadrefile");
        content.setBusObjId(Collections.singletonList(21L));
        content.setMsgBatchId(5L);
        return content;
    }

    @Test
    @DisplayName("G15.3 send e-mail")
    void email() {
        EmailMessageHandler handler = new EmailMessageHandler();
        Long id = handler.sendMessage(content(null));
        MessageInfo mail = MessageCenterServiceHelper.sent().get(0);
        assertEquals(id, mail.getId());
        assertEquals("email", mail.getNotifyType());
        assertEquals(Collections.singletonList("a@b.c"), mail.getParams().get("email"));
        assertEquals("标题", mail.getMessageTitle().getLocaleValue());
        // The biz data id is taken from the single business object id, 21.
        assertEquals(21L, mail.getBizDataId());
        List<MsgRecordDTO> records = handler.batchSendMessage(Collections.singletonList(content(31L)));
        assertEquals(31L, records.get(0).getMsgID());
        // For e-mail the channel is "0"; status "1" marks a sent record.
        assertEquals("0", records.get(0).getSendChannel());
        assertEquals("1", records.get(0).getSendStatus());
        assertEquals(5L, records.get(0).getMsgBatchId());
        assertTrue(handler.batchSendMessage(Collections.emptyList()).isEmpty());
        // One single send plus one batch item; the empty batch added nothing.
        assertEquals(2, MessageCenterServiceHelper.sent().size());
    }

    @Test
    @DisplayName("G15.4 send message-centre messages")
    void messageCentre() {
        SysMessageHandler handler = new SysMessageHandler();
        handler.sendMessage(content(null));
        MessageInfo message = MessageCenterServiceHelper.sent().get(0);
        assertEquals("mc", message.getNotifyType());
        // Message-centre receivers come from the system id, 8.
        assertEquals(Collections.singletonList(8L), message.getUserIds());
        // The content without a msg id comes back with status "0", while the item with id 41 gets
        // "1". Channel "2" marks message centre.
        MessageContentDO unsent = content(null);
        List<MsgRecordDTO> records = handler.batchSendMessage(java.util.Arrays.asList(content(41L), unsent));
        assertEquals("2", records.get(0).getSendChannel());
        assertEquals("1", records.get(0).getSendStatus());
        assertEquals("0", records.get(1).getSendStatus());
        assertTrue(handler.batchSendMessage(Collections.emptyList()).isEmpty());
    }
}
