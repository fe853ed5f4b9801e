// Stand-in for the Android MQTT service's Ack (info.mqtt.android.service): how arrived messages are acknowledged.
package info.mqtt.android.service;

public enum Ack {
    AUTO_ACK,
    MANUAL_ACK
}
