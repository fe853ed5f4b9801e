/*
 * Base activity on BaseNoHXLoginResumeActivity with the same activity_title_new scaffolding as
 * AbstractChildActivity: a top bar whose left and right image and text slots, title, progress
 * image and back area are found by id once and cached, plus a content_layout that
 * absSetContentView fills. Setters make a slot VISIBLE before giving it content and skip silently
 * when it is missing. The startActivity...ByHideTopBar helpers hide the bar before launching,
 * onResume shows it again, initData paints the shared page background onto base_line_view, and
 * onDestroy passes the activity to AppManager.finishActivity.
 */
package cn.com.fensanix.vxia.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.manager.PagesBackGroundManager;

public class AbstractChildNoLoginActivity extends BaseNoHXLoginResumeActivity {


    /**
     * 左侧文字
     */
    private TextView leftTextView;
    /**
     * 右侧文字
     */
    private TextView rightTextView;
    /**
     * 标题文字
     */
    private TextView titleTextView;

    /**
     * 左侧图片
     */
    private ImageView leftImageView;
    /**
     * 右侧图片
     */
    private ImageView rightImageView;
    /**
     * 进度图片
     */
    private ImageView progressImageView;

    /**
     * 顶部bar
     */
    private View topBarLayout;

    /**
     * Cached view for top_Bar_RelativeLayout_backLinearLayout, returned by AbsgetLeftBar.
     */
    private View leftBarView;

    public ImageView AbsGetLeftImageView() {
        // A null lookup is not stored, so the id is searched again on the next call until the view
        // exists.
        if (leftImageView == null) {
            leftImageView = (ImageView) findViewById(R.id.top_Bar_RelativeLayout_leftImageView);
        }
        return leftImageView;
    }

    public ImageView AbsGetRightImageView() {
        if (rightImageView == null) {
            rightImageView = (ImageView) findViewById(R.id.top_Bar_RelativeLayout_rightImageView);
        }
        return rightImageView;
    }

    public TextView AbsGetLeftTextView() {
        if (leftTextView == null) {
            leftTextView = (TextView) findViewById(R.id.top_Bar_RelativeLayout_leftTextView);
        }
        return leftTextView;
    }

    public TextView AbsGetRightTextView() {
        if (rightTextView == null) {
            rightTextView = (TextView) findViewById(R.id.top_Bar_RelativeLayout_rightTextView);
        }
        return rightTextView;
    }

    public ImageView AbsGetProgressView() {
        if (progressImageView == null) {
            progressImageView = (ImageView) findViewById(R.id.top_Bar_RelativeLayout_progressImageView);
        }
        return progressImageView;
    }

    public TextView AbsGetTitleTextView() {
        if (titleTextView == null) {
            titleTextView = (TextView) findViewById(R.id.top_Bar_RelativeLayout_titleTextView);
        }
        return titleTextView;
    }

    public View AbsgetLeftBar() {
        if (leftBarView == null) {
            leftBarView = findViewById(R.id.top_Bar_RelativeLayout_backLinearLayout);
        }
        return leftBarView;
    }

    public void AbsSetLeftImageViewSrc(Bitmap bitmap) {
        ImageView imageView = AbsGetLeftImageView();
        if (imageView != null) {
            // VISIBLE is set before the bitmap so a hidden slot shows once it has an image.
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        }
    }

