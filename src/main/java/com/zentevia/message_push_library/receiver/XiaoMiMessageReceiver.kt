/*
 * Xiaomi receiver. A clicked notification's extra map goes into a click broadcast. A successful
 * "register" command result sends its first argument as a "xiaomi" registration token. Arrival
 * callbacks only reach the superclass.
 */
package com.zentevia.message_push_library.receiver

import android.content.Context
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import com.zentevia.message_push_library.manager.PushInternalManager

class XiaoMiMessageReceiver : PushMessageReceiver() {

    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {
        super.onNotificationMessageArrived(context, message)

    }

    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {
        super.onNotificationMessageClicked(context, message)
        val extra = message?.extra
        if (context != null) {
            // Only context is checked, so a null extra is still passed on to
            // sendNotificationClickedBroadcast.
            PushInternalManager.getInstanceLazy().sendNotificationClickedBroadcast(context, extra)
        }
    }

    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {
        super.onReceiveRegisterResult(context, message)

        if (message != null) {
            val command: String = message.command
            val cmdArg: List<String?> = message.commandArguments
            // The token is the first command argument. With no arguments it is null and becomes ""
            // when sent.
            val token = if (cmdArg.size > 0) cmdArg[0] else null
            if ("register" == command) {
                // Only resultCode 0 with a non-null context broadcasts. Any other code for a
                // "register" command sends nothing.
                if (message.resultCode == 0L && context != null) {
                    PushInternalManager.getInstanceLazy().sendRegisterTokenBroadcast(context, token ?: "",
                        "xiaomi")
                }
            }
        }
    }
}
