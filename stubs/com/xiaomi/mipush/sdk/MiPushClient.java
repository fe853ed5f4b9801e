// Stand-in for Xiaomi MiPush's MiPushClient: no Xiaomi push server here, so registering gives the device a token of its own making and hands the "register" result to the app's PushMessageReceiver (its manifest entry), as MiPush does.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    private static final String regId = UUID.randomUUID().toString().replace("-", "");

    public static void registerPush(Context context, String appId, String appKey) {
        Context app = context.getApplicationContext();
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.setCommand("register");
        message.setCommandArguments(Collections.singletonList(regId));
        message.setResultCode(0);
        try {
            for (ActivityInfo r : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
                Class<?> c = Class.forName(r.name, false, MiPushClient.class.getClassLoader());
                if (PushMessageReceiver.class.isAssignableFrom(c)) {
                    ((PushMessageReceiver) c.getDeclaredConstructor().newInstance()).onReceiveRegisterResult(app, message);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
