// Stand-in for GeTui's GTIntentService: the service GeTui calls with the client id (the PushManager stand-in calls the app's subclass).
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GTIntentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onReceiveClientId(Context context, String clientId) {
    }

    public void onReceiveDeviceToken(Context context, String deviceToken) {
    }
}
