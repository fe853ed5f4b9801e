// Stand-in for GeTui's PushManager: no GeTui server here, so initialize gives the device a client id of its own making and hands it to the app's GTIntentService (its manifest entry), as GeTui does once the device registers.
package com.igexin.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private final String clientId = UUID.randomUUID().toString().replace("-", "");

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        Context app = context.getApplicationContext();
        try {
            for (ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                Class<?> c = Class.forName(s.name, false, PushManager.class.getClassLoader());
                if (GTIntentService.class.isAssignableFrom(c)) {
                    ((GTIntentService) c.getDeclaredConstructor().newInstance()).onReceiveClientId(app, clientId);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
