package cn.com.fensanix.vxia.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.manager.SyncDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContentProviderTest {
    static final String BASE = "content://cn.com.fensanix.vxia.MyContentProvider/";

    /**
     * The extras Bundle is taken from the cursor before try-with-resources closes it.
     */
    private static android.os.Bundle ask(String path) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(BASE + path), null, null, null, null)) {
            return c.getExtras();
        }
    }

    private static SchNewBean todo(int uid, String title, long m) {
        SchNewBean t = new SchNewBean();
        t.setSch_type(4);
        t.setUserid(uid);
        t.setTitle(title);
        t.setMongo_id("new");
        t.setM(m);
        return t;
    }

    /** The widget's questions: login state and id, a stored setting written and read back, and the open todos newest first from the app's database. */
    @Test
    public void answersFromTheAppsDatabase() throws Exception {
        int uid = (int) SignedIn.as("13800008601", "cp8601", "小部件");
        assertTrue(ask("isLogined").getBoolean("isLogined"));
        assertEquals(String.valueOf(uid), ask("LoginID").getString("loginid"));

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("widget_theme", "blue");
        // One row is reported as updated for the single key written.
        assertEquals(1, resolver.update(Uri.parse(BASE + "SharedPreferences"), values, null, null));
        // The key to read is passed as a query parameter, and its value comes back under the same
        // key.
        assertEquals("blue", ask("SharedPreferences?key=widget_theme").getString("widget_theme"));

        CalendarDao dao = CalendarDao.getInstance();
        dao.saveSchedule(todo(uid, "买票", 1000L));
        dao.saveSchedule(todo(uid, "订酒店", 2000L));
        @SuppressWarnings("unchecked")
        List<SchNewBean> todos = (List<SchNewBean>) ask("TODO2LISTForAppWidge?isend=0").getSerializable("todoList");
        assertEquals(2, todos.size());
        assertEquals("订酒店", todos.get(0).getTitle());
        assertEquals("买票", todos.get(1).getTitle());
    }

    /** The widget's day list: a weekly repeat that runs past midnight is listed on the day an occurrence ends. */
    @Test
    public void overnightRepeatListedOnItsEndDay() throws Exception {
        long me = Stands.account("13800008602", "cp8602", "夜班").getLongValue("id");
        Calendar st = Calendar.getInstance();
        st.clear();
        // Calendar months are zero-based, so this is 5 Feb 2024 at 23:00, a Monday. With BYDAY=MO,
        // the second occurrence starts on Monday 12 Feb at 23:00 and ends 13 Feb at 01:00. That
        // end day is what the query below asks for, with month=2 given one-based.
        st.set(2024, 1, 5, 23, 0);
        JSONObject x = Stands.schedule(me, "夜班", st.getTimeInMillis(), st.getTimeInMillis() + 2 * 3600_000L);
        // The repeat fields are changed under the store's lock, before the user signs in and
        // syncs.
        synchronized (Stands.api.store) {
            x.put("refun", "2");
            x.put("isre", "1");
            x.put("rrule", "FREQ=WEEKLY;INTERVAL=1;BYDAY=MO");
        }
        SignedIn.as("13800008602", "cp8602", "夜班");
        CountDownLatch done = new CountDownLatch(1);
        // The latch reaches zero when syncSchedule finishes.
        SyncDataManager.getInstance().syncSchedule(RuntimeEnvironment.getApplication(), done);
        Stands.waitFor(() -> done.getCount() == 0);
        @SuppressWarnings("unchecked")
        List<SchNewBean> day = (List<SchNewBean>) ask("SCHEDULELISTForAppWidge?year=2024&month=2&day=13&isend=1").getSerializable("scheduleList");
        assertTrue(day.stream().anyMatch(s -> "夜班".equals(s.getTitle())));
    }
}
