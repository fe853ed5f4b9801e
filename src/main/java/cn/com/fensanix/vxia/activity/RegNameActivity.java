/*
 * Lets a newly registered user enter a name and saves it under a preference key built from
 * "REG_SET_NAME" plus the stored user name, then opens LoginActivity. A TextWatcher trims input as
 * it is typed, using calculateLength, which counts ASCII characters as half. The back key also
 * leads to LoginActivity instead of the normal back behaviour.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractChildNoLoginActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import org.xutils.x;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 
 * @description 注册后，完善姓名。
 */
public class RegNameActivity extends AbstractChildNoLoginActivity
{

	@ViewInject(R.id.reg_name)
	EditText reg_name;

	/**
	 * After each edit, removes the character before the cursor (or the selected range plus one
	 * character) until the weighted length is at most 15, then puts the cursor back where the
	 * deletions stopped.
	 */
	private TextWatcher mTextWatch = new TextWatcher()
	{
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			editStart = reg_name.getSelectionStart();
			editEnd = reg_name.getSelectionEnd();
			// 先去掉监听器，否则会出现栈溢出
			reg_name.removeTextChangedListener(mTextWatch);
			// Example: 31 ASCII letters weigh 15.5, which rounds to 16, so one character is
			// removed and the weight drops to 15. Sixteen Chinese characters weigh 16, so one is
			// removed.
			while (calculateLength(s.toString()) > 15)
			{ // 当输入字符个数超过限制的大小时，进行截断操作
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			reg_name.setSelection(editStart);
			// 恢复监听器
			reg_name.addTextChangedListener(mTextWatch);
		}
	};

	/**
	 * Characters with codes 1 to 126 count 0.5 and every other character counts 1. Math.round
	 * rounds halves up, so "abc" gives 2 and "ab中" gives 2.
	 */
	private long calculateLength(CharSequence c)
	{
		double len = 0;
		for (int i = 0; i < c.length(); i++)
		{
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127)
			{
				len += 0.5;
			} else
			{
				len++;
			}
		}
		return Math.round(len);
	}

	@Event(type = View.OnClickListener.class, value = R.id.regaddname_button)
	private void save(View v)
	{
		MtaManager.getInstance(context).trackCustomEvent(context,"event92","注册-输入姓名-保存");
		if (StringUtil.isNull(reg_name.getText().toString().trim()))
		{
			ToastUtil.showLengthLong("请填写您的姓名");
			return;
		}
		// The user name in the key is the one RegActivity stored after a successful registration.
		MyPreference.getInstance().setStringValue(
				"REG_SET_NAME" + MyPreference.getInstance().getUserName(),
				reg_name.getText().toString().trim());
		startActivity(LoginActivity.class);
		reg_name.removeTextChangedListener(mTextWatch);
		finish();
	}

	private void setTitleBar()
	{
		AbsGetTitleTextView().setText("填写姓名");
		// Hiding the left bar leaves save and the back key as the only ways off this screen.
		AbsgetLeftBar().setVisibility(View.INVISIBLE);
	}

	@Override
	public void initData()
	{
		super.initData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		absSetContentView(R.layout.activity_reg_name_activity);
		x.view().inject(this);
		setTitleBar();
		initData();
		reg_name.addTextChangedListener(mTextWatch);
		reg_name.setSelection(reg_name.length());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes the back key: opens LoginActivity and detaches the watcher, without calling
		// finish().
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			startActivity(LoginActivity.class);
			reg_name.removeTextChangedListener(mTextWatch);
			return true;		
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (Constants.canUsePush)
		{
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (Constants.canUsePush)
		{
		}
	}
}
