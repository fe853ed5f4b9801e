/*
 * Robolectric tests of where the launcher screen routes: with a stored session to MainActivity and
 * its bottom-bar tabs, and on a fresh install to the guide pages and then to login. launch builds
 * SplashActivity from the package's launch intent and idles the main looper for one second, so any
 * routing the splash screen delays runs before Stands.next reads the started activity.
 */
package cn.com.fensanix.vxia.account;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.LoadingViewpageActivity;
import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.SplashActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.fragment.MineFragment;
import cn.com.fensanix.vxia.view.BottomBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashRouteTest {

    @Before
    public void fresh() throws Exception {
        Accounts.fresh();
    }

    /** A stored session: the launcher goes to MainActivity, whose bottom bar switches its pages. */
    @Test
    public void storedSessionOpensMainWithTabs() throws Exception {
        Stands.account("13900000031", "pass031", "赵六");
        // Signs in through Stands.signIn, so a session is stored before the launcher runs.
        Stands.signIn("13900000031", "pass031");
        MainActivity main = (MainActivity) Stands.next(launch());
        BottomBar bar = main.findViewById(R.id.main_bottom_BottomBar);
        bar.getItem(2).performClick();
        // Runs the tab switch posted to the main looper before the index and fragments are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MyApp.getMyApp().getMycurrentTabIndex());
        // Only the MineFragment may stay visible after tab 2 is chosen; every other fragment the
        // manager holds must be hidden, and the class name labels any failure.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            assertEquals(f.getClass().getSimpleName(), !(f instanceof MineFragment), f.isHidden());
    }

    /** No session on a fresh install: the guide pages, whose last page goes on to login. */
    @Test
    public void noSessionShowsGuideThenLogin() throws Exception {
        Stands.start();
        // Sets the showPrivacyPolic preference before the launch; with it set, this test expects
        // the guide pages next.
        MyPreference.getInstance().setBooleanValue("showPrivacyPolic", true);
        LoadingViewpageActivity guide = (LoadingViewpageActivity) Stands.next(launch());
        ViewPager pager = guide.findViewById(R.id.loadingviewpage_pager);
        // The enter button stays hidden until the pager reaches its last page.
        assertFalse(guide.findViewById(R.id.loadingviewpage_enter).isShown());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertTrue(guide.findViewById(R.id.loadingviewpage_enter).isShown());
        guide.findViewById(R.id.loadingviewpage_enter).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    private static SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the launch intent the package declares, so the splash screen starts as it does from
        // the launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Advances the main looper by one second of simulated time, running the tasks posted for
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }
}
