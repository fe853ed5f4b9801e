/*
 * Runs one phone-number screen in three modes, chosen by the "state" extra: registration, password
 * reset, and binding or changing the phone number. setTitleBar reads the mode before initData
 * prefills the phone. Later, submit branches on the same state to pick the ServerUtil request,
 * encrypting the password with RSACode when one is needed. Server replies come back through
 * onDataSucess, routed by request tag and key. A "getsms" reply starts a 60-second countdown: a
 * Timer thread posts what=1 messages to handler, which updates the resend label on the main thread
 * and, when the count reaches zero, re-enables it and flips channel between "1" and "2".
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.appupdate.CurrentVersion;
import cn.com.fensanix.vxia.base.AbstractWhiteNoLoginActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.RSACode;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

import com.alibaba.fastjson.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.x;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 
 * @description 发短信和重置密码
 */
public class RegActivity extends AbstractWhiteNoLoginActivity {

	@ViewInject(R.id.reg_psw)
	EditText psw_text;

	@ViewInject(R.id.reg_notice)
	TextView reg_notice;

	@ViewInject(R.id.reg_phone)
	EditText reg_phone;

	@ViewInject(R.id.reg_sms)
	EditText sms_text;

	@ViewInject(R.id.reg_button)
	Button reg_button;

	@ViewInject(R.id.pwd_layout)
	RelativeLayout pwd_layout;

	@ViewInject(R.id.reg_sms_textview)
	TextView reg_sms_textview;

	/**
	 * Sent with every SMS request in getSms(). It starts at "1" and toggles each time a countdown
	 * runs out, so a resend after a full wait uses the other value.
	 */
	private String channel = "1";

	/**
	 * Set once in setTitleBar from the launch extras; submit and getSms read it.
	 */
	private String state;

	/**
	 * Stays true unless a "newmob" launch passes isNeedPwd=false. When false, the password field
	 * is hidden, skipped by validation, not encrypted, and the change-phone request is used
	 * instead.
	 */
	private boolean isNeedPwd = true;

	/**
	 * Seconds left before a resend is allowed. The timer thread decrements it and handler reads it
	 * on the main thread.
	 */
	private int time = 60;
	/**
	 * A new Timer is created by each timer() call and cancelled by handler once time reaches zero.
	 */
	private Timer timer;
	private boolean progressShow;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread
	 * creating the activity (the main thread). This lets the timer thread's messages update views.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{

