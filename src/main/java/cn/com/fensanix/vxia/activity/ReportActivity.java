/*
 * Lets the user write a report in a text box, either by typing or by filling it from one of five
 * preset strings through buttons wired with xUtils annotations. onCreate sets the layout, injects
 * the annotated field and click handlers, and then sets up the title bar. Injection has to follow
 * the layout call so the view ids can be found. The left bar button closes the screen, and the
 * right one checks the text and shows a toast either way.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import org.xutils.x;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ReportActivity extends AbstractActivity {

	/**
	 * Filled by x.view().inject in onCreate and null until then, so every handler below relies on
	 * injection having run first.
	 */
	@ViewInject(R.id.notice_reject_text)
	EditText notice_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_report);

		// Also binds the @Event methods, so none of the preset buttons respond until this call.
		x.view().inject(this);

		setTitleBar();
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
	 * Replaces the whole text with the first preset string instead of appending, then moves the
	 * cursor to the end; the next four handlers do the same with their own preset.
	 */
	@Event(type = View.OnClickListener.class, value = R.id.notice_note_button)
	private void noteOclick1(View view) {
		notice_text.setText(getResources().getString(R.string.report_note1));
		notice_text.setSelection(notice_text.length());
	}

	@Event(type = View.OnClickListener.class, value = R.id.notice_note_button02)
	private void noteOclick2(View view) {
		notice_text.setText(getResources().getString(R.string.report_note2));
		notice_text.setSelection(notice_text.length());
	}

	@Event(type = View.OnClickListener.class, value = R.id.notice_note_button03)
	private void noteOclick3(View view) {
		notice_text.setText(getResources().getString(R.string.report_note3));
		notice_text.setSelection(notice_text.length());
	}

	@Event(type = View.OnClickListener.class, value = R.id.notice_note_button04)
	private void noteOclick4(View view) {
		notice_text.setText(getResources().getString(R.string.report_note4));
		notice_text.setSelection(notice_text.length());
	}

	@Event(type = View.OnClickListener.class, value = R.id.notice_note_button05)
	private void noteOclick5(View view) {
		notice_text.setText(getResources().getString(R.string.report_note5));
		notice_text.setSelection(notice_text.length());
	}

	private void setTitleBar() {
		absSetBarTitleText("举报");
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		absGetButtonRight().setBackgroundResource(R.drawable.new_save);
		// Shows the success toast only when StringUtil.isNotNull accepts the current text;
		// otherwise it asks the user to fill in the content.
		absGetButtonRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断举报内容是否为空
				if (StringUtil.isNotNull(notice_text.getText().toString())) {
					ToastUtil.showLengthLong("举报成功");
				} else {
					ToastUtil.showLengthLong("请填写举报内容");
				}
			}
		});
	}

}
