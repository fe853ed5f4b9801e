/*
 * Text chat message whose getMessageType always returns 1, which sets it apart from an image
 * message (2).
 */
package com.melvalor.mqttchat.model;

/**
 * 文本消息: content is the text.
 */
public class MessageTextBody extends BaseMessageModel {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int getMessageType() {
        return 1;
    }
}
