/*
 * Shows the public-groups layout and keeps references to its progress bar and list. The back
 * handler overrides the base class and only closes the screen.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.R.id;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.constants.Constants;

public class PublicGroupsActivity extends BaseActivity {
	private ProgressBar pb;
	private ListView listView;
	private EditText query;
	private ImageButton clearSearch;
	
	@Override
	public void initData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_groups);
		// Must follow setContentView, because findViewById returns null until the layout is set.
		pb = (ProgressBar) findViewById(id.progressBar);
		listView = (ListView) findViewById(id.list);
		
	}

	@Override
	protected void onResume() {
		super.onResume();		
		if (Constants.canUsePush) {

		}else {
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.canUsePush) {

		}else {
		}
		
	}
	
	@Override
	public void back(View view) {
		finish();
	}
	
}
