/*
 * Serializable holder for a conversation's id and name plus each side's id, name and image URL. It
 * stores only what the setters give it, with no checks or derived values.
 */
package com.melvalor.mqttchat.model;

import java.io.Serializable;

/**
 * 打开聊天页所需的会话信息: the conversation and the two sides (sender is the logged-in user).
 */
public class ConversationActionModel implements Serializable {

    /**
     * Every field starts null and stays null until its setter is called; nothing checks that both
     * sides are filled.
     */
    private String conversationId;
    private String conversationName;
    /**
     * The accessors spell this one senderID, while the receiver side uses receiverId; callers must
     * use each spelling as it stands.
     */
    private String senderID;
    private String senderName;
    /**
     * The sender's image URL, kept exactly as given.
     */
    private String senderImageUrl;
    /**
     * The other side of the conversation, set the same way as the sender fields.
     */
    private String receiverId;
    private String receiverName;
    private String receiverImageUrl;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationName() {
        return conversationName;
    }

    public void setConversationName(String conversationName) {
        this.conversationName = conversationName;
    }

    public String getSenderID() {
        return senderID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderImageUrl() {
        return senderImageUrl;
    }

    public void setSenderImageUrl(String senderImageUrl) {
        this.senderImageUrl = senderImageUrl;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverImageUrl() {
        return receiverImageUrl;
    }

    public void setReceiverImageUrl(String receiverImageUrl) {
        this.receiverImageUrl = receiverImageUrl;
    }

}
