/*
 * Shows a page from the "alert_url" extra in a WebView that has JavaScript enabled and a
 * JavaScriptObject bridge. Links to the same host over http or https open inside the WebView; all
 * other links are handed to the system. The bridge is given mHandler, and mHandler either closes
 * the screen or opens the "web_link" extra in MyCustomWebviewActivity. The back key steps back
 * through the WebView history before it closes the screen.
 */
package cn.com.fensanix.vxia.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.JavaScriptObject;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

public class WebActivity extends AbstractActivity{

  private String html = "";
  private LinearLayout par_lay;
  private WebView webView;
  private String web_link;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview);
    html = getIntent().getStringExtra("alert_url");
    web_link = getIntent().getStringExtra("web_link");
    initView();
  }

  private void initView() {
    par_lay = (LinearLayout) findViewById(R.id.webView_line);
    webView = (WebView) findViewById(R.id.webView);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setDefaultTextEncodingName("utf-8");
    // The bridge is built with mHandler, and its messages drive the close and click cases below.
    webView.addJavascriptInterface(new JavaScriptObject(this, webView, mHandler),
        "JavaScriptObject");
    webView.setBackgroundColor(0); // 设置背景色
    webView.loadUrl(html);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        Uri target = Uri.parse(s);
        // If alert_url is null, startHost is null, equalsIgnoreCase fails and every link is
        // treated as external.
        String startHost = html == null ? null : Uri.parse(html).getHost();
        String scheme = target.getScheme();
        // Host and scheme must both match. An https link to the starting host loads in place,
        // while a link to another host, or a mailto or tel link, goes to ACTION_VIEW.
        if (target.getHost() != null && target.getHost().equalsIgnoreCase(startHost)
            && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
          webView.loadUrl(s);
        } else {
          try {
            startActivity(new Intent(Intent.ACTION_VIEW, target));
          } catch (ActivityNotFoundException e) {
            // no app can open this link
          }
        }
        // Returning true in every case means the WebView never navigates by itself.
        return true;
      }
    });
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // The loading dialog shows for any progress below 100 and closes when loading completes.
        if (newProgress == 100) {
          endDialog();
        } else {
          showDialog(context);
        }
      }
    });
  }

  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case HandlerWhatsManage.HANDLER_YYTC_CLOSE:
          finish();
          break;
        case HandlerWhatsManage.HANDLER_YYTC_CLICK:
          // An empty web_link makes the click do nothing and leaves the screen open.
          if (StringUtil.isNotNull(web_link)) {
            Intent intent = new Intent(context, MyCustomWebviewActivity.class);
            // Puts the stored session and user id into the "{mysess}" and "{userid}" placeholders
            // before the link is opened.
            intent.putExtra("url", web_link
                .replace("{mysess}",
                    MyPreference.getInstance().getMysess())
                .replace("{userid}",
                    MyPreference.getInstance().getLoginUserId()));
            intent.putExtra("title", "");
            intent.putExtra("enableSlowWholeDocumentDraw", true);
            startActivity(intent);
            finish();
          }

          break;
      }
    }
  };

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      // Back first steps through the WebView history and finishes only when there is no earlier
      // page; all other keys return false so the default handling applies.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
        webView.goBack(); //goBack()表示返回WebView的上一页面
        return true;
      } else if (keyCode == KeyEvent.KEYCODE_BACK){
        finish();
        return true;
      }
    }
    return false;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (webView != null) {
      // The WebView is taken out of its parent layout before it is destroyed.
      par_lay.removeView(webView);
      webView.removeAllViewsInLayout();
      webView.destroy();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (Constants.canUsePush) {
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (Constants.canUsePush) {
    }
  }
}
