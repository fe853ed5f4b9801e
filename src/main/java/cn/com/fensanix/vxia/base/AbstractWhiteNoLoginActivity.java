/*
 * Frames a subclass screen inside the same shared base layout with a title bar, on top of
 * BaseNoHXLoginResumeActivity. onCreate installs R.layout.acitivty_base_layout. absSetContentView,
 * which overrides the parent's version, inflates the subclass layout into base_content_layout.
 * Bar, title, right-hand and error views are found on first use and cached, so they resolve only
 * after onCreate. onResume shows the bar every time, so any hide lasts only until the next resume.
 */
package cn.com.fensanix.vxia.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;

public class AbstractWhiteNoLoginActivity extends BaseNoHXLoginResumeActivity {

    /**
     * Cached bar container used by both showBarTitleLayout and hideBarTitleLayout.
     */
    private View topBarLayout;


    private View rightImageViewLayout;
    private ImageView rightImageview;
    private ImageView progressImageView;
    private TextView rightTextView;
    private TextView titleTextView;

    private View pageErrorView;

    // ========标题栏================================================

    public ImageView AbsGetProgressView() {
        // Looked up once; a null lookup before the base layout exists is not cached and is retried
        // on the next call.
        if (progressImageView == null) {
            progressImageView =
                    (ImageView) findViewById(R.id.top_progressImageView);
        }
        return progressImageView;
    }

    public View AbsGetRightImageViewLayout() {
        // Declared as View but hands back the right-hand ImageView itself.
        return AbsGetRightImageview();
    }

    public ImageView AbsGetRightImageview() {
        if (rightImageview == null) {
            rightImageview = (ImageView) findViewById(R.id.base_right_imageview);
        }
        return rightImageview;
    }

    public TextView AbsGetRightTextView() {
        if (rightTextView == null) {
            rightTextView = (TextView) findViewById(R.id.base_right_textview);
        }
        return rightTextView;
    }

    public TextView AbsGetTitleTextView() {
        if (titleTextView == null) {
            titleTextView = (TextView) findViewById(R.id.top_titleTextView);
        }
        return titleTextView;
    }

    /**
     * value is passed straight to setVisibility, so it must be a View visibility constant.
     */
    public void AbsSetPageErrorVisible(int value) {
        if (pageErrorView == null) {
            pageErrorView = (View) findViewById(R.id.base_page_error);
        }
        pageErrorView.setVisibility(value);
    }

    @Override
    public void absSetContentView(int layoutResID) {
        // The container comes from the base layout set in onCreate, so calling this before
        // onCreate finds no container.
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.base_content_layout);
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // A null parent during inflation discards the root's layout params, so MATCH_PARENT is
            // applied in both directions; repeated calls add further children rather than
            // replacing content.
            contentLayout.addView(inflater.inflate(layoutResID, null),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hideBarTitleLayout() {
        if (topBarLayout == null) {
            topBarLayout = findViewById(R.id.top_Bar_new_RelativeLayout);
        }
        // INVISIBLE keeps the bar's space reserved in the layout.
        topBarLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Empty body that satisfies the inherited initData contract; subclasses override it to load
     * their data.
     */
    @Override
    public void initData() {
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the base layout that every later lookup in this class searches.
        setContentView(R.layout.acitivty_base_layout);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces the bar visible again on each resume.
        showBarTitleLayout();

    }

    /**
     * 右侧按钮点击，功能自定义
     */
    public void onRightImageViewClick(View v) {
    }

    /**
     * 右侧按钮点击，功能自定义
     */
    public void onRightTextClick(View v) {
    }

    /**
     * Container is looked up afresh each time, not cached.
     */
    public void setContentLayoutBackground(Drawable drawable) {
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.base_content_layout);
        contentLayout.setBackground(drawable);
    }

    public void showBarTitleLayout() {
        if (topBarLayout == null) {
            topBarLayout = findViewById(R.id.top_Bar_new_RelativeLayout);
        }

        topBarLayout.setVisibility(View.VISIBLE);
    }

}
