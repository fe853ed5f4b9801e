// Stand-in for Meizu push's PushManager: no Meizu push server here, so registering gives the device a push id of its own making and hands it to the app's MzPushMessageReceiver (its manifest entry), as Meizu push does.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

import java.util.UUID;

public class PushManager {
    private static final String pushId = UUID.randomUUID().toString().replace("-", "");

    public static void register(Context context, String appId, String appKey) {
        Context app = context.getApplicationContext();
        RegisterStatus status = new RegisterStatus();
        status.setPushId(pushId);
        try {
            for (ActivityInfo r : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
                Class<?> c = Class.forName(r.name, false, PushManager.class.getClassLoader());
                if (MzPushMessageReceiver.class.isAssignableFrom(c)) {
                    ((MzPushMessageReceiver) c.getDeclaredConstructor().newInstance()).onRegisterStatus(app, status);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
