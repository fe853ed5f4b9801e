/*
 * Tells the host app about push events by sending ordered broadcasts limited to the app's own
 * package. Action names and the receiver permission are built by replacing the library's package
 * prefix in a fixed string with the running package name, so each host app gets its own action and
 * permission. Click events carry their arguments as one JSON string, while token events carry the
 * token and a platform label as separate extras. One instance is shared through a lazily created,
 * synchronized singleton.
 */
package com.zentevia.message_push_library.manager

import android.content.Context
import android.content.Intent
import com.google.gson.Gson

/**
 * PushManager中的一些处理的逻辑
 */
class PushInternalManager {

    /**
     * 获取到通知后发送全局广播
     * @param args Map<String, String>?
     */
    fun sendNotificationClickedBroadcast(mContext: Context, args: Map<String, String?>?) {
        val intent = Intent()
        // For a host package com.example.app the action becomes
        // com.example.app.action.receiverActionNotificationMessageClicked.
        intent.action = "com.zentevia.message_push_library.action.receiverActionNotificationMessageClicked"
            .replace("com.zentevia.message_push_library", mContext.packageName)
        // Gson turns a null map into the text null, so the extra is never missing.
        intent.putExtra("extra", Gson().toJson(args))
        intent.setPackage(mContext.packageName)
        // Only receivers holding the rewritten permission get the intent; being ordered, they run
        // one at a time by priority.
        mContext.sendOrderedBroadcast(intent, "com.zentevia.message_push_library.permission.push_receiver_permission"
            .replace("com.zentevia.message_push_library", mContext.packageName))
    }

    /**
     * 获取到推送token后发送全局广播
     * @param registerToken String
     */
    fun sendRegisterTokenBroadcast(mContext: Context, registerToken: String, pushPlatform: String) {
        val intent = Intent()
        intent.action = "com.zentevia.message_push_library.action.receiverActionRegisterToken"
            .replace("com.zentevia.message_push_library", mContext.packageName)
        // Callers in PushManager pass an empty string here when registration fails.
        intent.putExtra("RegisterToken", registerToken)
        intent.putExtra("PushPlatform", pushPlatform)
        intent.setPackage(mContext.packageName)
        mContext.sendOrderedBroadcast(
            intent,
            "com.zentevia.message_push_library.permission.push_receiver_permission"
                .replace("com.zentevia.message_push_library", mContext.packageName)
        )
    }

    companion object {
        private val instance: Lazy<PushInternalManager> =
                lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PushInternalManager() }

        fun getInstance(): PushInternalManager {
            return instance.value
        }

        /**
         * Returns the same object as getInstance.
         */
        fun getInstanceLazy(): PushInternalManager = instance.value
    }

}
