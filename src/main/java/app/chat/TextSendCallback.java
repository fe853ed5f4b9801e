/*
 * Receives the reply to a text send request. A failure goes straight to the caller's callback. On
 * success, ConversationUpdateTask runs on a new thread to store the message, and onResult is
 * called at once, so the caller may hear back before the store finishes. A null caller callback is
 * skipped.
 */
package app.chat;

import com.alibaba.fastjson.JSONObject;
import com.melvalor.mqttchat.model.BaseMessageModel;

import app.network.api.BaseJsonCallback;
import app.network.api.JsonCallback;

class TextSendCallback extends BaseJsonCallback {
    final BaseMessageModel message;
    final JsonCallback callback;
    final ChatRepository repository;

    TextSendCallback(ChatRepository repository, BaseMessageModel message, JsonCallback callback) {
        this.repository = repository;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void onFailure(String res, JSONObject message) {
        super.onFailure(res, message);
        if (callback != null) {
            callback.onError(res, message);
        }
    }

    @Override
    public void onSuccess(String res, JSONObject message) {
        super.onSuccess(res, message);
        Thread thread = new Thread(new ConversationUpdateTask(this, message));
        thread.start();
        if (callback != null) {
            callback.onResult(res, message);
        }
    }
}
