// Stand-in for GeTui's PushManager: no GeTui server here, so initialize yields no client id until a test hands one to the app's GTIntentService.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private Context context;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    /** What GeTui does once its server gives this device a client id: only an initialised SDK calls the app's service. */
    public void deliverClientId(GTIntentService service, String clientId) {
        if (context != null) {
            service.onReceiveClientId(context, clientId);
        }
    }
}
