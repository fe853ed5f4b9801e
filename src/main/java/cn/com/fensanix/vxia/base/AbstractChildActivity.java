/*
 * Base activity for pages using the activity_title_new layout: a top bar with left and right image
 * and text slots, a title, a progress image, an error page, and a content_layout that
 * absSetContentView fills. The Abs getters find their views by id once and cache them in fields,
 * and the setters make a view VISIBLE before giving it content, skipping silently when the view is
 * absent. The startActivity...ByHideTopBar helpers hide the bar before launching another screen,
 * and onResume shows it again when this page returns to the front. initData paints the shared page
 * background from PagesBackGroundManager onto base_line_view.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.manager.PagesBackGroundManager;

public class AbstractChildActivity extends BaseActivity {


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
     * 异常页面
     */
    private View pageErrorView;

    /**
     * Cached on first use by AbsSetPageErrorTitleTextViewText.
     */
    private TextView pageErrorTitleTextView;

    /**
     * Cached on first use by AbsSetPageErrorDescTextViewText.
     */
    private TextView pageErrorDescTextView;

    /**
     * 顶部bar
     */
    private View topBarLayout;

    public ImageView AbsGetLeftImageView() {
        // Only a found view is cached; a null result is not stored, so the lookup repeats on the
        // next call, for example if called before onCreate set the layout.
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

    public void AbsSetLeftImageViewSrc(Bitmap bitmap) {
        ImageView imageView = AbsGetLeftImageView();
        if (imageView != null) {
            // Forcing VISIBLE first means a slot that was hidden shows as soon as it is given an
            // image.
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
            // setBackground replaces the view's background, not its image source, so it draws
            // behind any bitmap set by AbsSetLeftImageViewSrc.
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
            // The view is shown even for a null or empty value, which TextView displays as empty
            // text.
            textView.setVisibility(View.VISIBLE);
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
     * Empty hook with the public (View) signature that an android:onClick attribute can bind to;
     * subclasses override it to react to the tap.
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
        // base_line_view is the same view that setBaseBackground and initData paint; a missing
        // view is ignored here.
        View view = findViewById(R.id.base_line_view);
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public void AbsSetPageErrorBg(Drawable drawable) {
        // No null check, so the current layout must contain page_error_main_id.
        View pageErrorMainView = findViewById(R.id.page_error_main_id);
        pageErrorMainView.setBackground(drawable);
    }

    public void AbsSetPageErrorTitleTextViewText(String value) {
        // Lazily cached like the bar views, but a missing view leads to a NullPointerException at
        // setText.
        if (pageErrorTitleTextView == null) {
            pageErrorTitleTextView = (TextView) findViewById(R.id.page_error_title);
        }
        pageErrorTitleTextView.setText(value);
    }

    public void AbsSetPageErrorDescTextViewText(String value) {
        if (pageErrorDescTextView == null) {
            pageErrorDescTextView = (TextView) findViewById(R.id.page_error_desc);
        }
        pageErrorDescTextView.setText(value);
    }

    /**
     * visible takes a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE
     * and is passed straight through.
     */
    public void AbsSetPageErrorVisible(int visible) {
        if (pageErrorView == null) {
            pageErrorView = findViewById(R.id.page_error);
        }
        if (pageErrorView != null) {
            pageErrorView.setVisibility(visible);
        }
    }

    public void onPageErrorViewClick(View view) {

    }

    public void setTopBarLayoutBackground(Drawable drawable) {
        RelativeLayout bar_Title = (RelativeLayout) findViewById(R.id.top_Bar_RelativeLayout);
        bar_Title.setBackground(drawable);
    }

    public void setBaseBackground(Drawable drawable) {
        // Same id as AbsSetRootViewBg, but cast to LinearLayout and not null-checked.
        LinearLayout content_Layout = (LinearLayout) findViewById(R.id.base_line_view);
        content_Layout.setBackground(drawable);
    }

    public void setContentLayoutBackground(Drawable drawable) {
        LinearLayout content_Layout = (LinearLayout) findViewById(R.id.content_layout);
        content_Layout.setBackground(drawable);
    }

    public void onBackClick(View view) {
        // Gives the inherited onBackPressedSupport a (View) signature so it can serve as a click
        // handler.
        onBackPressedSupport();
    }

    public void startActivityByHideTopBar(Intent intent) {
        // Hides the bar before launching; onResume calls showBarTitleLayout, so it reappears when
        // this page comes back to the front.
        hideBarTitleLayout();
        startActivity(intent);
    }

    public void startActivityByHideTopBar(Class<?> targetActivity) {
        hideBarTitleLayout();
        // context is inherited from the base class and is the Intent's source.
        startActivity(new Intent(context, targetActivity));
    }

    public void startActivityByHideTopBar(Class<?> targetActivity, Bundle bundle) {
        hideBarTitleLayout();
        Intent intent = new Intent(context, targetActivity);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void startActivityForResultByHideTopBar(Class<?> targetActivity, Bundle bundle, int resultCode) {
        hideBarTitleLayout();
        Intent intent = new Intent(context, targetActivity);
        intent.putExtras(bundle);
        // resultCode is passed as the request code, which onActivityResult receives to tell which
        // launch returned.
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

    public void absSetContentView(int contentViewResID) {
        // Page content goes into content_layout; before onCreate's setContentView, root is null
        // and addView throws.
        LinearLayout root = (LinearLayout) findViewById(R.id.content_layout);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Returns without adding anything when the inflater service is unavailable.
        if (inflater == null) {
            return;
        }
        // The null parent drops the inflated root's layout_ attributes, which is why MATCH_PARENT
        // params are given explicitly.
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
        // Not null-checked, so the layout must contain top_Bar_RelativeLayout; INVISIBLE keeps the
        // bar's space in the layout, unlike GONE.
        topBarLayout.setVisibility(View.INVISIBLE);
    }

    public View getTopBarLayout() {
        if (topBarLayout == null) {
            topBarLayout = findViewById(R.id.top_Bar_RelativeLayout);
        }
        return topBarLayout;
    }

    public void showBarTitleLayout() {
        if (topBarLayout == null) {
            topBarLayout = findViewById(R.id.top_Bar_RelativeLayout);
        }
        topBarLayout.setVisibility(View.VISIBLE);
    }

    public void setContentLayoutBackground(Bitmap bitmap) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.content_layout);
        // Wrapping with getResources() gives the drawable this activity's display density.
        linearLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void initData() {
        // Applies the shared page drawable from PagesBackGroundManager to base_line_view, so child
        // pages share one background.
        AbsSetRootViewBg(PagesBackGroundManager.INSTANCE.getPageBackGroundBitmapDrawable());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes hideBarTitleLayout from the startActivity...ByHideTopBar helpers when the page
        // returns to the front; runs after super.onResume.
        showBarTitleLayout();
    }

    @Override
    protected void onStop() {
        // Adds nothing beyond the framework's onStop.
        super.onStop();
    }
}
