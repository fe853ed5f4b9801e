/*
 * Runs the account settings screen: changing or binding a phone number, setting a password,
 * binding WeChat and cancelling the account. WeChat binding takes several steps. weixinClick sends
 * an auth request and sets actionWX, onResume later picks up a code saved under
 * "wx_bind_request_code", and onDataSucess chains wechat_auth into bind_wechat on tabs suffixed
 * with the request name. Cancelling goes through a yes/no dialog, whose confirm message reaches
 * mHandler and then remove_user; on success the user is logged out and this screen and
 * MainActivity are closed. initData runs on every resume.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.LogoutManager;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import cn.com.fensanix.vxia.util.CallbackHandler;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

public class ZhanghuSetActivity extends AbstractWhiteActivity implements View.OnClickListener{

	private TextView phone_textview;
	private TextView weixin_text;
	/**
	 * 1 while a WeChat auth request is pending and its progress dialog is showing; onResume or
	 * onStop resets it to 0 and closes the dialog.
	 */
	private int actionWX = 0;
	
	private void initView() {
		findViewById(R.id.zhanghao_set_phone_layout).setOnClickListener(this);
		findViewById(R.id.zhanghao_set_pwd_layout).setOnClickListener(this);
		findViewById(R.id.zhanghao_set_wechat_layout).setOnClickListener(this);
		findViewById(R.id.zhanghao_set_cancelAccount_button).setOnClickListener(this);
		phone_textview = findViewById(R.id.zhanghao_set_phone_textview);
		weixin_text = findViewById(R.id.zhanghao_set_wechat_textview);
	}
	
	private void phoneClick() {
		// Visitors are sent to login instead of any phone screen.
		if(LoginManager.INSTANCE.isVisitorsLogin()){
			LoginManager.INSTANCE.goToLogin(context);
		}else{
			String mobilephone = phone_textview.getText().toString();
			// The label doubles as state. A real number opens the change-phone screen with that
			// number; an empty label or the unbound text opens registration in "newmob" mode.
			if(StringUtil.isNotNull(mobilephone) && !"未绑定".equalsIgnoreCase(mobilephone)){
				Bundle bundle = new Bundle();
				bundle.putString("phone",phone_textview.getText().toString());
				startActivity(ChgPhoneActivity.class,bundle);
			}else{
				Bundle bundle = new Bundle();
				bundle.putString("state", "newmob");
				startActivity(RegActivity.class,bundle);
			}
		}
	}

	private void remove_user(){
		showDialog(this);
		ServerUtil.remove_user(getUniqueRequestClassName(),System.currentTimeMillis());
	}

	private CallbackHandler mHandler = new CallbackHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only HANDLER_YESORNO_RIGHT_WHAT starts the removal. Every message returns true, so
			// any other message is consumed with no effect.
			if (msg.what == HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT) {
				remove_user();
			}
			return true;
		}
	});

	private void weixinClick() {
		if(LoginManager.INSTANCE.isVisitorsLogin()){
			LoginManager.INSTANCE.goToLogin(context);
		}else{
			String wx_bind = weixin_text.getText().toString();
			// Tapping does nothing once the label shows the bound state.
			if(StringUtil.isNotNull(wx_bind) && "已绑定".equalsIgnoreCase(wx_bind)){
				return;
			}
			if(!NetWorkUtil.netState(context)){
				ToastUtil.showLengthLong("网络异常，请稍后再试");
				return;
			}
			if(!WXManager.INSTANCE.getWX_AppInstallStatus_boolean()){
				ToastUtil.showLengthLong("未安装微信或是微信版本过低, 请下载/更新微信");
				return;
			}

			showCustomProgressDialog(context, "正在启动微信中...", true, false);

			// Marks the auth as pending so the dialog can be closed if the user comes back without
			// a code.
			actionWX = 1;

			// The state string is the current time in milliseconds followed by "_weixia_wxbind".
			WXManager.INSTANCE.sendAuthRequest(System.currentTimeMillis() + "_weixia_wxbind");
		}
	}

	@Override
	public void initData() {
		super.initData();
		String username = MyPreference.getInstance().getUserName();
		// The saved user name is shown as the phone number, or the unbound text when it is empty.
		phone_textview.setText(StringUtil.isEmpty(username)?"未绑定":username);
		
		String wxlogin_state = MyPreference.getInstance().getStringValue("wx_login_state");
		// Only a stored "1" counts as bound; any other value leaves the label empty.
		if(StringUtil.isNotNull(wxlogin_state) && "1".equalsIgnoreCase(wxlogin_state)){
			weixin_text.setText("已绑定");
		}else{
			weixin_text.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.zhanghao_set_phone_layout:
			phoneClick();
			break;
		case R.id.zhanghao_set_pwd_layout:
			startActivity(SetPwdActivity.class);
			break;
		case R.id.zhanghao_set_wechat_layout:
			weixinClick();
			break;
		case R.id.zhanghao_set_cancelAccount_button:
			String cancel_account_tips = "你确定要注销账户？请三思。注销账户将删除你的所有日程数据和账号数据,且无法恢复。若要再次使用,请重新注册新账号。";
			DialogUtil.showYesOrNoDialog(this,cancel_account_tips,"取消","确定注销",mHandler);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_zhanghao_set_layout);
		AbsGetTitleTextView().setText("账号与安全");
		initView();
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (Constants.canUsePush) {
			
		}
		// Runs on every resume, so the labels reflect changes made on other screens while this one
		// was hidden.
		initData();
		
		//微信接口请求成功后,返回
		String request_code =  MyPreference.getInstance().getStringValue("wx_bind_request_code");
		
		if(StringUtil.isNotNull(request_code)){//已经从微信接口返回验证码(请求后台处理)
			// The code is cleared before the request so a later resume does not send it again.
			MyPreference.getInstance().setStringValue("wx_bind_request_code","");
			showCustomProgressDialog(context, "正在绑定中", true, false);
			ServerUtil.wechat_auth(getUniqueRequestClassName()+"wechat_auth", request_code);
		}else if (actionWX==1){
			actionWX = 0;
			endDialog();
		}

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen while auth is pending also resets the flag and closes the dialog.
		if(actionWX == 1){
			actionWX = 0;
			endDialog();
		}
	}

	@Override
	public void onDataSucess(String tab, String method, JSONObject result) {
		super.onDataSucess(tab, method, result);
		// Every response closes the current dialog first; the wechat_auth branch then opens a new
		// one for the bind_wechat call it starts.
		endDialog();
		if(tab.equalsIgnoreCase(getUniqueRequestClassName()+"wechat_auth")){
			// A null result ends the chain here without a bind request.
			if(result != null){
				showCustomProgressDialog(context, "正在绑定中", true, false);
				String unionid = result.getString("unionid");
				String nickname = result.getString("nickname");
				String headimgurl = result.getString("headimgurl");
				ServerUtil.bind_wechat(getUniqueRequestClassName()+"bind_wechat", unionid, nickname, headimgurl);
			}
			
		}else if(tab.equalsIgnoreCase(getUniqueRequestClassName()+"bind_wechat")){
			WXManager.INSTANCE.OnWXBindSuccessedBack(context);
			// After a successful bind the label shows the bound state at once, before the next
			// initData.
			weixin_text.setText("已绑定");
		} else if (StringUtil.equalsIgnoreCase(tab, getUniqueRequestClassName())) {
			if (StringUtil.equalsIgnoreCase("remove_user", method)) {
				// The local cache is cleared before logOut. Then this screen is finished, and so
				// is the main screen if MainActivity.instance is set.
				LogoutManager.getInstance().cleardbcache(null);
				LogoutManager.getInstance().logOut(context, null, SetMainActivity.class.getName());
				this.finish();

				if (MainActivity.instance != null) {
					MainActivity.instance.finish();
				}
			}
		}
	}
}
