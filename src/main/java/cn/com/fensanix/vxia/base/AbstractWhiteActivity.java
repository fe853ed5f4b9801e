/*
 * Frames a subclass screen inside a shared base layout with a title bar. onCreate installs
 * R.layout.acitivty_base_layout. absSetContentView then inflates the subclass layout into that
 * layout's base_content_layout container. The title-bar views are looked up on first request and
 * cached in fields, so the getters and show/hide calls only find them after onCreate has set the
 * base layout. onResume shows the bar on every resume, which undoes an earlier hideBarTitleLayout.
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

public class AbstractWhiteActivity extends BaseActivity {

    /**
     * Cached bar container shared by showBarTitleLayout and hideBarTitleLayout; whichever runs
     * first does the lookup.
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
        // Lazy lookup: before the base layout is set, findViewById finds nothing, so a null result
        // here would stay uncached and be retried next call.
        if (progressImageView == null) {
            progressImageView =
                    (ImageView) findViewById(R.id.top_progressImageView);
        }
        return progressImageView;
    }

    public ImageView AbsGetRightImageViewLayout() {
        // Returns the very same ImageView as AbsGetRightImageview, not a separate layout view.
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
     * value is a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE,
     * passed straight to the error view.
     */
    public void AbsSetPageErrorVisible(int value) {
        if (pageErrorView == null) {
            pageErrorView = (View) findViewById(R.id.base_page_error);
        }
        pageErrorView.setVisibility(value);
    }

    public void absSetContentView(int layoutResID) {
        // The container is looked up on every call rather than cached.
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.base_content_layout);
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Inflating with a null root drops the layout's own root params, so MATCH_PARENT in
            // both directions is applied here; each call appends another child instead of
            // replacing the previous one.
            contentLayout.addView(inflater.inflate(layoutResID, null),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hideBarTitleLayout() {
        if (topBarLayout == null) {
            topBarLayout = findViewById(R.id.top_Bar_new_RelativeLayout);
        }
        // INVISIBLE keeps the bar's space in the layout, so content below does not move up.
        topBarLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede any bar or content lookup, since all of them search inside this layout.
        setContentView(R.layout.acitivty_base_layout);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a bar hidden during one visit reappears when the activity comes
        // back.
        showBarTitleLayout();

    }

    /**
     * Empty handler; subclasses override it to react to the right-hand image.
     */
    public void onRightImageViewClick(View v) {
    }

    public void onRightTextClick(View v) {
    }

    /**
     * Looks the content container up afresh and sets its background directly.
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
