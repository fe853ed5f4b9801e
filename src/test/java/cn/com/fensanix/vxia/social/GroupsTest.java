/*
 * Drives the group screens end to end under Robolectric against the in-process API store. Each
 * test signs accounts in through People and Stands, clicks through real activities, and then
 * checks both the store's group table and the local GroupDao. Pick lists and filtered lists fill
 * later, so the tests poll with Stands.waitFor before reading adapters. check and indexOf tick a
 * contact by nick, and listed scans a groups list. Reads of the store sit inside synchronized
 * (store) blocks, as People's own writes to it do.
 */
package cn.com.fensanix.vxia.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import apistub.Store;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.ExitGroupDialog;
import cn.com.fensanix.vxia.activity.GroupDetailEditActivity;
import cn.com.fensanix.vxia.activity.GroupPickContactsActivity;
import cn.com.fensanix.vxia.activity.GroupSimpleDetailActivity;
import cn.com.fensanix.vxia.activity.GroupsActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.SelectPickContactsActivity;
import cn.com.fensanix.vxia.activity.NewGroupActivity;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.domain.Group;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.view.BottomBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /** A picks B and C into a new group (NewGroupActivity, GroupPickContactsActivity) and renames it (GroupDetailEditActivity). */
    @Test
    public void createWithMembersAndRename() throws Exception {
        Store store = Stands.start().store;
        // Makes phones 13900130001, 13900130002 and 13900130003 with passwords pa, pb and pc. The
        // first is signed in and is friends with the other two, and the ids come back in the order
        // of the names.
        long[] ids = People.signedInWithFriends("1390013000", "周一", "吴二", "郑三");
        long a = ids[0], b = ids[1], c = ids[2];
        // Reads the local database the app writes, so the group can be checked on the device side
        // as well as on the server side.
        GroupDao groups = new GroupDao(RuntimeEnvironment.getApplication());

        NewGroupActivity create = Robolectric.buildActivity(NewGroupActivity.class, new Intent().putExtra("fri_id", "")).setup().get();
        ((EditText) create.findViewById(R.id.edit_group_name)).setText("周末聚会");
        // Saving the form does not create the group here; it starts the contact picker for a
        // result, which the next line takes.
        create.save(null);
        Intent pickIntent = shadowOf(create).getNextStartedActivityForResult().intent;
        // Robolectric does not run started activities on its own, so the picker is built from the
        // exact intent the form started.
        GroupPickContactsActivity pick = Robolectric.buildActivity(GroupPickContactsActivity.class, pickIntent).setup().get();
        ListView list = pick.findViewById(R.id.list);
        // Rows arrive after setup, so the test waits until at least two rows, B and C, are present
        // before ticking.
        Stands.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        check(list, "吴二");
        check(list, "郑三");
        pick.save(null);
        // Hands the picker's result code and intent back to the form as onActivityResult would get
        // them; only after this does the form create the group and finish.
        shadowOf(create).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        Stands.waitFor(create::isFinishing);
        JSONObject g;
        synchronized (store) {
            // Finds the new group by name; get() throws if no such row was made, which fails the
            // test.
            g = store.table("group").values().stream().filter(x -> "周末聚会".equals(x.getString("name"))).findFirst().get();
            // The members are compared as an ordered array: the creator a first, then b and c in
            // the order they were ticked.
            assertEquals(new JSONArray(List.of(a, b, c)), g.getJSONArray("_members"));
        }
        String hx = g.getString("hx_grpid"), vx = g.getString("id");
        assertEquals("周末聚会", groups.getGoupOne(hx).getNick());
        // The local row reports 2 while _members holds three ids, so this count is not the size of
        // the server's member list.
        assertEquals(2, groups.getGoupOne(hx).getNum());

        // The edit screen takes everything from extras: the admin as a's id in text, both group
        // ids, and the current name, with an empty description and image url.
        Intent ed = new Intent().putExtra("admin", String.valueOf(a)).putExtra("vx_grpid", vx).putExtra("groupId", hx)
                .putExtra("name", "周末聚会").putExtra("desc", "").putExtra("imgurl", "");
        GroupDetailEditActivity edit = Robolectric.buildActivity(GroupDetailEditActivity.class, ed).setup().get();
        EditText name = edit.findViewById(R.id.group_detail_edit_name);
        name.setText("读书会");
        // The title bar's right button saves, and the update finishes later, so the test waits for
        // the screen to finish.
        edit.absGetButtonRight().performClick();
        Stands.waitFor(edit::isFinishing);
        assertEquals("读书会", groups.getGoupOne(hx).getNick());
        // Rereads the same object fetched above, so this passes only if the rename updates that
        // row in place.
        synchronized (store) {
            assertEquals("读书会", g.getString("name"));
        }
    }

    /** The exit-group sheet's 退出群组 confirms to its caller and closes; a group's card's join button shows the request being sent. */
    @Test
    public void exitSheetConfirmsAndJoinShowsRequest() throws Exception {
        Stands.account("13900130019", "pa", "钱五");
        People.signIn("13900130019", "pa");
        ExitGroupDialog exit = Robolectric.buildActivity(ExitGroupDialog.class).setup().get();
        Button confirm = exit.findViewById(R.id.btn_exit);
        // The sheet is built with no intent, and its confirm button must carry the 退出群组 label.
        assertEquals("退出群组", confirm.getText().toString());
        confirm.performClick();
        // Confirming reports RESULT_OK to the caller and finishes in the same click, with no wait
        // needed.
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        assertTrue(exit.isFinishing());

        // Built with no extras; only the progress dialog that the join click raises is checked.
        GroupSimpleDetailActivity card = Robolectric.buildActivity(GroupSimpleDetailActivity.class).setup().get();
        card.findViewById(R.id.btn_add_to_group).performClick();
        // getLatestDialog returns the last dialog shown, and the cast fails if the click showed
        // some other kind.
        ProgressDialog sending = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(sending.isShowing());
        assertEquals(card.getString(R.string.Is_sending_a_request), shadowOf(sending).getMessage().toString());
    }

    /** Mine tab, 微约录, 讨论组, +: A ticks B and C in SelectPickContactsActivity, searches 李, which hides B, and saves; the group
     *  is made with both and listed. */
    @Test
    public void createFromGroupsList() throws Exception {
        Store store = Stands.start().store;
        // Makes phones 13900130011 to 13900130013, with 钱一 signed in and friends with 孙二 and 李三.
        long[] ids = People.signedInWithFriends("1390013001", "钱一", "孙二", "李三");
        long a = ids[0], b = ids[1], c = ids[2];
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        ((BottomBar) main.findViewById(R.id.main_bottom_BottomBar)).getItem(2).performClick();
        // On the mine tab, the 微约录 row opens the contact list, and its group entry leads on to
        // GroupsActivity.
        main.findViewById(R.id.minefragment_weiyueluRelativeLayout).performClick();
        Activity contacts = Stands.next(main);
        contacts.findViewById(R.id.contact_list_group_layout).performClick();
        GroupsActivity groups = (GroupsActivity) Stands.next(contacts);
        // The groups list's right title button (+) opens SelectPickContactsActivity, which the
        // cast on the next line checks.
        groups.absGetButtonRight().performClick();
        SelectPickContactsActivity pick = (SelectPickContactsActivity) Stands.next(groups);
        ListView list = pick.findViewById(R.id.list);
        Stands.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        check(list, "孙二");
        check(list, "李三");
        ((EditText) pick.findViewById(R.id.search_query)).setText("李");
        // Filtering on 李 leaves one row, so 孙二 is hidden but still ticked; the group saved below
        // must still contain b.
        assertEquals(1, list.getAdapter().getCount());
        pick.AbsGetRightImageview().performClick();
        // The right title image saves, and GroupsActivity finishes once the new group has been
        // made.
        Stands.waitFor(groups::isFinishing);
        synchronized (store) {
            // Picks the group by b, the member the search hid, so findFirst finds nothing and the
            // test fails unless that tick survived filtering.
            JSONObject g = store.table("group").values().stream().filter(x -> x.getJSONArray("_members").contains(b)).findFirst().get();
            // Compared as a set, so the order of the members is not checked here.
            assertEquals(Set.of(a, b, c), new HashSet<>(g.getJSONArray("_members").toJavaList(Long.class)));
            // The default name joins nicks with 、: the creator first, then 李三 before 孙二, which is
            // not the order they were ticked.
            assertEquals("钱一、李三、孙二", g.getString("name"));
        }
        // A fresh GroupsActivity reads the local list, which must hold the one new group under its
        // generated name.
        ListView shown = Robolectric.buildActivity(GroupsActivity.class).setup().get().findViewById(R.id.groups_list);
        assertEquals(1, shown.getAdapter().getCount());
        assertEquals("钱一、李三、孙二", ((Group) shown.getAdapter().getItem(0)).getNick());
    }

    /** 讨论组 search: typing 棋 lists 棋社 and not 读书会; changing the query to 读 then lists 读书会 and not 棋社. */
    @Test
    public void searchFollowsChangedQuery() throws Exception {
        long a = Stands.account("13900130021", "pa", "赵六").getLongValue("id");
        // Each group is made with a passed for both person arguments, and only its hx_grpid is
        // kept for the local lookups below.
        String chess = Stands.group("棋社", a, a).getString("hx_grpid");
        String books = Stands.group("读书会", a, a).getString("hx_grpid");
        People.switchTo("13900130021", "pa");
        // sync(0) waits for at least zero hx_ contacts, so its own wait passes at once; the next
        // line waits for the two groups instead.
        People.sync(0);
        GroupDao dao = new GroupDao(RuntimeEnvironment.getApplication());
        Stands.waitFor(() -> dao.getGoupOne(chess) != null && dao.getGoupOne(books) != null);

        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        ListView list = groups.findViewById(R.id.groups_list);
        EditText query = groups.findViewById(R.id.query);
        query.setText("棋");
        // Filtering may land after setText, so both conditions are polled together until they
        // hold.
        Stands.waitFor(() -> listed(list, "棋社") && !listed(list, "读书会"));
        query.setText("读");
        // The new query must filter the full list again rather than the 棋 result, or 读书会 could not
        // come back.
        Stands.waitFor(() -> listed(list, "读书会") && !listed(list, "棋社"));
    }

    private static boolean listed(ListView list, String nick) {
        // Casts every item to Group, so a list holding any other kind of item would throw
        // ClassCastException here.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (nick.equals(((Group) list.getAdapter().getItem(i)).getNick())) return true;
        return false;
    }

    static int indexOf(ListAdapter a, String nick) {
        for (int i = 0; i < a.getCount(); i++)
            if (a.getItem(i) instanceof User && nick.equals(((User) a.getItem(i)).getNick())) return i;
        throw new AssertionError(nick + " not listed");
    }

    /** Ticks a person's box in a pick list, as a tap on its row does. */
    static void check(ListView list, String nick) {
        // Inflates a fresh row for that position with no recycled view and ticks its checkbox; the
        // save that follows must see it.
        View row = list.getAdapter().getView(indexOf(list.getAdapter(), nick), null, list);
        ((CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
    }
}
