package cn.com.fensanix.vxia.calendar;

import android.app.Activity;
import android.content.Intent;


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

}