				case 1:
					// Example: timer() sets 60, and the first tick at 100 ms brings it to 59,
					// showing "59秒后可重发". The sixtieth tick brings it to 0, which takes the else
					// branch.
					if (time > 0)
					{
						reg_sms_textview.setText("" + time + "秒后可重发");
					} else
					{
						timer.cancel();
						// 再次激活获取验证码按钮
						reg_sms_textview.setEnabled(true);
						reg_sms_textview.setBackgroundResource(R.drawable.melvalor_reg_32afff_shape);
						reg_sms_textview.setText("获取验证码");
						if (channel.equalsIgnoreCase("1"))
						{
							channel = "2";
						} else
						{
							channel = "1";
						}
					}
					break;
				case HandlerWhatsManage.HANDLER_601_RIGHT_WHAT:
					// Sends a prepared help question through the inherited sendHXTxtTo9999.
					sendHXTxtTo9999("咨询：系统提示我的手机号已为微约日历账号，无法与手机号绑定，请问如何解决该问题？");
					break;

			}
		}
	};

	/**
	 * Checks the phone, then the SMS code, then the password, stopping at the first failure with a
	 * toast. The password is checked only when isNeedPwd, and it needs at least 6 characters after
	 * trimming. submit runs only when every check passes.
	 */
	@Event(type = View.OnClickListener.class, value = R.id.reg_button)
	private void Reg(View v)
	{

		if (StringUtil.isNull(reg_phone.getText().toString().trim()))
		{
			ToastUtil.show(this, "请输入手机号", 0);
			return;
		} else if (StringUtil.isNull(sms_text.getText().toString().trim()))
		{
			ToastUtil.show(this, "请输入短信验证码", 0);
			return;
		} else if (isNeedPwd && (StringUtil.isNull(psw_text.getText().toString().trim().trim()) || psw_text.getText()
				.toString().trim().length() < 6))
		{
			ToastUtil.show(this, "请设置正确密码", 0);
			return;
		} else
		{
			submit();
		}

	}

	private void doAfterServerRegister()
	{
	}

	/**
	 * Checks only the prefix and the length, not that every character is a digit. An 11-character
	 * value starting with "1" or "333" goes on to getSms(); a 10-character one gets the toast.
	 */
	@Event(type = View.OnClickListener.class, value = R.id.reg_sms_textview)
	private void getSms(View v)
	{
		MtaManager.getInstance(context).trackCustomEvent(context,"event90","注册-获取验证码");
		String phone = reg_phone.getText().toString().trim();
		if (StringUtil.isNotNull(phone))
		{
			if (phone.startsWith("1") && phone.length() == 11)// 手机号
			{
				getSms();
			} else if (phone.startsWith("333") && phone.length() == 11)
			{
				getSms();
			} else
			{
				ToastUtil.show(this, "请输入正确的手机号", 0);
				return;
			}
		} else
		{
			ToastUtil.show(this, "请输入手机号", 0);
			return;
		}
	}

	/**
	 * Needs the launch extras. Sets the title and button text for the mode. For "newmob", reads
	 * isNeedPwd (default true); a false value also hides pwd_layout. An unrecognised state leaves
	 * the layout's defaults.
	 */
	private void setTitleBar()
	{
		Bundle bundle = getIntent().getExtras();
		state = bundle.getString("state");
		if (StringUtil.isNotNull(state))
		{
			if (state.equalsIgnoreCase("regist"))
			{
				AbsGetTitleTextView().setText("注册手机号");
				reg_button.setText("注册");
			} else if (state.equalsIgnoreCase("findpwd"))
			{
				AbsGetTitleTextView().setText("忘记密码");
				reg_button.setText("确定");
			} else
			{
				if (state.equalsIgnoreCase("newmob"))
				{
					isNeedPwd = bundle.getBoolean("isNeedPwd", true);
					if (isNeedPwd)
					{
						AbsGetTitleTextView().setText("绑定手机号");
						reg_notice.setVisibility(View.VISIBLE);
						reg_notice.setText(getResources().getString(R.string.bind_phone_notice_new));
						reg_button.setText("绑定");
					} else
					{
						AbsGetTitleTextView().setText("更换手机号");
						reg_notice.setVisibility(View.VISIBLE);
						pwd_layout.setVisibility(View.GONE);
						reg_notice.setText(getResources().getString(R.string.chg_phone_notice));
						reg_button.setText("确定");
					}
				}
			}
		}
	}

	/**
	 * The progress dialog opened here is closed by endDialog in onDataSucess. If encryption
	 * throws, newpwd stays null and the request is still sent.
	 */
	private void submit()
	{
		showDialog(this);
		String newpwd = null;
		try
		{
			if (isNeedPwd)
			{
				newpwd = RSACode.encrypt(psw_text.getText().toString().trim(), this);
			}
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
		if (state.equalsIgnoreCase("regist"))
		{
			// 用户注册接口
			MtaManager.getInstance(context).trackCustomEvent(context,"event91","注册-注册");
			ServerUtil.userReg(getUniqueRequestClassName(), reg_phone.getText().toString().trim(), newpwd, sms_text
					.getText().toString().trim());
		} else if (state.equalsIgnoreCase("findpwd"))
		{
			ServerUtil.findPwd(getUniqueRequestClassName(), reg_phone.getText().toString().trim(), newpwd, sms_text
					.getText().toString().trim());
		} else
		{
			if (state.equalsIgnoreCase("newmob"))
			{
				if (isNeedPwd)
				{
					ServerUtil.newMobile(getUniqueRequestClassName(), reg_phone.getText().toString(), newpwd, sms_text
							.getText().toString().trim());
				} else
				{
					// Uses the literal tag "change_new_phone" rather than
					// getUniqueRequestClassName(), so its reply lands in the second branch of
					// onDataSucess.
					ServerUtil.newMobile("change_new_phone", reg_phone.getText().toString(), sms_text.getText()
							.toString().trim());
				}
			}
		}
	}

	/**
	 * Greys out and disables the resend label. The task only decrements and posts; all view
	 * changes happen in handler.
	 */
	private void timer()
	{
		time = 60;
		reg_sms_textview.setBackgroundResource(R.drawable.melvalor_reg_dddddd_shape);
		reg_sms_textview.setEnabled(false);
		reg_sms_textview.setText("" + time + "秒后可重发");
		timer = new Timer();
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				time--;
				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);

			}
		};
		// First tick after 100 ms, then one every 1000 ms.
		timer.schedule(task, 100, 1000);

	}

	@Override
	public void initData()
	{
		super.initData();

		// Prefills the phone from the optional "phone" extra and moves the cursor to its end.
		Bundle bundle = getIntent().getExtras();
		String phoneNumber = bundle.getString("phone");
		if (StringUtil.isNotNull(phoneNumber))
		{
			reg_phone.setText(phoneNumber);
			reg_phone.setSelection(reg_phone.length());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_reg);
		// Injection must come before setTitleBar and initData, because both touch the injected
		// views.
		x.view().inject(this);
		setTitleBar();
		initData();

	}

	/**
	 * Routes replies first by request tag, then by key. Only "getsms" starts the countdown, so the
	 * resend lock begins only after the server accepts the SMS request.
	 */
	@Override
	public void onDataSucess(String judge, String key, JSONObject jobj)
	{
		if (judge.equalsIgnoreCase(getUniqueRequestClassName()))
		{
			if (key.equalsIgnoreCase("regist"))
			{
				endDialog();
				doAfterServerRegister();
				MyPreference.getInstance().storeUserName(reg_phone.getText().toString().trim());
				// Stores the typed password, not the RSA-encrypted value sent to the server.
				MyPreference.getInstance().storePassword(psw_text.getText().toString().trim());
				MyPreference.getInstance().storeLoginStyle("in");
				MyPreference.getInstance().storeOldVersionCode(CurrentVersion.getVersionCode(context));

				ToastUtil.showLengthLong("注册成功");
				BuglyManager.INSTANCE.leaveBreadcrumb(RegActivity.class.getName());
				startActivity(RegNameActivity.class);
				finish();
			} else if (key.equalsIgnoreCase("getsms"))
			{
				endDialog();
				timer();
			} else if (key.equalsIgnoreCase("findpwd"))
			{
				endDialog();
				ToastUtil.show(this, "密码重置成功", 1);
				BuglyManager.INSTANCE.leaveBreadcrumb(FindpwdActivity.class.getName());

				startActivity(LoginActivity.class);
				finish();
			} else if (key.equalsIgnoreCase("bind_new_mobile"))
			{
				endDialog();
				ToastUtil.show(context, "绑定成功", 0);
				MyPreference.getInstance().storeUserName(reg_phone.getText().toString());

				// Refreshes the static screen instances only if they currently exist.
				if (AddContactActivity.instance != null)
					AddContactActivity.instance.initData();
				if (MainActivity.instance != null)
				{
					MainActivity.instance.setSettingChooseView();
				}
				finish();
			}
		} else if (judge.equalsIgnoreCase("change_new_phone"))
		{
			ToastUtil.show(context, "手机号更换成功", 1);
			MyPreference.getInstance().storeUserName(reg_phone.getText().toString());

			finish();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (Constants.canUsePush)
		{
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (Constants.canUsePush)
		{
		}
	}

	/**
	 * Checks the network before showing the dialog, so when offline no dialog is left open. Sends
	 * the current state and channel with the phone.
	 */
	private void getSms()
	{
		if (NetWorkUtil.netState(context))
		{
			showDialog(this);
			ServerUtil.getSms(getUniqueRequestClassName(), reg_phone.getText().toString().trim(), state, channel);
		} else
		{
			ToastUtil.showLengthLong("请联网操作");
		}
	}
}
