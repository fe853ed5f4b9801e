/*
 * Seeds the calendar provider with two device calendars and their events, then picks one calendar
 * in the import screen and runs the system-calendar sync. It checks the fields of the imported
 * local schedule. After the queued services run, it also checks the schedule the fake server
 * received, whose event id is computed with the same MD5 helper. The put helper writes every value
 * as a string, and SQLite's integer column affinity stores numeric text as integers.
 */
package cn.com.fensanix.vxia.schedule;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import apistub.Store;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.SysCalendarActivity;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.server.SyncData;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SysCalendarImportTest {

    private static Uri put(ContentResolver cr, String table, Object... kv) {
        ContentValues v = new ContentValues();
        // Arguments alternate key and value, so an odd count would index past the end of kv.
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
        return cr.insert(Uri.parse("content://com.android.calendar/" + table), v);
    }

    /** Switched on with one of two device calendars picked: that calendar's events become schedules, sent to the server with a 32-digit MD5 event id. */
    @Test
    public void importsEventsOfPickedCalendar() throws Exception {
        Stands.account("13800030044", "pw3044", "冯一");
        Stands.signIn("13800030044", "pw3044");
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SysCalendar.class, "com.android.calendar");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        ContentResolver cr = app.getContentResolver();
        put(cr, "calendars", "_id", 1, "calendar_displayName", "工作", "account_name", "me@work");
        put(cr, "calendars", "_id", 2, "calendar_displayName", "家庭", "account_name", "me@home");
        // Rounds to a whole minute one day ahead: with now = 1 000 123 ms, 16 minutes plus 1440
        // gives 1456 × 60 000 = 87 360 000 ms.
        long st = (System.currentTimeMillis() / 60000L + 24 * 60) * 60000L;
        // A start whose event id (MD5 of title, start and end) begins with a zero digit.
        while (!Store.md5("项目评审" + st + (st + 3600_000L)).startsWith("0")) st += 60000L;
        Uri ev = put(cr, "events", "calendar_id", 1, "title", "项目评审", "description", "二期", "dtstart", st, "dtend", st + 3600_000L,
                "eventLocation", "三楼", "hasAlarm", 1, "allDay", 0);
        // The event's new row id comes from the URI returned by insert; the reminder of 15 minutes
        // becomes the schedule's alarm.
        put(cr, "reminders", "event_id", ev.getLastPathSegment(), "minutes", 15);
        // An event in the second calendar, which must not be imported.
        put(cr, "events", "calendar_id", 2, "title", "家长会", "dtstart", st, "dtend", st + 3600_000L);

        SysCalendarActivity screen = Robolectric.buildActivity(SysCalendarActivity.class).setup().get();
        screen.findViewById(R.id.synchronization_system_calendar_public_lay).performClick();
        // Idling the main looper lets the calendar-picker dialog appear.
        ShadowLooper.idleMainLooper();
        AlertDialog groups = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView cals = groups.findViewById(R.id.sync_sys_cal_groups_listview);
        // Only rows laid out as children are scanned, and only the one labelled with the chosen
        // calendar name is clicked.
        for (int i = 0; i < cals.getChildCount(); i++) {
            View row = cals.getChildAt(i);
            if ("工作".equals(((TextView) row.findViewById(R.id.cal_groups_disname)).getText().toString()))
                row.findViewById(R.id.cal_groups_item_layout).performClick();
        }
        groups.findViewById(R.id.sync_sys_cal_groups_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("工作", ((TextView) screen.findViewById(R.id.sys_cal_group_textview)).getText().toString());

        // The sync check is run directly instead of waiting for the app to trigger it.
        new SyncData(app).syncSysSchCheck();
        CalendarDao dao = new CalendarDao(app);
        Stands.waitFor(() -> !dao.getAllSysCal(false).isEmpty());
        List<SchNewBean> got = dao.getAllSysCal(false);
        // A single result confirms that the second calendar's event was left out.
        assertEquals(1, got.size());
        SchNewBean s = got.get(0);
        assertEquals("项目评审", s.getTitle());
        assertEquals(String.valueOf(st), s.getSt());
        assertEquals("三楼", s.getAddr());
        // The alarm value comes from the reminders row's minutes.
        assertEquals("15", s.getAlarm());
        // Each poll first runs the pending services and then looks for the schedule on the server.
        Stands.waitFor(() -> Stands.runServices() && onServer("项目评审") != null);
        assertEquals(String.valueOf(st + 3600_000L), onServer("项目评审").getString("et"));
        assertEquals(Store.md5("项目评审" + st + (st + 3600_000L)), onServer("项目评审").getString("sysid"));
    }

    private static JSONObject onServer(String title) {
        // Holds the store's lock while scanning the schedule table, and returns the first title
        // match or null.
        synchronized (Stands.api.store) {
            for (JSONObject x : Stands.api.store.table("schedule").values()) if (title.equals(x.getString("title"))) return x;
        }
        return null;
    }
}
