/*
 * Shows content passed in the launching intent as a locally built HTML page in a WebView. onCreate
 * reads the "body" and "type" extras and sets the title bar, then initView configures the WebView
 * and wraps the body in markup chosen by type. finish is overridden, so both the back key and the
 * title bar's left button step back through WebView history before the screen closes. onDestroy
 * detaches the WebView and destroys it.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.JavaScriptObject;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.StringUtil;

public class WebviewActivity extends AbstractActivity{
	
	/**
	 * Content from the "body" extra: a comma-separated list of image paths for FILE, plain text
	 * for TXT, or one image path for IMAGE.
	 */
	private String body;
	private String type;
	private WebView webView;
	/**
	 * Parent layout of the WebView; onDestroy removes the WebView from it before destroying it.
	 */
	private LinearLayout par_lay;

	private void initView() {
		par_lay = findViewById(R.id.webView_line);
		webView = findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);// setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		
		webView.setHorizontalScrollBarEnabled(false);//水平不显示
		webView.setVerticalScrollBarEnabled(false); //垂直不显示  
		
		webSettings.setSupportZoom(true); //支持缩放  
		webSettings.setBuiltInZoomControls(true); //启用内置缩放装置  
		webSettings.setAllowFileAccess(true); //允许访问文件  
		webSettings.setTextSize(WebSettings.TextSize.NORMAL); 
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Script in the loaded page can call this object under the name "JavaScriptObject".
		webView.addJavascriptInterface(new JavaScriptObject(this, webView), "JavaScriptObject");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Runs on every progress update of a load, not once per page, handing the view to
				// BuglyManager's JavaScript monitor each time.
				BuglyManager.INSTANCE.setJavascriptMonitor(view, true);
				super.onProgressChanged(view, newProgress);
			}
		});
		// div collects the head, the opening body tag and the content. sb holds the closing tags,
		// which are appended only after the content is chosen.
		StringBuilder div = new StringBuilder();
		StringBuilder sb = new StringBuilder();
		div.append("<html>");
		div.append("<head>");
		div.append("<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=yes\" />");
		div.append("</head>");
		div.append("<body style=\"background:#FFFFFF\">");
		sb.append("</body>");
		sb.append("</html>");
		
		// A missing type becomes empty, which matches no branch below and yields a page with only
		// the white background.
		if(StringUtil.isNull(type)){type="";}
		if(type.equalsIgnoreCase("FILE")){
			String[] files = body.split(",");
			for(String file : files){
				// In String.format, %% emits a literal %, so the width is 100%. htmlEncode escapes
				// quotes in the URL so they stay inside the single-quoted src attribute.
				div.append(String.format("<div><img width='100%%' height='auto' src='%s' /></div>",TextUtils.htmlEncode(StringUtil.getImageUrl(file,0,0))));
				div.append("<br/>");
			}
		}else if(type.equalsIgnoreCase("TXT")){
			// The text is escaped first and only then are newlines turned into <br>, so the
			// inserted tags stay live: "a<b\nc" becomes "a&lt;b<br>c".
			div.append("<p>").append(TextUtils.htmlEncode(body).replaceAll("\n", "<br>")).append("</p>");
		}else if(type.equalsIgnoreCase("IMAGE")){
			div.append(String.format("<div><img width='100%%' height='auto' src='%s' /></div>",TextUtils.htmlEncode(StringUtil.getImageUrl(body, 0, 0))));
		}

		div.append(sb);
		webView.loadDataWithBaseURL(null,div.toString(), "text/html", "UTF-8", null);
	}
	
	private void setTitleBar(){
		// Any non-null "from" extra, even an empty one, selects the system-notification title;
		// otherwise the document-details title is used.
		String from = getIntent().getStringExtra("from");
		if(from!=null){
			absSetBarTitleText("系统通知");
		}else{
			absSetBarTitleText("文档详情");
		}
		
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});
		absHideButtonRight(true);
	}
	@Override
	public void finish() {
		// If the user has followed a link inside the page, back navigates within the WebView; the
		// screen closes only when there is no history left.
		if(webView != null && webView.canGoBack()){
			webView.goBack();  
	    }else{
	    	super.finish();
    	}
	}
	
	@Override
	public void onBackPressedSupport() {
		// Routes the back key through the overridden finish, so it gets the same history handling
		// as the title bar button.
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_webview);
		body = getIntent().getStringExtra("body");
		type = getIntent().getStringExtra("type");
		setTitleBar();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(webView!=null){
			// The WebView is detached from its parent layout before destroy is called on it.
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
