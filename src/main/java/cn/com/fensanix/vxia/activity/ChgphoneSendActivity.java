/*
 * Handles the first step of changing the phone number. The user enters a new number, a busy dialog
 * is shown, and ServerUtil.getSms is asked to send a code for it with "newmob" and "1". Both reply
 * handlers act only on this screen's request id and end the dialog. An error reply shows the
 * server's msg and moves on only when its status is 605, while a success reply always moves on.
 * Moving on opens ChgPhoneSmsActivity with the trimmed number as "phone" and finishes this screen.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ChgphoneSendActivity extends AbstractActivity {
	@ViewInject(R.id.chg_phone_send_num)
	EditText phone_text;

	@Event(value = R.id.btn_send, type = View.OnClickListener.class)
	private void sendOnclick(View v) {
		// Empty or whitespace-only input never reaches the server, and the dialog is shown only
		// when a request is actually made.
		if (StringUtil.isNotNull(phone_text.getText().toString().trim())) {
			showDialog(this);
			ServerUtil.getSms(getUniqueRequestClassName(), phone_text.getText().toString().trim(), "newmob", "1");
		} else {
			ToastUtil.show(this, "请输入手机号", Toast.LENGTH_SHORT);
		}
	}

	private void setTitleBar() {
		absSetBarTitleText("验证手机号");
		absHideButtonRight(true);
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ChgphoneSendActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_chg_phone_send_sms);
		org.xutils.x.view().inject(this);
		this.setTitleBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean canUsePush = Constants.canUsePush;
	}

	@Override
	protected void onPause() {
		super.onPause();
		boolean canUsePush = Constants.canUsePush;
	}

	@Override
	public void onDataError(String uniqueID,String messageType, JSONObject data) {
		super.onDataError(uniqueID,messageType, data);
		// 返回状态605时，跳转填写验证码的页面
		if (uniqueID.equalsIgnoreCase(getUniqueRequestClassName())) {
			endDialog();
			ToastUtil.show(this, data.getString("msg"), Toast.LENGTH_SHORT);
			// status is read as a string and compared ignoring case; any other status keeps the
			// user here to correct the number.
			if (data.getString("status").equalsIgnoreCase("605")) {
				Bundle bundle = new Bundle();
				bundle.putString("phone", phone_text.getText().toString().trim());
				startActivity(cn.com.fensanix.vxia.activity.ChgPhoneSmsActivity.class, bundle);
				finish();
			}
		}
	}

	@Override
	public void onDataSucess(String uniqueID, String messageType,
			JSONObject data) {
		super.onDataSucess(uniqueID,messageType, data);
		
		if (uniqueID.equalsIgnoreCase(getUniqueRequestClassName())) {
			endDialog();
			ToastUtil.show(this.context, "手机号更换成功", Toast.LENGTH_LONG);
			Bundle bundle = new Bundle();
			// The number is read from the field again at reply time, so an edit made while the
			// request was pending changes what the next screen receives.
			bundle.putString("phone", phone_text.getText().toString().trim());
			startActivity(cn.com.fensanix.vxia.activity.ChgPhoneSmsActivity.class, bundle);
			finish();
		}
	}
}
