/*
 * Tests the tips feature using tips put straight into the stub server's xw_tip table. The first
 * test seeds eleven tips and checks the count badge on the second bottom tab. It then opens the
 * tips screen from that tab's header and pages from ten tips to eleven. Finally it clicks the last
 * card, which opens its link in the web view activity. The second test swaps the table contents
 * for one unknown-style tip and one known one, and restores the earlier rows in finally so the
 * table ends as it began. rows counts the wrapped adapter's items, which include a welcome row but
 * not the list's header and footer.
 */
package cn.com.fensanix.vxia.social;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import apistub.Store;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.NoticeWebviewActivity;
import cn.com.fensanix.vxia.activity.XWTipsActivity;
import cn.com.fensanix.vxia.view.BottomBar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XWTipsTest {

    /** Eleven tips on the server: DynamicFragment (second tab) badges them (list_dt_count); its header opens XWTipsActivity,
     *  which lists the first page of ten under its welcome row, loads the eleventh on "查看更多" and opens a tip's link. */
    @Test
    public void tipsBadgedListedPagedAndOpened() throws Exception {
        Store store = Stands.start().store;
        Stands.account("13900190001", "pa", "周一");
        // Tips are written under the Store's lock. Each gets a fresh id, which is also its map
        // key, plus a creation stamp and a modified time.
        synchronized (store) {
            for (int i = 1; i <= 11; i++) {
                JSONObject t = new JSONObject();
                t.put("id", store.newId());
                t.put("style", "dict");
                t.put("title", "技巧" + i);
                t.put("desc", "第" + i + "条");
                t.put("link", "http://tips.example/" + i);
                t.put("c", store.stamp());
                t.put("m", System.currentTimeMillis());
                store.table("xw_tip").put(t.getString("id"), t);
            }
        }
        // Tips are seeded before sign-in, so the first fetch already sees all eleven.
        Activity login = Stands.signIn("13900190001", "pa");
        MainActivity main = Stands.main(login);
        ((BottomBar) main.findViewById(R.id.main_bottom_BottomBar)).getItem(1).performClick();
        TextView badge = main.findViewById(R.id.fragment_dynamic_list_head_xiaoweitips_count);
        // The badge must be visible and show the count of all eleven seeded tips.
        Stands.waitFor(() -> badge.getVisibility() == View.VISIBLE && "11".contentEquals(badge.getText()));

        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.fragment_dynamic_list_head_xiaoweitips_lay).performClick();
        // Clicking the header hides the badge at once, before the tips screen is even built.
        assertEquals(View.GONE, badge.getVisibility());
        XWTipsActivity tips = (XWTipsActivity) Stands.next(main);
        ListView list = tips.findViewById(R.id.xListView);
        // Eleven wrapped rows are the welcome row plus the first page of ten tips.
        Stands.waitFor(() -> rows(list) == 11);
        // The last item of the full adapter is the list's footer, the load-more row; this one view
        // is checked again after its click.
        View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, more.getVisibility()); // ten of eleven shown: "查看更多" stays
        more.performClick();
        // After loading more there are twelve wrapped rows, the welcome row plus eleven tips, and
        // the footer hides because nothing is left to load.
        Stands.waitFor(() -> rows(list) == 12);
        assertEquals(View.GONE, more.getVisibility());

        // With one pull header ahead of the wrapped rows, full position 12 is wrapped row 11, the
        // last tip row, which is expected to hold the eleventh tip.
        View card = list.getAdapter().getView(12, null, list);
        assertEquals("技巧11", ((TextView) card.findViewById(R.id.row_received_customschedule_type_dict_title)).getText().toString());
        // Clicking the card body starts the web view activity and passes the tip's link in the url
        // extra.
        card.findViewById(R.id.tv_chatcontent_RelativeLayout).performClick();
        Intent web = shadowOf(tips).getNextStartedActivity();
        assertEquals(NoticeWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://tips.example/11", web.getStringExtra("url"));
    }

    /** A tip of a style the app does not know sits among the tips: the list still lays out and shows the others. */
    @Test
    public void tipOfUnknownStyleLeavesListShown() throws Exception {
        Store store = Stands.start().store;
        Stands.account("13900190002", "pa", "周二");
        Map<String, JSONObject> others;
        synchronized (store) {
            // The current tips are copied into a separate map before the table is cleared, so they
            // survive the clear and can be put back.
            others = new HashMap<>(store.table("xw_tip"));
            store.table("xw_tip").clear();
            // The unknown style is inserted first; the list must still lay out both rows and show
            // the known one.
            for (String style : new String[]{"video", "dict"}) {
                JSONObject t = new JSONObject();
                t.put("id", store.newId());
                t.put("style", style);
                t.put("title", "技巧" + style);
                t.put("link", "http://tips.example/" + style);
                t.put("c", store.stamp());
                t.put("m", System.currentTimeMillis());
                store.table("xw_tip").put(t.getString("id"), t);
            }
        }
        try {
            Stands.signIn("13900190002", "pa");
            XWTipsActivity tips = Robolectric.buildActivity(XWTipsActivity.class).setup().get();
            ListView list = tips.findViewById(R.id.xListView);
            // Three wrapped rows, the welcome row plus both tips, show that the unknown-style tip
            // still takes a row.
            Stands.waitFor(() -> rows(list) == 3);
            TextView dict = null;
            // Searches the children actually laid out rather than building views, so the check
            // proves the dict row was rendered; the last child with a dict title wins.
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAt(i).findViewById(R.id.row_received_customschedule_type_dict_title) != null)
                    dict = list.getChildAt(i).findViewById(R.id.row_received_customschedule_type_dict_title);
            assertEquals("技巧dict", dict.getText().toString());
        } finally {
            synchronized (store) {
                store.table("xw_tip").clear();
                store.table("xw_tip").putAll(others);
            }
        }
    }

    /** Rows of the tips adapter (welcome row included), without the list's pull header and footer. */
    private static int rows(ListView list) {
        // Returns -1 until an adapter is set, so waits keep polling; the cast assumes the list
        // wraps its adapter for its header and footer.
        return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
