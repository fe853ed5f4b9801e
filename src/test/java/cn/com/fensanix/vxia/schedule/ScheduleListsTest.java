/*
 * Covers three schedule screens fed from the fake server: today's list, today's reminders and the
 * share preview. The shared sync helper runs the schedule sync once. It then polls the local
 * database until each given schedule has a local row, so tests can read beans back through
 * CalendarDao; the search test reuses it. Each test creates its own account and signs in first,
 * because the schedules and the screen titles belong to the signed-in user.
 */
package cn.com.fensanix.vxia.schedule;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.SchTodayListActivity;
import cn.com.fensanix.vxia.activity.ScheduleToSharePreviewActivity;
import cn.com.fensanix.vxia.activity.TodayalarmActivity;
import cn.com.fensanix.vxia.bean.AlarmBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.SyncData;
import cn.com.fensanix.vxia.util.DateUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScheduleListsTest {

    /** Pulls the user's schedules from the server into the local database, as the app's sync does. */
    static CalendarDao sync(JSONObject... schs) {
        Application app = RuntimeEnvironment.getApplication();
        // The latch is fresh and never awaited here; completion is checked instead by polling the
        // database below.
        new SyncData(app).syncSchedule("0", "sch_must", new CountDownLatch(1));
        CalendarDao dao = new CalendarDao(app);
        // Waits once per schedule; with no arguments the helper returns at once, whether or not
        // the sync has finished.
        for (JSONObject s : schs) Stands.waitFor(() -> dao.getPkidByMongoid(s.getString("id")) != -1);
        return dao;
    }

    /** Today's list shows the day's schedules handed to it under the user's name and the date; 分享 offers WeChat friends and moments. */
    @Test
    public void todayListShowsTheDay() throws Exception {
        long me = Stands.account("13800030023", "pw3023", "周三").getLongValue("id");
        Stands.signIn("13800030023", "pw3023");
        long st = System.currentTimeMillis();
        JSONObject sch = Stands.schedule(me, "站会", st, st + 900_000L);
        ArrayList<SchNewBean> today = new ArrayList<>();
        // The bean is read back from the database after the sync, so the list receives the same
        // object the app stores.
        today.add(sync(sch).getSchOneByMongoId(sch.getString("id")));
        String day = DateUtil.getTodayDate();

        SchTodayListActivity list = Robolectric.buildActivity(SchTodayListActivity.class,
                new Intent().putExtra("time", day).putExtra("todayList", today)).setup().get();
        // The title is the signed-in user's display name followed by a fixed suffix.
        assertEquals("周三 的日程", ((TextView) list.findViewById(R.id.sch_today_title_textView)).getText().toString());
        // The "time" extra is shown reformatted as MM.dd.
        assertEquals(DateUtil.formatToString(day, "MM.dd"), ((TextView) list.findViewById(R.id.sch_today_list_time)).getText().toString());
        ListView rows = list.findViewById(R.id.sch_today_list_listview);
        // Exactly the one bean handed in through the extras must appear.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("站会", ((SchNewBean) rows.getAdapter().getItem(0)).getTitle());

        list.findViewById(R.id.right_button).performClick();
        // The share button opens a dialog, which is fetched as the most recent one Robolectric
        // recorded.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertTrue(share.findViewById(R.id.share_dialog_weixin_LinearLayout).isShown() && share.findViewById(R.id.share_dialog_weixinpengyouquan_LinearLayout).isShown());
        // The third share option must stay hidden while the first two are shown.
        assertFalse(share.findViewById(R.id.share_dialog_qq_friend_LinearLayout).isShown());
    }

    /** Today's reminders come from the server and list today's schedules. */
    @Test
    public void todayAlarmListsTodaysSchedules() throws Exception {
        long me = Stands.account("13800030024", "pw3024", "周四").getLongValue("id");
        Stands.signIn("13800030024", "pw3024");
        // One schedule a minute from now and one three days out, so only the first belongs to
        // today's reminders.
        long st = System.currentTimeMillis() + 60_000L;
        Stands.schedule(me, "客户电话", st, st + 600_000L);
        long later = System.currentTimeMillis() + 3 * 86400_000L;
        Stands.schedule(me, "出差", later, later + 600_000L);

        TodayalarmActivity alarms = Robolectric.buildActivity(TodayalarmActivity.class).setup().get();
        ListView list = alarms.findViewById(R.id.list);
        // Waits for the server reply to fill the adapter, then requires exactly one row.
        Stands.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("客户电话", ((AlarmBean) list.getAdapter().getItem(0)).getTitle());
    }

    /** The share preview shows the schedule with a QR code that decodes back to its share link. */
    @Test
    public void sharePreviewQrDecodesToShareLink() throws Exception {
        long me = Stands.account("13800030025", "pw3025", "周五").getLongValue("id");
        Stands.signIn("13800030025", "pw3025");
        // Starting a day ahead keeps the schedule in the future during the test.
        long st = System.currentTimeMillis() + 86400_000L;
        JSONObject sch = Stands.schedule(me, "读书会", st, st + 3600_000L);
        SchNewBean bean = sync(sch).getSchOneByMongoId(sch.getString("id"));

        ScheduleToSharePreviewActivity share = Robolectric.buildActivity(ScheduleToSharePreviewActivity.class,
                new Intent().putExtra("toShareSchNewBean", bean)).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.activity_scheduletosharepreview_qrImageView)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        // The pixels are copied out as ARGB ints, the form RGBLuminanceSource expects.
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The hybrid binarizer and QR reader decode the bitmap; an unreadable code throws and
        // fails the test.
        Result read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))));
        // The expected link is computed by the same share call from the user id and the bean's id.
        assertEquals(WXManager.INSTANCE.getShareUrl(share, String.valueOf(me), bean.getId()), read.getText());
    }
}
