/*
 * Builds platform message-center notifications for reserve research plans and sends them in one
 * batch per call. The two public methods differ only in the title resource and in how the send
 * time is made. Each MessageContentDO becomes one MessageInfo addressed to its users and sent from
 * the current request user. The input list must not be null, because its size is read first.
 */
package kd.sihc.soebs.business.application.msg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;

public class SendMessageService {

    private static final Log LOG = LogFactory.getLog(SendMessageService.class);

    /**
     * 后备调研开始调研发送消息逻辑
     * @param messageContentDOs 消息内容
     */
    public void startResearchSendMsg(List<MessageContentDO> messageContentDOs){
        // The list is sized to the input, since exactly one message is built per content object.
        List<MessageInfo> messageInfos = new ArrayList<>(messageContentDOs.size());
        messageContentDOs.forEach(messageContentDO -> {
            MessageInfo message = new MessageInfo();
            message.setUserIds(messageContentDO.getUserIds());
            // The sender is whoever is logged in on the current request, not a value carried by
            // the content object.
            message.setSenderId(RequestContext.get().getCurrUserId());
            message.setSendTime(new Date());
            message.setType("message");
            ILocaleString messageTitle = new LocaleString();
            // The plan name fills the %s in the localized title template.
            messageTitle.setLocaleValue(ResManager.loadKDString("%s的后备调研任务待处理",
                    "SendMessageService_0", "sihc-soebs-business" , messageContentDO.getPlanName()));
            message.setMessageTitle(messageTitle);
            ILocaleString content = new LocaleString();
            content.setLocaleValue(messageContentDO.getMessageContent());
            message.setMessageContent(content);
            message.setEntityNumber("soebs_researchplan");
            message.setTag(ResManager.loadKDString("通知", "ExpireRemindTask_1", "sihc-soebs-business"));
            // Only the first business object id is linked; an empty or null list links id 0. The
            // cast requires that first element to be a Long.
            message.setBizDataId(messageContentDO.getBusObjId() != null && !messageContentDO.getBusObjId().isEmpty()
                    ? (Long) messageContentDO.getBusObjId().get(0) : Long.valueOf(0L));
            messageInfos.add(message);
        });
        // All messages go out in a single batch call, so an empty input list produces an empty
        // batch.
        MessageCenterServiceHelper.batchSendMessages(messageInfos);
    }

    /**
     * 后备调研进度提醒发送消息逻辑
     * @param messageContentDOs 消息内容
     */
    public void researchUrgSendMsg(List<MessageContentDO>  messageContentDOs){
        List<MessageInfo> messageInfos = new ArrayList<>(messageContentDOs.size());
        messageContentDOs.forEach(messageContentDO -> {
            MessageInfo message = new MessageInfo();
            message.setUserIds(messageContentDO.getUserIds());
            message.setSenderId(RequestContext.get().getCurrUserId());
            // This gives the same current instant as new Date().
            message.setSendTime(new Date(System.currentTimeMillis()));
            message.setType("message");
            ILocaleString messageTitle = new LocaleString();
            messageTitle.setLocaleValue(ResManager.loadKDString("%s的后备调研任务提醒",
                    "SendMessageService_1", "sihc-soebs-business" , messageContentDO.getPlanName()));
            message.setMessageTitle(messageTitle);
            ILocaleString content = new LocaleString();
            content.setLocaleValue(messageContentDO.getMessageContent());
            message.setMessageContent(content);
            message.setEntityNumber("soebs_researchplan");
            message.setTag(ResManager.loadKDString("通知", "ExpireRemindTask_1", "sihc-soebs-business"));
            message.setBizDataId(messageContentDO.getBusObjId() != null && !messageContentDO.getBusObjId().isEmpty()
                    ? (Long) messageContentDO.getBusObjId().get(0) : Long.valueOf(0L));
            messageInfos.add(message);
        });
        MessageCenterServiceHelper.batchSendMessages(messageInfos);
    }
}
