/*
 * Extends ListView with a pull-to-refresh header and a load-more footer, both driven from
 * onTouchEvent. The header is a zero-height LinearLayout inside a holder row. Moves at the top
 * grow it, and on release it either snaps to its resting height and calls onRefresh, or collapses.
 * The footer is a text row added before the first adapter. Upward moves at the last row set its
 * text to the release hint, and release then calls startLoadMore. The list listens to its own
 * scroll events to record the row count, which includes header and footer, and passes them on to
 * any listener set through setOnScrollListener.
 */
package cn.com.fensanix.vxia.list;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. Pulling down at the top opens the header; letting
 * go once it is fully open starts a refresh (IXListViewListener.onRefresh) until stopRefresh.
 * With pull-load on, the footer shows at the end; pulling up at the end or tapping the footer
 * starts loading (onLoadMore) until stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Raw Y of the previous touch event. -1 means no baseline, and the next event sets one so its
     * delta is zero.
     */
    private float mLastY = -1;
    /**
     * The outer listener; the list itself is the scroll listener registered with ListView.
     */
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    private LinearLayout mHeaderView;
    private TextView mHeaderHintView;
    private TextView mHeaderTimeView;
    /**
     * Header height past which release starts a refresh, and also its height while refreshing:
     * dp(60), which is 120 px at density 2.
     */
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    /**
     * While true, touches neither grow nor collapse the header; only stopRefresh clears it.
     */
    private boolean mPullRefreshing = false;

    private TextView mFooterView;
    /**
     * Off until setPullLoadEnable(true), so the footer starts hidden.
     */
    private boolean mEnablePullLoad;
    /**
     * Guards startLoadMore so onLoadMore fires once per load, until stopLoadMore.
     */
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;

    /**
     * Copied from onScroll. It counts the header and footer rows too, so the last position is the
     * footer.
     */
    private int mTotalItemCount;
    /**
     * Scales finger travel down: a 90 px pull grows the header by 50 px.
     */
    private final static float OFFSET_RADIO = 1.8f;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    /**
     * Converts dp to pixels and truncates; at density 1.5, dp(48) is 72.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void initWithContext(Context context) {
        // super is called because this class's override only stores an outer listener.
        super.setOnScrollListener(this);
        mHeaderViewHeight = dp(60);
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderHintView = new TextView(context);
        mHeaderHintView.setText("下拉刷新");
        mHeaderTimeView = new TextView(context);
        mHeaderTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHeaderView.addView(mHeaderHintView);
        mHeaderView.addView(mHeaderTimeView);
        // Starts at height 0, so the header is hidden until pulled.
        mHeaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // ListView measures a list row of height 0 at its full size, so the sized header sits in a wrapping holder
        LinearLayout holder = new LinearLayout(context);
        holder.addView(mHeaderView);
        // Added as not selectable, so taps on the header row give no item click.
        addHeaderView(holder, null, false);

        // ListView lays out a gone row at its measured size, so the footer measures nothing while gone
        mFooterView = new TextView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (getVisibility() == GONE) {
                    setMeasuredDimension(0, 0);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        };
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setText("查看更多");
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        mFooterView.setVisibility(GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // the footer goes in once, before the adapter, so it is always the last row
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Turning refresh off collapses any open header; turning it on changes nothing visible.
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterView.setVisibility(GONE);
            mFooterView.setOnClickListener(null);
        } else {
            // Resets the loading flag, so enabling during a load lets the next pull start another
            // onLoadMore.
            mPullLoading = false;
            mFooterView.setVisibility(VISIBLE);
            mFooterView.setText("查看更多");
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * Collapses the header even when no refresh was running; the hint is reset only if one was.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHintView.setText("下拉刷新");
        }
        setHeaderHeight(0);
    }

    /**
     * Only the flag and text change; the footer stays visible while pull-load is on.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setText("查看更多");
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTimeView.setText(time);
    }

    private int getHeaderHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        // Clamped at 0 so an upward drag cannot give a negative height.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    private void invokeOnScrolling() {
        // Only listeners that implement OnXScrollListener hear header pulls.
        if (mScrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) mScrollListener).onXScrolling(this);
        }
    }

    private void startLoadMore() {
        // Ignored while a load runs or pull-load is off, so a footer tap and a release cannot both
        // fire onLoadMore.
        if (mPullLoading || !mEnablePullLoad) {
            return;
        }
        mPullLoading = true;
        mFooterView.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Sets a baseline when no ACTION_DOWN was seen, so the first move gives a zero delta.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Grows the header only at the top and never during a refresh. Once the header is
                // open, upward moves also shrink it, because getHeaderHeight() > 0 lets negative
                // deltas through.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    // Shows the release hint once the header passes mHeaderViewHeight.
                    mHeaderHintView.setText(getHeaderHeight() > mHeaderViewHeight ? "松开刷新数据" : "下拉刷新");
                    invokeOnScrolling();
                    // Keeps the list pinned to the top while the header takes the movement.
                    setSelection(0);
                } else if (mEnablePullLoad && deltaY < 0 && getLastVisiblePosition() == mTotalItemCount - 1) {
                    mFooterView.setText(mPullLoading ? "正在加载..." : "松开载入更多");
                }
                break;
            // Any other action, such as up or cancel, ends the gesture and clears the baseline.
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && mEnablePullRefresh && !mPullRefreshing) {
                    // With a resting height of 120 px, releasing at 130 px refreshes and snaps the
                    // header back to 120. Releasing at 100 px collapses it.
                    if (getHeaderHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        mHeaderHintView.setText("正在刷新...");
                        setHeaderHeight(mHeaderViewHeight);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // The footer text serves as state: only a gesture that set the release hint starts
                // a load.
                if (mEnablePullLoad && !mPullLoading && mTotalItemCount > 0
                        && getLastVisiblePosition() == mTotalItemCount - 1
                        && "松开载入更多".contentEquals(mFooterView.getText())) {
                    startLoadMore();
                }
                break;
        }
        // ListView still handles every event, so normal scrolling and item taps keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stored instead of passed to super, so the list keeps receiving scroll events itself.
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recorded before forwarding; onTouchEvent uses it to spot the last row.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * An OnScrollListener that also hears while the header is being pulled.
     */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }

    /**
     * What the list asks its owner to do: refresh from the start, or load the next page.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
