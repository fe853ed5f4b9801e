// Stand-in for vivo push's PushClient: this is not a vivo phone, so push is not supported.
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private PushClient() {
    }

    public static PushClient getInstance(Context context) {
        return new PushClient();
    }

    public boolean isSupport() {
        return false;
    }
}
