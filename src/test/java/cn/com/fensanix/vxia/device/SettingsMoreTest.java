/*
 * Checks three settings screens against the stub server in Stands.api.store: the friend-permission
 * screen, the report screen and the document list. Tests seed data into the store under its lock,
 * drive views with performClick, and wait on server round trips with Stands.waitFor. Activities
 * started by another screen are fetched with Stands.next. Results are passed back by hand with
 * receiveResult, because Robolectric does not deliver them between activities.
 */
package cn.com.fensanix.vxia.device;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.FriendinfoActivity;
import cn.com.fensanix.vxia.activity.MyWordActivity;
import cn.com.fensanix.vxia.activity.ReportActivity;
import cn.com.fensanix.vxia.activity.SchpowActivity;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.social.People;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsMoreTest {

    /** 设置权限: the friend's current level is fetched, its four choices labelled apart, 可看日程详情 chosen, sent to the server and
     *  stored in UserDao; opened again from the friend's card, 超级权限 is offered and sent as 303. */
    @Test
    public void schpowLoadsSendsAndStores() throws Exception {
        // ids[0] is the signed-in user and ids[1] the friend.
        long[] ids = People.signedInWithFriends("1380000121", "权限者", "好友甲");
        long a = ids[0], b = ids[1];
        UserDao users = new UserDao(RuntimeEnvironment.getApplication());

        SchpowActivity pow = Robolectric.buildActivity(SchpowActivity.class,
                new Intent().putExtra("fid", String.valueOf(b))).setup().get();
        RadioButton times = pow.findViewById(R.id.schpow_radiobutton3);
        // The third button becomes checked only once the current level arrives from the server, so
        // it marks the end of the fetch.
        Stands.waitFor(times::isChecked);
        // The set drops duplicates, so a size of four means no two buttons share a label.
        java.util.Set<String> labels = new java.util.HashSet<>();
        for (int id : new int[]{R.id.schpow_radiobutton1, R.id.schpow_radiobutton2, R.id.schpow_radiobutton3, R.id.schpow_radiobutton4})
            labels.add(((RadioButton) pow.findViewById(id)).getText().toString());
        assertEquals(4, labels.size());
        assertEquals("可看日程详情", ((RadioButton) pow.findViewById(R.id.schpow_radiobutton2)).getText().toString());
        pow.findViewById(R.id.schpow_radiobutton2).performClick();
        // Choosing the second button unchecks the third: the choices are exclusive.
        assertFalse(times.isChecked());
        // The top bar's right text sends the choice.
        pow.findViewById(R.id.top_Bar_RelativeLayout_rightTextView).performClick();
        Stands.waitFor(pow::isFinishing);
        synchronized (Stands.api.store) {
            // The friendship record of a towards b now holds "3", the value the second choice is
            // sent as.
            assertEquals("3", Stands.api.store.friendsOf(a).get(b).getString("schpow"));
        }
        // The local copy is keyed by "hx_" plus the friend's id.
        assertEquals("3", users.getUserOne("hx_" + b).getSch_op());
        assertEquals("3", shadowOf(pow).getResultIntent().getStringExtra("result"));

        // From the friend's card the screen opens on 可看日程详情 and shows 超级权限, the server's switch being on;
        // picked, it is sent alone as 303
        FriendinfoActivity card = People.card("好友甲");
        card.findViewById(R.id.friend_info_detail_lay_kaifangrichengquanxian_LinearLayout).performClick();
        // Stands.next returns the activity the card just started.
        SchpowActivity again = (SchpowActivity) Stands.next(card);
        assertTrue(((RadioButton) again.findViewById(R.id.schpow_radiobutton2)).isChecked());
        View superRow = again.findViewById(R.id.fri_lay_super);
        // isShown is true only if the row and all its parents are visible.
        assertTrue(superRow.isShown());
        superRow.performClick();
        assertTrue(((RadioButton) again.findViewById(R.id.schpow_radiobutton_super)).isChecked());
        again.findViewById(R.id.top_Bar_RelativeLayout_rightTextView).performClick();
        Stands.waitFor(again::isFinishing);
        synchronized (Stands.api.store) {
            // The super level replaces the earlier "3" on the server.
            assertEquals("303", Stands.api.store.friendsOf(a).get(b).getString("schpow"));
        }
        assertEquals("303", users.getUserOne("hx_" + b).getSch_op());
    }

    /** 举报: an empty text is refused with the code's message; a preset reason fills the text and is accepted. */
    @Test
    public void reportRefusesEmptyAndTakesPreset() throws Exception {
        Stands.account("13800001213", "pw1213", "举报者");
        Stands.signIn("13800001213", "pw1213");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // Sending with the text still empty.
        report.findViewById(R.id.title_right_textView).performClick();
        assertEquals("请填写举报内容", ShadowToast.getTextOfLatestToast());
        // The third preset copies report_note3 into the text box.
        report.findViewById(R.id.notice_note_button03).performClick();
        assertEquals(report.getString(R.string.report_note3),
                ((EditText) report.findViewById(R.id.notice_reject_text)).getText().toString());
        report.findViewById(R.id.title_right_textView).performClick();
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    /** 我的文档: the user's documents are listed from the server; delete, confirmed in AlertDialog, removes one and reloads. */
    @Test
    public void myDocumentsListAndDelete() throws Exception {
        JSONObject me = Stands.account("13800001214", "pw1214", "文档者");
        // Two documents are seeded before sign-in; the test expects the one with last_ms 2 (gone)
        // in the first row, so deleting that row removes it.
        String keep = doc(me.getLongValue("id"), "周报.pdf", "pdf", 1), gone = doc(me.getLongValue("id"), "方案.ppt", "ppt", 2);
        Stands.signIn("13800001214", "pw1214");
        MyWordActivity word = Robolectric.buildActivity(MyWordActivity.class, new Intent().putExtra("uptype", "")).setup().get();
        ListView list = word.findViewById(R.id.xListView);
        // The adapter count includes the list's header and footer views, so they are added to the
        // expected document count.
        Stands.waitFor(() -> list.getAdapter().getCount() >= 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());

        // The context menu of the first row (position 1: after the list's header).
        word.onContextItemSelected(new RoboMenuItem(R.id.doc_del) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 1, 0);
            }
        });
        // Deletion asks for confirmation in its own activity.
        Activity confirm = Stands.next(word);
        confirm.findViewById(R.id.alert_ok).performClick();
        // Passing the confirmation back to word is what lets it go on to delete.
        shadowOf(word).receiveResult(shadowOf(word).getNextStartedActivityForResult().intent,
                shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        // First the server drops the document, then the list reloads with one row left.
        Stands.waitFor(() -> {
            synchronized (Stands.api.store) {
                return !Stands.api.store.table("doc").containsKey(gone);
            }
        });
        Stands.waitFor(() -> list.getAdapter().getCount() == 1 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        synchronized (Stands.api.store) {
            assertEquals(true, Stands.api.store.table("doc").containsKey(keep));
        }
    }

    /**
     * Seeds one document row owned by owner directly in the store's doc table, with the fields the
     * list reads, and returns its new id for later lookups.
     */
    private static String doc(long owner, String name, String type, long ms) throws Exception {
        synchronized (Stands.api.store) {
            JSONObject d = new JSONObject();
            d.put("id", Stands.api.store.newId());
            d.put("_owner", owner);
            d.put("doc_name", name);
            d.put("doc_type", type);
            d.put("up_type", "chat");
            d.put("size", "2048");
            d.put("up_time", String.valueOf(System.currentTimeMillis()));
            d.put("riak_pngs", "");
            // room is a nested object carrying the room's name.
            d.put("room", new JSONObject(java.util.Map.of("name", "好友乙")));
            // Differing last_ms values give the two seeded documents a fixed order.
            d.put("last_ms", ms);
            Stands.api.store.table("doc").put(d.getString("id"), d);
            return d.getString("id");
        }
    }
}
