/*
 * Uploads the push token saved in preferences to the server for the logged-in user, on a new
 * background thread when the device has a network. The stored value holds a vendor code and a
 * token joined by "&&". The code decides which server field receives the token and, when a handler
 * is given, which field receives a ringtone resource URI. A static lock makes uploads run one at a
 * time. With a handler, the caller learns the outcome through message 200 or 0. Without one, a
 * successful upload copies the stored value to the user-bound key userPushToken.
 */
package cn.com.fensanix.vxia.server;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 推送
 */
public class PushServer {
    /**
     * Shared by all callers so that only one postToken runs at a time.
     */
    private static final Lock lock = new ReentrantLock();

    /**
     * Does nothing when no user is logged in. Each normal return releases the lock before leaving.
     */
    private static void postToken(Context ctx, Handler handler, String packname) {
        lock.lock();
        //已经登录
        if (LoginManager.INSTANCE.isLogined()) {
            MyPreference myPreference = MyPreference.getInstance();
            //从SharedPreferences中读取token
            String oldPushTokenJson = myPreference.getStringValue("oldPushToken", "");
            //arr[0]，arr[1]：厂商和token
            String[] arr = oldPushTokenJson.split("&&");
            // The stored value must split into exactly two parts, as in "code&&token". A value
            // such as "a&&b&&c", or one without the separator, stops here.
            if (arr == null || arr.length != 2) {
                lock.unlock();
                return;
            }
            String pushCode = arr[0];
            String token = arr[1];
            String url = UrlUtil.getMysessPostUrl("set_push_token");
            String column_name = "";

            ContentValues pairs = new ContentValues();
            /*push_xx_token是对应推送平台的token
              music_xx是收到推送消息的铃声*/
            String column_music = "";
            // Seven vendor codes are recognised, each mapped to its own token field and ringtone
            // field.
            if (StringUtil.equals(pushCode, "huawei")) {
                //华为
                column_name = "push_hw_token";
                column_music = "music_hw";
            } else if (StringUtil.equals(pushCode, "xiaomi")) {
                //小米
                column_name = "push_xm_token";
                column_music = "music_xm";
            } else if (StringUtil.equals(pushCode, "jiguang")) {
                //极光
                column_name = "push_jg_token";
                column_music = "music_jg";
            } else if (StringUtil.equals(pushCode, "meizu")) {
                //魅族
                column_name = "push_mz_token";
                column_music = "music_mz";
            } else if (StringUtil.equals(pushCode, "oppo")) {
                //oppo
                column_name = "push_oppo_token";
                column_music = "music_oppo";
            } else if (StringUtil.equals(pushCode, "vivo")) {
                //vivo
                column_name = "push_vivo_token";
                column_music = "music_vivo";
            } else if (StringUtil.equals(pushCode, "getui")) {
                //个推
                column_name = "push_getui_token";
                column_music = "music_getui";
            }
            //handler不为空时，将铃声的路径存入column_music字段
            pairs.put(column_name, token);
            if (handler != null)
                pairs.put(column_music, "android.resource://" + ctx.getPackageName() + "/raw/" + packname);


            try {
                // A synchronous post with a 10 000 ms timeout.
                JSONObject result = ConnServer.postSyncMySess(url, 10 * 1000, pairs);
                if (result != null) {
                    String status = result.getString("status");
                    // Only a status of "200" (in any case) counts as success. A missing response,
                    // any other status or an exception sends 0 to the handler.
                    if (status.equalsIgnoreCase("200")) {
                        // On success the handler is notified. If there is no handler, the uploaded
                        // value is recorded under userPushToken for this user instead.
                        if (handler != null) handler.sendEmptyMessage(200);
                        else {
                            //将token存在SharedPreferences中
                            MyPreference.getInstance().setStringValueBindUserId("userPushToken", oldPushTokenJson);
                        }
                    } else {
                        if (handler != null) handler.sendEmptyMessage(0);
                    }

                } else {
                    if (handler != null) handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                if (handler != null) handler.sendEmptyMessage(0);
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }
        }
        lock.unlock();
    }

    /**
     * Skips the upload entirely when NetWorkUtil reports no network. Otherwise it returns at once
     * and the post runs on a new thread.
     */
    public static void set_push_token(final Context ctx, final Handler handler, final String packname) {

        if (NetWorkUtil.netState(ctx)) {
            new Thread(() -> postToken(ctx, handler, packname)).start();
        }
    }

}
