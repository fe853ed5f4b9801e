package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseActivity;

/**
 * 提示框: shows "msg" with an OK button, plus a cancel button when "cancel" is true.
 * "titleIsCancel" hides the title. OK returns RESULT_OK; cancel or back returns RESULT_CANCELED.
 */
public class AlertDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_screen);
		TextView msgView = (TextView) findViewById(R.id.alert_message);
		msgView.setText(getIntent().getStringExtra("msg"));
		if (getIntent().getBooleanExtra("titleIsCancel", false)) {
			findViewById(R.id.alert_title).setVisibility(View.GONE);
		}
		if (!getIntent().getBooleanExtra("cancel", false)) {
			findViewById(R.id.alert_cancel).setVisibility(View.GONE);
		}
	}

	public void ok(View view) {
		setResult(RESULT_OK, getIntent());
		finish();
	}

	public void cancel(View view) {
		finish();
	}

	@Override
	public void initData() {

	}
}
