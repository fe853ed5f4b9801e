package com.melvalor.mqttchat.model;

import com.alibaba.fastjson.JSONObject;

/**
 * MqttMessageListener that ignores everything; override only what is needed.
 */
public class MqttMessageListenerAdapter implements MqttMessageListener {

    @Override
    public void messageArrived(String topic, JSONObject json, String msg) {
    }

    @Override
    public void onKickOut() {
    }

    @Override
    public void onNewChatMessage() {
    }
}
