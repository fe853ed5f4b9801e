/*
 * Process-wide entry point for the chat feature. It is a lazily created singleton that holds the
 * session key, the user id and the string used as the prefix of every chat request path. It binds
 * the MQTT service to a host activity and forwards data queries and send calls to ChatRepository.
 * start must run before sending or syncing, because ChatRepository reads the token and user id
 * from here. stop tears down the DAO singletons and the service binding. Listeners registered here
 * are notified by ChatRepository when a message sync finishes.
 */
package app.chat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.chatdb.ChatDatabaseHelper;
import app.chatdb.ConversationDao;
import app.chatdb.MessageDao2;
import app.network.api.JsonCallback;

import com.melvalor.mqttchat.model.BaseMessageModel;
import com.melvalor.mqttchat.model.ConversationModel;
import com.melvalor.mqttchat.model.MqttMessageListener;
import com.melvalor.mqttchat.mqtt.MQTTService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ChatManager {
    private static ChatManager instance;
    private String sessionKey;
    private Activity hostActivity;
    private String userId;
    /**
     * Set only when the connection callback fires, which happens after bindService returns. Until
     * then it is null, and stop then skips stopping the service through it.
     */
    private MQTTService.ServiceBinder binder;
    private List<MqttMessageListener> listeners;
    /**
     * Set as soon as the bind request is issued, not when the service actually connects, and
     * cleared first thing in stop.
     */
    private boolean connected = false;
    private boolean reconnect = false;
    private String accessToken = "";
    private Lock lock = new ReentrantLock();

    private ChatManager() {
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (MQTTService.ServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    /**
     * userId is taken from the session key, so ChatRepository counts unread messages by comparing
     * senders with the session key. The token is stored before binding and is later prepended to
     * every chat request path.
     */
    public void start(Activity hostActivity, String sessionKey, boolean reconnect, String accessToken) {
        this.reconnect = reconnect;
        this.accessToken = accessToken;
        this.hostActivity = hostActivity;
        this.sessionKey = sessionKey;
        userId = sessionKey;
        bindService();
        connected = true;
    }

    private void bindService() {
        try {
            Intent mqttServiceIntent = new Intent(hostActivity, MQTTService.class);
            hostActivity.bindService(mqttServiceIntent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.i("e", e.getMessage());
        }
    }

    /**
     * Double-checked creation under the class monitor, so concurrent first calls build one
     * instance.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }

    public List<ConversationModel> getConversations() {
        return ChatRepository.getInstance().getConversations();
    }

    public List<BaseMessageModel> getMessages(int amount, String referMessageId) {
        return ChatRepository.getInstance().getMessages(amount, referMessageId);
    }

    public List<BaseMessageModel> getMessageHistory(String conversationId, int amount, String referMessageId) {
        return ChatRepository.getInstance().getMessageHistory(conversationId, amount, referMessageId);
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public boolean isConnected() {
        return connected;
    }

    public void syncMessages() {
        ChatRepository.getInstance().syncMessages();
    }

    /**
     * The order matters: the DAO and database singletons are cleared first, then the service is
     * stopped through the binder if it connected, then the activity is unbound. Any exception in
     * these steps is swallowed, and the binder and activity references are dropped either way.
     */
    public void stop() {
        connected = false;
        try {
            ConversationDao.getInstance().clearInstance();
            MessageDao2.getInstance().clearInstance();
            ChatDatabaseHelper.getInstance().clearInstance();
            if (binder != null) {
                binder.stopService();
            }
            if (hostActivity != null) {
                hostActivity.unbindService(connection);
            }
        } catch (Exception ignored) {
        }
        binder = null;
        hostActivity = null;
    }

    public void addListener(MqttMessageListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Matches by reference and stops after the first match. An unknown listener, or no registry at
     * all, leaves everything unchanged.
     */
    public void removeListener(MqttMessageListener listener) {
        if (listeners == null)
            return;
        for (int i = 0; i < listeners.size(); i++) {
            if (listener == listeners.get(i)) {
                listeners.remove(listener);
                return;
            }
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Returns the live list once any listener has been added, otherwise a fresh empty list, so
     * adding to that result registers nothing. ChatRepository iterates this from a background
     * fetch thread.
     */
    public List<MqttMessageListener> getListeners() {
        return listeners == null ? new ArrayList<>() : listeners;
    }

    public void removeConversation(String conversationId) {
        ChatRepository.getInstance().deleteConversation(conversationId);
    }

    public ConversationModel openConversation(String conversationId, String conversationName, String conversationImg, String conversationUsers, int conversationType) {
        return ChatRepository.getInstance().getOrCreateConversation(conversationId, conversationName, conversationImg, conversationUsers, conversationType);
    }

    public String getUserId() {
        return userId;
    }

    public void sendMessage(AppCompatActivity context, BaseMessageModel message, JsonCallback callback) {
        ChatRepository.getInstance().sendMessage(context, message, callback);
    }

    public void sendMessageWithoutActivity(BaseMessageModel message, JsonCallback callback) {
        ChatRepository.getInstance().sendMessageQuietly(message, callback);
    }
}
