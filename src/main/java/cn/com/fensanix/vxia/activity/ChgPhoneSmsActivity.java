/*
 * Handles the second step of binding a new phone number. It receives the number in the "phone"
 * extra, reads the SMS code the user types, and sends both through ServerUtil.newMobile under this
 * screen's unique request id. When a success reply with that same id arrives, the number is stored
 * as the user name in MyPreference and the screen closes. Other replies are left to the base
 * class.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ChgPhoneSmsActivity extends AbstractActivity {

	@ViewInject(R.id.chg_phone_sms_num)
	EditText sms_text;
	private String phone;

	@Event(value = R.id.btn_chg_phone_ok, type = View.OnClickListener.class)
	private void OkOnclick(View v) {
		//调用服务器绑定手机号接口
		if (StringUtil.isNotNull(sms_text.getText().toString().trim())) {
			ServerUtil.newMobile(getUniqueRequestClassName(), phone, sms_text.getText().toString()
					.trim());
		} else {
			ToastUtil.show(this, "请输入验证码", Toast.LENGTH_SHORT);
		}
	}

	private void setTitleBar() {
		absSetBarTitleText("填写验证码");
		absHideButtonRight(true);
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ChgPhoneSmsActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_chg_phone_sms);
		org.xutils.x.view().inject(this);
		this.setTitleBar();
		// phone is read once at creation and is both sent with the code and stored after success.
		phone = getIntent().getStringExtra("phone");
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
	public void onDataSucess(String uniqueID,String messageType, JSONObject data) {
		super.onDataSucess(uniqueID,messageType, data);
		// 输完验证码确认后保存新手机号并关闭页面
		if (uniqueID.equalsIgnoreCase(getUniqueRequestClassName())) {
			MyPreference.getInstance().storeUserName(phone);
			finish();
		}
	}
}
