/*
 * Forwards every HMS token callback as a "huawei" registration-token broadcast. A token error
 * sends an empty token.
 */
package com.zentevia.message_push_library.receiver

import com.huawei.hms.push.HmsMessageService
import com.zentevia.message_push_library.manager.PushInternalManager

/**
 * 华为推送服务，转发令牌（token）
 */

class HuaWeiMessageService : HmsMessageService() {

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        PushInternalManager.getInstanceLazy()
            .sendRegisterTokenBroadcast(applicationContext, token ?: "", "huawei")
    }

    /**
     * 出错回调
     */
    override fun onTokenError(e: Exception?) {
        super.onTokenError(e)
        // Reusing onNewToken with "" means listeners see an empty token rather than no broadcast
        // at all.
        onNewToken("")
    }
}
