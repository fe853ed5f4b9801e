/*
 * Chooses one push vendor for the device, starts that vendor's SDK with the matching credentials,
 * and also sets up notification channels and launcher badge counts. initPlatforms first turns the
 * ROM family reported by RomUtils, plus vendor support checks, into a platform label. It then
 * scans the supplied credential maps for the first entry with that label and runs the matching
 * init routine. Huawei and vivo token results come back through companion helpers, which forward
 * the token, or an empty one on failure, through PushInternalManager broadcasts. The only shared
 * state is the lazily created singleton and the ROM type that RomUtils caches.
 */
package com.zentevia.message_push_library.manager

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import com.huawei.hms.aaid.HmsInstanceId
import com.meizu.cloud.pushsdk.util.MzSystemUtils
import com.xiaomi.mipush.sdk.MiPushClient
import com.igexin.sdk.PushManager as GtPushManager
import com.meizu.cloud.pushsdk.PushManager as MeizuPushManager
import com.heytap.msp.push.HeytapPushManager
import com.vivo.push.PushClient
import com.zentevia.message_push_library.model.NotificationChannelBean
import callback.OppoPushCallback
import com.huawei.agconnect.config.AGConnectServicesConfig
import vivopush.VivoCheckResult
import vivopush.VivoPushManager
import vivopush.VivoTokenResult

/**
 * 用于管理推送消息
 */
class PushManager private constructor() {

    companion object {
        private val instance: Lazy<PushManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PushManager() }

        fun getInstance(): PushManager {
            return instance.value
        }

        /**
         * @param mContext Context
         */
        private fun requestHuaweiToken(mContext: Context) {
            // The HMS getToken call is synchronous, which is why initHuawei runs this method on a
            // new thread.
            try {
                // The Huawei app id comes from the AppGallery Connect service config of the
                // context.
                val appId = AGConnectServicesConfig.fromContext(mContext).getString("client/app_id")
                //通过调用HmsInstanceId的getToken()接口，获取Push Token
                val token = HmsInstanceId.getInstance(mContext)
                    .getToken(appId, "HCM")
                val pushInternalManager = PushInternalManager.getInstance()
                pushInternalManager.sendRegisterTokenBroadcast(mContext, token, "huawei")
            } catch (e: Exception) {
                // Any exception still produces a huawei broadcast, with an empty token, so
                // listeners hear back on failure too.
                PushInternalManager.getInstance().sendRegisterTokenBroadcast(mContext, "", "huawei")
            }
        }

        /**
         * 查询结果
         * @param result VivoCheckResult
         */
        private fun onVivoCheckResult(
            mContext: Context,
            appId: String,
            appKey: String,
            appSecret: String,
            result: VivoCheckResult
        ) {
            // Code 0 means the support check passed; any other code broadcasts an empty vivo token
            // without registering.
            if (result.code == 0) {
                // 设备支持VIVO通道
                val pushManager = VivoPushManager.getInstance()
                // Registration is asynchronous: the token arrives in this lambda and is passed on
                // by onVivoTokenResult.
                pushManager.register(mContext, appId, appKey, appSecret) { tokenResult ->
                    onVivoTokenResult(mContext, tokenResult)
                }
            } else {
                PushInternalManager.getInstance().sendRegisterTokenBroadcast(mContext, "", "vivo")
            }
        }

