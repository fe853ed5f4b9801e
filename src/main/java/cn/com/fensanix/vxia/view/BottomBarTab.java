/*
 * A bottom navigation tab built entirely in code: a vertical icon-over-title block centered in a
 * FrameLayout, plus a small unread bubble near the top. Every constructor chains into init, which
 * stores the icon and color resource ids and builds the child views in the unselected look. After
 * that, setSelected swaps the icon and title color between the selected and unselected ids.
 * setTabPosition records the index and selects tab 0, and setUnreadCount clamps a count and shows
 * or hides the bubble.
 */
package cn.com.fensanix.vxia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.R;

public class BottomBarTab extends FrameLayout {
    @DrawableRes
    int bg_msg_bubble;//消息红色背景

    private String titleStr;
    private TextView mTvTitle, mTvUnreadCount;
    /**
     * Passed to TextView.setTextSize(float) in init, so it is read in sp; the public setTextSize
     * method below uses dip instead.
     */
    private int textSize;
    /**
     * Pixel sizes given straight to the icon's LayoutParams; iconWidth also shifts the bubble to
     * the right of center.
     */
    private int iconWidth, iconHetght;
    private ImageView mIcon;
    private Context mContext;
    @DrawableRes
    private int unSelectedIcon;
    @DrawableRes
    private int selectedIcon;
    /**
     * Colors are kept as resource ids and resolved with ContextCompat each time the selection
     * changes.
     */
    @ColorRes
    private int unSelectedTextColor;
    @ColorRes
    private int selectedTextColor;
    /**
     * Stays -1 until setTabPosition is called.
     */
    private int mTabPosition = -1;
    /**
     * Always within 0 to 99 once setUnreadCount has run.
     */
    private int unReadCount;

    public BottomBarTab(Context context, @DrawableRes int selectedIcon, @DrawableRes int unSelectedIcon, @ColorRes int selectedTextColor, @ColorRes int unSelectedTextColor, @DrawableRes int bg_msg_bubble, CharSequence title, int textSize, int iconWidth, int iconHetght) {
        this(context, null, selectedIcon, unSelectedIcon, selectedTextColor, unSelectedTextColor, bg_msg_bubble, title, textSize, iconWidth, iconHetght);
    }

    public BottomBarTab(Context context, AttributeSet attrs, @DrawableRes int selectedIcon, @DrawableRes int unSelectedIcon, @ColorRes int selectedTextColor, @ColorRes int unSelectedTextColor, @DrawableRes int bg_msg_bubble, CharSequence title, int textSize, int iconWidth, int iconHetght) {
        this(context, attrs, 0, selectedIcon, unSelectedIcon, selectedTextColor, unSelectedTextColor, bg_msg_bubble, title, textSize, iconWidth, iconHetght);
    }

    /**
     * Every constructor ends here; title must be non-null because init calls toString on it.
     */
    public BottomBarTab(Context context, AttributeSet attrs, int defStyleAttr, @DrawableRes int selectedIcon, @DrawableRes int unSelectedIcon, @ColorRes int selectedTextColor, @ColorRes int unSelectedTextColor, @DrawableRes int bg_msg_bubble, CharSequence title, int textSize, int iconWidth, int iconHetght) {
        super(context, attrs, defStyleAttr);
        init(context, selectedIcon, unSelectedIcon, selectedTextColor, unSelectedTextColor, bg_msg_bubble, title, textSize, iconWidth, iconHetght);
    }

