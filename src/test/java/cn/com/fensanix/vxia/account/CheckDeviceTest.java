/*
 * Simulates the same account signing in on a second phone, then checks that MainActivity, started
 * with the conflict extra set, logs this device out, shows the expected toast and finishes itself.
 */
package cn.com.fensanix.vxia.account;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.manager.LoginManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CheckDeviceTest {

    /** After a login on another device, MainActivity's device check (conflict) logs this one out with the code's message. */
    @Test
    public void newerLoginElsewhereKicksThisDeviceOff() throws Exception {
        JSONObject user = Stands.account("13800001221", "pw1221", "换机者");
        Stands.signIn("13800001221", "pw1221");
        // Holding the store's lock keeps the three changes together for other threads that use it:
        // a new token is mapped to the user's id and becomes the user's last_sess, so this
        // device's session is no longer the last one.
        synchronized (Stands.api.store) { // the same account signs in on another phone
            String other = Stands.api.store.newToken();
            Stands.api.store.sessions.put(other, user.getLongValue("id"));
            user.put("last_sess", other);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("conflict", true)).setup().get();
        // The logout is waited for rather than asserted at once; the toast and finishing checks
        // follow only after isLogined turns false.
        Stands.waitFor(() -> !LoginManager.INSTANCE.isLogined());
        assertEquals("已登录新设备!", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }
}
