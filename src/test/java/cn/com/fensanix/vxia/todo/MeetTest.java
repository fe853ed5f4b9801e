/*
 * Tests the owner's meeting list using one meeting put straight into the stub server's schedule
 * table. The meeting lists two members and carries answer flags keyed by member id. The test signs
 * in as the owner, waits for sync to fill the list, and reads the three tag clouds of the first
 * row through tags. Each person appears by display name in exactly one cloud: confirmed, refused
 * or untreated.
 */
package cn.com.fensanix.vxia.todo;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.MyMeetActivity;
import cn.com.fensanix.vxia.view.TagCloudView;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MeetTest {

    /**
     * Concatenates the text of every child of the tag cloud, so one tag gives just that name and
     * an empty cloud gives an empty string.
     */
    private static String tags(View row, int id) {
        TagCloudView v = row.findViewById(id);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < v.getChildCount(); i++) b.append(((TextView) v.getChildAt(i)).getText());
        return b.toString();
    }

    /** The owner's meeting list shows each invited member under its answer: yes, no, or none yet. */
    @Test
    public void membersAnswers() throws Exception {
        long a = Stands.account("13810000031", "pw31", "会甲").getLongValue("id");
        long b = Stands.account("13810000032", "pw32", "会乙").getLongValue("id");
        long c = Stands.account("13810000033", "pw33", "会丙").getLongValue("id");
        long d = Stands.account("13810000034", "pw34", "会丁").getLongValue("id");
        // The meeting is written under the Store's lock. st and et are millisecond strings an hour
        // apart, and ismeet "1" marks it as a meeting.
        synchronized (Stands.api.store) {
            JSONObject m = new JSONObject();
            m.put("id", Stands.api.store.newId());
            m.put("_owner", a);
            m.put("title", "周会");
            m.put("ismeet", "1");
            m.put("isday", "0");
            m.put("st", String.valueOf(System.currentTimeMillis()));
            m.put("et", String.valueOf(System.currentTimeMillis() + 3600000));
            // Only the second and fourth accounts are members. The third appears only through its
            // answer flag, and the fourth has no flag at all.
            m.put("_members", new JSONArray(java.util.List.of(b, d)));
            m.put("_flag_" + b, "1"); // answered yes
            m.put("_flag_" + c, "2"); // answered no, and so left the meeting
            Stands.api.store.table("schedule").put(m.getString("id"), m);
        }
        // Devices.signIn waits for the login to finish before the list activity is built.
        Devices.signIn("13810000031", "pw31");
        MyMeetActivity meets = Robolectric.buildActivity(MyMeetActivity.class).setup().get();
        ListView lv = meets.findViewById(R.id.list);
        // Waits through Devices, so the services the app starts run and bring in the meeting.
        Devices.waitFor(() -> lv.getAdapter().getCount() > 0);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("周会", ((TextView) row.findViewById(R.id.my_meet_item_title)).getText().toString());
        // Each tag cloud holds one person, matched by display name.
        assertEquals("会乙", tags(row, R.id.my_meet_item_tagview_confirm));
        assertEquals("会丙", tags(row, R.id.my_meet_item_tagview_refuse));
        assertEquals("会丁", tags(row, R.id.my_meet_item_tagview_untreated));
    }
}
