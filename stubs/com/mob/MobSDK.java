// Stand-in for Mob's MobSDK: records consent and keys; talks to no server.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static boolean policyGranted;
    private static Context context;

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    public static void init(Context ctx, String appKey, String appSecret) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isPolicyGranted() {
        return policyGranted;
    }
}
