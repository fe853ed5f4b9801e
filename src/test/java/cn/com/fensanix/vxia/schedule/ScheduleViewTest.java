/*
 * Exercises the schedule detail screen against the fake server. One test follows a comment end to
 * end: the comment dialog, picking a member on the @ screen, handing the result back by hand, the
 * post to the server, the new row, and a long-press delete. The other test checks that a schedule
 * crossing into the next year prints the full year on both its start and its end date. Both tests
 * open the screen with the server id, a "self" origin and today's date as extras. Both also wait
 * for the title, because the details arrive after setup.
 */
package cn.com.fensanix.vxia.schedule;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.CommentAtActivity;
import cn.com.fensanix.vxia.activity.ScheduleViewActivity;
import cn.com.fensanix.vxia.util.DateUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleViewTest {

    /** A meeting from the server shows with its members; a comment @-ing a member reaches the server and the list, with its author and time; a long press deletes it. */
    @Test
    public void showsMeetingAndPostsComment() throws Exception {
        long me = Stands.account("13800030001", "pw3001", "王五").getLongValue("id");
        long bob = Stands.account("13800030002", "pw3002", "赵六").getLongValue("id");
        Stands.signIn("13800030001", "pw3001");
        long st = System.currentTimeMillis() + 3600_000L;
        // The second account is added as a member, so the meeting has the creator plus one
        // invitee.
        JSONObject sch = Stands.schedule(me, "项目例会", st, st + 3600_000L, bob);

        Intent open = new Intent().putExtra("sch_id", sch.getString("id")).putExtra("from", "self")
                .putExtra("selectTime", DateUtil.getTodayDate());
        ScheduleViewActivity view = Robolectric.buildActivity(ScheduleViewActivity.class, open).setup().get();
        TextView title = view.findViewById(R.id.schedule_view_title);
        Stands.waitFor(() -> "项目例会".equals(title.getText().toString()));
        // The count of two covers the creator and the one invitee.
        assertEquals("参与人 (2)", ((TextView) view.findViewById(R.id.schedule_view_member)).getText().toString());

        view.findViewById(R.id.schedule_view_comment_layout).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.schview_comment_edit)).setText("请带资料 ");
        box.findViewById(R.id.schview_comment_at_imageview).performClick();
        // Robolectric only records the start-for-result, so the @ screen is built by hand from the
        // recorded intent.
        Intent toAt = shadowOf(view).getNextStartedActivityForResult().intent;
        CommentAtActivity at = Robolectric.buildActivity(CommentAtActivity.class, toAt).setup().get();
        ListView people = at.findViewById(R.id.comment_at_listview);
        // Only one of the two members is offered for picking.
        Stands.waitFor(() -> people.getAdapter().getCount() == 1);
        people.performItemClick(null, 0, 0);
        assertTrue(at.isFinishing());
        // Results are not delivered automatically; the @ screen's code and data are fed back to
        // the detail screen here.
        shadowOf(view).receiveResult(toAt, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
        // The picked name lands in the second edit field as the typed text followed by "@", the
        // name and a space.
        assertEquals("请带资料 @赵六 ", ((EditText) box.findViewById(R.id.schview_comment_edit2)).getText().toString());

        box.findViewById(R.id.schview_comment_send_layout).performClick();
        // Sending is asynchronous, so the test polls the server's comment table until a row
        // appears.
        Stands.waitFor(() -> !Stands.api.store.table("comment").isEmpty());
        JSONObject c = Stands.api.store.table("comment").values().iterator().next();
        assertEquals("请带资料 @赵六 ", c.getString("text"));
        // at_users holds the picked member's numeric id as a string.
        assertEquals(String.valueOf(bob), c.getString("at_users"));
        ListView comments = view.findViewById(R.id.schedule_view_comment_listview);
        Stands.waitFor(() -> comments.getChildCount() == 1);
        View row = comments.getChildAt(0);
        assertEquals("王五", ((TextView) row.findViewById(R.id.comment_list_item_name)).getText().toString());
        // The row shows the server's ct millis as HH:mm in the default time zone.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(c.getLongValue("ct"))),
                ((TextView) row.findViewById(R.id.comment_list_item_tm)).getText().toString());

        // A long press on the row opens an alert dialog whose neutral button deletes the comment.
        row.findViewById(R.id.comment_list_item_lay).performLongClick();
        Stands.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The wait ends once the comment layout is hidden; after that the server's comment table
        // must be empty.
        Stands.waitFor(() -> view.findViewById(R.id.schedule_view_comment_layout).getVisibility() == View.GONE);
        assertTrue(Stands.api.store.table("comment").isEmpty());
    }

    /** A schedule from the server running from New Year's Eve into the next year shows the year with both dates. */
    @Test
    public void crossYearShowsBothYears() throws Exception {
        long me = Stands.account("13800030003", "pw3003", "钱七").getLongValue("id");
        Stands.signIn("13800030003", "pw3003");
        Calendar eve = Calendar.getInstance();
        // Set to December 31, 22:00 of the current year; set() leaves the milliseconds from
        // getInstance() in place, and the end four hours later falls at 02:00 on January 1.
        eve.set(eve.get(Calendar.YEAR), Calendar.DECEMBER, 31, 22, 0, 0);
        long st = eve.getTimeInMillis(), et = st + 4 * 3600_000L;
        JSONObject sch = Stands.schedule(me, "跨年夜", st, et);
        // The isspan flag marks the schedule as spanning days.
        sch.put("isspan", "1");

        Intent open = new Intent().putExtra("sch_id", sch.getString("id")).putExtra("from", "self")
                .putExtra("selectTime", DateUtil.getTodayDate());
        ScheduleViewActivity view = Robolectric.buildActivity(ScheduleViewActivity.class, open).setup().get();
        TextView title = view.findViewById(R.id.schedule_view_title);
        Stands.waitFor(() -> "跨年夜".equals(title.getText().toString()));
        // Both dates use yyyy.MM.dd(E), so each carries its own year.
        assertEquals(DateUtil.getStrFromUtcMs(st, "yyyy.MM.dd(E)"), ((TextView) view.findViewById(R.id.schedule_view_stime_top)).getText().toString());
        assertEquals(DateUtil.getStrFromUtcMs(et, "yyyy.MM.dd(E)"), ((TextView) view.findViewById(R.id.schedule_view_etime_top)).getText().toString());
    }
}
