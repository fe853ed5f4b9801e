/*
 * Same title-bar scaffolding as AbstractActivity but built on BaseAnyActivity: onCreate installs
 * activity_title, and the helpers inflate a page into title_layout, set the title and show or hide
 * the left and right buttons, each looking its view up by id on every call. It has no bar-height
 * or whole-bar visibility helpers, and on destroy it passes itself to AppManager.finishActivity.
 */
package cn.com.fensanix.vxia.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;

/**
 * 标题栏Activity基础类
 * 内容区域用自由模式，直接设置Content区域内容即可
 *
 */
public class AbstractAnyActivity extends BaseAnyActivity {

    /**
     * 设置Content填充视图
     *
     * @param contentViewResID
     */
    public void absSetContentView(int contentViewResID) {
        // Valid only after onCreate's setContentView; earlier, root is null and addView throws.
        LinearLayout root = (LinearLayout) findViewById(R.id.title_layout);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent means the inflated root's layout_ attributes are ignored, hence the
        // explicit MATCH_PARENT params.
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
        // false signals that the current layout has no title view.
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

    /**
     * 设置左边的导航按钮隐藏
     *
     * @param hide true为隐藏，false 显示
     */
    public void absHideButtonLeft(boolean hide) {
        View left = absGetButtonLeft();
        if (left != null) {
            if (hide) {
                // INVISIBLE hides the button but keeps its space in the bar.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);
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
