/*
 * Base activity that installs the activity_title layout in onCreate and gives subclasses helpers
 * to inflate their own page into its title_layout container, set the bar title, and fetch, show or
 * hide the left and right bar buttons. Each helper finds its view by id on every call, so all of
 * them depend on onCreate having set the layout first. On destroy the activity also passes itself
 * to AppManager.finishActivity.
 */
package cn.com.fensanix.vxia.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.view.PressDisableButton;

/**
 * 标题栏Activity基础类
 * 内容区域用自由模式，直接设置Content区域内容即可
 *
 */
public class AbstractActivity extends BaseActivity {

    /**
     * 设置Content填充视图
     *
     * @param contentViewResID
     */
    public void absSetContentView(int contentViewResID) {
        // Before onCreate's setContentView, root is null and addView throws a
        // NullPointerException.
        LinearLayout root = (LinearLayout) findViewById(R.id.title_layout);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the layout_ attributes of the inflated root, which is
        // why explicit MATCH_PARENT params are supplied when adding it.
        View view = inflater.inflate(contentViewResID, null);
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置标题栏的标题
     *
     * @param value
     */
    public boolean absSetBarTitleText(String value) {
        TextView title = (TextView) findViewById(R.id.title_textView);
        // Returns false instead of failing when the current layout has no title view.
        if (title != null) {
            title.setText(value);
            return true;
        }
        return false;
    }


    /**
     * 获取左边的导航按钮
     *
     * @return Button
     */
    public Button absGetButtonLeft() {
        return (Button) findViewById(R.id.title_left_textView);
    }

    /**
     * 获取右边的导航按钮
     *
     * @return Button
     */
    public Button absGetButtonRight() {
        return (Button) findViewById(R.id.title_right_textView);
    }


    public PressDisableButton absGetPressDisableButtonRight() {
        // Same id as absGetButtonRight; the cast only succeeds when that view really is a
        // PressDisableButton, otherwise it throws ClassCastException.
        return (PressDisableButton) findViewById(R.id.title_right_textView);
    }

    /**
     * 设置左边的导航按钮隐藏
     *
     * @param hide true为隐藏，false 显示
     */
    public void absHideButtonLeft(boolean hide) {
        View left = absGetButtonLeft();
        if (left != null) {
            if (hide) {
                // INVISIBLE hides the button but keeps its space in the bar, unlike GONE.
                left.setVisibility(View.INVISIBLE);
            } else {
                left.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置右边的导航按钮隐藏
     *
     * @param hide true为隐藏，false 显示
     */
    public void absHideButtonRight(boolean hide) {
        View right = absGetButtonRight();
        if (right != null) {
            if (hide) {
                right.setVisibility(View.INVISIBLE);
            } else {
                right.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 自定义组件的高度 **/
    public int getTitleBarHeight() {
        int height = 0;
        // A fixed 46 dp converted to pixels for this screen's density, not measured from the bar
        // view.
        height = DensityUtil.dip2px(this, 46.0F);
        return height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);
    }


    public void hideBarTitleLayout() {
        RelativeLayout bar_Title = (RelativeLayout) findViewById(R.id.titleBar_RelativeLayout);
        // GONE removes the bar from layout entirely; there is no null check, so the layout must
        // contain titleBar_RelativeLayout.
        bar_Title.setVisibility(View.GONE);
    }

    public void showBarTitleLayout() {
        RelativeLayout bar_Title = (RelativeLayout) findViewById(R.id.titleBar_RelativeLayout);
        bar_Title.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

}
