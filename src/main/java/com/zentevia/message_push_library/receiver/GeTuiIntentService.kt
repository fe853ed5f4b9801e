/*
 * Handles Getui SDK callbacks. A received client id is forwarded through PushInternalManager as a
 * registration-token broadcast tagged "getui". Device tokens only reach the superclass.
 */
package com.zentevia.message_push_library.receiver

import android.content.Context
import com.igexin.sdk.GTIntentService
import com.zentevia.message_push_library.manager.PushInternalManager

class GeTuiIntentService : GTIntentService() {
    /**
     * 接收客户端唯一身份识别字符串（clientId），并作为注册 token 转发。
     */
    override fun onReceiveClientId(context: Context?, clientId: String?) {
        super.onReceiveClientId(context, clientId)
        // Forwarding needs both clientId and context to be non-null. Inside the inner let, it is
        // the context, so clientId is named explicitly.
        clientId?.let {
            context?.let {
                PushInternalManager.getInstanceLazy()
                    .sendRegisterTokenBroadcast(it, clientId, "getui")
            }
        }
    }

    override fun onReceiveDeviceToken(context: Context?, deviceToken: String?) {
        super.onReceiveDeviceToken(context, deviceToken)
    }

}