    public void AbsSetLeftImageViewSrc(int imgResID) {
        ImageView imageView = AbsGetLeftImageView();
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imgResID);
        }
    }

    public void AbsSetLeftImageViewBackgroundColor(int color) {
        ImageView imageView = AbsGetLeftImageView();
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundColor(color);
        }
    }

    public void AbsSetLeftImageViewBackgroundDrawable(Drawable drawable) {
        ImageView imageView = AbsGetLeftImageView();
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            // Sets the ImageView's background, which draws behind any image set through
            // AbsSetLeftImageViewSrc.
            imageView.setBackground(drawable);
        }
    }

    public void AbsSetRightImageViewSrc(Bitmap bitmap) {
        ImageView imageView = AbsGetRightImageView();
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        }
    }

    public void AbsSetRightImageViewSrc(int imgResID) {
        ImageView imageView = AbsGetRightImageView();
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imgResID);
        }
    }

    public void AbsSetRightImageViewBackgroundColor(int color) {
        ImageView imageView = AbsGetRightImageView();
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundColor(color);
        }
    }

    public void AbsSetRightImageViewBackgroundDrawable(Drawable drawable) {
        ImageView imageView = AbsGetRightImageView();
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackground(drawable);
        }
    }

    public void AbsSetLeftTextViewText(String value) {
        TextView textView = AbsGetLeftTextView();
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            // The view is shown even for a null or empty value, which TextView renders as empty
            // text.
            textView.setText(value);
        }
    }

    public void AbsSetRightTextViewText(String value) {
        TextView textView = AbsGetRightTextView();
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(value);
        }
    }

    public void AbsSetTitleTextViewText(String value) {
        TextView textView = AbsGetTitleTextView();
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(value);
        }
    }

    /**
     * Empty (View) hook that an android:onClick attribute can bind to; subclasses override it to
     * handle the tap.
     */
    public void onLeftImageViewClick(View view) {
    }

    public void onRightImageViewClick(View view) {
    }

    public void onLeftTextViewClick(View view) {
    }

    public void onRightTextViewClick(View view) {
    }

    public void AbsSetRootViewBg(Drawable drawable) {
        // A missing base_line_view is ignored rather than failing.
        View view = findViewById(R.id.base_line_view);
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public void onBackClick(View view) {
        // Uses the plain onBackPressed and gives the back action a (View) signature for click
        // binding.
        onBackPressed();
    }

    @Override
    public void absSetContentView(int contentViewResID) {
        LinearLayout root = (LinearLayout) findViewById(R.id.content_layout);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Returns silently when the inflater service is unavailable.
        if (inflater == null) {
            return;
        }
        // A null parent means the inflated root's layout_ attributes are dropped, so explicit
        // MATCH_PARENT params are supplied.
        View view = inflater.inflate(contentViewResID, null);
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_new);
    }

    public void hideBarTitleLayout() {
        if (topBarLayout == null) {
            topBarLayout = findViewById(R.id.top_Bar_RelativeLayout);
        }
        // Requires top_Bar_RelativeLayout in the layout; INVISIBLE keeps its space, unlike GONE.
        topBarLayout.setVisibility(View.INVISIBLE);
    }

    public void showBarTitleLayout() {
        if (topBarLayout == null) {
            topBarLayout = findViewById(R.id.top_Bar_RelativeLayout);
        }
        topBarLayout.setVisibility(View.VISIBLE);
    }

    public void setContentLayoutBackground(Drawable drawable) {
        LinearLayout content_Layout = (LinearLayout) findViewById(R.id.content_layout);
        content_Layout.setBackground(drawable);
    }

    public void setContentLayoutBackground(Bitmap bitmap) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.content_layout);
        // getResources() gives the BitmapDrawable this activity's display density.
        linearLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void initData() {
        // Paints base_line_view with the shared drawable from PagesBackGroundManager.
        AbsSetRootViewBg(PagesBackGroundManager.INSTANCE.getPageBackGroundBitmapDrawable());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the activity to AppManager.finishActivity after the framework teardown.
        AppManager.getAppManager().finishActivity(this);
    }

    public void startActivityByHideTopBar(Intent intent) {
        // The hidden bar is restored by onResume when this page returns to the front.
        hideBarTitleLayout();
        startActivity(intent);
    }

    public void startActivityByHideTopBar(Class<?> targetActivity) {
        hideBarTitleLayout();
        // context is inherited from the base class.
        startActivity(new Intent(context, targetActivity));
    }

    public void startActivityByHideTopBar(Class<?> targetActivity, Bundle bundle) {
        hideBarTitleLayout();
        Intent intent = new Intent(context, targetActivity);
        // Extras from bundle are copied into the Intent before launch.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void startActivityForResultByHideTopBar(Class<?> targetActivity, Bundle bundle, int resultCode) {
        hideBarTitleLayout();
        Intent intent = new Intent(context, targetActivity);
        intent.putExtras(bundle);
        // resultCode is used as the request code that onActivityResult receives back.
        startActivityForResult(intent, resultCode);
    }

    public void startActivityForResultByHideTopBar(Intent intent, int resultCode) {
        hideBarTitleLayout();
        startActivityForResult(intent, resultCode);
    }

    public void startActivityForResultByHideTopBar(Class<?> targetActivity, int resultCode) {
        hideBarTitleLayout();
        startActivityForResult(new Intent(context, targetActivity), resultCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reverses any hideBarTitleLayout done by the launch helpers, after super.onResume.
        showBarTitleLayout();
    }

    @Override
    protected void onStop() {
        // Adds nothing beyond the framework's onStop.
        super.onStop();
    }
}
