/*
 * Base activity for screens that put their own layout inside a shared title-bar layout. On create
 * it sets that layout and the context, registers itself as a data listener and in the activity
 * stack, and sets the "setCallSuperMethod" flag; on destroy it undoes both registrations. Pause
 * and resume are forwarded to two analytics managers. A request error closes the loading dialog
 * and, while the flag is true, shows the response's "msg" as a toast. The rest are title-bar,
 * permission, dialog, chat-message and navigation helpers.
 */
package cn.com.fensanix.vxia.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.manager.MobclickAgentManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.util.ChatUtils;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * @desc 不需要环信登录的窗口基类
 */
public class BaseNoHXLoginResumeActivity extends Activity implements Base{
	protected Context context;
	/**
	 * Zero means not yet set; the first call stores the current time in milliseconds, and it then
	 * stays fixed for this instance.
	 */
	private long uniqueRequestId = 0;

	/**
	 * 本地类名+uniqueRequestId，保证唯一性
	 */
	protected String getUniqueRequestClassName() {
		// If the id were 1234 and the class name "Foo", this gives "Foo_1234_".
		return getLocalClassName() + "_" + getUniqueRequestId() + "_";
	}

	/**
	 * Synchronized so two threads making the first call cannot store different timestamps.
	 */
	private synchronized long  getUniqueRequestId(){
		if (uniqueRequestId == 0){
			uniqueRequestId = System.currentTimeMillis();
		}
		return uniqueRequestId;
	};

	public Button absGetButtonLeft() {
		return (Button) findViewById(R.id.title_left_textView);
	}

	public Button absGetButtonRight() {
		return (Button) findViewById(R.id.title_right_textView);
	}

	/**
	 * The flag is inverted: true makes the button INVISIBLE (it keeps its space), false makes it
	 * visible. A layout without the button is ignored.
	 */
	public void absHideButtonRight(boolean isVisiable) {
		View btn = absGetButtonRight();
		if (null != btn) {
			if (isVisiable) {
				btn.setVisibility(View.INVISIBLE);


			} else {
				btn.setVisibility(View.VISIBLE);
			}
		}
	}

	public boolean absSetBarTitleText(String str) {
		// Returns false instead of throwing when the current layout has no title view.
		TextView tv = (TextView) findViewById(R.id.title_textView);
		if (null != tv) {
			tv.setText(str);
			return true;
		}

		return false;
	}

	public void absSetContentView(int contentResId) {
		// findViewById returns null before a content view is set, so this only works after
		// onCreate has set the title layout.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.title_layout);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the inflated root's own layout attributes are dropped, which is why
		// explicit fill-parent params are passed to addView.
		View view = layoutInflater.inflate(contentResId, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		linearLayout.addView(view, layoutParams);
	}

	/**
	 * Appends the permission only when it is not yet granted. Returns true only when it is missing
	 * and the system says to show a rationale; a granted permission leaves the list unchanged and
	 * returns false.
	 */
	protected boolean addPermission(List<String> permissionsList, String permission) {
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
				return true;
		}
		return false;
	}

	public void back(View v) {
		finish();
	}

	public void endDialog() {
		DialogUtil.endLoadingDialog();
	}

	/**
	 * 解决字体被系统放大的问题
	 */
	@Override
	public Resources getResources() {
		// Each call resets the configuration to defaults, font scale 1.0 included, so a larger
		// system font setting is ignored.
		Resources resources = super.getResources();
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		return resources;
	}

	protected void init() {
		// The startActivity helpers read this field, so it is null until init has run.
		context = BaseNoHXLoginResumeActivity.this;
	}

	protected void initData() {
	}

	public boolean lacksPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED;
	}

	/**
	 * True as soon as any one permission is denied; an empty argument list gives false.
	 */
	public boolean lacksPermissions(String... permissions) {
		for (String permission : permissions) {
			if (lacksPermission(permission)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onDataError reads this flag and shows its error toast only while it is true.
		MyPreference.getInstance().setBooleanValue("setCallSuperMethod", true);
		setContentView(R.layout.activity_title);
		init();
		// Paired with removeDataListener in onDestroy, so the activity stops receiving callbacks
		// once destroyed.
		MyApp.getMyApp().addDataListener(this);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	public void onDataError(String requestTag, String data, JSONObject json) {
		endDialog();
		// endDialog has already run, so the loading dialog closes even when the toast is skipped.
		if(!MyPreference.getInstance().getBooleanValue("setCallSuperMethod", true)) {
			return;
		}
		// A null json throws here and falls back to the generic failure text.
		try {
			ToastUtil.show(BaseNoHXLoginResumeActivity.this, json.getString("msg"), Toast.LENGTH_SHORT);
		} catch (Exception e) {
			ToastUtil.show(BaseNoHXLoginResumeActivity.this, "操作失败，请重试",Toast.LENGTH_SHORT);
		}

	}

	@Override
	public void onDataSucess(String requestTag, String data, JSONObject json) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApp.getMyApp().removeDataListener(this);
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MtaManager.getInstance(this).onPause(this);

		MobclickAgentManager.INSTANCE.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MtaManager.getInstance(this).onResume(this);

		MobclickAgentManager.INSTANCE.onResume(this);

		// Cleared each time this activity comes to the foreground.
		MyPreference.getInstance().setBooleanValue("moveTaskToBack", false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * A null array counts as granted, but an empty one (a cancelled request) does not. A single
	 * non-granted entry gives false.
	 */
	public boolean permission_granted(int[] grantResults) {
		if (grantResults == null)
			return true;
		if (grantResults.length == 0)
			return false;

		for (int i = 0; i < grantResults.length; ++i) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	protected void sendHXTxtTo9999(String text) {
		sendHXTxtToOther("9999", text);
	}

	protected void sendHXTxtToOther(String toUid, String text) {
		String toChatUsername = StringUtil.getHXId(toUid);
		// Nothing is sent when the uid maps to a null or empty chat id.
		if (StringUtil.isNotNull(toChatUsername)) {
			ChatUtils.sendTextChatMsg(toChatUsername, text);
		}
	}

	public void showCustomProgressDialog(Context context, String message, boolean colse, boolean isShow) {
		// The message argument is not used; only the two flags reach the dialog.
		DialogUtil.showLoadingDialog(context, colse, isShow);
	}

	public void showDialog(Context context) {
		showCustomProgressDialog(context, "", true, true);
	}

	public void startActivity(Class<?> clazz) {
		Intent intent = new Intent(context, clazz);
		startActivity(intent);
	}

	public void startActivity(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(context, clazz);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
