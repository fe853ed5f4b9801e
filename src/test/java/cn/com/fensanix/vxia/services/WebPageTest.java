/*
 * Checks how the two web screens build URLs and how the JavaScriptObject bridge they register
 * reaches the UI. Each test signs in, opens a screen with intent extras, and reads the URL the
 * shadow WebView last loaded. It then calls bridge methods directly, as page script would, and
 * idles the main looper so their effects reach the views before the asserts.
 * MyCustomWebviewActivity fills {mysess} and {userid} from MyPreference only for the server's own
 * host, and it adds app=1 on both hosts.
 */
package cn.com.fensanix.vxia.services;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.MyCustomWebviewActivity;
import cn.com.fensanix.vxia.activity.WebActivity;
import cn.com.fensanix.vxia.bean.JavaScriptObject;
import cn.com.fensanix.vxia.cache.MyPreference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Fetches the object the activity registered under the name JavaScriptObject through the
     * shadow WebView, so tests can call its methods the way page script does.
     */
    private static JavaScriptObject js(WebView webView) {
        return (JavaScriptObject) shadowOf(webView).getJavascriptInterface("JavaScriptObject");
    }

    /** The page URL gets the session, user id and app=1; the page's calls set the title-bar button and open a new page, and a page on another host gets no session. */
    @Test
    public void customPageLoadsFromStandAndItsCallsReachTheScreen() throws Exception {
        String uid = String.valueOf(SignedIn.as("13800008101", "web8101", "网页"));
        String page = Stands.api.baseUrl() + "/vip_page?s={mysess}&u={userid}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCustomWebviewActivity.class)
                .putExtra("url", page).putExtra("title", "会员");
        MyCustomWebviewActivity activity = Robolectric.buildActivity(MyCustomWebviewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // Expected URL: the placeholders are replaced by the stored session and the user id, then
        // &app=1 is appended after the existing query.
        assertEquals(Stands.api.baseUrl() + "/vip_page?s=" + MyPreference.getInstance().getMysess() + "&u=" + uid + "&app=1",
                shadowOf(webView).getLastLoadedUrl());

        // Idling the main looper after each bridge call runs any UI work the call posted before
        // the title bar or started intents are read.
        js(webView).setRightButton("分享", 1);
        ShadowLooper.idleMainLooper();
        assertEquals("分享", activity.absGetTextViewRight().getText().toString());
        assertEquals(View.VISIBLE, activity.absGetTextViewRight().getVisibility());

        // This URL has no placeholders, and the url extra carries it unchanged; filling happens
        // when the next screen loads it.
        js(webView).GoToNewWebviewActivityPage(Stands.api.baseUrl() + "/next", "下一页", "0", "1", "1");
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCustomWebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Stands.api.baseUrl() + "/next", next.getStringExtra("url"));
        assertEquals(true, next.getBooleanExtra("hideTopBar", false));

        // On another host {mysess} stays unfilled, so the session does not go into that URL, while
        // app=1 is still appended.
        js(webView).GoToNewWebviewActivityPage("http://other.example/p?s={mysess}", "外站", "0", "1", "0");
        ShadowLooper.idleMainLooper();
        // The started intent is built into a real activity because the loaded URL, not the intent
        // extra, is where the host rule shows.
        WebView other = Robolectric.buildActivity(MyCustomWebviewActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get().findViewById(R.id.webView);
        assertEquals("http://other.example/p?s={mysess}&app=1", shadowOf(other).getLastLoadedUrl());
    }

    /** WebActivity's pop-up page: a click in the page opens its link with the session filled in and closes the pop-up. */
    @Test
    public void popupPageClickOpensItsLink() throws Exception {
        SignedIn.as("13800008102", "web8102", "弹窗");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("alert_url", Stands.api.baseUrl() + "/alert")
                .putExtra("web_link", Stands.api.baseUrl() + "/act?s={mysess}");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // The pop-up loads alert_url as given; web_link is only used once the page reports a
        // click.
        assertEquals(Stands.api.baseUrl() + "/alert", shadowOf(webView).getLastLoadedUrl());

        // The bridge's click call starts a screen for web_link with {mysess} filled in and
        // finishes the pop-up.
        js(webView).vxYytcContentClicked();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Stands.api.baseUrl() + "/act?s=" + MyPreference.getInstance().getMysess(), next.getStringExtra("url"));
        assertEquals(true, activity.isFinishing());
    }
}
