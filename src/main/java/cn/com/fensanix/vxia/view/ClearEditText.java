/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it has focus
 * and holds text, and empties itself when a touch ends on that icon. init registers the view as
 * its own focus listener and text watcher. onFocusChange and onTextChanged toggle the icon, and
 * onTouchEvent hit-tests the icon's area before passing the event on.
 */
package cn.com.fensanix.vxia.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.com.fensanix.vxia.R;

/**
 * 带删除按钮的输入框
 *
 */
public class ClearEditText extends EditText implements
        View.OnFocusChangeListener, TextWatcher {

    /**
     * 删除按钮的引用
     */
    private Drawable mClearDrawable;
    /**
     * Mirrors the last focus state reported to onFocusChange, so text edits only show the icon
     * while focused.
     */
    private boolean hasFouls;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The right drawable, or the search_clear default, is captured once. Bounds are set here
     * because setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws with whatever
     * bounds the drawable already has.
     */
    private void init() {
        //获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources()
                    .getDrawable(R.drawable.search_clear);
        }
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
                mClearDrawable.getIntrinsicHeight());
        //默认设置隐藏图标
        setClearIconVisible(false);
        //设置焦点改变的监听
        setOnFocusChangeListener(this);
        //设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }


    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    public void onFocusChange(View v, boolean hasFocus) {
        // A view has a single focus-listener slot; a later setOnFocusChangeListener call from
        // outside replaces this view, and the icon then stops following focus.
        this.hasFouls = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }


    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
     * 当我们按下的位置，在EditText的宽度，位图-减去TOTALPADDINGRIGHT值，也就是按下的位置在- EditText的有效区域
     * 这时候，我们认为，他就是要点击“X”，所以我们继续判断按的位置的时候在Y方向的位置，基本原理是区域位置的算法
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Only acts while the icon is shown, since setClearIconVisible(false) empties the
                // right slot.
                if (getCompoundDrawables()[2] != null) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    //判断触摸点是否在水平范围内
                    boolean isInnerWidth = (x > (getWidth() - getTotalPaddingRight())) &&
                            (x < (getWidth() - getPaddingRight()));
                    //获取删除图标的边界，返回一个Rect对象
                    Rect rect = getCompoundDrawables()[2].getBounds();
                    //获取删除图标的高度
                    int height = rect.height();
                    // The icon is taken as vertically centered: with a 100 px tall view and a 40
                    // px icon, y1 = 30, and only 31 to 69 px counts as inside, edges excluded.
                    int y1 = (getHeight() - height) / 2;
                    //判断触摸点是否在竖直范围内(可能很严格)
                    boolean isInnerHeight = (y > (y1)) && (y < (y1 + height));

                    if (isInnerWidth && isInnerHeight) {
                        // Clearing fires onTextChanged, which hides the icon; the event still
                        // reaches super below, so normal EditText touch handling runs too.
                        setText("");
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void afterTextChanged(Editable s) {
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     *
     * @param visible
     */
    protected void setClearIconVisible(boolean visible) {
        // The other three compound drawables are read again and passed back so that only the right
        // slot changes.
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                right, getCompoundDrawables()[3]);
    }


    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This method overrides TextView's onTextChanged hook and also serves as the TextWatcher
        // callback; while focused, the icon follows whether the text is non-empty.
        super.onTextChanged(s, start, before, count);
        if (hasFouls) {
            setClearIconVisible(s.length() > 0);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }
}
