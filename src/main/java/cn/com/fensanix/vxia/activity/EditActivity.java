/*
 * Generic single-field editor. It shows an optional title and starting text from the intent extras
 * and, on save, returns the field's text under "data" with RESULT_OK. Leaving any other way
 * returns RESULT_CANCELED.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.constants.Constants;

public class EditActivity extends BaseActivity {
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		editText = (EditText) findViewById(R.id.edittext);
		
		String title = getIntent().getStringExtra("title");
		String data=getIntent().getStringExtra("data");
		if (title != null) 
			((TextView) findViewById(R.id.tv_title)).setText(title);
		if(data!=null)
			editText.setText(data);
		// Places the cursor at the end of the text; with empty text that is position 0.
		editText.setSelection(editText.length());
	}

	public void save(View view) {
		// The text is returned untrimmed and may be empty.
		setResult(RESULT_OK, new Intent().putExtra("data", editText.getText().toString()));
		finish();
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
