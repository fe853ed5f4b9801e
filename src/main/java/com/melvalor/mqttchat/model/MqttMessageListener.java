package com.melvalor.mqttchat.model;

import com.alibaba.fastjson.JSONObject;

/**
 * Told by MQTTService and ChatRepository about what arrives: a non-chat MQTT message, being
 * logged in on another device, and new chat messages saved locally.
 */
public interface MqttMessageListener {

    void messageArrived(String topic, JSONObject json, String msg);

    void onKickOut();

    void onNewChatMessage();
}
