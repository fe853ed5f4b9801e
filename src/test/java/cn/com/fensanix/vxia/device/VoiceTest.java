/*
 * Follows a voice-created schedule from the main screen's create dialog to the edit screen, on to
 * VoiceMainActivity, and back again. A sentence is written into the speech understander, and the
 * edit screen receives the parsed title and time and saves them. Results between activities are
 * delivered by hand. The expected start time is worked out locally in milliseconds and compared
 * with the saved local schedule.
 */
package cn.com.fensanix.vxia.device;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.iflytek.cloud.SpeechUnderstander;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.NewSchTodoAnndaysActivity;
import cn.com.fensanix.vxia.activity.VoiceMainActivity;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.db.CalendarDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /** On the new-schedule screen the voice button listens; the spoken sentence becomes the title and the time the server read from it, and is saved. */
    @Test
    public void spokenSentenceBecomesSchedule() throws Exception {
        String uid = Stands.account("13800001241", "pw1241", "语音用户").getString("id");
        Stands.signIn("13800001241", "pw1241");
        // Granted up front so the voice screen does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The middle button opens the create dialog.
        main.onMiddleClick();
        main.findViewById(R.id.showmaincreatedialog_include_sch).performClick();
        Intent toEdit = shadowOf(main).getNextStartedActivityForResult().intent;
        NewSchTodoAnndaysActivity edit = Robolectric.buildActivity(NewSchTodoAnndaysActivity.class, toEdit).setup().get();

        edit.findViewById(R.id.new_sch_voice_imageview).performClick();
        Intent toVoice = shadowOf(edit).getNextStartedActivityForResult().intent;
        VoiceMainActivity voice = Robolectric.buildActivity(VoiceMainActivity.class, toVoice).setup().get();
        // writeText feeds the sentence as if it were spoken and returns true when it is accepted.
        assertTrue(SpeechUnderstander.getUnderstander().writeText("明天下午3点半开项目会"));
        Stands.waitFor(voice::isFinishing);
        shadowOf(edit).receiveResult(toVoice, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
        // The title is the sentence with its time words removed.
        assertEquals("开项目会", ((EditText) edit.findViewById(R.id.new_edit_input)).getText().toString());

        edit.findViewById(R.id.melvalor_new_bottom_save).performClick();
        // Tomorrow at 15:30:00.000 in local time; seconds and milliseconds are zeroed so the value
        // compares exactly.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, 1);
        at.set(Calendar.HOUR_OF_DAY, 15);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        long st = at.getTimeInMillis();
        Stands.waitFor(() -> "日程保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Looks up schedules by title, page 1 of size 10, and takes the first match.
        SchNewBean local = CalendarDao.getInstance().getScheduleByFilterName(uid, "开项目会", 1, 10).getList().get(0);
        assertEquals(String.valueOf(st), local.getSt());
        // The end is one hour (3,600,000 ms) after the start.
        assertEquals(String.valueOf(st + 3600_000L), local.getEt());
    }
}
