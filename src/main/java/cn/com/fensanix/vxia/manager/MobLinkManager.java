/*
 * Sets up the MobSDK link library. init records a granted privacy-policy result, initializes
 * MobSDK with an app key and secret, and installs a restore-scene listener. The listener sends
 * every restored scene to SplashActivity. Its completeRestore and notFoundScene callbacks take no
 * action.
 */
package cn.com.fensanix.vxia.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.fensanix.vxia.activity.SplashActivity;

import com.mob.MobSDK;
import com.mob.moblink.MobLink;
import com.mob.moblink.RestoreSceneListener;
import com.mob.moblink.Scene;

public class MobLinkManager {

    public static void init(Context context) {
        init(context, null);
    }

    public static void init(Context context, Intent intent) {
        MobSDK.submitPolicyGrantResult(true);
        MobSDK.init(context, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        setIntentHandler(context, intent);
    }

    public static void setIntentHandler(Context context, Intent intent) {
        MobLink.setRestoreSceneListener(new RestoreSceneListener() {
            @Override
            public void completeRestore(Scene scene) {

            }

            @Override
            public Class<? extends Activity> willRestoreScene(Scene scene) {
                return SplashActivity.class;
            }

            @Override
            public void notFoundScene(Scene scene) {

            }
        });
    }
}
