/*
 * Vivo receiver. The regId becomes a "vivo" registration-token broadcast. The params map from a
 * clicked notification becomes a click broadcast, both through PushInternalManager.
 */
package com.zentevia.message_push_library.receiver

import android.content.Context
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import com.zentevia.message_push_library.manager.PushInternalManager
import com.vivo.push.model.UPSNotificationMessage

class VivoMessageReceiver : OpenClientPushMessageReceiver() {
    // Token回调
    override fun onReceiveRegId(context: Context?, regId: String?) {
        // Only context is checked here. A null regId still broadcasts, as an empty token.
        if (context != null) {
            PushInternalManager.getInstanceLazy()
                .sendRegisterTokenBroadcast(context, regId ?: "", "vivo")
        }

    }

    // 用户点击通知栏消息接口回调
    override fun onNotificationMessageClicked(context: Context?, message: UPSNotificationMessage?) {
        // Forwarded only when message and message.params are both non-null.
        if (context != null && message != null && message.params != null) {
            // message.params is handed over as the click map unchanged.
            PushInternalManager.getInstanceLazy()
                .sendNotificationClickedBroadcast(context, message.params)
        }

    }
}
