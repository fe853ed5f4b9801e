/*
 * Edits a schedule note. The text arrives in the "redesc" intent extra and is shown with the
 * cursor at its end, and the keyboard is raised shortly after the screen opens. Saving through the
 * right image returns the trimmed text under the same "redesc" key and closes the screen. Both
 * save and back hide the keyboard.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.IntentCodeManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：填写日程备注信息
 */
public class SchRedescActivity extends AbstractWhiteActivity {
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_sch_resdesc_layout);
		AbsGetTitleTextView().setText("备注");
		AbsGetRightImageview().setImageResource(R.drawable.melvalor_new_right_save);
		String redesc = getIntent().getStringExtra("redesc");
		editText = (EditText) findViewById(R.id.schedule_redesc_edit);
		editText.setText(redesc);
		editText.setSelection(editText.length()); //光标移至尾部
		 // The Timer thread must not touch views, so after 500 ms it only sends message 1 to
		 // mHandler, which shows the keyboard on the main thread.
		 Timer timer = new Timer();
		 timer.schedule(new TimerTask() {
		 public void run() {
		 Message msg = Message.obtain();
		 msg.what = 1;
		 mHandler.sendMessage(msg);
		 }
		 }, 500);
	}

	@Override
	public void onRightImageViewClick(View paramView) {
		super.onRightImageViewClick(paramView);
		Intent intent = new Intent();
		// Trimmed, so input of only whitespace comes back as an empty string.
		intent.putExtra("redesc", editText.getText().toString().trim());
		setResult(IntentCodeManager.REQUEST_CODE_SCH_REDESC, intent);
		AppUtils.hideInputMode(context, editText);
		finish();
	}

	@Override
	public void onBackClick(View paramView) {
		super.onBackClick(paramView);
		AppUtils.hideInputMode(context, editText);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.canUsePush) {
		} else {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.canUsePush) {
		} else {
		}
	}

	
	 /**
	  * Built without a Looper argument while the activity is constructed on the main thread, so
	  * handleMessage runs there; any message whose what is not 1 is ignored.
	  */
	 private Handler mHandler = new Handler() {
	 @Override
	 public void handleMessage(Message msg) {
	 super.handleMessage(msg);
	 if (msg.what == 1) {
	 AppUtils.showInputMode(context, editText);
	 }
	 }
	 };
}
