package cn.com.fensanix.vxia.calendar;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** Opens the screen an activity started for a result, and hands that screen's result back. */
final class Screens {
    private Screens() {
    }

    static Intent lastRequest;

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        lastRequest = next.intent;
        Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(cls, next.intent).setup().get();
    }

    /** The child has finished with setResult: its result goes to the activity that asked. */
    static void back(Activity to, Activity child) {
        shadowOf(to).receiveResult(lastRequest, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Runs the services the app has started (as the device would), e.g. the sync queue. */
    static boolean runServices() {
        Intent started;
        try {
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                    .create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return true;
    }
}
