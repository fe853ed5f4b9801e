/*
 * Vertical wheel of strings: up to seven items are drawn around mCurrentSelected, each smaller and
 * fainter the farther it is from the middle. A drag builds an offset in mMoveLen. Whenever the
 * offset passes half a row, the selection steps one item and the offset drops by a row, so the
 * drawing stays continuous. On release the offset is cleared and the chosen string goes to
 * onSelectListener.
 */
package cn.com.fensanix.vxia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical text picker: the selected item is drawn large in the middle with its neighbours above
 * and below, smaller and fainter. Dragging moves through the list; on release it settles on the
 * nearest item and reports it through onSelectListener.
 */
public class PickerView extends View {

    private List<String> mDataList = new ArrayList<String>();
    private int mCurrentSelected;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mMaxTextSize;
    private float mMinTextSize;
    private float mLastDownY;
    /**
     * Pixel offset of the drag in progress; positive moves items down. It stays within about half
     * a row while there are items on that side.
     */
    private float mMoveLen = 0;
    private onSelectListener mSelectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#333333"));
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> datas) {
        mDataList = datas == null ? new ArrayList<String>() : datas;
        // Starts on the middle item: five items select index 2, and an empty list gives 0.
        mCurrentSelected = mDataList.size() / 2;
        invalidate();
    }

    public void setSelected(int selected) {
        if (selected < 0 || selected >= mDataList.size()) {
            return;
        }
        mCurrentSelected = selected;
        mMoveLen = 0;
        invalidate();
    }

    public void setSelected(String mSelectItem) {
        setSelected(mDataList.indexOf(mSelectItem));
    }

    public String getSelected() {
        return mDataList.isEmpty() ? null : mDataList.get(mCurrentSelected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A height of 700 px gives a centre text size of 100 px and an outer size of 50 px.
        mMaxTextSize = getMeasuredHeight() / 7f;
        mMinTextSize = mMaxTextSize / 2f;
    }

    private float spacing() {
        // The row distance is 1.4 times the large text size: 140 px at a height of 700, so rows ±3
        // sit 420 px out, beyond the 350 px half height.
        return mMinTextSize * 2.8f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDataList.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        for (int i = -3; i <= 3; i++) {
            int index = mCurrentSelected + i;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float y = centerY + i * spacing() + mMoveLen;
            // Scale is 1 at the centre and falls linearly to 0 at half the height. 140 px off
            // centre at a height of 700 gives 0.6, so text size 80 and alpha 201.
            float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (getHeight() / 2f));
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setAlpha((int) (120 + 135 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically
            // on y.
            canvas.drawText(mDataList.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // Each full spacing moved steps the selection by one item.
                while (mMoveLen > spacing() / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= spacing();
                }
                // At either end of the list the loops stop, so mMoveLen can grow past half a row
                // and the end item follows the finger until release.
                while (mMoveLen < -spacing() / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += spacing();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps straight back to the selected row without animation, and the
                // listener is called even if the selection did not change.
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null && !mDataList.isEmpty()) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
                break;
            default:
                break;
        }
        return true;
    }

    public interface onSelectListener {
        void onSelect(String text);
    }
}