    /**
     * Converts dp to pixels using the display density and truncates, e.g. 7 dp at density 2.0
     * gives 14 px.
     */
    private int dip2px(Context context, float dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                context.getResources().getDisplayMetrics());
    }


    private void init(Context context, @DrawableRes int selectedIcon, @DrawableRes int unSelectedIcon, @ColorRes int selectedTextColor, @ColorRes int unSelectedTextColor, @DrawableRes int bg_msg_bubble, CharSequence title, int textSize, int iconWidth, int iconHetght) {

        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
        this.selectedTextColor = selectedTextColor;
        this.unSelectedTextColor = unSelectedTextColor;
        this.bg_msg_bubble = bg_msg_bubble;
        this.textSize = textSize;
        this.iconWidth = iconWidth;
        this.iconHetght = iconHetght;
        titleStr = title.toString();
        mContext = context;

        //获取Ripple背景效果
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{
                R.attr.selectableItemBackgroundBorderless
        });
        // Uses the theme's borderless selectable background so touches draw feedback; the
        // TypedArray is recycled right after it is read.
        setBackground(typedArray.getDrawable(0));
        typedArray.recycle();

        //Icon+Text容器
        LinearLayout iconContainer = new LinearLayout(context);
        iconContainer.setOrientation(LinearLayout.VERTICAL);
        iconContainer.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        iconContainer.setLayoutParams(layoutParams);

        //Icon
        mIcon = new ImageView(context);
        // The tab starts in the unselected look; the selected icon appears only after
        // setSelected(true).
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(iconWidth, iconHetght);

        mIcon.setImageResource(unSelectedIcon);
        mIcon.setLayoutParams(layoutParams1);
        iconContainer.addView(mIcon);

        //Text
        mTvTitle = new TextView(context);
        mTvTitle.setText(title);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 2 dp gap between the icon and the title.
        textParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mTvTitle.setTextSize(textSize);
        mTvTitle.setTextColor(ContextCompat.getColor(context, unSelectedTextColor));
        mTvTitle.setLayoutParams(textParams);
        iconContainer.addView(mTvTitle);

        this.addView(iconContainer);
        // UnreadCount
        int bubbleWidth = dip2px(context, 14 / 2);
        mTvUnreadCount = new TextView(context);
        mTvUnreadCount.setBackgroundResource(bg_msg_bubble);
        mTvUnreadCount.setTextColor(Color.WHITE);
        mTvUnreadCount.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // 14 / 2 is integer arithmetic, so the bubble is a 7 dp square; at density 2.0 that is 14
        // x 14 px.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(bubbleWidth, bubbleWidth);
        layoutParams2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams2.topMargin = dip2px(context, 10);
        // Gravity centers the bubble horizontally, and this left margin moves it right by half the
        // icon width plus 7 dp. With a 48 px icon at density 2.0 that is 24 + 14 = 38 px toward
        // the icon's right side, 10 dp below the top.
        layoutParams2.leftMargin = iconWidth / 2 + dip2px(context, 14 / 2);
        mTvUnreadCount.setLayoutParams(layoutParams2);
        // Hidden until setUnreadCount receives a positive value.
        mTvUnreadCount.setVisibility(GONE);
        this.addView(mTvUnreadCount);
    }

    public int getTabPosition() {
        return mTabPosition;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public int getUnreadCount() {
        return unReadCount;
    }

    @Override
    public void setSelected(boolean selected) {
        // Calling super first keeps the View's selected state in step with the icon and title
        // color set below.
        super.setSelected(selected);
        if (selected) {
            mIcon.setImageResource(selectedIcon);
            mTvTitle.setTextColor(ContextCompat.getColor(mContext, selectedTextColor));
        } else {
            mIcon.setImageResource(unSelectedIcon);
            mTvTitle.setTextColor(ContextCompat.getColor(mContext, unSelectedTextColor));
        }
    }

    /**
     * Only position 0 triggers selection; any other value just records the index and leaves the
     * current selection unchanged.
     */
    public void setTabPosition(int position) {
        mTabPosition = position;
        if (position == 0) {
            this.setSelected(true);
        }
    }

    /**
     * Sets the text size of the title, in dip
     *
     * @param size text size in dip
     */
    public void setTextSize(float size) {
        // mTvTitle is null only until init has run.
        if (mTvTitle != null)
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Sets the unread count of this tab.
     * <p>0 means that it will hidden!</p>
     */
    public void setUnreadCount(int value) {
        // Clamps to 0..99: -5 becomes 0 and hides the bubble, 150 becomes 99, and 3 stays 3 and
        // shows the bubble.
        unReadCount = value;
        if (value <= 0) {
            unReadCount = 0;
        } else if (value > 99) {
            unReadCount = 99;
        }
        if (unReadCount <= 0) {
            mTvUnreadCount.setVisibility(GONE);
        } else {
            mTvUnreadCount.setVisibility(VISIBLE);
            // The bubble's text is cleared, so a visible bubble shows as a plain mark with no
            // number, whatever count is stored.
            mTvUnreadCount.setText("");
        }
    }
}
