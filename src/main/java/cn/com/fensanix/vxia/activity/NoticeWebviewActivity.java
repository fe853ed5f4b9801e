/*
 * Shows the web page named by the url intent extra and finishes at once when that extra is empty.
 * The title bar first shows the title extra, which the page's own title replaces when one arrives,
 * and a progress bar tracks loading. Back presses and finish() both step back through the WebView
 * history first and close the activity only when there is no history left. onDestroy detaches and
 * destroys the WebView.
 */
package cn.com.fensanix.vxia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.StringUtil;

/**
 * 在网页中打开通知链接
 */

public class NoticeWebviewActivity extends AbstractWhiteActivity {

    private LinearLayout webview_line;
    private WebView webview;

    private ProgressBar progressBar;// 进度条

    private void initProgressBar() {
        progressBar = findViewById(R.id.webview_progressBar);
        // A maximum of 100 matches the 0–100 range that WebChromeClient reports in
        // onProgressChanged.
        progressBar.setMax(100);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.webview_color_progressbar));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView(String url) {

        WebSettings webSettings = webview.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // JavaScript and DOM storage are on while file access is off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Compatibility mode lets an https page load some http sub-resources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // No cache is used, so each visit reloads the page from the network.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.loadUrl(url);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {

                // Returning false lets this WebView load every clicked link itself instead of
                // handing it to another app.
                return false;
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                BuglyManager.INSTANCE.setJavascriptMonitor(view,true);
                progressBar.setProgress(newProgress);// 设置进度值
                // The bar stays visible while loading and is hidden once progress reaches 100.
                if (progressBar != null && newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A page title replaces the intent title only when it is non-empty.
                if (StringUtil.isNotNull(title)) AbsGetTitleTextView().setText(title);
            }
        });


    }

    private void setTitleBar() {
        String title = getIntent().getStringExtra("title");
        AbsGetTitleTextView().setText(title);
        AbsGetRightImageViewLayout().setVisibility(View.INVISIBLE);
    }

    @Override
    public void finish() {
        // Every finish() call, including the ones from onKeyDown and onCreate, first pops one page
        // of WebView history; the activity really closes only when there is none.
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
            return;
        }
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_tencent_webview);
        setTitleBar();
        webview_line = (LinearLayout) findViewById(R.id.webView_line);
        webview = (WebView) findViewById(R.id.webView);
        String url = getIntent().getStringExtra("url");
        // A missing or empty url closes the screen: webview is already found but has no history,
        // so finish falls through to super.finish.
        if (StringUtil.isNull(url)) {
            finish();
            return;
        }
        initProgressBar();
        initView(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webview != null) {
            // Takes the WebView out of its container before destroy() releases it.
            webview_line.removeView(webview);
            webview.removeAllViewsInLayout();
            webview.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history goes back one page, and back without history calls finish; every other
        // key returns false without reaching super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
                webview.goBack();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {    // 是否开启推送功能
        } else {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {// 是否开启推送功能
        } else {
        }
    }

}
