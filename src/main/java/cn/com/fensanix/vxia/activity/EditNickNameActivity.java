/*
 * Edits a friend's remark, capped at 15 characters, with a counter showing how many are left.
 * Confirming empty or blank text only shows a toast. With a friend id, the trimmed text is sent to
 * the server and the screen returns result code 1 once the reply arrives. Without one, it returns
 * result code 1 at once with an empty fid.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.ViewInject;

public class EditNickNameActivity extends AbstractActivity {

	/**
	 * The cap counts UTF-16 chars via length(), not the weighted count from calculateLength.
	 */
	private static final int MAX_COUNT = 15;// 最大输入字数15个字
	@ViewInject(R.id.userinfo_edit_body_text)
	EditText body_text;
	@ViewInject(R.id.userinfo_edit_num_text)
	TextView num_text;
	private String fid;

	private TextWatcher mTextWatch = new TextWatcher() {
		private int editStart;
		private int editEnd;
		public void afterTextChanged(Editable s) {
			// setText would fire this watcher again; detaching it first stops that recursion, and
			// it is re-attached below.
			body_text.removeTextChangedListener(mTextWatch);
			Editable editable = body_text.getText();
			if (editable.length() > MAX_COUNT) {// 超过字符个数
				// The cursor is kept but clamped. E.g. with 18 chars and the cursor at 18, the
				// text is cut to 15 and the cursor moves to 15.
				int selEndIndex = Selection.getSelectionEnd(editable);
				String tempTv = editable.toString();
				String newTv = tempTv.substring(0, MAX_COUNT);
				body_text.setText(newTv);
				editable = body_text.getText();
				int newLen = editable.length();
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				Selection.setSelection(editable, selEndIndex);
			}
			body_text.addTextChangedListener(mTextWatch);
			setLeftCount();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * 中文和全角字符算一个字符，英文和半角符算半个字符
	 * 
	 * @param c
	 * @return
	 */
	private long calculateLength(CharSequence c) {
		// Codes 1 to 126 count 0.5 and all other chars count 1, then Math.round rounds half up.
		// E.g. "ab中" = 0.5+0.5+1 = 2, and "abc" = 1.5, which rounds to 2.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	/**
	 * 获取用户输入的字符个数
	 *
	 * @return
	 */
	private long getInputCount() {
		String s = body_text.getText().toString();
		return s == null ? 0 : s.length();
	}

	private void setLeftCount() {
		// E.g. 4 typed chars show "11".
		num_text.setText(String.valueOf((MAX_COUNT - getInputCount())));
	}

	private void setTitleBar() {
		absSetBarTitleText("设置备注");
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		absGetButtonRight().setText("确定");
		absGetButtonRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtil.isNull(body_text.getText().toString().trim())) {
					ToastUtil.showLengthLong("备注不能为空");
					return;
				}
				if (StringUtil.isNotNull(fid)) {
					showDialog(EditNickNameActivity.this);
					// The request type is "fnick"; the screen closes only when onDataSucess
					// receives the reply.
					ServerUtil.doFriend(getUniqueRequestClassName(), fid, "fnick", body_text.getText().toString().trim());
				} else {
					Intent Intent = new Intent();
					Intent.putExtra("result", body_text.getText().toString().trim());
					Intent.putExtra("fid", "");
					setResult(1, Intent);
					body_text.removeTextChangedListener(mTextWatch);
					finish();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		absSetContentView(R.layout.activity_userinfo_edit);
		org.xutils.x.view().inject(this);

		setTitleBar();
		// getExtras() returns null for an intent with no extras, so callers must always pass
		// extras.
		String info = this.getIntent().getExtras().getString("fnick");
		fid = this.getIntent().getExtras().getString("fid");
		body_text.setSingleLine();
		body_text.setText(info);
		// The watcher is attached after the initial setText, so loading the initial text does not
		// fire it.
		body_text.addTextChangedListener(mTextWatch);
		body_text.setSelection(body_text.length());

		setLeftCount();
	}

	@Override
	public void onDataSucess(String requestClass, String requestType, JSONObject response) {
		super.onDataSucess(requestClass, requestType, response);
		// Every response for this screen's request name closes it, whatever the requestType.
		if (requestClass.equalsIgnoreCase(getUniqueRequestClassName())) {
			endDialog();
			Intent Intent = new Intent();
			Intent.putExtra("result", body_text.getText().toString().trim());
			Intent.putExtra("fid", fid);
			setResult(1, Intent);
			body_text.removeTextChangedListener(mTextWatch);
			finish();
		}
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

}
