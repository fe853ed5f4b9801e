/*
 * Receives Meizu push callbacks and turns two of them into library broadcasts through
 * PushInternalManager. A notification click parses the message's custom JSON content into a map
 * and sends a click broadcast. A registration result sends pushId as a "meizu" registration token.
 */
package com.zentevia.message_push_library.receiver

import android.content.Context
import com.google.gson.Gson
import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus
import com.zentevia.message_push_library.manager.PushInternalManager

class MeiZuMessageReceiver : MzPushMessageReceiver() {
    // 通知栏消息点击回调，自定义内容为 JSON 字符串
    override fun onNotificationClicked(context: Context?, message: MzPushMessage?) {
        super.onNotificationClicked(context, message)
        val extra = message?.selfDefineContentString
        if (context != null && extra != null) {
            // The cast is unchecked because of type erasure, and Gson picks value types from the
            // JSON. For example, {"id":"7"} gives a String value but {"id":7} gives a Double.
            // Malformed JSON makes fromJson throw.
            val hashMap = Gson().fromJson(extra, HashMap::class.java) as HashMap<String, String>
            PushInternalManager.getInstanceLazy()
                .sendNotificationClickedBroadcast(context, hashMap)
        }
    }

    // Push开关状态回调
    override fun onPushStatus(context: Context?, status: PushSwitchStatus?) {
        TODO("Not yet implemented")
    }

    // 注册状态回调，status.pushId 作为注册 token
    override fun onRegisterStatus(context: Context?, status: RegisterStatus?) {
        val token = status?.pushId
        // If pushId is null, nothing is broadcast. This differs from the Huawei and Vivo
        // receivers, which send "" instead.
        if (context != null && token != null) {
            PushInternalManager.getInstanceLazy().sendRegisterTokenBroadcast(context, token, "meizu")
        }
    }

    // 别名状态回调
    override fun onSubAliasStatus(context: Context?, status: SubAliasStatus?) {
        TODO("Not yet implemented")
    }

    // 标签状态回调
    override fun onSubTagsStatus(context: Context?, status: SubTagsStatus?) {
        TODO("Not yet implemented")
    }

    // 取消注册回调
    override fun onUnRegisterStatus(context: Context?, status: UnRegisterStatus?) {
        TODO("Not yet implemented")
    }

}
