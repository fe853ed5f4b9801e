/*
 * Follows one group through its whole life on the server, from the admin's member edits to the new
 * admin dismissing it. Stands.group creates the group on the server, and People.switchTo plus
 * People.sync bring it into the local GroupDao. Each screen's change is checked in the adapter or
 * GroupDao and also in the server's group object g, which is read under the store lock. An offline
 * step clears the shadow ConnectivityManager's active network and later restores it, showing that
 * a failed exit leaves the local group in place.
 */
package cn.com.fensanix.vxia.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import apistub.Store;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.GroupAdminChgActivity;
import cn.com.fensanix.vxia.activity.GroupDetailnewActivity;
import cn.com.fensanix.vxia.activity.GroupMembersActivity;
import cn.com.fensanix.vxia.db.GroupDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {

    /** Admin A adds D and removes C (GroupMembersActivity), hands the group to B (GroupDetailnewActivity, GroupAdminChgActivity)
     *  and leaves it; B dismisses it. */
    @Test
    public void membersAdminLeaveAndDismiss() throws Exception {
        Store store = Stands.start().store;
        long a = Stands.account("13900140001", "pa", "周一").getLongValue("id");
        long b = Stands.account("13900140002", "pb", "吴二").getLongValue("id");
        long c = Stands.account("13900140003", "pc", "郑三").getLongValue("id");
        long d = Stands.account("13900140004", "pd", "王四").getLongValue("id");
        synchronized (store) {
            // A is friends with B, C and D, and B with C; D is not in the group at first, so A can
            // add D.
            for (long x : new long[]{b, c, d}) store.makeFriends(a, x, "2");
            store.makeFriends(b, c, "2");
        }
        // g is the server's group object itself, so later reads of it see the changes the app
        // makes; hx and vx are the two ids the screens are given.
        JSONObject g = Stands.group("读书会", a, a, b, c);
        String hx = g.getString("hx_grpid"), vx = g.getString("id");
        People.switchTo("13900140001", "pa");
        People.sync(3);
        GroupDao groups = new GroupDao(RuntimeEnvironment.getApplication());
        // The group reaches the local database only after the background sync, so the test waits
        // before opening screens.
        Stands.waitFor(() -> groups.getGoupOne(hx) != null);

        Intent in = new Intent().putExtra("groupId", hx).putExtra("admin", String.valueOf(a)).putExtra("vx_grpid", vx);
        GroupMembersActivity members = Robolectric.buildActivity(GroupMembersActivity.class, in).setup().get();
        ListView list = members.findViewById(R.id.list);
        Stands.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The right button starts member picking for a result; the test answers it by hand with
        // D's hx_ username in newmembers.
        members.absGetButtonRight().performClick();
        Intent pick = shadowOf(members).getNextStartedActivityForResult().intent;
        shadowOf(members).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("newmembers", new String[]{"hx_" + d}));
        Stands.waitFor(() -> list.getAdapter().getCount() == 4);
        // A long press on C's row opens an AlertDialog, and its first item removes that member.
        list.getOnItemLongClickListener().onItemLongClick(list, null, GroupsTest.indexOf(list.getAdapter(), "郑三"), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Stands.waitFor(() -> list.getAdapter().getCount() == 3);
        synchronized (store) {
            // After the add and the remove, the server's member list is A, B, D in that order, as
            // a JSONArray of longs.
            assertEquals(new JSONArray(List.of(a, b, d)), g.getJSONArray("_members"));
        }

        GroupDetailnewActivity detail = Robolectric.buildActivity(GroupDetailnewActivity.class, new Intent().putExtra("groupId", hx)).setup().get();
        GridView grid = detail.findViewById(R.id.group_detail_new_members_showGridView);
        View exit = detail.findViewById(R.id.group_detail_new_exit_grp);
        // The group info (admin, VX id) comes in apart from the grid; for the admin it hides the exit button.
        Stands.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3 && exit.getVisibility() == View.GONE);
        detail.findViewById(R.id.group_detail_new_change_grp).performClick();
        GroupAdminChgActivity chg = (GroupAdminChgActivity) Stands.next(detail);
        ListView others = chg.findViewById(R.id.list);
        // The change-admin screen lists only the members other than A, hence the count of 2.
        Stands.waitFor(() -> others.getAdapter() != null && others.getAdapter().getCount() == 2);
        others.performItemClick(null, GroupsTest.indexOf(others.getAdapter(), "吴二"), 0);
        // The confirm dialog's neutral button carries the confirming action.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Stands.waitFor(chg::isFinishing);
        synchronized (store) {
            assertEquals(String.valueOf(b), g.getString("admin"));
        }
        // A new detail screen is built, and the wait below holds until GroupDao records B as
        // admin, so A now gets the exit button.
        detail = Robolectric.buildActivity(GroupDetailnewActivity.class, new Intent().putExtra("groupId", hx)).setup().get();
        Stands.waitFor(() -> String.valueOf(b).equals(groups.getGoupOne(hx).getAdminId()));

        // Offline the exit fails and A keeps the group here as on the server.
        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network makes the app see the device as offline; the original info is kept so
        // it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        detail.findViewById(R.id.group_detail_new_exit_grp).performClick();
        // The latest dialog is the loading dialog for the exit call, and its closing marks the
        // failed attempt as finished.
        Dialog loading = ShadowDialog.getLatestDialog();
        Stands.waitFor(() -> !loading.isShowing());
        assertNotNull(groups.getGoupOne(hx));
        shadowOf(cm).setActiveNetworkInfo(online);
        detail.findViewById(R.id.group_detail_new_exit_grp).performClick();
        // Back online, the exit succeeds: the screen finishes, the local group is deleted and A
        // leaves the server's member list.
        Stands.waitFor(detail::isFinishing);
        assertNull(groups.getGoupOne(hx));
        synchronized (store) {
            assertFalse(g.getJSONArray("_members").contains(a));
        }

        People.switchTo("13900140002", "pb");
        People.sync(2);
        GroupDao groupsB = new GroupDao(RuntimeEnvironment.getApplication());
        Stands.waitFor(() -> groupsB.getGoupOne(hx) != null);
        GroupDetailnewActivity own = Robolectric.buildActivity(GroupDetailnewActivity.class, new Intent().putExtra("groupId", hx)).setup().get();
        // The exitdel button is the admin's dismiss; afterwards the group is gone locally and its
        // vx key is removed from the server's group table.
        own.findViewById(R.id.group_detail_new_exitdel_grp).performClick();
        Stands.waitFor(own::isFinishing);
        assertNull(groupsB.getGoupOne(hx));
        synchronized (store) {
            assertFalse(store.table("group").containsKey(vx));
        }
    }
}
