package com.melvalor.mqttchat.model;

import app.chat.ChatManager;

import java.io.Serializable;

/**
 * 聊天消息: id, sender and receiver ids, creation time (c, ms), extra JSON and conversation id; the message type comes from the body class (1 text, 2 image).
 */
public abstract class BaseMessageModel implements Serializable {

    private String _id;
    private String senderUserId;
    private String receiverUserId;
    private long c;
    private String extra;
    private String conversationId;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getReceiverUserId() {
        return receiverUserId;
    }

    public void setReceiverUserId(String receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    public long getC() {
        return c;
    }

    public void setC(long c) {
        this.c = c;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * @return 1 for text, 2 for image
     */
    public abstract int getMessageType();

    /**
     * 是否是我发送的: the sender is the user the chat session was started for.
     */
    public boolean myIsSender() {
        return senderUserId != null && senderUserId.equals(ChatManager.getInstance().getUserId());
    }
}