        /**
         * 注册Token结果
         * @param tokenResult VivoTokenResult
         */
        private fun onVivoTokenResult(mContext: Context, tokenResult: VivoTokenResult) {
            // Only code 0 forwards the real token; every other code broadcasts an empty one.
            if (tokenResult.code == 0) {
                PushInternalManager.getInstance().sendRegisterTokenBroadcast(mContext, tokenResult.token, "vivo")
            } else {
                PushInternalManager.getInstance().sendRegisterTokenBroadcast(mContext, "", "vivo")
            }
        }
    }

    /**
     * 创建通知渠道
     * @param mContext Context
     */
    fun createNotificationChannels(mContext: Context, channelInfos: List<NotificationChannelBean>) {
        // Below API 26 the method does nothing, because channels do not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannels, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library

            for (channelInfo in channelInfos) {
                // Every channel gets high importance, whatever the bean holds.
                val importance = NotificationManager.IMPORTANCE_HIGH
                val channel = NotificationChannel(channelInfo.id, channelInfo.name, importance)
                channel.description = channelInfo.description
                //设置自定义声音
                val sound = Uri.parse("android.resource://" + mContext.packageName + "/" + channelInfo.sound)
                val att = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                channel.setSound(sound, att)
                //设置通道呼吸灯
                channel.enableLights(true)
                channel.lightColor = Color.RED
                //设置通道震动
                channel.enableVibration(true)
                // Values are millisecond durations that alternate off and on: wait 100, vibrate
                // 200, pause 300, vibrate 400, and so on.
                channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                //添加到Manager管理
                val notificationManager = mContext.getSystemService(
                        NotificationManager::class.java
                )
                // When a channel with this id already exists, the system keeps it and updates only
                // some fields, such as name and description, so calling this again does not create
                // duplicates.
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    /**
     * 初始化推送平台
     * @param mContext Context
     */
    fun initPlatforms(mContext: Context, platformInfo: List<Map<String, String?>>) {
        // ROM checks run in a fixed order with MIUI first, and the first match wins. On vivo, OPPO
        // and Flyme the label falls back to getui when the vendor channel is unavailable.
        val platform: String
        when {
            //小米
            RomUtils.isMiui() -> {
                platform = "xiaomi"
            }
            //华为
            RomUtils.isEmui() -> {
                platform = "huawei"
            }
            //VIVO系统的时候，判断是否有VIVO通道
            RomUtils.isVivo() -> {
                // Asks the vivo SDK whether this device supports its push channel.
                platform = if (PushClient.getInstance(mContext).isSupport) {
                    "vivo"
                } else {
                    "getui"
                }
            }
            //在oppo系统的时候判断是否有OPPO推送通道
            RomUtils.isOppo() -> {
                // The helper is initialised before isSupportPush is queried.
                HeytapPushManager.init(mContext, false)
                // Support is queried only after the init call on the line above.
                platform = if (HeytapPushManager.isSupportPush(mContext)) {
                    "oppo"
                } else {
                    "getui"
                }
            }
            //魅族
            RomUtils.isFlyme() -> {
                platform = if (MzSystemUtils.isBrandMeizu(mContext)) {
                    "meizu"
                } else {
                    "getui"
                }
            }
            else -> {
                //其它
                platform = "getui"
            }
        }

        // Each map must hold a non-null platform value, or the cast throws; missing appId, appKey
        // and appSecret become empty strings. For example, on a MIUI device with entries [getui,
        // xiaomi], the getui entry is skipped and the xiaomi entry calls initXiaomi.
        for (pi in platformInfo) {
            val pf = pi["platform"] as String
            val appId = pi["appId"] ?: ""
            val appKey = pi["appKey"] ?: ""
            val appSecret = pi["appSecret"] ?: ""
            // If no entry matches the chosen label, no SDK is started and no token broadcast is
            // sent from here.
            if (platform == pf) {
                when (platform) {
                    "jiguang" -> {
                        //极光推送
                        initJiguang(mContext, appKey)
                    }
                    "huawei" -> {
                        //华为推送
                        initHuawei(mContext, appId)
                    }
                    "xiaomi" -> {
                        //小米推送
                        initXiaomi(mContext, appId, appKey)
                    }
                    "oppo" -> {
                        //OPPO推送
                        initOppo(mContext, appKey, appSecret)
                    }
                    "vivo" -> {
                        //VIVO推送
                        initVivo(mContext, appId, appKey, appSecret)
                    }
                    "getui" -> {
                        //个推推送
                        initGetui(mContext, appId, appKey)
                    }
                    "meizu" -> {
                        //魅族
                        initMeizu(mContext, appId, appKey)
                    }
                    else -> {

                    }
                }
                // Only the first matching entry is used; later entries with the same label are
                // ignored.
                break
            }
        }
    }

    private fun initJiguang(context: Context, appKey: String) {

    }

    private fun initHuawei(context: Context, appId: String) {
        //华为推送
        val t = object : Thread() {
            override fun run() {
                super.run()
                // The token request and its broadcast happen on this background thread, not on the
                // caller's thread.
                requestHuaweiToken(context)
            }
        }
        t.start()
    }

    private fun initXiaomi(context: Context, appId: String, appKey: String) {
        // Registration is skipped in any process other than the app's main process.
        if (isMainProcess(context)) {
            MiPushClient.registerPush(context, appId, appKey)
        }
    }

    private fun initOppo(context: Context, appKey: String, appSecret: String) {
        // Results from the HeyTap SDK are delivered to an OppoPushCallback built with this
        // context.
        HeytapPushManager.register(context, appKey, appSecret, OppoPushCallback(context))
    }

    private fun initVivo(context: Context, appId: String, appKey: String, appSecret: String) {
        // The check reports back asynchronously, and onVivoCheckResult then either registers or
        // broadcasts an empty token.
        VivoPushManager.getInstance().checkSupport(context) { result ->
            onVivoCheckResult(context, appId, appKey, appSecret, result)
        }
    }

    private fun initGetui(context: Context, appId: String, appKey: String) {
        GtPushManager.getInstance().initialize(context)
    }

    private fun initMeizu(context: Context, appId: String, appKey: String) {
        MeizuPushManager.register(context, appId, appKey)
    }
    /**
     * 更新角标
     * @param mContext Context
     * @param count Int
     */
    fun updateBadge(mContext: Context, count: Int) {
        // All launcher calls share one try block, so a failing provider call or broadcast is
        // printed rather than passed to the caller.
        try {
            // The launcher activity's class name tells the launcher which icon to badge; the
            // Huawei and vivo branches do nothing when it cannot be found.
            val launcherActivity = mContext.packageManager.getLaunchIntentForPackage(mContext.packageName)
            val launcherClassName = launcherActivity?.component?.className
            // Devices that match no branch, such as Flyme, get no badge update.
            if (RomUtils.isMiui()) {
                //小米不在此处理
            } else if (RomUtils.isEmui()) {
                if (launcherClassName != null) {
                    val extra = Bundle()
                    extra.putString("package", mContext.packageName)
                    extra.putString("class", launcherClassName)
                    extra.putInt("badgenumber", count)
                    // Hands package, class and count to the Huawei launcher's badge content
                    // provider.
                    mContext.contentResolver.call(
                        Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge",
                        null,
                        extra
                    )
                }
            } else if (RomUtils.isVivo()) {
                if (launcherClassName != null) {
                    val intent = Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM")
                    intent.putExtra("packageName", mContext.packageName)
                    intent.putExtra("className", launcherClassName)
                    intent.putExtra("notificationNum", count)
                    mContext.sendBroadcast(intent)
                }
            } else if (RomUtils.isOppo()) {
                // The count is set in both number and upgradeNumber.
                val intent = Intent("com.oppo.unsettledevent")
                intent.putExtra("packageName", mContext.packageName)
                intent.putExtra("number", count)
                intent.putExtra("upgradeNumber", count)
                val pat = mContext.packageManager
                // The broadcast is sent only when some receiver handles this action; otherwise the
                // count goes to the com.android.badge provider.
                val receivers = pat.queryBroadcastReceivers(intent, 0)
                if (receivers.isNotEmpty()) {
                    mContext.sendBroadcast(intent)
                } else {
                    val bundle = Bundle()
                    bundle.putInt("app_badge_count", count)
                    mContext.contentResolver.call(
                        Uri.parse("content://com.android.badge/badge"),
                        "setAppBadgeCount",
                        null,
                        bundle
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取当前包名是否跟运行的包名是否一致，判断是否为主进程
     * @param mContext Context
     */
    private fun isMainProcess(mContext: Context): Boolean {
        // Returns true only when an entry in the running process list has this process's pid and
        // the application's main process name.
        val am = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = am.runningAppProcesses
        val mainProcessName = mContext.applicationInfo.processName
        val myPid = Process.myPid()

        for (info in processInfos) {
            if (info.pid == myPid && mainProcessName == info.processName) {
                return true
            }
        }
        return false
    }
}
