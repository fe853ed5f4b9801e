/*
 * Tests the support payment screens against the server held in Stands.api. One test picks the
 * fixed coffee amount and follows the order into the WeChat pay-result screen. The other checks
 * the own-amount field's input rules. installWeChat makes the payment app look installed, and
 * orders reads the server's order table for a single user. Each test signs in its own account
 * first, and orders relies on that to separate rows by _owner.
 */
package cn.com.fensanix.vxia.services;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.SupportMelvaLorActivity;
import cn.com.fensanix.vxia.activity.SupportMelvaLorPayActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupportPayTest {

    /**
     * Adds a package named com.tencent.mm to the shadow package manager so the app sees WeChat as
     * installed; ownAmountRules leaves this out to reach the no-WeChat path.
     */
    static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /**
     * Collects the server's order rows whose _owner equals uid, in the table's iteration order; an
     * unknown uid gives an empty list.
     */
    static List<JSONObject> orders(long uid) {
        List<JSONObject> mine = new ArrayList<>();
        // The store is locked while iterating because the app's background calls can write to the
        // same tables.
        synchronized (Stands.api.store) {
            for (JSONObject o : Stands.api.store.table("order").values()) if (o.getLongValue("_owner") == uid) mine.add(o);
        }
        return mine;
    }

    /** A coffee (18 yuan) makes an order of 1800 on the server; WeChat answers unpaid; the app says so and gives no VIP. */
    @Test
    public void coffeeOrderIsMadeAndStaysUnpaid() throws Exception {
        long uid = SignedIn.as("13800008301", "vip8301", "赞助");
        installWeChat();
        SupportMelvaLorActivity support = Robolectric.buildActivity(SupportMelvaLorActivity.class, new Intent()).setup().get();
        support.findViewById(R.id.activity_supportwedate_yibeikafeiRelativeLayout).performClick();
        Intent[] answer = new Intent[1];
        // Polls until a started intent targets WXPayEntryActivity; any other intents are consumed
        // and dropped on the way, and the match is kept in the one-element array because the
        // lambda cannot assign a local.
        Stands.waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(WXPayEntryActivity.class.getName())) answer[0] = i;
            return answer[0] != null;
        });

        List<JSONObject> mine = orders(uid);
        assertEquals(1, mine.size());
        // total_fee is in fen and stored as a string: 18 yuan times 100 gives 1800.
        assertEquals("1800", mine.get(0).getString("total_fee"));
        // Constants.last_out_trade_no holds the pending order number until the pay result is
        // handled, and is cleared to empty after that.
        assertEquals(mine.get(0).getString("out_trade_no"), Constants.last_out_trade_no);

        // The captured intent is given to the result screen as the payment reply, and here it
        // counts as unpaid.
        WXPayEntryActivity payResult = Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup().get();
        assertEquals("不好意思,支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(payResult.isFinishing());
        assertEquals("", Constants.last_out_trade_no);
        // The server row stays at paid 0 and no VIP is granted, so the failed payment changes
        // nothing on either side.
        assertEquals(0, orders(uid).get(0).getIntValue("paid"));
        assertFalse(UserUtils.isVip());
    }

    /** Own amount: nothing typed keeps the button off; 0 is refused; without WeChat no order is made. */
    @Test
    public void ownAmountRules() throws Exception {
        long uid = SignedIn.as("13800008302", "vip8302", "喵");
        SupportMelvaLorPayActivity pay = Robolectric.buildActivity(SupportMelvaLorPayActivity.class, new Intent()).setup().get();
        EditText amount = pay.findViewById(R.id.activity_supportwedatepay_EditText);
        Button ok = pay.findViewById(R.id.activity_supportwedatepay_Button);
        // With the field empty, the confirm button starts disabled.
        assertFalse(ok.isEnabled());
        // Input is cut to two decimals without rounding: 12.345 becomes 12.34.
        amount.setText("12.345");
        assertEquals("12.34", amount.getText().toString());
        // Zero enables the button but is refused on click with the invalid-amount toast.
        amount.setText("0");
        ok.performClick();
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        // An amount of 5 passes the amount check; because no WeChat package is installed in this
        // test, the click stops at the log-in toast and no order reaches the server.
        amount.setText("5");
        ok.performClick();
        assertEquals("请先去登录微信，再回来支付~", ShadowToast.getTextOfLatestToast());
        assertEquals(0, orders(uid).size());
    }
}
