/*
 * Runs off the callback thread after a text message is accepted by the server. It stamps the
 * message with the server's last_ms time and id and derives the sorted sender-receiver
 * conversation id the same way fetched messages get it. It then hands the message to
 * ChatRepository.onMessageReceived to store it and update its conversation.
 */
package app.chat;

import com.alibaba.fastjson.JSONObject;

class ConversationUpdateTask implements Runnable {
    final JSONObject response;
    final TextSendCallback textSendCallback;

    ConversationUpdateTask(TextSendCallback textSendCallback, JSONObject response) {
        this.textSendCallback = textSendCallback;
        this.response = response;
    }

    @Override
    public void run() {
        Long lastMs = response.getLongValue("last_ms");
        textSendCallback.message.setC(lastMs);
        textSendCallback.message.set_id(response.getString("id"));
        if (textSendCallback.message.getReceiverUserId().compareTo(textSendCallback.message.getSenderUserId()) < 0) {
            textSendCallback.message.setConversationId(textSendCallback.message.getReceiverUserId() + "-" + textSendCallback.message.getSenderUserId());
        } else {
            textSendCallback.message.setConversationId(textSendCallback.message.getSenderUserId() + "-" + textSendCallback.message.getReceiverUserId());
        }
        textSendCallback.repository.onMessageReceived(textSendCallback.message);
    }
}
