/*
 * Shows the phone number passed in the "phone" extra. When the change button is tapped, it opens
 * RegActivity with state "newmob" and isNeedPwd false, then closes itself.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.constants.Constants;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ChgPhoneActivity extends AbstractWhiteActivity {
	@ViewInject(R.id.chg_phone_num)
	TextView phone_text;

	@Event(value = R.id.btn_chg_phone, type = View.OnClickListener.class)
	private void chgOnclick(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("state", "newmob");
		bundle.putBoolean("isNeedPwd", false);
		startActivity(cn.com.fensanix.vxia.activity.RegActivity.class, bundle);
		// Finishing right after RegActivity starts takes this screen off the back stack, so going
		// back from the next screen skips it.
		ChgPhoneActivity.this.finish();
	}

	private void setTitleBar() {
		AbsGetTitleTextView().setText("绑定手机号");
		AbsGetRightImageViewLayout().setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_chg_phone);
		// Injection has to run before the title bar and text setup, because phone_text is bound
		// only by this call.
		org.xutils.x.view().inject(this);
		this.setTitleBar();
		String phone = getIntent().getStringExtra("phone");
		phone_text.setText(phone);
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
}
