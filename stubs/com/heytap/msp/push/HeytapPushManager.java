// Stand-in for OPPO (HeyTap) push's HeytapPushManager: this is not an OPPO phone, so push is not supported; register answers the device a register id of its own making.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static final String registerId = UUID.randomUUID().toString().replace("-", "");

    public static void init(Context context, boolean needLog) {
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        callback.onRegister(0, registerId);
    }
}
