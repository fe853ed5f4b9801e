/*
 * Base activity that shows a shared shell layout with a title bar and a content container,
 * base_content_layout. Subclasses inject their own layout through absSetContentView and reach the
 * bar's views through the abs getters. The activity can enable whole-document WebView drawing on
 * request from its intent, and it leaves AppManager's tracking when destroyed.
 */
package cn.com.fensanix.vxia.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.manager.BuglyManager;

/**
 * 片段布局基类-webView界面
 *
 */

public class WebViewAbstractActivity extends BaseActivity {
	/**
	 * 页面的TitleTextView
	 */
	private TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// enableSlowWholeDocumentDraw is process-wide and must run before any WebView is created,
		// so it comes before setContentView. It is applied only when the intent extra is true, and
		// failures go to Bugly.
		if ((getIntent() != null) && (getIntent().getBooleanExtra("enableSlowWholeDocumentDraw", false))) {
			try {
				WebView.enableSlowWholeDocumentDraw();
			} catch (Exception e) {
				BuglyManager.INSTANCE.uploadExceptionToBugly(e);
			}
		}

		// Subclasses add their own views with absSetContentView after this call rather than
		// replacing the shell.
		setContentView(R.layout.acitivty_base_layout);
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from AppManager's tracked activities once destruction finishes.
		super.onDestroy();
		// 注销本activity
		AppManager.getAppManager().finishActivity(this);
	}

	public void setContentLayoutBackground(Bitmap bitmap) {
		LinearLayout baseContentLayout = (LinearLayout) this.findViewById(R.id.base_content_layout);
		// The BitmapDrawable is built with the resources, so it scales to the screen density. This
		// throws if the layout lacks base_content_layout.
		Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		baseContentLayout.setBackground(drawable);
	}

	public void setContentLayoutBackground(Drawable drawable) {
		LinearLayout baseContentLayout = (LinearLayout) this.findViewById(R.id.base_content_layout);
		baseContentLayout.setBackground(drawable);
	}

	/**
	 * 子类的初始化参数函数
	 */
	@Override
	public void initData() {

	}

	/**
	 * 对基类界面进行设置:进行应用时可进行适配
	 */
	public TextView AbsGetTitleTextView() {

		// Cached after the first non-null lookup. A null result is not cached, so the lookup is
		// retried on the next call.
		if (titleTextView == null) {
			titleTextView = (TextView) findViewById(R.id.top_titleTextView);
		}

		return titleTextView;
	}

	public TextView absGetBackTextView() {

		// Unlike the title getter, these look the view up on each call and return null if the
		// layout lacks it.
		TextView absWebViewBackTextView = (TextView) findViewById(R.id.base_back_textview);
		return absWebViewBackTextView;
	}

	public TextView absGetTextViewRight() {

		TextView absTextViewRight = (TextView) findViewById(R.id.base_right_textview);
		return absTextViewRight;
	}

	public ImageView absGetImageViewRight() {

		ImageView absImageViewRight = (ImageView) findViewById(R.id.base_right_imageview);
		return absImageViewRight;
	}

	/**
	 * 设置右侧文字显示/隐藏 true：隐藏；false: 显示
	 */
	public void absHideTextViewRight(boolean hidden) {
		View rightSettingView = absGetTextViewRight();
		if (rightSettingView != null) {
			if (hidden) {
				// INVISIBLE keeps the view's layout space rather than collapsing it.
				rightSettingView.setVisibility(View.INVISIBLE);
			} else {
				rightSettingView.setVisibility(View.VISIBLE);
			}
		}
	}

	public boolean absSetBarTitleText(String title) {
		boolean isSuccess = false;
		// Looks up title_textView, not the top_titleTextView used by AbsGetTitleTextView. Returns
		// false when the layout has no such view.
		TextView ui_barTitle = (TextView) findViewById(R.id.title_textView);
		if (ui_barTitle != null) {
			isSuccess = true;
			ui_barTitle.setText(title);
		}
		return isSuccess;
	}

	/**
	 * 设置内容布局
	 */
	public Exception absSetContentView(int layoutResID) {
		// Returns null on success and the caught exception otherwise, so callers check the result
		// instead of catching.
		Exception retException = null;
		try {
			// 添加到内容区域
			LinearLayout contentLayout = (LinearLayout) this.findViewById(R.id.base_content_layout);
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent drops the root's XML layout params. The view is given
			// MATCH_PARENT in both directions instead.
			contentLayout.addView(inflater.inflate(layoutResID, null),
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		} catch (Exception e) {

			retException = e;
		}
		return retException;
	}

	/**
	 * 隐藏标题条
	 */
	public void hideBarTitleLayout() {
		// Throws NullPointerException if the layout has no top_Bar_new_RelativeLayout;
		// showBarTitleLayout has the same precondition.
		RelativeLayout backRelativeLayout = (RelativeLayout) this.findViewById(R.id.top_Bar_new_RelativeLayout);
		backRelativeLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示标题条
	 */
	public void showBarTitleLayout() {
		RelativeLayout backRelativeLayout = (RelativeLayout) this.findViewById(R.id.top_Bar_new_RelativeLayout);
		backRelativeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The View parameter matches the android:onClick handler signature, and the call simply runs
	 * the normal back press.
	 */
	public void onBackClick(View view) {
		this.onBackPressed();
	}

	/**
	 * Empty hook for subclasses to override.
	 */
	public void onRightImageViewClick(View view) {

	}

}
