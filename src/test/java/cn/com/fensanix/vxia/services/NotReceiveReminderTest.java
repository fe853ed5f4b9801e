/*
 * Fakes the device manufacturer with ShadowBuild before building AboutActivity, taps its 收不到提醒?
 * entry, and checks the started web page's loaded URL and title bar text.
 */
package cn.com.fensanix.vxia.services;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.AboutActivity;
import cn.com.fensanix.vxia.activity.NoticeWebviewActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotReceiveReminderTest {

    /** 关于 → 收不到提醒? on a Huawei phone opens the Huawei help page, titled, in the notice web page. */
    @Test
    public void aboutOpensTheHelpPageForThePhonesMaker() throws Exception {
        Stands.start();
        ShadowBuild.setManufacturer("HUAWEI");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.shoubudaotixing).performClick();

        NoticeWebviewActivity page = (NoticeWebviewActivity) Stands.next(about);
        // The shadow WebView records the last URL the page asked it to load.
        assertEquals("http://notice.example/node/hw", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("收不到提醒?", page.AbsGetTitleTextView().getText().toString());
    }
}
