package cn.com.fensanix.vxia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar: a row of BottomBarTab items with a round middle button placed between the first
 * and second half of the tabs. Tabs are numbered 0.. in the order they are added; the middle
 * button has no position and reports through onMiddleClick.
 */
public class BottomBar extends LinearLayout {

    private final List<BottomBarTab> mTabs = new ArrayList<BottomBarTab>();
    private OnTabSelectedListener mListener;
    private int mCurrentPosition = 0;
    private int totalItemCountExceptionMiddle = 0;
    private ImageView mMiddleView;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * The number of tabs the bar will hold, not counting the middle button. The middle button is
     * put after the first (count + 1) / 2 tabs.
     */
    public void setTotalItemCountExceptionMiddle(int count) {
        this.totalItemCountExceptionMiddle = count;
    }

    public BottomBar addItem(final BottomBarTab tab) {
        final int position = mTabs.size();
        if (totalItemCountExceptionMiddle > 0 && position == (totalItemCountExceptionMiddle + 1) / 2 && mMiddleView == null) {
            addMiddleView();
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    selectTab(position);
                    return;
                }
                if (position == mCurrentPosition) {
                    mListener.onTabReselected(position);
                } else {
                    int pre = mCurrentPosition;
                    selectTab(position);
                    mListener.onTabSelected(position, pre);
                    mListener.onTabUnselected(pre);
                }
            }
        });
        tab.setTabPosition(position);
        tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(tab);
        mTabs.add(tab);
        return this;
    }

    private void addMiddleView() {
        mMiddleView = new ImageView(getContext());
        mMiddleView.setImageResource(android.R.drawable.ic_input_add);
        mMiddleView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mMiddleView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        mMiddleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMiddleClick();
                }
            }
        });
        addView(mMiddleView);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setSelected(i == position);
        }
        mCurrentPosition = position;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        mListener = onTabSelectedListener;
    }

    /**
     * Selects the tab at position as if it were tapped, so the listener hears about it.
     */
    public void setCurrentItem(final int position) {
        if (position < 0 || position >= mTabs.size()) {
            return;
        }
        mTabs.get(position).performClick();
    }

    public int getCurrentItemPosition() {
        return mCurrentPosition;
    }

    /**
     * The tab at index, or null when there is none.
     */
    public BottomBarTab getItem(int index) {
        if (index < 0 || index >= mTabs.size()) {
            return null;
        }
        return mTabs.get(index);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);

        void onMiddleClick();
    }
}
