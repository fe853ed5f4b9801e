package com.zentevia.message_push_library.receiver

import com.igexin.sdk.PushService

/**
 * 个推推送服务，继承自 com.igexin.sdk.PushService。
 */

class GeTuiMessageService : PushService() {

}
