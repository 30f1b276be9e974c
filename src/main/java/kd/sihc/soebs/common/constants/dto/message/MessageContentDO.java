/*
 * Mutable carrier for one outgoing message: title, body, link, business object type and ids, batch
 * and message ids, and free-form custom parameters. Recipients can be given as one email, one user
 * id in systemId, or a list of userIds. Nothing is checked, and every field starts null.
 */
package kd.sihc.soebs.common.constants.dto.message;

import java.util.List;
import java.util.Map;

/**
 * 消息发送内容
 */
public class MessageContentDO {

    /** 消息标题 */
    private String systemTitle;

    /** 消息内容 */
    private String messageContent;

    /** 消息id */
    private Long msgId;

    /** 业务对象实体编码 */
    private String boType;

    /** 业务数据id */
    private List<Object> busObjId;

    /** 消息批次id */
    private Long msgBatchId;

    /** 自定义参数 */
    private Map<String, Object> customParams;

    /** 收件人邮箱 */
    private String receiverEmail;

    /** 接收人用户id */
    private Long systemId;

    /** 消息链接 */
    private String contentUrl;

    /** 接收人用户id */
    private List<Long> userIds;

    /** 方案名称 */
    private String planName;

    public String getSystemTitle() {
        return systemTitle;
    }

    public void setSystemTitle(String systemTitle) {
        this.systemTitle = systemTitle;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    /**
     * msgId and msgBatchId are boxed Longs, so null means not yet assigned rather than 0.
     */
    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public String getBoType() {
        return boType;
    }

    public void setBoType(String boType) {
        this.boType = boType;
    }

    /**
     * Ids are held as plain Objects, and the list is returned exactly as stored, with no copy.
     */
    public List<Object> getBusObjId() {
        return busObjId;
    }

    public void setBusObjId(List<Object> busObjId) {
        this.busObjId = busObjId;
    }

    public Long getMsgBatchId() {
        return msgBatchId;
    }

    public void setMsgBatchId(Long msgBatchId) {
        this.msgBatchId = msgBatchId;
    }

    /**
     * The map is shared by reference, so entries added after setCustomParams are visible through
     * this object.
     */
    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public void setReceiverEmail(String receiverEmail) {
        this.receiverEmail = receiverEmail;
    }

    /**
     * A single recipient user id, as opposed to userIds, which can hold several.
     */
    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }
}
