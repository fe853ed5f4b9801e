/*
 * Shows a name-card page in a WebView, loading the URL passed in the "webview_url" intent extra,
 * and lets the user share that same URL to WeChat. The share button and its divider appear only
 * once a page has finished loading. If WeChat is installed but not yet bound, tapping share sends
 * a WeChat auth request instead of sharing. On return, onResume reads the stored bind code and
 * calls wechat_auth, onDataSucess then calls bind_wechat, and once binding succeeds the share is
 * retried. actionWX marks a pending WeChat hand-off, so onResume or onStop can close the progress
 * dialog when the user comes back.
 */
package cn.com.fensanix.vxia.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.xutils.x;

public class MyNameCardWebViewActivity extends AbstractActivity {
	@ViewInject(R.id.activity_mynamecardwebview_webview)
	WebView webView;
	
	@ViewInject(R.id.activity_mynamecardwebview_shareTextView)
	TextView shareView;
	
	@ViewInject(R.id.activity_mynamecardwebview_lineView)
	View lineView;
	
	private String webview_url = "";
	
	/**
	 * Set to 1 just before handing off to WeChat. onStop, or onResume when no bind code is
	 * waiting, resets it to 0 and closes the progress dialog, so the spinner does not stay up
	 * after the user returns.
	 */
	private int actionWX = 0; //1表示已启动微信（分享或授权），0表示无待处理的微信操作

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		absSetContentView(R.layout.activity_mynamecardwebview);
		
		x.view().inject(this);
		
		setTitleBar();
		
		// onPageStarted opens the progress dialog again for every navigation, including redirects,
		// and only onPageFinished closes it and reveals the share controls.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				shareView.setVisibility(View.VISIBLE);
				
				lineView.setVisibility(View.VISIBLE);
				
				endDialog();
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
				showCustomProgressDialog(MyNameCardWebViewActivity.this, "先飞一会儿...", true, false);
			}
		});
		
		// No default is applied here, so a missing extra replaces the empty-string initial value
		// with null, and that same value is what shareOnclick later shares.
		webview_url = this.getIntent().getStringExtra("webview_url");
		
		loadUrl(webview_url);
	}
	
	private void loadUrl(String url) {
		webView.loadUrl(url);
	}
	
	private void setTitleBar() {
		absSetBarTitleText("名片分享预览");

		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		absHideButtonRight(true);
	}
	
	@Event(value = { R.id.activity_mynamecardwebview_shareTextView }, type = View.OnClickListener.class)
	private void shareOnclick(View v) {
		showShare(webview_url);
	}
	
	/**
	 * Checks run in a fixed order: network, then WeChat installed, then WeChat bound. Each failing
	 * check returns early. An unbound user gets an auth request instead of a share, and the share
	 * is retried from onDataSucess after binding completes.
	 */
	private void showShare(String url) {
		if (!NetWorkUtil.netState(this)) {
			ToastUtil.showLengthLong("网络异常，请稍后再试");
			return;
		}

		//微信分享
		if (!WXManager.INSTANCE.getWX_AppInstallStatus_boolean()) {// 手机未安装微信
			ToastUtil.showLengthLong("未安装微信或是微信版本过低, 请下载/更新微信");
			return;
		}

		if (!WXManager.INSTANCE.getWX_LoginStatus_boolean()) { // 未绑定微信
			showCustomProgressDialog(MyNameCardWebViewActivity.this, "正在启动微信中...", true, false);

			actionWX = 1;
			// Current milliseconds plus a fixed suffix, so each auth request carries a different
			// code.
			String code = System.currentTimeMillis() + "_weixia_wxbind";
			WXManager.INSTANCE.sendAuthRequest(code);
			return;
		}

		String title = "";
		String myname = MyPreference.getInstance().getName();
		// A null stored name falls back to empty, so the title then starts directly with the fixed
		// text.
		if (myname == null) {
			myname = "";
		}
		title = myname + "申请加您为好友";

		showCustomProgressDialog(MyNameCardWebViewActivity.this, "正在启动微信中...", true, false);

		actionWX = 1;

		WXManager.INSTANCE.WXShare_WEBTYPE(this, url, title,
				"日程共享，协调时间，组织会议/活动，用微约日历跟我一起高效管理时间吧");
	}

	@Override
	public void onDataSucess(String requestId, String action, JSONObject jsonObj) {
		// The dialog is closed first, and each branch that starts another request opens it again.
		endDialog();

		// Request ids are prefixed with getUniqueRequestClassName(), so responses issued by other
		// screens do not match either branch. A null jsonObj on the auth reply ends the flow with
		// the dialog already closed.
		if (requestId.equalsIgnoreCase(getUniqueRequestClassName() + "wechat_auth")) { // 微信用户信息获取成功

			if (jsonObj != null) {
				String action2 = getUniqueRequestClassName() + "bind_wechat";
				showCustomProgressDialog(MyNameCardWebViewActivity.this, "正在绑定中", true, false);
				String WXAuth_unionid = jsonObj.getString("unionid");
				String WXAuth_nickname = jsonObj.getString("nickname");
				String WXAuth_headimgUrl = jsonObj.getString("headimgurl");

				ServerUtil.bind_wechat(action2, WXAuth_unionid, WXAuth_nickname, WXAuth_headimgUrl);
			}
		} else if (requestId.equalsIgnoreCase(getUniqueRequestClassName() + "bind_wechat")) { // 微信绑定成功

			WXManager.INSTANCE.OnWXBindSuccessedBack(MyNameCardWebViewActivity.this);

			// Passing null works here because shareOnclick ignores its argument and shares
			// webview_url again, now with WeChat bound.
			shareOnclick(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		boolean activity_istop = Constants.canUsePush;
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean activity_istop = Constants.canUsePush;

		// A non-empty code under "wx_bind_request_code" means a WeChat auth result is waiting. It
		// is cleared before the request is sent, so a later resume does not send the same code
		// again.
		String code = MyPreference.getInstance().getStringValue("wx_bind_request_code");
		if (StringUtil.isNotNull(code)) {
			MyPreference.getInstance().setStringValue("wx_bind_request_code", ""); // 清空标志

			showCustomProgressDialog(MyNameCardWebViewActivity.this, "正在绑定中", true, false);
			ServerUtil.wechat_auth(getUniqueRequestClassName() + "wechat_auth", code);
		} else {
			if (actionWX == 1) {
				actionWX = 0;

				endDialog();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (actionWX == 1) {
			actionWX = 0;

			endDialog();
		}
	}
}
