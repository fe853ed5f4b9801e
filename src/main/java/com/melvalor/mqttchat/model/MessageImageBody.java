package com.melvalor.mqttchat.model;

/**
 * 图片消息: content is the image's local path before upload, its URL after.
 */
public class MessageImageBody extends BaseMessageModel {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int getMessageType() {
        return 2;
    }
}
