/*
 * Drives friend management across several accounts on the server. People.switchTo changes the
 * signed-in user and People.sync brings that user's local database up to date. Screens are chained
 * by hand: a click starts an intent, Stands.next builds the started activity, and dialog results
 * go back through receiveResult. shownContacts reads ContactListActivity's adapter and keeps only
 * User rows with hx_ usernames. positionOf finds a User row by nick in any list.
 */
package cn.com.fensanix.vxia.social;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apistub.Store;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.AddContactActivity;
import cn.com.fensanix.vxia.activity.AlertDialog;
import cn.com.fensanix.vxia.activity.ContactListActivity;
import cn.com.fensanix.vxia.activity.FriendinfoActivity;
import cn.com.fensanix.vxia.activity.NewFriendsActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.InviteMessage;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.SyncDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /** A finds B by phone and asks; B approves in NewFriendsActivity; both lists show the other, sorted by pinyin; A deletes B. */
    @Test
    public void askApproveListAndDelete() throws Exception {
        Store store = Stands.start().store;
        long a = Stands.account("13900110001", "pa", "王五").getLongValue("id");
        long b = Stands.account("13900110002", "pb", "李四").getLongValue("id");
        long c = Stands.account("13900110003", "pc", "阿明").getLongValue("id");
        // C is made A's friend only on the server, so A sees C only after a sync.
        synchronized (store) {
            store.makeFriends(a, c, "2");
        }

        People.switchTo("13900110001", "pa");
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        add.findViewById(R.id.search_bar_view).performClick();
        ((EditText) add.findViewById(R.id.search_query)).setText("13900110002");
        // search_cancel runs the search for the typed phone; the result screen starts after a
        // background lookup, hence the wait.
        add.findViewById(R.id.search_cancel).performClick();
        Stands.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        // Stands.next builds the activity the search just started, here the FriendinfoActivity for
        // B.
        FriendinfoActivity ask = (FriendinfoActivity) Stands.next(add);
        ask.findViewById(R.id.main_empty_add_fri_btn).performClick();
        // The add-friend dialog sends the request, and the info screen finishes once the server
        // has taken it.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_fri_dialog_send).performClick();
        Stands.waitFor(ask::isFinishing);
        assertEquals("发送请求成功,等待对方验证", ShadowToast.getTextOfLatestToast());

        People.switchTo("13900110002", "pb");
        NewFriendsActivity requests = Robolectric.buildActivity(NewFriendsActivity.class).setup().get();
        ListView rows = requests.findViewById(R.id.list);
        // The adapter may be set only after the requests load, so a null adapter and an empty list
        // are both waited out before the exact count is checked.
        Stands.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 1);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("王五", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The reason carried with the request is built from A's nick, since nothing was typed in
        // the dialog.
        assertEquals("我是王五", ((InviteMessage) rows.getAdapter().getItem(0)).getReason());
        // The row's state button approves; approval is complete once A's hx_ user is in B's local
        // UserDao.
        row.findViewById(R.id.user_state).performClick();
        Stands.waitFor(() -> new UserDao(requests).getUserOne("hx_" + a) != null);
        synchronized (store) {
            assertTrue(store.isFriend(a, b) && store.isFriend(b, a));
        }
        // B's list shows A straight after approving, with no sync.
        assertEquals(List.of("王五"), shownContacts());

        People.switchTo("13900110001", "pa");
        // A has no local record of the approval, so the sync brings B in next to C; the expected
        // order follows pinyin, not the order the friends were added.
        People.sync(2);
        assertEquals(List.of("阿明", "李四"), shownContacts());

        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        ListView contacts = list.findViewById(R.id.list);
        int pos = positionOf(contacts, "李四");
        while (shadowOf(list).getNextStartedActivity() != null) ;
        // Intents left from building the list are drained in the loop above, so the next started
        // one is the friend's info screen.
        contacts.performItemClick(null, pos, 0);
        Stands.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        FriendinfoActivity info = (FriendinfoActivity) Stands.next(list);
        info.findViewById(R.id.activity_fri_info_new_title_right_Button_1).performClick();
        // The title-bar button opens a PopupWindow, which the application's shadow returns as the
        // latest one.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) pop.getContentView().findViewById(R.id.list)).performItemClick(null, 2, 2);
        // Choosing the popup's item at position 2 starts the AlertDialog confirmation for a
        // result.
        Intent confirm = shadowOf(info).getNextStartedActivityForResult().intent;
        AlertDialog alert = Robolectric.buildActivity(AlertDialog.class, confirm).setup().get();
        alert.findViewById(R.id.alert_ok).performClick();
        shadowOf(info).receiveResult(confirm, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
        Stands.waitFor(() -> "已成功删除好友".equals(ShadowToast.getTextOfLatestToast()));
        // The confirmation closed with RESULT_OK, and the friend is gone from the local UserDao
        // and from both sides on the server.
        assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
        assertNull(new UserDao(info).getUserOne("hx_" + b));
        synchronized (store) {
            assertFalse(store.isFriend(a, b) || store.isFriend(b, a));
        }
    }

    /** Mine tab -> 微约录 with one friend: the contact list, laid out as the device lays it out, draws the friend's row. */
    @Test
    public void contactListDrawsFriendRow() throws Exception {
        People.signedInWithFriends("1390011001", "赵六", "钱七");

        ListView contacts = People.contacts().findViewById(R.id.list);
        // Selecting the friend's position scrolls that row to the top; the wait lets layout run
        // until it is the first visible row, so child 0 is the row that was drawn.
        contacts.setSelection(positionOf(contacts, "钱七"));
        Stands.waitFor(() -> contacts.getChildCount() > 0 && contacts.getFirstVisiblePosition() == positionOf(contacts, "钱七"));
        assertEquals("钱七", ((TextView) contacts.getChildAt(0).findViewById(R.id.new_contact_name)).getText().toString());
    }

    /** Two friends drop A on the server at once: A's next full friend sync removes both, and 微约录 lists only the one left. */
    @Test
    public void friendsDroppedTogetherLeaveTheContacts() throws Exception {
        long[] ids = People.signedInWithFriends("1390012000", "甲", "乙", "丙", "丁");
        Store store = Stands.api.store;
        synchronized (store) {
            // ids[0] is the signed-in user; friends 1 and 2 are dropped on both sides, which
            // leaves friend 3.
            for (int i = 1; i <= 2; i++) {
                store.friendsOf(ids[0]).remove(ids[i]);
                store.friendsOf(ids[i]).remove(ids[0]);
            }
        }
        MyPreference.getInstance().storeSyncUserState(false); // as SplashActivity does when the app starts after an update
        // With the synced flag cleared, this SyncUsersToLocal call runs the full friend sync the
        // test checks.
        SyncDataManager.getInstance().SyncUsersToLocal(RuntimeEnvironment.getApplication(), "", null);
        // Waits until exactly one hx_ user is left locally; entries whose keys do not start with
        // hx_ are not counted.
        Stands.waitFor(() -> new UserDao(RuntimeEnvironment.getApplication()).getContactList().keySet().stream().filter(k -> k.startsWith("hx_")).count() == 1);
        assertEquals(List.of("丁"), shownContacts());
    }

    /** The nicks ContactListFragment shows, in its order (header rows and suggestions left out). */
    static List<String> shownContacts() {
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        Stands.waitFor(() -> true);
        ListView contacts = list.findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            Object o = contacts.getAdapter().getItem(i);
            // Only User items whose username starts with hx_ count; other User rows and non-User
            // rows are skipped.
            if (o instanceof User && ((User) o).getUsername().startsWith("hx_")) out.add(((User) o).getNick());
        }
        return out;
    }

    /**
     * Returns the first adapter position whose User has this nick; a missing nick fails the test
     * with an AssertionError instead of returning -1.
     */
    public static int positionOf(ListView l, String nick) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Object o = l.getAdapter().getItem(i);
            if (o instanceof User && nick.equals(((User) o).getNick())) return i;
        }
        throw new AssertionError(nick + " not listed");
    }
}
