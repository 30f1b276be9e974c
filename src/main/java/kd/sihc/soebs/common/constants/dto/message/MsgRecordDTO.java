/*
 * Mutable record of one message send: batch and message ids, business object ids, content, and
 * status and channel codes held as strings.
 */
package kd.sihc.soebs.common.constants.dto.message;

import java.util.List;

/**
 * 消息发送记录
 */
public class MsgRecordDTO {

    /** 消息批次id */
    private Long msgBatchId;

    /** 业务数据id */
    private List<Object> bizObj;

    /** 消息内容 */
    private String msgContent;

    /** 发送状态:0 待确认,1 成功 */
    private String sendStatus;

    /** 消息id */
    private Long msgID;

    /** 发送渠道:0 邮件,2 消息中心 */
    private String sendChannel;

    public Long getMsgBatchId() {
        return msgBatchId;
    }

    public void setMsgBatchId(Long msgBatchId) {
        this.msgBatchId = msgBatchId;
    }

    public List<Object> getBizObj() {
        return bizObj;
    }

    public void setBizObj(List<Object> bizObj) {
        this.bizObj = bizObj;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getSendStatus() {
        return sendStatus;
    }

    /**
     * Status is a free string rather than an enum, so nothing here rejects values outside the
     * documented codes; compare with equals.
     */
    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }

    public Long getMsgID() {
        return msgID;
    }

    public void setMsgID(Long msgID) {
        this.msgID = msgID;
    }

    /**
     * Like the status, the channel is a free string; the setter accepts any value, including null.
     */
    public String getSendChannel() {
        return sendChannel;
    }

    public void setSendChannel(String sendChannel) {
        this.sendChannel = sendChannel;
    }
}
