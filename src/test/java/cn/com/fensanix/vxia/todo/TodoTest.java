package cn.com.fensanix.vxia.todo;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.MemoMainActivity;
import cn.com.fensanix.vxia.activity.ToDoCreateActivity;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.manager.LogoutManager;
import cn.com.fensanix.vxia.util.StringUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TodoTest {

    static TodoBean local(String title) {
        for (TodoBean b : new TodoDao().getTodoAllList()) if (title.equals(b.getTitle())) return b;
        return null;
    }

    /**
     * Searches the named table of Stands.api.store, under the store's lock, for a row whose field
     * equals value. Because value is on the left, rows without that field never match. Returns
     * null when no row matches.
     */
    static JSONObject server(String kind, String field, String value) {
        synchronized (Stands.api.store) {
            for (JSONObject x : Stands.api.store.table(kind).values()) if (value.equals(x.getString(field))) return x;
        }
        return null;
    }

    /** New todo from the memo list: empty refused, then stored locally and on the server, and back after a login on a new device. */
    @Test
    public void createdStoredAndBackAfterNewLogin() throws Exception {
        Stands.account("13810000001", "pw1", "待办甲");
        Devices.signIn("13810000001", "pw1");
        MemoMainActivity list = Robolectric.buildActivity(MemoMainActivity.class).setup().get();
        list.findViewById(R.id.memo_main_new).performClick();
        Activity create = Stands.next(list);
        assertTrue(create instanceof ToDoCreateActivity);

        create.findViewById(R.id.viewgroup_save).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.memo_new_title)).setText("买牛奶");
        create.findViewById(R.id.viewgroup_save).performClick();
        // Saving with content finishes the screen at once, before syncing completes, which is why
        // the server side is waited for below.
        assertTrue(create.isFinishing());
        // The wait ends only once the local mongo id differs from "new". The next line then
        // requires that id to equal the server row's id.
        Devices.waitFor(() -> server("todo", "title", "买牛奶") != null && !"new".equals(local("买牛奶").getMongo_id()));
        assertEquals(server("todo", "title", "买牛奶").getString("id"), local("买牛奶").getMongo_id());

        // The database name is built from the logged-in user id through StringUtil.getHXId, so it
        // must be computed before logging out.
        String db = "vxia_" + StringUtil.getHXId(MyPreference.getInstance().getLoginUserId()) + ".db";
        LogoutManager.getInstance().logOut(list, null, "test");
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        RuntimeEnvironment.getApplication().deleteDatabase(db);
        Activity login = Stands.signIn("13810000001", "pw1");
        // Waits until the login screen has started another activity, which must be MainActivity.
        Devices.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity main = Stands.next(login);
        assertEquals(MainActivity.class, main.getClass());
        Devices.waitFor(() -> local("买牛奶") != null);
        assertEquals(server("todo", "title", "买牛奶").getString("id"), local("买牛奶").getMongo_id());
    }

    /** A to-do typed and left with back asks whether to keep it, and keeping it stores it. */
    @Test
    public void backAsksAndKeepsTypedTodo() throws Exception {
        Stands.account("13810000093", "pw93", "待办乙");
        Devices.signIn("13810000093", "pw93");
        MemoMainActivity list = Robolectric.buildActivity(MemoMainActivity.class).setup().get();
        list.findViewById(R.id.memo_main_new).performClick();
        Activity create = Stands.next(list);

        ((EditText) create.findViewById(R.id.memo_new_title)).setText("取快递");
        create.findViewById(R.id.viewgroup_back).performClick();
        assertFalse(create.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs work queued by the click on the main looper before the screen is checked for
        // finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(create.isFinishing());
        Devices.waitFor(() -> local("取快递") != null);
    }
}
