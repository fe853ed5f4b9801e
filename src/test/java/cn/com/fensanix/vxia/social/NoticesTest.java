/*
 * Exercises meeting invitations, friend requests and system notices across two accounts against
 * the in-process API store. An inviter posts meetings through ConnServer with invite, then the
 * test switches to the invitee and works through NoticeViewPage, NoticeViewActivity,
 * NoticeRejectActivity and NoticelistActivity. It checks the results both in the store's schedule,
 * notice and sys_msg tables and in the local CalendarDao, SysMsgDao and UserDao. The pager helpers
 * read the ViewPager's last child page: cards finds its list, rows counts entries without footers,
 * and row finds one by subtitle. Started activities are drained before clicks so that opened and
 * Stands.next take the screen that click started.
 */
package cn.com.fensanix.vxia.social;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

import java.util.concurrent.CountDownLatch;

import apistub.Store;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.ContactListActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.NewFriendsActivity;
import cn.com.fensanix.vxia.activity.NoticeRejectActivity;
import cn.com.fensanix.vxia.activity.NoticeViewActivity;
import cn.com.fensanix.vxia.activity.NoticeViewPage;
import cn.com.fensanix.vxia.activity.NoticelistActivity;
import cn.com.fensanix.vxia.activity.WebviewActivity;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.SysMsgDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.dodata.DoMessage;
import cn.com.fensanix.vxia.manager.SyncDataManager;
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
        // The friendship is written straight into the store under its lock, so no friend-request
        // flow is needed before inviting.
        synchronized (store) {
            store.makeFriends(a, b, "2");
        }
        // A must hold the session, because invite posts with whoever is signed in.
        People.switchTo("13900160001", "pa");
        // yes and no keep the server ids of the meeting to accept and of the one to refuse.
        String yes = invite("周会", b), no = invite("评审会", b);

        People.switchTo("13900160002", "pb");
        NoticeViewPage page = Robolectric.buildActivity(NoticeViewPage.class).setup().get();
        ViewPager pager = page.findViewById(R.id.notice_viewpager);
        // Both meetings start 24 hours from now, so they share one date and the pager has a single
        // page.
        Stands.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        // Counts rows without footers: one row per invitation.
        assertEquals(2, rows(cards(pager)));
        while (shadowOf(page).getNextStartedActivity() != null) ; // the sign-ins' own starts

        // Tapping the body of the 周会 row opens its detail screen, and opened waits for that start.
        row(cards(pager), "周会").findViewById(R.id.notice_receve_lay).performClick();
        NoticeViewActivity view = (NoticeViewActivity) opened(page);
        TextView title = view.findViewById(R.id.notice_view_title);
        // The title is filled after the screen opens, so the test polls it before answering.
        Stands.waitFor(() -> "周会".equals(title.getText().toString()));
        view.findViewById(R.id.notice_view_yeslay).performClick();
        Stands.waitFor(view::isFinishing);
        CalendarDao calendar = new CalendarDao(RuntimeEnvironment.getApplication());
        // getPkidByMongoid gives -1 for an id not in the local calendar, so any other value means
        // the accepted meeting was saved.
        assertTrue(calendar.getPkidByMongoid(yes) != -1);
        synchronized (store) {
            // Accepting sets b's per-member flag on the server row to "1"; refusing sets it to
            // "2", as checked below.
            assertEquals("1", store.table("schedule").get(yes).getString("_flag_" + b));
        }

        Stands.waitFor(() -> rows(cards(pager)) == 1); // the accepted one is now listed below as the day's schedule
        // The row's own refuse button opens NoticeRejectActivity directly, without the detail
        // screen in between.
        row(cards(pager), "评审会").findViewById(R.id.notice_receive_no_button).performClick();
        NoticeRejectActivity reject = (NoticeRejectActivity) opened(page);
        // Picks the first preset reason, then the title bar's right button sends the refusal.
        reject.findViewById(R.id.notice_reject_note1).performClick();
        reject.absGetButtonRight().performClick();
        Stands.waitFor(reject::isFinishing);
        synchronized (store) {
            JSONObject x = store.table("schedule").get(no);
            assertEquals("2", x.getString("_flag_" + b));
            // Refusing also takes b out of the meeting's _members.
            assertFalse(x.getJSONArray("_members").contains(b));
        }

        synchronized (store) {
            // The message is addressed to b from a, and its ext is stored as a JSON string whose
            // vx_type is del_meet and whose old_id is the accepted meeting's id.
            store.notify("sys_msg", b, a, null, "", "").fluentPut("style", "txt").fluentPut("msg", "会议已取消")
                    .fluentPut("ext", new JSONObject().fluentPut("vx_msg", "sys_msg").fluentPut("vx_type", "del_meet").fluentPut("old_id", yes).toJSONString());
        }
        DoMessage.doSysMsg(); // the owner cancelled the accepted meeting: the message removes it from B's calendar
        // The message must be gone both from the server's sys_msg table and from the local
        // SysMsgDao list.
        Stands.waitFor(() -> store.table("sys_msg").isEmpty() && new SysMsgDao().getAllMsgList().isEmpty());
        assertEquals(-1, calendar.getPkidByMongoid(yes));
    }

    /** B invites A to two meetings, asks A to be friends and sends A a system notice, as B's app calls the API. From the app's
     *  start A sees the calendar's unread count (list_sys_msg), taps it into NoticeViewPage and opens each invitation filled in
     *  (A's sync holds neither until answered): the accepted one comes into A's calendar, the refused one does not; the mine
     *  tab shows the friend request, accepted in NewFriendsActivity; 动态 (no error row) → 系统提醒 lists the notice without
     *  "暂无通知" and opens its text. */
    @Test
    public void fromTheStartInvitationsFriendRequestAndNotice() throws Exception {
        long a = Stands.account("13900160011", "pa", "郑三").getLongValue("id");
        long b = Stands.account("13900160012", "pb", "王四").getLongValue("id");
        // B signs in so the two invitations, the friend request and the notice are all posted with
        // B's session.
        People.signIn("13900160012", "pb");
        String yes = invite("周会", a), no = invite("评审会", a);
        ContentValues ask = new ContentValues();
        ask.put("send_name", "我是王四");
        ask.put("fri_id", String.valueOf(a));
        ask.put("sch_pow", "2");
        ask.put("fnick", "");
        // A friend request to A, posted as the app posts it; the stub must answer status "200".
        assertEquals("200", ConnServer.postSyncMySess(UrlUtil.getMysessPostUrl("friend_approve"), 10000, ask).getString("status"));
        ContentValues notice = new ContentValues();
        // The same timestamp fills both c and m of the notice.
        String now = String.valueOf(System.currentTimeMillis());
        notice.put("c", now);
        notice.put("m", now);
        notice.put("title", "服务升级通知");
        notice.put("meet", "服务升级通知");
        notice.put("type", "sys_notice");
        // The body text travels in xid and the title in title and meet; the WebView check at the
        // end looks for the xid text.
        notice.put("xid", "今晚服务升级，暂停同步一小时");
        notice.put("sender", "100");
        notice.put("isdo", "0");
        notice.put("userid", String.valueOf(a));
        // Posted without a session, and addressed to A by userid.
        assertEquals("200", ConnServer.postSyncNoSess(UrlUtil.getNosessPostUrl("send_notice"), 10000, notice).getString("status"));
        // Logs B out so that A's sign-in starts from a cleared session and database.
        People.logOut();

        Activity login = Stands.signIn("13900160011", "pa");
        MainActivity main = Stands.main(login);
        // syncSchedule counts the latch down when it is done, so waiting on zero means the first
        // sync has ended.
        CountDownLatch synced = new CountDownLatch(1);
        SyncDataManager.getInstance().syncSchedule(main, synced);
        Stands.waitFor(() -> synced.getCount() == 0);
        CalendarDao calendar = new CalendarDao(main);
        // After the first sync the unanswered invitation is not in A's calendar: -1 means absent.
        assertEquals(-1, calendar.getPkidByMongoid(yes));
        TextView count = main.findViewById(R.id.calenderfragment_unread);
        // The unread badge must show 2, one for each pending invitation, before it is tapped.
        Stands.waitFor(() -> count.getVisibility() == View.VISIBLE && "2".contentEquals(count.getText()));

        while (shadowOf(main).getNextStartedActivity() != null) ;
        count.performClick();
        NoticeViewPage page = (NoticeViewPage) Stands.next(main);
        ViewPager pager = page.findViewById(R.id.notice_viewpager);
        // One date page with both invitations as rows, reached from the badge rather than built by
        // hand.
        Stands.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1 && rows(cards(pager)) == 2);
        row(cards(pager), "周会").findViewById(R.id.notice_receve_lay).performClick();
        NoticeViewActivity view = (NoticeViewActivity) opened(page);
        Stands.waitFor(() -> "周会".contentEquals(((TextView) view.findViewById(R.id.notice_view_title)).getText()));
        view.findViewById(R.id.notice_view_yeslay).performClick();
        Stands.waitFor(view::isFinishing);

        // The second invitation is refused from its detail screen, so the reject screen is started
        // by that screen and not by the pager.
        row(cards(pager), "评审会").findViewById(R.id.notice_receve_lay).performClick();
        NoticeViewActivity other = (NoticeViewActivity) opened(page);
        Stands.waitFor(() -> "评审会".contentEquals(((TextView) other.findViewById(R.id.notice_view_title)).getText()));
        while (shadowOf(other).getNextStartedActivity() != null) ;
        // The loop above drains the detail screen's earlier starts, so Stands.next below takes the
        // reject screen.
        other.findViewById(R.id.notice_view_nolay).performClick();
        NoticeRejectActivity reject = (NoticeRejectActivity) Stands.next(other);
        reject.findViewById(R.id.notice_reject_note1).performClick();
        reject.absGetButtonRight().performClick();
        Stands.waitFor(reject::isFinishing);
        // A second sync, waited on with a new latch, must now bring in the accepted meeting but
        // not the refused one.
        CountDownLatch again = new CountDownLatch(1);
        SyncDataManager.getInstance().syncSchedule(main, again);
        Stands.waitFor(() -> again.getCount() == 0);
        assertTrue(calendar.getPkidByMongoid(yes) != -1);
        assertEquals(-1, calendar.getPkidByMongoid(no));

        BottomBar tabs = main.findViewById(R.id.main_bottom_BottomBar);
        tabs.getItem(2).performClick();
        // A pending friend request shows the 微约录 tag view and an unread count of 1 on the mine
        // tab.
        Stands.waitFor(() -> main.findViewById(R.id.minefragment_weiyueluTagView).getVisibility() == View.VISIBLE);
        assertEquals(1, tabs.getItem(2).getUnreadCount());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.minefragment_weiyueluRelativeLayout).performClick();
        ContactListActivity contacts = (ContactListActivity) Stands.next(main);
        contacts.findViewById(R.id.contact_head_addfri_layout).performClick();
        NewFriendsActivity requests = (NewFriendsActivity) Stands.next(contacts);
        ListView asks = requests.findViewById(R.id.list);
        Stands.waitFor(() -> asks.getAdapter() != null && asks.getAdapter().getCount() == 1);
        // Tapping the state control in the only request row accepts it, after which B appears in
        // UserDao under "hx_" plus B's id.
        asks.getAdapter().getView(0, null, asks).findViewById(R.id.user_state).performClick();
        Stands.waitFor(() -> new UserDao(requests).getUserOne("hx_" + b) != null);

        tabs.getItem(1).performClick();
        // Tab 1 is 动态; its error row must stay hidden before 系统提醒 is opened.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_dynamic_worknet_error_lay).getVisibility());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.fragment_dynamic_list_head_xitongtixing_lay).performClick();
        NoticelistActivity list = (NoticelistActivity) Stands.next(main);
        ListView notices = list.findViewById(R.id.list);
        Stands.waitFor(() -> notices.getAdapter().getCount() == 1);
        // The default empty text must not be shown once the notice is listed.
        assertFalse(list.findViewById(R.id.list_default_textview).isShown());
        View sys = notices.getAdapter().getView(0, null, notices);
        assertEquals("服务升级通知", ((TextView) sys.findViewById(R.id.notice_title_textView)).getText().toString());
        sys.findViewById(R.id.notice_layout).performClick();
        // The notice's detail opens later, so the test waits for the start before taking
        // WebviewActivity.
        Stands.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        WebviewActivity web = (WebviewActivity) Stands.next(list);
        // The body is loaded as data with a base URL, and that data must contain the notice text
        // that was sent.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("今晚服务升级，暂停同步一小时"));
    }

    /** B accepts the only invitation from its card in NoticeViewPage: its date leaves the pager and the all-handled view shows. */
    @Test
    public void lastInvitationAcceptedLeavesNoEmptyPage() throws Exception {
        Store store = Stands.start().store;
        long a = Stands.account("13900160021", "pa", "周一").getLongValue("id");
        long b = Stands.account("13900160022", "pb", "吴二").getLongValue("id");
        synchronized (store) {
            store.makeFriends(a, b, "2");
        }
        People.switchTo("13900160021", "pa");
        String yes = invite("周会", b);

        People.switchTo("13900160022", "pb");
        NoticeViewPage page = Robolectric.buildActivity(NoticeViewPage.class).setup().get();
        ViewPager pager = page.findViewById(R.id.notice_viewpager);
        Stands.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1 && rows(cards(pager)) == 1);
        // Accepted from the card's own yes button, without opening the detail screen.
        row(cards(pager), "周会").findViewById(R.id.notice_receive_yes_button).performClick();
        CalendarDao calendar = new CalendarDao(RuntimeEnvironment.getApplication());
        Stands.waitFor(() -> calendar.getPkidByMongoid(yes) != -1);
        // With its only invitation answered, the date page leaves the pager, so the count drops to
        // 0 and the all-handled layout shows.
        Stands.waitFor(() -> pager.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.viewpage_over_layout).getVisibility());
    }

    /** The server lists A only an expired system notice: 系统提醒 (NoticelistActivity) opens on its expired page and lists it once. */
    @Test
    public void onlyExpiredNoticeListedOnce() throws Exception {
        Store store = Stands.start().store;
        long a = Stands.account("13900160031", "pa", "郑三").getLongValue("id");
        synchronized (store) {
            // A notice marked isdel "1", with the other fields the list reads set to empty
            // strings.
            store.notify("notice", a, 100, "sys_notice", "服务升级通知", "今晚服务升级，暂停同步一小时").fluentPut("isdel", "1")
                    .fluentPut("pagecode", "").fluentPut("t_n", "").fluentPut("meet", "服务升级通知").fluentPut("ext", "").fluentPut("alarmlist", "");
        }
        People.signIn("13900160031", "pa");
        NoticelistActivity list = Robolectric.buildActivity(NoticelistActivity.class).setup().get();
        ViewPager pager = list.findViewById(R.id.notice_viewpager);
        // An expired-only list should open on page 1, which the test waits for.
        Stands.waitFor(() -> pager.getCurrentItem() == 1);
        int rows = 0;
        // Sums rows over every pager child, so a notice listed on both pages would make 2 and fail
        // the check.
        for (int i = 0; i < pager.getChildCount(); i++) rows += ((ListView) pager.getChildAt(i).findViewById(R.id.list)).getAdapter().getCount();
        assertEquals(1, rows);
    }

    /** Saves a meeting of A's for tomorrow with B as member, as the schedule editor posts it; returns its server id. */
    private static String invite(String title, long member) {
        // Starts 86,400,000 ms (24 hours) from now; the L keeps the product a long, and the
        // meeting ends 3,600,000 ms (one hour) later.
        long st = System.currentTimeMillis() + 24 * 3600 * 1000L;
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("st", String.valueOf(st));
        cv.put("et", String.valueOf(st + 3600 * 1000L));
        cv.put("tzid", "Asia/Shanghai");
        cv.put("ismeet", "1");
        // Only the one member's id is sent, and the saved meeting's id is taken from the
        // response's id field.
        cv.put("userlst", String.valueOf(member));
        return ConnServer.postSyncMySess(UrlUtil.getMysessPostUrl("save_schedule"), 10000, cv).getString("id");
    }

    private static android.app.Activity opened(NoticeViewPage page) {
        // Polls with peek, which does not consume the start, so Stands.next can still take it.
        Stands.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        return Stands.next(page);
    }

    private static ListView cards(ViewPager pager) {
        // Uses the pager's last child view; each test here has a single date page, so that is the
        // page being checked.
        return ((ViewGroup) pager.getChildAt(pager.getChildCount() - 1)).findViewById(R.id.cardview_listview);
    }

    private static int rows(ListView list) {
        // The list's adapter count includes footer views, so they are taken away to count only
        // invitation rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, String title) {
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < rows(list); i++) {
            View v = ad.getView(i, null, list);
            // Each candidate row is inflated fresh and matched on its subtitle, which holds the
            // meeting title.
            if (title.equals(((TextView) v.findViewById(R.id.notice_receve_subtitle_textview)).getText().toString())) return v;
        }
        throw new AssertionError(title + " not listed");
    }
}
