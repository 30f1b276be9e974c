/*
 * Sends messages on the message-center channel to one user each, singly or as a batch. Each
 * message gets the common fields from the MessageHandler defaults, the caller's custom params
 * unchanged, and a single recipient taken from getSystemId as a user id. The batch path also sets
 * the content URL, which the single path does not. It records each message with send channel 2 and
 * status 0, and after one batch call lets returnDataHandle mark successful ids with status 1; the
 * raw response and the final records are logged.
 */
package kd.sihc.soebs.business.domain.message;

import java.util.ArrayList;
import java.util.Collections;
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
 * @Description:mc消息
 */
public class SysMessageHandler implements MessageHandler{

    private static final Log logger= LogFactory.getLog(SysMessageHandler.class);

    @Override
    public Long sendMessage(MessageContentDO messageContentDO) {
        logger.info("send sys message");
        MessageInfo message = constructMsgInfoGeneralField(messageContentDO);
        //置消息渠道为消息中心
        message.setNotifyType(MessageChannels.MC.getNumber());
        //设置参数
        message.setParams(messageContentDO.getCustomParams());
        //设置接收人,用户ID
        message.setUserIds(Collections.singletonList(messageContentDO.getSystemId()));
        //发送消息
        Long msgId=MessageCenterServiceHelper.sendMessage(message);
        logger.info("the.sys.messageId.is:{}",msgId.toString());
        return msgId;
    }

    @Override
    public List<MsgRecordDTO> batchSendMessage(List<MessageContentDO> messageContentDOs) {
        logger.info("send sys message");
        List<MessageInfo> messageInfos = new ArrayList<>(messageContentDOs.size());
        List<MsgRecordDTO> msgRecordDTOs= new ArrayList<>(messageContentDOs.size());
        // An empty input returns the empty list and skips the message center.
        if(messageContentDOs.size()==0){
            return msgRecordDTOs;
        }
        for(MessageContentDO messageContentDO:messageContentDOs){
            MessageInfo message = constructMsgInfoGeneralField(messageContentDO);
            MsgRecordDTO msgRecordDTO=constructMsgRecord(messageContentDO);
            //置消息渠道为消息中心
            message.setNotifyType(MessageChannels.MC.getNumber());
            //设置参数
            message.setParams(messageContentDO.getCustomParams());
            //设置接收人,用户ID
            message.setUserIds(Collections.singletonList(messageContentDO.getSystemId()));
            //设置跳转路径
            message.setContentUrl(messageContentDO.getContentUrl());
            messageInfos.add(message);
            // The record takes the id copied from getMsgId, which is the key returnDataHandle
            // matches against the successful ids.
            msgRecordDTO.setMsgID(message.getId());
            msgRecordDTO.setSendChannel("2");
            // Repeats the status 0 already set by constructMsgRecord, so every record starts
            // unsent before the result is applied.
            msgRecordDTO.setSendStatus("0");
            msgRecordDTOs.add(msgRecordDTO);
            logger.info("send sys MsgID：{}",message.getId());
        }
        //发送消息
        Map<String, Object> stringObjectMap= MessageCenterServiceHelper.batchSendMessages(messageInfos);
        logger.info("send sys stringObjectMap：{}",stringObjectMap);
        returnDataHandle(msgRecordDTOs,stringObjectMap);
        logger.info("send sys msgRecordDTOs：{}",msgRecordDTOs);
        return msgRecordDTOs;
    }
}
