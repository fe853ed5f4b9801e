/*
 * Shows a QR card sized to the screen. For groups it fills the card with a generated QR bitmap,
 * name and avatar; for the user's own card it offers scanning and sharing to WeChat. Sharing runs
 * as a chain: showShare launches either WeChat auth or a share. onResume picks up a stored auth
 * code and calls wechat_auth, and onDataSucess turns that reply into bind_wechat and then retries
 * showShare.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.R.id;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.PermissionManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import net.glxn.qrgen.android.QRCode;

import org.xutils.view.annotation.ViewInject;

import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

/**
 * 二维码
 *
 */
public class QrcodeMyActivity extends BaseActivity {

	/**
	 * Set to 1 while a WeChat launch from showShare is pending. onResume without a code, or
	 * onStop, resets it and closes the progress dialog, so the spinner does not outlive the trip
	 * to WeChat.
	 */
	private int actionWX = 0;

	// 我的二维码
	@ViewInject(id.qrcode_my_qr_RelativeLayout)
	RelativeLayout qr_RelativeLayout;

	// 返回
	@ViewInject(id.title_left_textView_my_code)
	Button left_button;

	// 标题
	@ViewInject(id.title_textView_my_code)
	TextView title_text;

	// 右侧按钮
	@ViewInject(id.title_right_textView_my_code)
	Button right_button;

	// 分享给大家按钮
	@ViewInject(id.share_qrcode_button)
	Button share_button;

	// 用户头像
	@ViewInject(id.qrcode_my_user_imageView)
	ImageView user_imageview;

	// 微约号
	@ViewInject(id.qrcode_my_weiyuehao_textView)
	TextView weiyuehao_text;

	// 用户名称
	@ViewInject(id.qrcode_my_name_textView)
	TextView name_text;

	// 二维码图像
	@ViewInject(id.qrcode_my_imageView)
	ImageView qr_imgeview;

	// 二维码中间Logo
	@ViewInject(id.qrcode_logo_my_imageView)
	ImageView qr_logo_imgeview;

	// 底部提示文字
	@ViewInject(id.qrcode_my_tips)
	TextView tips_text;

	/**
	 * Comes from the "type" extra and must be present, since setTitleBar and initData call
	 * equalsIgnoreCase on it directly.
	 */
	private String type;

