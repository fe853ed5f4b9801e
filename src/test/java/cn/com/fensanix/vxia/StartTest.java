/*
 * Checks the cold start: the running application is MainApplication and is the same object MyApp
 * hands out, and the package's launch intent resolves to SplashActivity. Once the main looper is
 * idled, a consent dialog is showing with the expected title. Clicking its right-hand text view
 * stores showPrivacyPolic as true and makes the splash start a further activity.
 */
package cn.com.fensanix.vxia;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.com.fensanix.vxia.activity.SplashActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The device's start: MainApplication hands on to MyApp, the launcher shows the consent, and agreeing goes on. */
    @Test
    public void splashAsksForConsentThenGoesOn() throws Exception {
        // Stands.start runs before anything reads the application, as the account helpers also do
        // first.
        Stands.start();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertSame(app, MyApp.getMyApplication());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Idling the main looper for five seconds of simulated time runs posted and delayed work,
        // so a dialog the splash shows late already exists when getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull(consent);
        assertTrue(consent.isShowing());
        assertEquals("服务协议和隐私政策",
                ((TextView) consent.findViewById(R.id.showprivacypilicdialog_title)).getText().toString());

        // The right-hand text view acts as the agree button: after its click, the flag read with
        // default false must be true.
        consent.findViewById(R.id.showprivacypilicdialog_rightTextView).performClick();
        // Idle again so that work the click posts, such as starting the next screen, has run
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(MyPreference.getInstance().getBooleanValue("showPrivacyPolic", false));
        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }
}
