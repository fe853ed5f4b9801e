/*
 * Confirmation sheet for leaving a group. It shows a default hint, or the caller's deleteToast
 * text when one is given. Confirming returns RESULT_OK; cancelling or touching outside closes
 * without a result, so the caller sees RESULT_CANCELED.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.constants.Constants;

/**
 * 退出群聊
 * 
 */
public class ExitGroupDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logout_actionsheet);
		TextView tv_text=(TextView)findViewById(R.id.tv_text);
		Button exitButton = (Button) findViewById(R.id.btn_exit);
		tv_text.setText(R.string.exit_group_hint);
		String deleteToast=getIntent().getStringExtra("deleteToast");
		// Caller-supplied text replaces the default hint; the button label stays the same.
		if(deleteToast!=null){
			tv_text.setText(deleteToast);
		}
		exitButton.setText(R.string.exit_group); 
		
		
	}

	public void cancel(View view) {
		finish();
	}
 
	public void logout(View view) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		boolean canUsePush = Constants.canUsePush;

	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean canUsePush = Constants.canUsePush;

	}

	@Override
	public void initData() {
		
	}

 
}