	/**
	 * Screen width in pixels, read before initView and initData, which both size the QR from it.
	 */
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_my);
		org.xutils.x.view().inject(QrcodeMyActivity.this); // 注入view和事件
		type = getIntent().getStringExtra("type");// group表示是二维码群

		setTitleBar();
		/* 屏幕宽度 */
		DisplayMetrics dm = getResources().getDisplayMetrics();

		this.width = dm.widthPixels;

		if (StringUtil.equalsIgnoreCase("group", type)) {
			this.share_button.setVisibility(View.GONE);
		} else {
			this.share_button.setVisibility(View.VISIBLE);
		}
		this.initView();
		this.initData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.canUsePush) {

		} else {
		}
		String request_code = MyPreference.getInstance().getStringValue("wx_bind_request_code");
		// The branch runs only when a code is stored under this key. Clearing the key first means
		// each code is exchanged once, even if onResume runs again.
		if (StringUtil.isNotNull(request_code)) {
			//清除
			MyPreference.getInstance().setStringValue("wx_bind_request_code", "");

			this.showCustomProgressDialog(QrcodeMyActivity.this, "正在绑定中",
					true, false);

			// The tag is prefixed with this screen's unique name so onDataSucess can match its own
			// replies.
			ServerUtil.wechat_auth(this.getUniqueRequestClassName() + "wechat_auth", request_code);
		} else {
			// No auth code came back, so a pending WeChat launch has ended; drop the flag and the
			// dialog.
			if (actionWX == 1) {
				actionWX = 0;
				endDialog();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.canUsePush) {

		} else {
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

	private void initView() {
		// Example with a 1080 px screen where 20 dp is 60 px and 40 dp is 120 px: qr_w is 540, and
		// the card is 540+60+120 = 720 wide. The QR gets 60 px side margins and a 60+60 = 120 px
		// top margin, and the logo is 540*15/100 = 81 px square.
		int qr_w = width / 2;
		int qr_p = DensityUtil.dip2px(QrcodeMyActivity.this, 20);
		int bottom_h = DensityUtil.dip2px(QrcodeMyActivity.this, 40);

		LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(qr_w + qr_p
				+ bottom_h, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll_params.gravity = Gravity.CENTER_HORIZONTAL;
		int top = DensityUtil.dip2px(QrcodeMyActivity.this, 45);
		ll_params.setMargins(0, top, 0, 0);
		this.qr_RelativeLayout.setLayoutParams(ll_params);

		FrameLayout.LayoutParams new_qr_p = new FrameLayout.LayoutParams(qr_w, qr_w);

		new_qr_p.setMargins(qr_p, qr_p + bottom_h / 2, qr_p, 0);

		this.qr_imgeview.setLayoutParams(new_qr_p);

		int logo_wh = qr_w * 15 / 100;

		FrameLayout.LayoutParams llgop = new FrameLayout.LayoutParams(logo_wh, logo_wh);
		llgop.setMargins(0, bottom_h / 2, 0, 0);
		llgop.gravity = Gravity.CENTER;
		this.qr_logo_imgeview.setLayoutParams(llgop);
	}

	private void setTitleBar() {

		if (type.equalsIgnoreCase("group")) {
			this.title_text.setText("讨论组二维码");
			this.right_button.setVisibility(View.GONE);
		} else {// 自己的二维码
			this.title_text.setText("我的二维码");
			this.right_button.setVisibility(View.VISIBLE);
			this.right_button.setText("扫一扫");
			this.right_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goToCaptureActivity();
				}
			});
		}
		this.left_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.share_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 一键分享
				showShare();
			}
		});

	}

	private void showShare() {

		// The first two checks, network and then WeChat installed, toast and stop on failure. The
		// third check starts auth instead of sharing.
		if (!NetWorkUtil.netState(this)) {
			ToastUtil.showLengthLong("网络异常，请稍后再试");
			return;
		}

		//检查是否有安装微信
		if (!WXManager.INSTANCE.getWX_AppInstallStatus_boolean()) {
			//未安装微信或是微信版本过低

			ToastUtil.showLengthLong("未安装微信或是微信版本过低, 请下载/更新微信");
			return;
		}

		//检查用户是否绑定过微信
		if (!WXManager.INSTANCE.getWX_LoginStatus_boolean()) {

			this.showCustomProgressDialog(QrcodeMyActivity.this, "正在启动微信中...",
					true, false);

			//尝试唤起微信登录
			actionWX = 1;
			// The state is the current time in milliseconds plus a fixed suffix. onResume later
			// reads any returned code from the wx_bind_request_code preference.
			WXManager.INSTANCE.sendAuthRequest(System.currentTimeMillis()+"_weixia_wxbind");

		} else {

			MyPreference spf = MyPreference.getInstance();

			//尝试唤起微信分享
			String openId = spf.getLoginUserId();
			String url = WXManager.INSTANCE.getShareUrl(this, openId, "");
			String title = spf.getName()+"申请加您为好友";
			String content = "日程共享，协调时间，组织会议/活动，用微约日历跟我一起高效管理时间吧";

			this.showCustomProgressDialog(QrcodeMyActivity.this, "正在启动微信中...",
					true, false);
			actionWX = 1;
			WXManager.INSTANCE.WXShare_WEBTYPE(this, url, title, content);

		}


	}

	@Override
	public void onDataSucess(String request_code, String msg, JSONObject data) {

		// Closes the dialog for the reply just received, before a follow-up step may open a new
		// one; a null wechat_auth payload ends the chain here.
		this.endDialog();

		if (request_code.equalsIgnoreCase(this.getUniqueRequestClassName()+"wechat_auth")) {//微信access_token
			if (data != null) {

				this.showCustomProgressDialog(QrcodeMyActivity.this, "正在绑定中",
						true, false);

				String unionid = data.getString("unionid");
				String nickname = data.getString("nickname");
				String headimgurl = data.getString("headimgurl");
				ServerUtil.bind_wechat(this.getUniqueRequestClassName() + "bind_wechat", unionid, nickname, headimgurl);
			}
		} else if (request_code.equalsIgnoreCase(this.getUniqueRequestClassName()+"bind_wechat")) {

			WXManager.INSTANCE.OnWXBindSuccessedBack(this);
			// showShare runs again after binding; once the login status reports bound, it takes
			// the share branch instead of asking for auth.
			this.showShare();
		}
	}

	private void goToCaptureActivity() {

		String permissionValue = PermissionManager.CAMERA;
		// The permission text is the app name in quotes, followed by a description stored in
		// preferences under the permission's key.
		String title = "\""+AppUtils.getAppName(this)+"\"需要权限:\n";
		String content = title + MyPreference.getInstance()
				.getStringValue(permissionValue)+"\n";


		// Kept because inside the anonymous listener, this refers to the listener rather than the
		// activity.
		final QrcodeMyActivity mContext = this;
		com.mylhyl.acp.Acp.getInstance(this).request(new AcpOptions.Builder()
				.setPermissions(permissionValue)
				.setDeniedMessage(content)
				.setDeniedCloseBtn(this.getResources().getString(R.string.DeniedCloseBtn))
				.setDeniedSettingBtn(this.getResources().getString(R.string.DeniedSettingBtn))
				.setRationalBtn(this.getResources().getString(R.string.RationalBtn))
				.setRationalMessage(content)
				.build(), new AcpListener() {
			@Override
			public void onGranted() {

				Intent intent = new Intent(QrcodeMyActivity.this, CaptureActivity.class);
				startActivity(intent);

			}

			@Override
			public void onDenied(List<String> permissions) {
				Toast.makeText(mContext, "权限授权失败", Toast.LENGTH_LONG).show();
			}

		});

	}

	@Override
	public void initData() {

		// Integer division runs first: 1080/5 = 216, times 3 = 648 px, and a 1082 px screen also
		// gives 648.
		int qrcode_width = width / 5 * 3;
		// Only the group type fills the card here; for other types the views keep what the layout
		// gives them.
		if (type.equalsIgnoreCase("group")) {// 群聊二维码
			String name = this.getIntent().getStringExtra("name");
			String vx_grpid = this.getIntent().getStringExtra("vx_grpid");
			String imageUrl = this.getIntent().getStringExtra("imageUrl");
			String hx_grpid = this.getIntent().getStringExtra("groupId");

			//微约号为空
			this.weiyuehao_text.setText("");

			this.name_text.setText(name);

			this.tips_text
					.setText(this.getResources().getString(R.string.qrcode_group_tip));

			//生成二维码
			ByteArrayOutputStream out = QRCode.from("http://www.app.example/dl?"
					+ "grpid=" + vx_grpid + "&hx_grpid=" + hx_grpid)
					.withSize(qrcode_width, qrcode_width)
					.stream();
			// out holds the encoded QR image for a link carrying vx_grpid and the groupId extra;
			// its bytes are decoded back into a Bitmap for the ImageView.
			ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
			Bitmap bitmap = BitmapFactory.decodeStream(in);

			this.qr_imgeview.setImageBitmap(bitmap);


			// The avatar is requested at 100x100 through StringUtil.getImageUrl, with
			// default_avatar passed for both fallback images.
			GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(imageUrl, 100, 100), user_imageview,
					R.drawable.default_avatar, R.drawable.default_avatar);

		}
	}


}
