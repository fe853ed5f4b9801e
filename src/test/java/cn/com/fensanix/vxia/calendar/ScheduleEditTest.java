/*
 * Drives the schedule screens under Robolectric and checks what each save leaves in the local
 * CalendarDao and in the API stub's schedule table, which local and onServer read. Each test makes
 * an account with Stands, signs in, builds the screens it needs, and after clicking save polls
 * with Stands.waitFor; Stands.runServices is called where a save must also be pushed to the
 * server. Sub-screens started for a result are built and answered through Screens.open and
 * Screens.back. Screens keeps only the last request, so each open must be followed by its back
 * before the next sub-screen is opened.
 */
package cn.com.fensanix.vxia.calendar;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.NewSchTodoAnndaysActivity;
import cn.com.fensanix.vxia.activity.SchLocalViewActivity;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.CalendarDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScheduleEditTest {

    /**
     * Reads every row of the stub's schedule table while holding the store's monitor, the same
     * lock the tests take when writing to the store. It returns the first row whose title matches,
     * or null when none does, which the waits read as not yet synced or already deleted.
     */
    static JSONObject onServer(String title) {
        synchronized (Stands.api.store) {
            for (JSONObject x : Stands.api.store.table("schedule").values())
                if (title.equals(x.getString("title"))) return x;
        }
        return null;
    }

    /**
     * Asks CalendarDao for uid's schedules filtered by title, with the paging arguments 1 and 10,
     * and returns that page's list. The tests compare its size to 1 or check that it is empty.
     */
    static List<SchNewBean> local(String uid, String title) {
        return new CalendarDao().getScheduleByFilterName(uid, title, 1, 10).getList();
    }

    /** MainActivity's add button, then the new-schedule screen with repeat, reminder, place and note. */
    @Test
    public void createEditDelete() throws Exception {
        // The account's id is the uid that local filters by.
        String uid = Stands.account("13900000201", "pw201", "日程").getString("id");

        Stands.signIn("13900000201", "pw201");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onMiddleClick comes first so that the schedule entry in the create dialog can be
        // clicked; Screens.open then builds the activity MainActivity started for a result.
        main.onMiddleClick();
        main.findViewById(R.id.showmaincreatedialog_include_sch).performClick();
        NewSchTodoAnndaysActivity edit = Screens.open(main);
        // A fresh screen starts with its error row hidden.
        assertFalse(edit.findViewById(R.id.new_schedule_erroritem).isShown());

        ((EditText) edit.findViewById(R.id.new_edit_input)).setText("周会");
        edit.findViewById(R.id.melvalor_new_repeat_layout).performClick();
        android.app.Activity repeat = Screens.open(edit);
        for (int i = 1; i <= 7; i++) // a new schedule does not repeat: only 不重复 is ticked
            assertEquals(i == 1, repeat.findViewById(edit.getResources().getIdentifier("repeat_new_" + i + "_imageview", "id", edit.getPackageName())).isShown());
        // Choice 3 is the one the asserts below expect to store refun "2" and a weekly rrule.
        repeat.findViewById(R.id.repeat_new_3_select).performClick();
        // Hands the repeat screen's result back to the edit screen, so the choice reaches it
        // before the next sub-screen is opened.
        Screens.back(edit, repeat);

        edit.findViewById(R.id.melvalor_new_alarm_layout).performClick();
        android.app.Activity alarm = Screens.open(edit);
        ListView list = alarm.findViewById(R.id.alarm_listview);
        // Picks list position 2 with id 2; after this pick the saved alm_lst is expected to be
        // "0,10".
        list.performItemClick(null, 2, 2);
        // The same base_right_imageview id confirms the alarm, address and note screens; each sets
        // the result that Screens.back passes on.
        alarm.findViewById(R.id.base_right_imageview).performClick();
        Screens.back(edit, alarm);

        edit.findViewById(R.id.melvalor_new_addr_layout).performClick();
        android.app.Activity addr = Screens.open(edit);
        ((EditText) addr.findViewById(R.id.schedule_addr_edit)).setText("三楼会议室");
        addr.findViewById(R.id.base_right_imageview).performClick();
        Screens.back(edit, addr);

        edit.findViewById(R.id.melvalor_new_redesc_layout).performClick();
        android.app.Activity note = Screens.open(edit);
        ((EditText) note.findViewById(R.id.schedule_redesc_edit)).setText("带上周报");
        note.findViewById(R.id.base_right_imageview).performClick();
        Screens.back(edit, note);

        edit.findViewById(R.id.melvalor_new_bottom_save).performClick();
        // Save writes the local row first, so the first wait only needs that row.
        Stands.waitFor(() -> local(uid, "周会").size() == 1);
        Stands.runServices();
        // The row counts as synced once the server holds the title and the local mongo id is no
        // longer "new".
        Stands.waitFor(() -> onServer("周会") != null && !"new".equals(local(uid, "周会").get(0).getMongo_id()));
        SchNewBean saved = local(uid, "周会").get(0);
        JSONObject server = onServer("周会");
        // The two copies are linked by the server id stored as the local mongo id.
        assertEquals(server.getString("id"), saved.getMongo_id());
        // fastjson turns the local bean into a JSONObject so both copies are checked by the same
        // field names; only the rrule's prefix is checked, so the BYDAY value is not fixed by the
        // test.
        for (JSONObject x : new JSONObject[]{(JSONObject) JSON.toJSON(saved), server}) {
            assertEquals("2", x.getString("refun"));
            assertTrue(x.getString("rrule").startsWith("FREQ=WEEKLY;INTERVAL=1;BYDAY="));
            assertEquals("0,10", x.getString("alm_lst"));
            assertEquals("三楼会议室", x.getString("addr"));
            assertEquals("带上周报", x.getString("desc"));
        }

        // The day list opens the local schedule; its edit and delete buttons.
        Intent open = new Intent(main, SchLocalViewActivity.class).putExtra("sch_id", saved.getId())
                .putExtra("selectTime", saved.getYmd()).putExtra("from", "self");
        // Built straight from an intent carrying the local id, the day and from=self; the same
        // intent is reused after the edit because the local id does not change.
        SchLocalViewActivity view = Robolectric.buildActivity(SchLocalViewActivity.class, open).setup().get();
        view.findViewById(R.id.schlocalview_edit).performClick();
        // Only the title is replaced before saving again.
        NewSchTodoAnndaysActivity again = (NewSchTodoAnndaysActivity) Stands.next(view);
        ((EditText) again.findViewById(R.id.new_edit_input)).setText("周会改");
        again.findViewById(R.id.melvalor_new_bottom_save).performClick();
        Stands.waitFor(() -> local(uid, "周会改").size() == 1);
        Stands.runServices();
        Stands.waitFor(() -> onServer("周会改") != null);
        // The server id is unchanged, so the edit updated the existing server row instead of
        // adding another.
        assertEquals(server.getString("id"), onServer("周会改").getString("id"));

        view = Robolectric.buildActivity(SchLocalViewActivity.class, open).setup().get();
        view.findViewById(R.id.schlocalview_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Stands.runServices();
        // runServices is also called inside the wait, so the deletion is pushed on every poll
        // until neither copy holds the title; if runServices returns false, the rest of the check
        // is not evaluated on that poll.
        Stands.waitFor(() -> Stands.runServices() && onServer("周会改") == null && local(uid, "周会改").isEmpty());
    }

    /** Schedules saved one after another from + → 日程 each reach the server, and the calendar then rests:
     *  the selected day's broadcast does not make the page reload and send it again. */
    @Test
    public void schedulesSavedInARowReachTheServer() throws Exception {
        Stands.account("13900000204", "pw204", "连存");
        MainActivity main = Stands.main(Stands.signIn("13900000204", "pw204"));
        // A one-element array, so the anonymous receiver can count each INTENT_ACTION_CLICK_DATE
        // sent through the local broadcast manager.
        int[] dayBroadcasts = {0};
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dayBroadcasts[0]++;
            }
        }, new IntentFilter(Constants.INTENT_ACTION_CLICK_DATE));
        // Each title is saved from the same main screen, and its wait pushes services until that
        // title is on the server before the next one is created.
        for (String title : new String[]{"晨会", "复盘", "面试"}) {
            main.findViewById(R.id.showmaincreatedialog_include_sch).performClick();
            android.app.Activity create = Stands.next(main);
            ((EditText) create.findViewById(R.id.new_edit_input)).setText(title);
            create.findViewById(R.id.melvalor_new_bottom_save).performClick();
            Stands.waitFor(() -> Stands.runServices() && onServer(title) != null);
        }
        // The calendar comes to rest: a second passes without the selected day's broadcast.
        int[] seen = {-1};
        long[] quietSince = {0};
        // Any new broadcast restarts the timer; for example, broadcasts at 0 ms and 600 ms let the
        // wait end only on a poll after 1600 ms that finds no newer one.
        Stands.waitFor(() -> {
            if (seen[0] != dayBroadcasts[0]) {
                seen[0] = dayBroadcasts[0];
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] > 1000;
        });
    }

    /** An empty title is refused with the screen's own message and nothing is saved. */
    @Test
    public void emptyTitleRefused() throws Exception {
        String uid = Stands.account("13900000202", "pw202", "空题").getString("id");
        Stands.signIn("13900000202", "pw202");
        // The edit screen is built directly here, without going through MainActivity.
        NewSchTodoAnndaysActivity edit = Robolectric.buildActivity(NewSchTodoAnndaysActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.new_edit_input)).setText("  ");
        edit.findViewById(R.id.melvalor_new_bottom_save).performClick();
        // Advances the main looper by 500 ms so the refusal's toast is posted before it is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        // The count is taken with an empty title filter and must be 0 after the refused save.
        assertEquals(0, new CalendarDao().getScheduleByFilterName(uid, "", 1, 10).getTotalCount());
    }

    /** The repeat screen's daily, monthly, yearly and workday choices give the rules the save stores. */
    @Test
    public void repeatChoicesGiveRrules() throws Exception {
        String uid = Stands.account("13900000203", "pw203", "重复").getString("id");
        Stands.signIn("13900000203", "pw203");
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.MINUTE, 5);
        // Each case pairs a repeat item number with the expected start of its rule.
        String[][] cases = {{"2", "FREQ=DAILY;INTERVAL=1"},
                {"4", "FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY="},
                {"5", "FREQ=YEARLY;INTERVAL=1;BYMONTH="},
                {"6", "FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR;"}};
        for (String[] c : cases) {
            // A new screen for each case, so no choice carries over from the previous one.
            NewSchTodoAnndaysActivity edit = Robolectric.buildActivity(NewSchTodoAnndaysActivity.class).setup().get();
            ((EditText) edit.findViewById(R.id.new_edit_input)).setText("重复" + c[0]);
            edit.findViewById(R.id.melvalor_new_repeat_layout).performClick();
            android.app.Activity repeat = Screens.open(edit);
            // Looks up repeat_new_N_select by name for the case's N.
            repeat.findViewById(edit.getResources().getIdentifier("repeat_new_" + c[0] + "_select", "id", edit.getPackageName())).performClick();
            Screens.back(edit, repeat);
            edit.findViewById(R.id.melvalor_new_bottom_save).performClick();
            // Only the local copy is checked; this test never runs the services.
            Stands.waitFor(() -> local(uid, "重复" + c[0]).size() == 1);
            String rrule = local(uid, "重复" + c[0]).get(0).getRrule();
            // A ";" is appended before comparing, so a stored "FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR"
            // matches case 6 while "...FR,SA" does not. The rule itself is the failure message.
            assertTrue(rrule, (rrule + ";").startsWith(c[1]));
        }
        // The saved start time st is read as epoch milliseconds.
        String st = local(uid, "重复5").get(0).getSt();
        day.setTimeInMillis(Long.parseLong(st));
        // The yearly rule is rebuilt from that start time; Calendar months count from 0, so a
        // start on 14 March must give BYMONTH=3;BYMONTHDAY=14.
        assertEquals("FREQ=YEARLY;INTERVAL=1;BYMONTH=" + (day.get(java.util.Calendar.MONTH) + 1) + ";BYMONTHDAY=" + day.get(java.util.Calendar.DAY_OF_MONTH),
                local(uid, "重复5").get(0).getRrule());
    }
}
