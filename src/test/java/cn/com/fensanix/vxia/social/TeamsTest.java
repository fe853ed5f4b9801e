/*
 * Creates and then edits a contact team through the team screen and the contact picker. Each step
 * is checked in the local TeamDao and TeamUsersDao tables and in the stub server's team record.
 * save drives one round: it builds the team screen from the given intent, opens the picker,
 * unchecks every user row, checks the wanted names and feeds the picker result back. It then saves
 * and reads the team id from the Store by name. An intent carrying teamId and teamName edits the
 * existing team, so the second save must return the same id. members sorts the stored user ids, so
 * comparisons do not depend on insertion order.
 */
package cn.com.fensanix.vxia.social;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.stream.Collectors;

import apistub.Store;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.SelectPickContactsActivity;
import cn.com.fensanix.vxia.activity.TeamCreateModifyActivity;
import cn.com.fensanix.vxia.db.TeamDao;
import cn.com.fensanix.vxia.db.TeamUsersDao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

    /** A makes a team of B and C picked in SelectPickContactsActivity, then renames it and keeps only B. */
    @Test
    public void createAndEditTeam() throws Exception {
        Store store = Stands.start().store;
        long[] ids = People.signedInWithFriends("1390015000", "周一", "吴二", "郑三");
        long a = ids[0], b = ids[1], c = ids[2];

        String id = save(new Intent(), "项目组", "吴二", "郑三");
        TeamDao teams = new TeamDao(RuntimeEnvironment.getApplication());
        TeamUsersDao users = new TeamUsersDao(RuntimeEnvironment.getApplication());
        assertEquals("项目组", teams.getTeamBeanById(id).getTeam_name());
        // members sorts ids as strings, so the expected order of b then c assumes b's id sorts
        // first.
        assertEquals(b + "," + c, members(users, id));
        synchronized (store) {
            JSONObject t = store.table("team").get(id);
            assertEquals("项目组", t.getString("name"));
            assertEquals(b + "," + c, t.getString("users"));
        }

        // Passing teamId and teamName makes the screen edit the existing team, so the id found
        // under the new name must equal the old one.
        assertEquals(id, save(new Intent().putExtra("teamId", id).putExtra("teamName", "项目组"), "核心组", "吴二"));
        assertEquals("核心组", teams.getTeamBeanById(id).getTeam_name());
        // Membership is replaced, not merged, both locally and on the server: only B remains.
        assertEquals(String.valueOf(b), members(users, id));
        synchronized (store) {
            assertEquals(String.valueOf(b), store.table("team").get(id).getString("users"));
        }
    }

    /** Opens TeamCreateModifyActivity, names the team, picks the given people afresh and saves; returns the team id. */
    private static String save(Intent in, String name, String... picks) {
        TeamCreateModifyActivity team = Robolectric.buildActivity(TeamCreateModifyActivity.class, in).setup().get();
        ((EditText) team.findViewById(R.id.activity_createmodify_fenzumingchengEditText)).setText(name);
        team.findViewById(R.id.activity_createmodify_createteam_LinearLayout).performClick();
        // The picker is built from the exact intent the team screen started, so it receives
        // whatever extras the team screen put on it.
        ShadowActivity.IntentForResult pickIntent = shadowOf(team).getNextStartedActivityForResult();
        SelectPickContactsActivity pick = Robolectric.buildActivity(SelectPickContactsActivity.class, pickIntent.intent).setup().get();
        ListView list = pick.findViewById(R.id.list);
        // The picker needs at least two rows before unchecking starts; items that are not User
        // instances are left untouched.
        Stands.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof cn.com.fensanix.vxia.domain.User) uncheck(list, i);
        for (String p : picks) GroupsTest.check(list, p);
        pick.onRightImageViewClick(null);
        // Hands the picker's result code and intent back to the team screen, as its result
        // callback would receive them.
        shadowOf(team).receiveResult(pickIntent.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        team.onRightTextClick(null);
        // The Store is read only after the team screen is finishing, which is the point the save
        // has been made.
        Stands.waitFor(team::isFinishing);
        Store store = Stands.api.store;
        synchronized (store) {
            // Finds the team by name with findFirst, so the test relies on the two names it uses
            // being different.
            return store.table("team").values().stream().filter(t -> name.equals(t.getString("name"))).findFirst().get().getString("id");
        }
    }

    /**
     * Unchecks the checkbox on a freshly built view of item i.
     */
    private static void uncheck(ListView list, int i) {
        ((android.widget.CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.checkbox)).setChecked(false);
    }

    private static String members(TeamUsersDao users, String id) {
        return users.getAllTeamUsersListByTeamId(id).stream().map(u -> u.getUser_id()).sorted().collect(Collectors.joining(","));
    }
}
