/*
 * Keeps one MQTT client connection open while a component is bound, subscribes to a per-user topic
 * and sends incoming JSON messages on to the chat layer. Binding builds the client and options in
 * connectMqtt, then connects; a successful connect subscribes, and a failed connect or a lost
 * connection tries again through doClientConnection. The reconnectEnabled flag gates every retry,
 * so turning it off before disconnecting stops any further attempts. Arriving messages either
 * trigger a chat fetch, signal a kick-out to listeners, or go to every registered chat listener.
 */
package com.melvalor.mqttchat.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import info.mqtt.android.service.Ack;
import info.mqtt.android.service.MqttAndroidClient;

import app.chat.ChatManager;
import app.chat.ChatRepository;

import cn.com.melvalor.baselib.utils.UniqueCodeUtils;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTService extends Service {
    public final String tag = MQTTService.class.getSimpleName();

    private String serverUri = "tcp://mqtt.example";
    /**
     * Static, so the topic, the client id and the client itself are shared by every instance of
     * this service and replaced on each connectMqtt.
     */
    private static String subscribeTopic = "";
    private static String clientId = "";
    private MqttConnectOptions connectOptions;
    private static MqttAndroidClient mqttClient;

    private ServiceBinder binder = new ServiceBinder();
    /**
     * Gates doClientConnection. onBind sets it before connecting, because with it false the first
     * connect would do nothing.
     */
    private boolean reconnectEnabled = false;

    /**
     * With exit true, later failure callbacks no longer reconnect. With false, a lost connection
     * is allowed to trigger a new connect.
     */
    private void disconnectClient(boolean exit) {
        if (exit) {
            reconnectEnabled = false;
        } else {
            reconnectEnabled = true;
        }
        try {
            mqttClient.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Connects only while reconnecting is allowed and the client is not already connected.
     * Failures are logged here, and asynchronous ones reach connectListener.onFailure.
     */
    private void doClientConnection() {
        if (reconnectEnabled) {
            Log.i(tag, "doClientConnection ");
            if (!mqttClient.isConnected()) {
                try {
                    mqttClient.connect(connectOptions, null, connectListener);
                    Log.i("mqtt_debug", "连接没报错");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.i("mqtt_debug", "连接失败22222:" + ex.getMessage());
                }
            }
        }
    }

    private IMqttActionListener connectListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            Log.i(tag, "连接成功 ");
            try {
                Log.i("mqtt_debug", "连接成功");
                Log.i("mqtt_debug", "订阅开始");
                // QoS 2 asks the broker for exactly-once delivery on the user's own topic.
                mqttClient.subscribe(subscribeTopic, 2);
                Log.i("mqtt_debug", "订阅成功");
            } catch (Exception ex) {
                Log.i("mqtt_debug", "订阅失败");
                Log.i("mqtt_debug", "订阅失败原因2：" + ex.getMessage());
            }
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable exception) {
            exception.printStackTrace();
            Log.i("mqtt_debug", "断开连接");
            System.out.println(" 2222222222222`断开连接  !");
            // Retries right away, with no delay or limit, until a connect succeeds or
            // reconnectEnabled is cleared.
            doClientConnection();
        }
    };

    private MqttCallback mqttCallback = new MqttCallbackExtended() {

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            Log.i("mqtt_debug", "connectComplete");

        }


        @Override
        public void connectionLost(Throwable exception) {
            System.out.println("失去连接，重连");
            Log.i("mqtt_debug", "失去连接，重连");
            doClientConnection();
        }

        @Override
        public void messageArrived(String topic, MqttMessage msg) throws Exception {
            // Messages are dropped while ChatManager reports no connection, even if the MQTT link
            // is up.
            if (null == msg || !ChatManager.getInstance().isConnected()) {
                return;
            }
            String msgData = new String(msg.getPayload());
            Log.i("mqtt_msg", msgData);
            if (TextUtils.isEmpty(msgData)) {
                return;
            }
            JSONObject json = JSON.parseObject(msgData);
            if (null == json) {
                return;
            }
            // A chat notice does not carry the messages itself. It only prompts the repository to
            // fetch the latest ones.
            if ("chat".equals(json.getString("type"))) {
                ChatRepository.getInstance().fetchLatestMessages();
            } else {
                JSONObject ext = json.getJSONObject("ext");
                if (null == ext) {
                    return;
                }
                if ("login_new_device".equalsIgnoreCase(ext.getString("action"))) {
                    String mtaId = ext.getString("mta_id");
                    // A kick-out happens only when mta_id is present and differs, ignoring case,
                    // from this device's unique code. A login from the same device is ignored.
                    if (!TextUtils.isEmpty(mtaId) && !mtaId.equalsIgnoreCase(UniqueCodeUtils.getUniqueCode())) {
                        // Disconnects with exit so connectionLost does not reconnect the
                        // kicked-out session.
                        disconnectClient(true);
                        for (int i = 0; i < ChatManager.getInstance().getListeners().size(); i++) {
                            ChatManager.getInstance().getListeners().get(i).onKickOut();
                        }
                    }
                } else {
                    // Every other message goes, with its topic, parsed JSON and raw text, to each
                    // listener in list order.
                    for (int i = 0; i < ChatManager.getInstance().getListeners().size(); i++) {
                        ChatManager.getInstance().getListeners().get(i).messageArrived(topic, json, msgData);
                    }
                }
            }

        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            System.out.println("deliveryComplete");
        }

    };

    private void connectMqtt() {
        String uid = ChatManager.getInstance().getSessionKey();
        // The client id uses the raw session key, so only the topic below is padded.
        clientId = "a_" + uid + "_" + UniqueCodeUtils.getUniqueCode();
        int length = uid.length();
        // Left-pads the key with zeros to 12 characters, for example "4821" becomes
        // "000000004821". A key of 12 or more characters is left as it is.
        for (int i = 0; i < 12 - length; i++) {
            uid = "0" + uid;
        }
        subscribeTopic = "melvalor/user/" + uid;
        // A system property can override the default server URI.
        String uri = System.getProperty("vxia.mqtt.uri", serverUri);

        mqttClient = new MqttAndroidClient(this, uri, clientId, Ack.AUTO_ACK);
        //设置监听订阅消息的回调
        mqttClient.setCallback(mqttCallback);
        connectOptions = new MqttConnectOptions();

        // A clean session means the broker keeps no subscriptions between connections, which is
        // why onSuccess subscribes again on each connect.
        connectOptions.setCleanSession(true);
        // Gives up a connect attempt after 10 seconds and pings the broker every 20 seconds.
        connectOptions.setConnectionTimeout(10);
        connectOptions.setKeepAliveInterval(20);
        //设置连接的用户名
        connectOptions.setUserName("mqtt_user");
        //设置连接的密码
        connectOptions.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
        connectOptions.setAutomaticReconnect(true);
        String msg = "{\"terminal_uid\":\"" + clientId + "\"}";
        String topic = subscribeTopic;
        Integer qos = 2;
        Boolean retained = false;
        if ((!msg.equals("")) || (!topic.equals(""))) {
            // 最后的遗嘱
            // MQTT本身就是为信号不稳定的网络设计的,所以难免一些客户端会无故的和Broker断开连接。
            //当客户端连接到Broker时，可以指定LWT，Broker会定期检测客户端是否有异常。
            //当客户端异常掉线时，Broker就往连接时指定的topic里推送当时指定的LWT消息。

            try {
                // If this client drops abnormally, the broker publishes the terminal_uid JSON to
                // the user's own topic at QoS 2, unretained.
                connectOptions.setWill(topic, msg.getBytes(), qos, retained);
            } catch (Exception e) {
                // A failure here is passed to the failure listener, which calls
                // doClientConnection. The return stops a second connect attempt here.
                connectListener.onFailure(null, e);
                return ;
            }
        }
        doClientConnection();
    }

    private void stopMqttService() {
        disconnectClient(true);
        // 停止Service
        stopSelf();
    }

    // Service被绑定的时候被调用
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind builds a new client and options.
        reconnectEnabled = true;
        connectMqtt();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // After this, later binds return null instead of a binder.
        binder = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Disconnects with exit before closing, so the lost-connection callback cannot start a new
        // connect.
        disconnectClient(true);
        if (mqttClient != null) {
            mqttClient.close();
        }
        super.onDestroy();
    }

    /**
     * Lets bound components stop the service, which disconnects without any reconnect and then
     * calls stopSelf.
     */
    public class ServiceBinder extends Binder {

        public void stopService() {
            stopMqttService();
        }

    }

}
