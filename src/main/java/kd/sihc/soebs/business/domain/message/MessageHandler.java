/*
 * Declares the contract for channel-specific message senders and supplies the steps they share.
 * These build the common MessageInfo fields, build an unsent MsgRecordDTO and mark records as sent
 * from a batch result. Implementations call constructMsgInfoGeneralField and constructMsgRecord
 * per input, send, then pass the records and the response map to returnDataHandle.
 */
package kd.sihc.soebs.business.domain.message;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;
import kd.sihc.soebs.common.constants.dto.message.MsgRecordDTO;

/**
 * @Description:消息处理接口
 **/
public interface MessageHandler {

	/**
	 * 发送业务单据的消息
	 */
	Long sendMessage(MessageContentDO messageContentDO);

	/**
	 * Returns one record per input, and the shown implementations fill its status from the batch
	 * result.
	 */
	List<MsgRecordDTO> batchSendMessage(List<MessageContentDO> messageContentDO);
	/**
	 * 构建消息
	 */
	default MessageInfo constructMsgInfoGeneralField(MessageContentDO messageContentDO) {
		MessageInfo message = new MessageInfo();
		ILocaleString title = new LocaleString();
		title.setLocaleValue(messageContentDO.getSystemTitle());
		ILocaleString content = new LocaleString();
		content.setLocaleValue(messageContentDO.getMessageContent());
		ILocaleString tag = new LocaleString();
		tag.setLocaleValue(ResManager.loadKDString("通知","MessageHandler_0","sihc-soebs-business"));
		//设置消息id
		message.setId(messageContentDO.getMsgId());
		//消息实体编号
		message.setEntityNumber(messageContentDO.getBoType());
		//业务数据id,如果没有业务对象设置为0
		message.setBizDataId(messageContentDO.getBusObjId()!=null?(Long) messageContentDO.getBusObjId().get(0) : Long.valueOf(0L));
		//消息标题
		message.setMessageTitle(title);
		//消息内容
		message.setMessageContent(content);
		//消息标签
		message.setMessageTag(tag);
		//消息发送者（默认当前用户）
		message.setSenderId(RequestContext.get().getCurrUserId());
		message.setType("message");
		//消息模板,这里写死success
		message.setTplScene("success");
		return message;
	}

	/**
	 * 构建消息记录
	 */
	default MsgRecordDTO constructMsgRecord(MessageContentDO messageContentDO){
		MsgRecordDTO msgRecordDTO = new MsgRecordDTO();
		msgRecordDTO.setMsgBatchId(messageContentDO.getMsgBatchId());
		msgRecordDTO.setBizObj(messageContentDO.getBusObjId());
		msgRecordDTO.setMsgContent(messageContentDO.getMessageContent());
		// Status 0 is the starting value; returnDataHandle changes it to 1 only for ids the
		// message center reports as successful.
		msgRecordDTO.setSendStatus("0");
		return msgRecordDTO;
	}


	/**
	 * 返回数据处理
	 */
	default void returnDataHandle(List<MsgRecordDTO> msgRecordDTOs, Map<String, Object> stringObjectMap) {
		// Expects the response shaped as data, then a successMsgIds list; if either level is
		// missing, every record keeps status 0. Example: successMsgIds [101, 103] with records
		// 101, 102 and 103 leaves 102 at 0 and sets the others to 1.
		Object data =stringObjectMap.get("data");
		if (data != null) {
			Map<String, Object> dataMsg = (Map<String, Object>) data;
			Object successMsgIdsObj = dataMsg.get("successMsgIds");
			if (successMsgIdsObj != null) {
				List<Long> successMsgIds = (List<Long>) successMsgIdsObj;
				for(MsgRecordDTO msgRecordDTO:msgRecordDTOs){
					if(successMsgIds.contains(msgRecordDTO.getMsgID())){
						msgRecordDTO.setSendStatus("1");
					}
				}
			}
		}
	}
}
