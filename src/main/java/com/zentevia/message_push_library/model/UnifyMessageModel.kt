/*
 * Serializable holder for one unified push message. The three type constants are plain instance
 * values. Every other field except arrived is private and sits beside a private KEY_ constant
 * holding its string name. Nothing in the class reads or writes these fields.
 */
package com.zentevia.message_push_library.model

import java.io.Serializable

class UnifyMessageModel : Serializable {

    private val serialVersionUID = 1L

    /**
     * 消息类型 = 大推送消息
     */
    var MESSAGE_TYPE_REG = 0
        private set
    /**
     * 消息类型 = 通过别名推送消息
     */
    val MESSAGE_TYPE_ALIAS = 1
    /**
     * 消息类型 = 通过主题推送消息
     */
    val MESSAGE_TYPE_TOPIC = 2
    /**
     * 消息类型 = 通过用户账号推送消息
     */
    val MESSAGE_TYPE_ACCOUNT = 3

    // 消息ID
    private val KEY_MESSAGE_ID = "messageId"
    /**
     * The key constants are mostly camelCase, but userAccount uses the snake_case key
     * "user_account", so any code mapping keys must match each one exactly.
     */
    private var messageId: String? = null
    // 消息类型
    private val KEY_MESSAGE_TYPE = "messageType"
    private var messageType: Int = 0
    // 消息内容
    private val KEY_CONTENT = "content"
    private var content: String? = null
    // 发送消息的别名
    private val KEY_ALIAS = "alias"
    private var alias: String? = null
    // 发送消息的主题
    private val KEY_TOPIC = "topic"
    private var topic: String? = null
    // 发送消息的用户账号
    private val KEY_USER_ACCOUNT = "user_account"
    private var userAccount: String? = null
    // 消息透传
    private val KEY_PASS_THROUGH = "passThrough"
    private var passThrough: Int = 0
    // 通知类型
    private val KEY_NOTIFY_TYPE = "notifyType"
    private var notifyType: Int = 0
    // 通知ID
    private val KEY_NOTIFY_ID = "notifyId"
    private var notifyId: Int = 0
    // 是否通知
    private val KEY_NOTIFIED = "isNotified"
    private var isNotified: Boolean = false
    // 描述
    private val KEY_DESC = "description"
    private var description: String? = null
    // 标题
    private val KEY_TITLE = "title"
    private var title: String? = null
    // 是否已到达
    private var arrived: Boolean = false
    // 分类
    private val KEY_CATEGORY = "category"
    private var category: String? = null

    private val KEY_EXTRA = "extra"

}
