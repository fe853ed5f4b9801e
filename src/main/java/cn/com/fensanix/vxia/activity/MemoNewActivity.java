/*
 * Event detail screen built on AbstractActivity's title bar: the left button closes the screen and
 * the right button, labelled save, reads the trimmed title text. The view fields are filled by
 * xUtils injection after the content view is set.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.util.StringUtil;

import org.xutils.view.annotation.ViewInject;

public class MemoNewActivity extends AbstractActivity {
	@ViewInject(R.id.memo_view_tm)
	TextView time;
	@ViewInject(R.id.memo_new_title)
	EditText title_text;

	private void initView() {

	}

	private void setTitleBar() {
		absSetBarTitleText("事件详情");
		absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		absGetButtonRight().setText("保存");
		absGetButtonRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String title = title_text.getText().toString().trim();
				StringUtil.isNotNull(title);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_memo_new);
		setTitleBar();
		// Injection must come after absSetContentView so the ViewInject fields can find their
		// views. title_text is only read inside the click handler, which runs after this.
		org.xutils.x.view().inject(this);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		boolean back2IconActivity = Constants.canUsePush;
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean back2IconActivity = Constants.canUsePush;

	}

}
