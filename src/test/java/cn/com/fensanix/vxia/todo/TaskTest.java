/*
 * Drives the group-task flow end to end under Robolectric: it creates two accounts and a group,
 * signs in, creates a task from the group's task list, reads it back from the list and the detail
 * screen, and marks it done. Each step is checked two ways, against the screens' text and, through
 * the task helper, against rows in Stands.api.store. The steps must run in this order, because
 * each later screen is reached through Stands.next from the screen before it.
 */
package cn.com.fensanix.vxia.todo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.GrpTaskMainActivity;
import cn.com.fensanix.vxia.activity.TaskDetailAcitivity;
import cn.com.fensanix.vxia.activity.TaskNewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Scans the task table for a row whose title matches exactly, and returns null when none does.
     * A missing task therefore fails later, when a getter is called on null, rather than at an
     * assertion.
     */
    private static JSONObject task(String title) {
        // Holds the store object's monitor while iterating, so the scan never runs at the same
        // time as other code that locks that object.
        synchronized (Stands.api.store) {
            for (JSONObject x : Stands.api.store.table("task").values()) if (title.equals(x.getString("title"))) return x;
        }
        return null;
    }

    /** A group task created from the group's task list (empty title refused) with a deadline, listed and viewed with its date, marked done. */
    @Test
    public void createViewMarkDone() throws Exception {
        long a = Stands.account("13810000021", "pw21", "任务甲").getLongValue("id");
        long b = Stands.account("13810000022", "pw22", "任务乙").getLongValue("id");
        // The group id is passed below under both the groupId and vx_grpid extras.
        String gid = Stands.group("项目组", a, a, b).getString("id");
        Devices.signIn("13810000021", "pw21");
        ActivityController<GrpTaskMainActivity> c = Robolectric.buildActivity(GrpTaskMainActivity.class,
                new Intent().putExtra("groupId", gid).putExtra("vx_grpid", gid)).setup();
        GrpTaskMainActivity list = c.get();
        // The right title-bar button is expected to start the new-task screen, which the assertion
        // checks on the activity that Stands.next hands back.
        list.absGetButtonRight().performClick();
        Activity create = Stands.next(list);
        assertTrue(create instanceof TaskNewActivity);
        ((TaskNewActivity) create).absGetButtonRight().performClick();
        assertEquals("请输入任务标题", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.task_new_title)).setText("写周报");
        // Using next year keeps the June 30 deadline later than the day the test runs, whatever
        // that day is.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        create.findViewById(R.id.task_new_etm).performClick();
        // Clicking the deadline field opens a DatePickerDialog; setting its date and pressing the
        // positive button must write the date back into the same field.
        DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
        pick.updateDate(year, Calendar.JUNE, 30);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper, so the date callback has updated the field
        // before the field is read.
        ShadowLooper.idleMainLooper();
        // Calendar months are zero-based, so JUNE is shown as 06, and the text is the label
        // prefix, the year, then -06-30.
        assertEquals("截止日期：" + year + "-06-30", ((TextView) create.findViewById(R.id.task_new_etm)).getText().toString());
        ((TaskNewActivity) create).absGetButtonRight().performClick();
        // The store checks below run only once the new-task screen is finishing after the second
        // save.
        Devices.waitFor(create::isFinishing);
        // The stored task is tied to the group: chattype must be GroupChat and to must equal the
        // group id.
        assertEquals("GroupChat", task("写周报").getString("chattype"));
        assertEquals(gid, task("写周报").getString("to"));

        // Pausing and resuming is how the test gets the list to show the new task. The wait then
        // holds until the adapter has more items than its header and footer views together.
        c.pause().resume();
        ListView lv = list.findViewById(R.id.grptask_xListView);
        Devices.waitFor(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        // Adapter positions count header views first, so the first data row sits at
        // getHeaderViewsCount(); with one header view that is position 1.
        int pos = lv.getHeaderViewsCount();
        assertEquals("写周报", ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.task_item_title)).getText().toString());
        // task_item_name must show the creator's account name, here the first account's.
        assertEquals("任务甲", ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.task_item_name)).getText().toString());
        assertEquals("截止日期：" + year + "-06-30", ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.task_item_time)).getText().toString());

        // Clicking the row opens the detail screen. The wait for the not-done label on the mark
        // button lets the task load before its fields are checked.
        lv.performItemClick(null, pos, 0);
        Activity detail = Stands.next(list);
        assertTrue(detail instanceof TaskDetailAcitivity);
        Button mark = detail.findViewById(R.id.task_detail_mark);
        Devices.waitFor(() -> "标记完成".contentEquals(mark.getText()));
        assertEquals("写周报", ((TextView) detail.findViewById(R.id.task_detail_title)).getText().toString());
        assertEquals("截止日期：" + year + "-06-30", ((TextView) detail.findViewById(R.id.task_detail_etm)).getText().toString());
        // The click must flip the button to the other label and set the stored isend field to "1".
        mark.performClick();
        Devices.waitFor(() -> "标记未完成".contentEquals(mark.getText()));
        assertEquals("1", task("写周报").getString("isend"));
    }
}
