/*
 * Follows a new user end to end: registration with the SMS code, naming, login, and creating a
 * schedule that syncs to the server. Then come logout, deletion of the local per-user database,
 * and a second login that must pull the schedule back into CalendarDao. The server record found by
 * title links the two halves: its id is looked up locally as the mongo id, and its st must match.
 */
package cn.com.fensanix.vxia.account;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.SetMainActivity;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.util.StringUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewUserScheduleTest {

    @Before
    public void fresh() throws Exception {
        Accounts.fresh();
    }

    /** Register with the logged SMS code, log in, create a schedule, log out, log in again: the calendar gets it back. */
    @Test
    public void newUserScheduleComesBackAfterNewLogin() throws Exception {
        // register returns the naming screen that RegActivity opened after the code was accepted.
        Activity name = Accounts.register("13900000021", "pass021");
        ((EditText) name.findViewById(R.id.reg_name)).setText("王五");
        name.findViewById(R.id.regaddname_button).performClick();
        LoginActivity login = (LoginActivity) Stands.next(name);
        login.findViewById(R.id.login_btn).performClick();
        MainActivity main = Stands.main(login);
        String uid = MyPreference.getInstance().getLoginUserId();

        main.findViewById(R.id.showmaincreatedialog_include_sch).performClick();
        Activity create = Stands.next(main);
        ((EditText) create.findViewById(R.id.new_edit_input)).setText("周会");
        create.findViewById(R.id.melvalor_new_bottom_save).performClick();
        // runServices is called inside the condition, so each poll also runs pending services,
        // which push the schedule out; onServer is only checked once runServices returns true.
        Stands.waitFor(() -> Stands.runServices() && onServer("周会") != null);
        JSONObject held = onServer("周会");
        // An _owner equal to the logged-in id shows the upload was tied to the new account.
        assertEquals(uid, held.getString("_owner"));

        // Logout happens only after the full-sync flag is set.
        Stands.waitFor(() -> MyPreference.getInstance().getBooleanValue("SYNCAll_FINISH", false));
        Robolectric.buildActivity(SetMainActivity.class).setup().get().findViewById(R.id.set_new_quit_button).performClick();
        assertEquals("", MyPreference.getInstance().getLoginUserId());
        // A new device: the closed per-user database is gone, so only the server can bring the schedule back.
        assertTrue(RuntimeEnvironment.getApplication().deleteDatabase("vxia_" + StringUtil.getHXId(uid) + ".db"));

        LoginActivity again = Stands.signIn("13900000021", "pass021");
        Stands.main(again); // the logout's own login screen is still on the app-wide list of started activities
        // The same polling: services run on each try until CalendarDao finds the record by the
        // server's id.
        Stands.waitFor(() -> Stands.runServices() && new CalendarDao().getSchOneByMongoId(held.getString("id")) != null);
        SchNewBean back = new CalendarDao().getSchOneByMongoId(held.getString("id"));
        assertEquals("周会", back.getTitle());
        assertEquals(held.getString("st"), back.getSt());
    }

    /**
     * Scans every record of the schedule table under the store's lock and returns the first whose
     * title matches, or null when none does.
     */
    private static JSONObject onServer(String title) {
        synchronized (Stands.api.store) {
            for (JSONObject x : Stands.api.store.table("schedule").values()) if (title.equals(x.getString("title"))) return x;
        }
        return null;
    }
}
