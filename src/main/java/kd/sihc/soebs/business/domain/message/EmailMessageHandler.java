/*
 * Sends messages through the platform message center on the email channel, one at a time or as a
 * batch. Both paths build the common fields with the MessageHandler defaults, set the email
 * channel and put a one-address recipient list into the custom params under the key email. The
 * batch path also builds one MsgRecordDTO per input, with send channel 0 and starting status 0.
 * After a single batch call it lets returnDataHandle raise matching records to status 1.
 */
package kd.sihc.soebs.business.domain.message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;
import kd.sihc.soebs.common.constants.dto.message.MsgRecordDTO;

/**
* @Description:邮件消息
*/
public class EmailMessageHandler implements MessageHandler{

    private static final Log logger= LogFactory.getLog(EmailMessageHandler.class);

    @Override
    public Long sendMessage(MessageContentDO messageContentDO) {
        logger.info("send Email Message");
        MessageInfo message =constructMsgInfoGeneralField(messageContentDO);

        //置消息渠道为邮件
        message.setNotifyType(MessageChannels.EMAIL.getNumber());
        //设置收件人
        List<String> emails = new ArrayList<>();
        emails.add(messageContentDO.getReceiverEmail());
        // 邮件信息
        Map<String, Object> map= messageContentDO.getCustomParams();
        // The recipient goes into the map returned by getCustomParams rather than a fresh map, so
        // any entries the caller put there travel with the email too.
        map.put("email", emails);
        message.setParams(map);
        //发送消息
        Long msgId=MessageCenterServiceHelper.sendMessage(message);
        logger.info("the email messageId is:{}",msgId.toString());
        return msgId;
    }

    @Override
    public List<MsgRecordDTO> batchSendMessage(List<MessageContentDO> messageContentDOs) {
        logger.info("send Email Message");
        List<MessageInfo> messageInfos = new ArrayList<>(messageContentDOs.size());
        List<MsgRecordDTO> msgRecordDTOs= new ArrayList<>(messageContentDOs.size());
        // An empty input returns the empty record list without calling the message center.
        if(messageContentDOs.size()==0){
            return msgRecordDTOs;
        }
        for(MessageContentDO messageContentDO:messageContentDOs){
            MessageInfo message = constructMsgInfoGeneralField(messageContentDO);
            MsgRecordDTO msgRecordDTO=constructMsgRecord(messageContentDO);
            //置消息渠道为邮件
            message.setNotifyType(MessageChannels.EMAIL.getNumber());
            //设置收件人
            List<String> emails = new ArrayList<>();
            emails.add(messageContentDO.getReceiverEmail());
            // 邮件信息
            Map<String, Object> map= messageContentDO.getCustomParams();
            map.put("email", emails);
            message.setParams(map);
            messageInfos.add(message);
            // The record takes the id copied from getMsgId by constructMsgInfoGeneralField, and
            // returnDataHandle matches the batch result against it, so each input needs its own id
            // for its status to come out right.
            msgRecordDTO.setMsgID(message.getId());
            msgRecordDTO.setSendChannel("0");
            msgRecordDTOs.add(msgRecordDTO);
            logger.info("send Email MsgID：{}",message.getId());
        }
        //发送消息
        Map<String, Object> stringObjectMap= MessageCenterServiceHelper.batchSendMessages(messageInfos);

        returnDataHandle(msgRecordDTOs,stringObjectMap);
        return msgRecordDTOs;
    }

}
