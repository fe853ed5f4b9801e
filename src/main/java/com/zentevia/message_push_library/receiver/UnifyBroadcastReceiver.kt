/*
 * Base receiver that apps subclass to get push events. onReceive matches the intent action against
 * two action names rebuilt with the app's package. It then calls onReceiveRegisterToken or
 * onNotificationMessageClicked, and both do nothing unless overridden.
 */
package com.zentevia.message_push_library.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.gson.Gson

/*
* 统一广播接收器
* */
open class UnifyBroadcastReceiver : BroadcastReceiver() {
    /**
     * Declared final so dispatch stays fixed. A null intent, null action or null context drops the
     * broadcast silently.
     */
    final override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action ?: return
        if (context == null) return
        // action 名称中的库包名前缀被替换为应用包名
        when (action) {
            "com.zentevia.message_push_library.action.receiverActionRegisterToken"
                .replace("com.zentevia.message_push_library", context.packageName) -> {
                // With app package com.example.app, this branch matches
                // com.example.app.action.receiverActionRegisterToken. Missing extras arrive as
                // empty strings.
                onReceiveRegisterToken(context, intent?.getStringExtra("RegisterToken") ?: "", intent?.getStringExtra("PushPlatform") ?: "")
            }
            "com.zentevia.message_push_library.action.receiverActionNotificationMessageClicked"
                .replace("com.zentevia.message_push_library", context.packageName) -> {
                val jsonString = intent?.getStringExtra("extra")
                // A click broadcast without an "extra" string is ignored. Its JSON values may
                // parse as non-String types despite the cast.
                if (jsonString != null) {
                    val hashMap = Gson().fromJson(jsonString, HashMap::class.java) as HashMap<String,String>
                    onNotificationMessageClicked(context, hashMap)
                }
            }
        }
    }

    open fun onReceiveRegisterToken(context: Context, registerToken: String, pushPlatform: String) {

    }

    open fun onNotificationMessageClicked(context: Context, map: HashMap<String, String>) {

    }
}
