package cn.com.fensanix.vxia.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zentevia.message_push_library.receiver.UnifyBroadcastReceiver;

import java.util.HashMap;

import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.server.PushServer;
import cn.com.fensanix.vxia.util.StringUtil;

/**
 * The app's end of the push library: keeps the platform's token as "oldPushToken" ("platform&&token", as
 * PushServer reads it) and sends it to the server; a tapped notification opens what it tells of.
 */
public class PushMessageReceiver extends UnifyBroadcastReceiver {

    @Override
    public void onReceiveRegisterToken(Context context, String registerToken, String pushPlatform) {
        // An empty token means the platform failed to register; the saved one stays.
        if (StringUtil.isNull(registerToken)) {
            return;
        }
        MyPreference.getInstance().setStringValue("oldPushToken", pushPlatform + "&&" + registerToken);
        PushServer.set_push_token(context, null, null);
    }

    @Override
    public void onNotificationMessageClicked(Context context, HashMap<String, String> map) {
        MyNotifierManager.INSTANCE.nitification_opened(context, new JSONObject(new HashMap<String, Object>(map)));
    }
}
