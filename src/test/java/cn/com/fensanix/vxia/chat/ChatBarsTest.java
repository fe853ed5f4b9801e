/*
 * Walks a signed-in user through the bars of a group chat and a friend chat. Each tap is checked
 * by the intent it starts rather than by opening the target screen. Two accounts are made friends
 * in the stub store and put in one group. After sign-in the test waits until both the friend and
 * the group are known locally, because the group list and the chat read them. Started activities
 * are built by hand from the recorded intents, and the member picker's result is passed back with
 * receiveResult.
 */
package cn.com.fensanix.vxia.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.Store;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.ChatActivity;
import cn.com.fensanix.vxia.activity.ChatSingleinfoActivity;
import cn.com.fensanix.vxia.activity.GroupDetailnewActivity;
import cn.com.fensanix.vxia.activity.GroupsActivity;
import cn.com.fensanix.vxia.activity.GrpSelectMemberActivity;
import cn.com.fensanix.vxia.activity.GrpTopActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.db.GroupDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatBarsTest {

    /**
     * Signed in, a group's chat opened from the group list: its 群组 bar opens the group's details, 通知 its notices, the
     * voice and keyboard buttons switch the input, a tap on the input bar closes the more panel, and an "@" picks a member;
     * a friend's chat opens the friend's chat info.
     */
    @Test
    public void chatBarsOpenGroupAndFriendInfo() throws Exception {
        long a = Stands.account("13800070011", "pwA", "阿丙").getLongValue("id");
        long b = Stands.account("13800070012", "pwB", "阿丁").getLongValue("id");
        Store store = Stands.start().store;
        synchronized (store) {
            // The store is changed under its own lock, as the other tests do.
            store.makeFriends(a, b, "2");
        }
        JSONObject g = Stands.group("棋社", a, a, b);
        Activity login = Stands.signIn("13800070011", "pwA");
        // Sign-in is done once the login screen has started its next activity.
        Stands.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MyApp.getMyApp().delayInit3RLibrary(); // as SplashActivity does once consent is given
        Stands.next(login); // the main screen brings the friends and groups in
        // Friends are keyed as "hx_" plus the user id in the contact list, and the group must be
        // in GroupDao before the group list is opened.
        Stands.waitFor(() -> MyApp.getMyApp().getContactList().containsKey("hx_" + b)
                && new GroupDao(RuntimeEnvironment.getApplication()).getGoupOne(g.getString("hx_grpid")) != null);

        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        ListView list = groups.findViewById(R.id.groups_list);
        // The list must hold exactly the one group before its first row is clicked.
        Stands.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // The chat was started for a result; its intent is reused to build ChatActivity.
        Intent open = shadowOf(groups).getNextStartedActivityForResult().intent;
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        chat.findViewById(R.id.container_to_group).performClick();
        Intent detail = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(GroupDetailnewActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the group's hx_grpid as groupId, while the notice screen below
        // gets the group's own id as grpid: two different ids of the same group.
        assertEquals(g.getString("hx_grpid"), detail.getStringExtra("groupId"));
        chat.findViewById(R.id.chat_notice).performClick();
        Intent notice = shadowOf(chat).getNextStartedActivity();
        assertEquals(GrpTopActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(g.getString("id"), notice.getStringExtra("grpid"));

        // Granted before switching to voice input, which the next assert expects to show the
        // press-to-speak button at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        assertTrue(chat.findViewById(R.id.btn_press_to_speak).isShown() && !chat.findViewById(R.id.edittext_layout).isShown());
        chat.findViewById(R.id.btn_set_mode_keyboard).performClick();
        assertTrue(chat.findViewById(R.id.edittext_layout).isShown() && !chat.findViewById(R.id.btn_press_to_speak).isShown());
        // Here btn_voice_call is the tap that shows the more panel, and a tap on the input layout
        // hides it again.
        chat.findViewById(R.id.btn_voice_call).performClick();
        assertTrue(chat.findViewById(R.id.more).isShown());
        chat.findViewById(R.id.edittext_layout).performClick();
        assertTrue(!chat.findViewById(R.id.more).isShown());
        while (shadowOf(chat).getNextStartedActivity() != null) ; // the picture picker the more panel opened
        // an "@" opens the member picker, which lists the other member; the pick goes into the input
        EditText input = chat.findViewById(R.id.et_sendmessage);
        // Typing "@" alone starts the member picker for a result.
        input.setText("@");
        Intent at = shadowOf(chat).getNextStartedActivityForResult().intent;
        GrpSelectMemberActivity pick = Robolectric.buildActivity(GrpSelectMemberActivity.class, at).setup().get();
        ListView members = pick.findViewById(R.id.and_list);
        // The picker lists only the other member, so exactly one row.
        Stands.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1);
        members.performItemClick(null, 0, 0);
        // The pick's result is handed back by hand, after which the input holds "@", the name and
        // a space.
        shadowOf(chat).receiveResult(at, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("@阿丁 ", input.getText().toString());

        // A friend chat is opened with userId "hx_" plus the friend's id; its container_remove
        // button must start ChatSingleinfoActivity with that same value as fri_id.
        ChatActivity single = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", "hx_" + b)).setup().get();
        single.findViewById(R.id.container_remove).performClick();
        Intent info = shadowOf(single).getNextStartedActivity();
        assertEquals(ChatSingleinfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("hx_" + b, info.getStringExtra("fri_id"));
    }
}
