/*
 * Sends text messages through ChatManager without an open chat screen and opens the one-to-one
 * chat Activity. Both normalize the peer id with StringUtil.getVXId and return early when
 * StringUtil.isNull rejects it.
 */
package cn.com.fensanix.vxia.util;

import android.app.Activity;
import android.content.Intent;

import com.melvalor.mqttchat.model.MessageTextBody;

import app.chat.ChatManager;
import cn.com.fensanix.vxia.activity.ChatActivityNew;
import cn.com.fensanix.vxia.cache.MyPreference;

/**
 * 聊天：发送文本消息、打开单聊界面。聊天里的用户 id 不带 "hx_" 前缀。
 */
public class ChatUtils {

    /** 发送文本消息给 toId（可带 "hx_" 前缀），不带扩展 */
    public static void sendTextChatMsg(String toId, String text) {
        // Passes an empty string, not null, as the extra.
        sendTextChatMsg(toId, text, "");
    }

    /** 发送文本消息给 toId（可带 "hx_" 前缀），extra 为 JSON 扩展 */
    public static void sendTextChatMsg(String toId, String text, String extra) {
        if (StringUtil.isNull(toId)) {
            return;
        }
        MessageTextBody message = new MessageTextBody();
        // The sender is the logged-in user id from MyPreference; the text itself is not checked
        // before sending.
        message.setSenderUserId(MyPreference.getInstance().getLoginUserId());
        message.setReceiverUserId(StringUtil.getVXId(toId));
        message.setContent(text);
        message.setExtra(extra);
        ChatManager.getInstance().sendMessageWithoutActivity(message, null);
    }

    /** 打开与 peerId 的单聊，会话由聊天界面按 receiverId 建立 */
    public static void jumpToChatViewActivity(Activity activity, String peerId) {
        if (activity == null || StringUtil.isNull(peerId)) {
            return;
        }
        Intent intent = new Intent(activity, ChatActivityNew.class);
        // The chat screen takes its peer from the "receiverId" extra.
        intent.putExtra("receiverId", StringUtil.getVXId(peerId));
        activity.startActivity(intent);
    }
}
