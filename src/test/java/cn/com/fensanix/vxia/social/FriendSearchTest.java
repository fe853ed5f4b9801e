/*
 * Covers AddContactActivity's search against the server, and how error toasts behave once that
 * screen is gone. The first test goes from empty input to an unregistered phone, then through the
 * AlertDialog confirmation to an invite row in the store. The second destroys an
 * AddContactActivity, removes a friendship directly in the store, and waits for
 * EditNickNameActivity to show the server's refusal.
 */
package cn.com.fensanix.vxia.social;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apistub.Store;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.AddContactActivity;
import cn.com.fensanix.vxia.activity.AlertDialog;
import cn.com.fensanix.vxia.activity.EditNickNameActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendSearchTest {

    /** AddContactActivity refuses an empty search; an unregistered phone (606) offers to recommend the app, and agreeing sends the invite. */
    @Test
    public void emptyRefusedUnknownPhoneInvited() throws Exception {
        Store store = Stands.start().store;
        long me = Stands.account("13900150001", "pa", "褚七").getLongValue("id");
        People.switchTo("13900150001", "pa");
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        // Clicking the search bar opens the query field; search_cancel then works as the search
        // button, and with nothing typed it only shows a toast.
        add.findViewById(R.id.search_bar_view).performClick();
        add.findViewById(R.id.search_cancel).performClick();
        assertEquals("请输入有效的微约号或者手机号", ShadowToast.getTextOfLatestToast());

        while (shadowOf(add).getNextStartedActivity() != null) ;
        ((EditText) add.findViewById(R.id.search_query)).setText("13900159999");
        // The unnumbered loop above drains intents started by the earlier clicks, so the next
        // intent the test waits for is the recommendation dialog.
        add.findViewById(R.id.search_cancel).performClick();
        // The lookup runs in the background, so the test polls for a started activity rather than
        // checking straight after the click.
        Stands.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent recommend = shadowOf(add).getNextStartedActivityForResult().intent;
        AlertDialog alert = Robolectric.buildActivity(AlertDialog.class, recommend).setup().get();
        assertEquals("该手机号尚未注册,向13900159999推荐微约日历", ((TextView) alert.findViewById(R.id.alert_message)).getText().toString());
        alert.findViewById(R.id.alert_ok).performClick();
        // The dialog's OK result is passed back by hand, and that result makes AddContactActivity
        // send the invite.
        shadowOf(add).receiveResult(recommend, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
        Stands.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The invite row is matched by owner and phone; the store is locked so the app's writes
        // cannot change the table during the stream.
        synchronized (store) {
            assertTrue(store.table("invite").values().stream().anyMatch(i -> i.getLongValue("_owner") == me && "13900159999".equals(i.getString("phone"))));
        }
    }

    /** Once the add-friends screen is left, a server refusal on another screen shows its message again: a note for a friend who has meanwhile dropped the user. */
    @Test
    public void errorsShownAgainAfterLeavingAddFriends() throws Exception {
        Store store = Stands.start().store;
        long[] ids = People.signedInWithFriends("1390015100", "卫一", "蒋二");
        // pause, stop and destroy run in the order of leaving the screen, which puts the app in
        // the state after the add-friends screen is gone.
        Robolectric.buildActivity(AddContactActivity.class).setup().pause().stop().destroy();
        synchronized (store) {
            // Only the server's friend set is changed, and the app's local friend list is left
            // alone, so the note save below is refused by the server.
            store.friendsOf(ids[0]).remove(ids[1]);
        }
        EditNickNameActivity edit = Robolectric.buildActivity(EditNickNameActivity.class,
                new Intent().putExtra("fnick", "").putExtra("fid", String.valueOf(ids[1]))).setup().get();
        ((EditText) edit.findViewById(R.id.userinfo_edit_body_text)).setText("老蒋");
        // The title-bar text saves the note; the server's answer arrives asynchronously, so the
        // test waits for the toast.
        edit.findViewById(R.id.title_right_textView).performClick();
        Stands.waitFor(() -> "对方不是你的好友".equals(ShadowToast.getTextOfLatestToast()));
    }
}
