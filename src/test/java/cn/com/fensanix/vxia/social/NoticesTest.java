package cn.com.fensanix.vxia.social;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.Store;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.NoticeRejectActivity;
import cn.com.fensanix.vxia.activity.NoticeViewActivity;
import cn.com.fensanix.vxia.activity.NoticeViewPage;
import cn.com.fensanix.vxia.activity.NoticelistActivity;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.SysMsgDao;
import cn.com.fensanix.vxia.dodata.DoMessage;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.util.UrlUtil;
import cn.com.fensanix.vxia.view.BottomBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    /** A invites B to two meetings; B sees both in NoticeViewPage, accepts one (NoticeViewActivity) and refuses the other
     *  with a reason (NoticeRejectActivity); a system message cancelling the accepted one is fetched, handled (the meeting
     *  leaves B's calendar) and deleted (DoMessage, SysMsgDao). */
    @Test
    public void invitationsAcceptedRejectedAndSysMsgs() throws Exception {
        Store store = Stands.start().store;
        long a = Stands.account("13900160001", "pa", "周一").getLongValue("id");
        long b = Stands.account("13900160002", "pb", "吴二").getLongValue("id");
        synchronized (store) {
            store.makeFriends(a, b, "2");
        }
        People.switchTo("13900160001", "pa");
        String yes = invite("周会", b), no = invite("评审会", b);

        People.switchTo("13900160002", "pb");
        NoticeViewPage page = Robolectric.buildActivity(NoticeViewPage.class).setup().get();
        ViewPager pager = page.findViewById(R.id.notice_viewpager);
        Stands.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        assertEquals(2, rows(cards(pager)));
        while (shadowOf(page).getNextStartedActivity() != null) ; // the sign-ins' own starts

        row(cards(pager), "周会").findViewById(R.id.notice_receve_lay).performClick();
        NoticeViewActivity view = (NoticeViewActivity) opened(page);
        TextView title = view.findViewById(R.id.notice_view_title);
        Stands.waitFor(() -> "周会".equals(title.getText().toString()));
        view.findViewById(R.id.notice_view_yeslay).performClick();
        Stands.waitFor(view::isFinishing);
        CalendarDao calendar = new CalendarDao(RuntimeEnvironment.getApplication());
        assertTrue(calendar.getPkidByMongoid(yes) != -1);
        synchronized (store) {
            assertEquals("1", store.table("schedule").get(yes).getString("_flag_" + b));
        }

        Stands.waitFor(() -> rows(cards(pager)) == 1); // the accepted one is now listed below as the day's schedule
        row(cards(pager), "评审会").findViewById(R.id.notice_receive_no_button).performClick();
        NoticeRejectActivity reject = (NoticeRejectActivity) opened(page);
        reject.findViewById(R.id.notice_reject_note1).performClick();
        reject.absGetButtonRight().performClick();
        Stands.waitFor(reject::isFinishing);
        synchronized (store) {
            JSONObject x = store.table("schedule").get(no);
            assertEquals("2", x.getString("_flag_" + b));
            assertFalse(x.getJSONArray("_members").contains(b));
        }

        synchronized (store) {
            store.notify("sys_msg", b, a, null, "", "").fluentPut("style", "txt").fluentPut("msg", "会议已取消")
                    .fluentPut("ext", new JSONObject().fluentPut("vx_msg", "sys_msg").fluentPut("vx_type", "del_meet").fluentPut("old_id", yes).toJSONString());
        }
        DoMessage.doSysMsg(); // the owner cancelled the accepted meeting: the message removes it from B's calendar
        Stands.waitFor(() -> store.table("sys_msg").isEmpty() && new SysMsgDao().getAllMsgList().isEmpty());
        assertEquals(-1, calendar.getPkidByMongoid(yes));
    }

    /** The dynamic tab (second) shows no error row while all is well; its 系统提醒 row opens NoticelistActivity, which
     *  lists B's notice without the "暂无通知" note. */
    @Test
    public void dynamicTabAndNoticeListShowNoStrayNotes() throws Exception {
        Store store = Stands.start().store;
        long a = Stands.account("13900160003", "pa", "郑三").getLongValue("id");
        long b = Stands.account("13900160004", "pb", "王四").getLongValue("id");
        synchronized (store) {
            store.notify("notice", b, a, "sch_comment", "周报", "");
        }
        People.switchTo("13900160004", "pb");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) main.findViewById(R.id.main_bottom_BottomBar)).getItem(1).performClick();
        ListView conversations = main.findViewById(R.id.fragment_dynamic_list);
        Stands.waitFor(() -> conversations.getAdapter() != null);
        View head = conversations.getAdapter().getView(0, null, conversations);
        assertEquals(View.GONE, head.findViewById(R.id.fragment_dynamic_worknet_error_lay).getVisibility());

        while (shadowOf(main).getNextStartedActivity() != null) ;
        head.findViewById(R.id.fragment_dynamic_list_head_xitongtixing_lay).performClick();
        NoticelistActivity notices = (NoticelistActivity) Stands.next(main);
        ListView list = notices.findViewById(R.id.list);
        Stands.waitFor(() -> list.getAdapter().getCount() == 1);
        TextView empty = notices.findViewById(R.id.list_default_textview);
        assertEquals(notices.getString(R.string.notice_default), empty.getText().toString());
        assertFalse(empty.isShown());
    }

    /** Saves a meeting of A's for tomorrow with B as member, as the schedule editor posts it; returns its server id. */
    private static String invite(String title, long member) {
        long st = System.currentTimeMillis() + 24 * 3600 * 1000L;
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("st", String.valueOf(st));
        cv.put("et", String.valueOf(st + 3600 * 1000L));
        cv.put("tzid", "Asia/Shanghai");
        cv.put("ismeet", "1");
        cv.put("userlst", String.valueOf(member));
        return ConnServer.postSyncMySess(UrlUtil.getMysessPostUrl("save_schedule"), 10000, cv).getString("id");
    }

    private static android.app.Activity opened(NoticeViewPage page) {
        Stands.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        return Stands.next(page);
    }

    private static ListView cards(ViewPager pager) {
        return ((ViewGroup) pager.getChildAt(pager.getChildCount() - 1)).findViewById(R.id.cardview_listview);
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, String title) {
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < rows(list); i++) {
            View v = ad.getView(i, null, list);
            if (title.equals(((TextView) v.findViewById(R.id.notice_receve_subtitle_textview)).getText().toString())) return v;
        }
        throw new AssertionError(title + " not listed");
    }
}
