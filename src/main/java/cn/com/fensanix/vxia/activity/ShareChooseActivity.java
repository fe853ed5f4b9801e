/*
 * Lets the user recommend the app either through WeChat, which opens ShareAppActivity, or through
 * phone contacts, which opens PhonelistActivity. It also finishes WeChat binding across lifecycle
 * callbacks. onResume takes an auth code stored in preferences and sends it to the server.
 * onDataSucess then turns the auth reply into a bind request, and after a successful bind it opens
 * the WeChat share screen. The actionWX flag marks that WeChat was launched, so the progress
 * dialog is closed when the user returns or the screen stops.
 */
package cn.com.fensanix.vxia.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.BitmapUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;


public class ShareChooseActivity extends AbstractActivity {

	/**
	 * Set in onCreate to the latest created screen, so other code can reach it statically.
	 */
	public static ShareChooseActivity instance;

	@ViewInject(R.id.activity_sharechoose_weixin_lay_redCircle)
	View sharechoose_weixin_lay_redCircle;

	// 去微信操作标识
	private int actionWX = 0;

	private void setTitleBar() {
		this.absSetBarTitleText("推荐APP给朋友");
		this.absGetButtonLeft().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		absHideButtonRight(true);
	}

	@Event(value = R.id.activity_sharechoose_weixin_lay, type = View.OnClickListener.class)
	private void sharechoose_weixin_lay_Onclick(View v) {
		startActivity(ShareAppActivity.class);
	}

	@Event(value = R.id.activity_sharechoose_phone_lay, type = View.OnClickListener.class)
	private void sharechoose_phone_lay_Onclick(View v) {
		Bundle b = new Bundle();
		// The contact list receives code "0" under the key "code".
		b.putString("code", "0");
		startActivity(PhonelistActivity.class, b);
	}

	private void shareMyInfoToWX() {
		// The bitmap is loaded before the network and WeChat checks, and it is only checked for
		// null after those checks pass.
		Bitmap shareBitmap = BitmapUtil.loadBitmapFromView(context);
		if (NetWorkUtil.netState(this) == false) {
			ToastUtil.showLengthLong("网络异常，请稍后再试");
			return;
		}
		boolean hasInstaledWX = WXManager.INSTANCE.getWX_AppInstallStatus_boolean();
		if (!hasInstaledWX) {
			ToastUtil.showLengthLong("未安装微信或是微信版本过低, 请下载/更新微信");
			return;
		}

		boolean hasLoggedInWX = WXManager.INSTANCE.getWX_LoginStatus_boolean();
		if (!hasLoggedInWX) {
			// 提示要去绑定啦
			this.showCustomProgressDialog(this, "正在启动微信中...", true, false);
			actionWX = 1;
			// The auth request id is the current millisecond time followed by a fixed suffix, so
			// each request gets a distinct id.
			String strUUID = "" + System.currentTimeMillis() + "_weixia_wxbind";
			WXManager.INSTANCE.sendAuthRequest(strUUID);
			return;
		}

		if (shareBitmap == null) {
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			return;
		}
		this.showCustomProgressDialog(this, "正在启动微信中...", true, false);
		actionWX = 1;
		int res = WXManager.INSTANCE.WXShare_IMAGETYPE_SAMLL(this, shareBitmap, 150, 0);
		// For results 0, -1 and 2 the dialog closes at once; for any other result it stays open
		// until onResume or onStop resets actionWX.
		if(res == 0 || res == -1 || res == 2) {
			endDialog();
		}
	}

	@Override
	public void initData() {
		super.initData();
		reSetRedCilcle();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		absSetContentView(R.layout.activity_sharechoose);
		// Injection must follow setting the content view, and it must come before setTitleBar and
		// initData, which use injected views.
		org.xutils.x.view().inject(this);
		setTitleBar();
		initData();
	}

	@Override
	public void onDataSucess(String tag, String message, JSONObject j) {
		super.onDataSucess(tag, message, j);
		endDialog();

		// Tags carry this screen's unique prefix, so only replies to requests made here are
		// handled.
		if (tag.equalsIgnoreCase(getUniqueRequestClassName() + "wechat_auth")) {
			if (j != null) {
				showCustomProgressDialog(this, "正在绑定中", true, false);
				String unionid = j.getString("unionid");
				String nickname = j.getString("nickname");
				String headimgurl = j.getString("headimgurl");
				ServerUtil.bind_wechat(getUniqueRequestClassName() + "bind_wechat", unionid, nickname, headimgurl);
			}

		} else if (tag.equalsIgnoreCase(getUniqueRequestClassName() + "bind_wechat")) {
			WXManager.INSTANCE.OnWXBindSuccessedBack(this);
			// Passing null is acceptable because the click handler ignores its view.
			sharechoose_weixin_lay_Onclick(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.canUsePush == true) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.canUsePush == true) {
		}
		String authCode = MyPreference.getInstance().getStringValue("wx_bind_request_code");
		if (StringUtil.isNotNull(authCode)) {
			// The code is cleared before the request is sent, so each stored code is used once.
			MyPreference.getInstance().setStringValue("wx_bind_request_code", "");
			showCustomProgressDialog(this, "正在绑定中", true, false);
			ServerUtil.wechat_auth(getUniqueRequestClassName() + "wechat_auth", authCode);
		} else {
			// Returning without an auth code means the WeChat trip ended, so the pending dialog is
			// dismissed.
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
			// 1-去微信操作中
			actionWX = 0;
			endDialog();
		}
	}

	/**
	 * The red dot is hidden only when the per-user flag is stored as true, and a missing flag
	 * shows the dot. The null check covers the case where injection did not bind the view.
	 */
	public void reSetRedCilcle() {
		if (sharechoose_weixin_lay_redCircle != null) {
			if (MyPreference.getInstance()
					.getBooleanValue(MyPreference.getInstance().getLoginUserId() + "hasShareMyCardOrSchedule", false) == true) {
				sharechoose_weixin_lay_redCircle.setVisibility(View.GONE);
			} else {
				sharechoose_weixin_lay_redCircle.setVisibility(View.VISIBLE);
			}
		}
	}
}
