/*
 * Shows a group's name, admin, introduction, a loading bar and a join button from
 * activity_group_simle_details. addToGroup is a click handler that receives the tapped View. It
 * reads five request-status strings, shows a progress dialog and then starts a background thread.
 */
package cn.com.fensanix.vxia.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.constants.Constants;

public class GroupSimpleDetailActivity extends BaseActivity {

	private TextView tv_name;

	private TextView tv_admin;

	private Button btn_add_group;

	private TextView tv_introduction;

	private ProgressBar progressBar;
	private String groupid;

	@Override
	public void back(View view) {
		finish();
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_group_simle_details);

		tv_name = (TextView) findViewById(R.id.name);
		tv_admin = (TextView) findViewById(R.id.tv_admin);
		btn_add_group = (Button) findViewById(R.id.btn_add_to_group);
		tv_introduction = (TextView) findViewById(R.id.tv_introduction);
		progressBar = (ProgressBar) findViewById(R.id.loading);

		new Thread(new Runnable() {

			@Override
			public void run() {
			}
		}).start();

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.canUsePush) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.canUsePush) {
		}
	}

	/**
	 * 申请加入群聊
	 */
	public void addToGroup(View v) {
		// The strings are read on the main thread into final locals so that the Runnable below may
		// capture them.
		final String st1 = getResources().getString(R.string.Is_sending_a_request);
		final String st2 = getResources().getString(R.string.Request_to_join);
		final String st3 = getResources().getString(R.string.send_the_request_is);
		final String st4 = getResources().getString(R.string.Join_the_group_chat);
		final String st5 = getResources().getString(R.string.Failed_to_join_the_group_chat);

		final ProgressDialog progressDialog = new ProgressDialog(this);

		progressDialog.setMessage(st1);
		// A tap outside the dialog does not close it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
			}
		}).start();
	}
}
