package com.allarex.doulao.X;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allarex.doulao.R;

/**
 * MXListView 和 XScrollView 共用的刷新头部、加载更多底部及其状态。
 * Pulling the header down past its own height and letting go refreshes; tapping the footer or
 * pulling up at the end loads more. Both stay busy until stopRefresh / stopLoadMore.
 */
abstract class PullParts {

    /** 下拉时手指移动距离与头部高度之比 */
    private static final float OFFSET_RADIO = 1.8f;

    final View header;
    final View footer;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    private int mHeaderHeight;
    private View mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;

    /**
     * -1 means no position is recorded yet; a move then starts from its own position with a delta
     * of 0.
     */
    private float mLastY = -1;
    private boolean mPulling;// the header is being pulled by this touch
    private boolean mPulledUp;// the finger moved up while the end was shown

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = true;
    private boolean mPullLoading = false;
    boolean mEnableAutoLoad = false;

    PullParts(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The parent is passed only to get layout params; false leaves the adding of the view to
        // the caller.
        header = inflater.inflate(R.layout.xlistview_header, parent, false);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
        // The refresh threshold is 60dp, e.g. 120px at density 2.0. Releasing with the header
        // taller than this refreshes.
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        setHeaderHeight(0);

        footer = inflater.inflate(R.layout.xlistview_footer, parent, false);
        mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
        mFooterContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    abstract void onRefresh();

    abstract void onLoadMore();

    void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Disabling during a refresh drops the refresh state and collapses the header, so a
            // later stopRefresh does nothing.
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Any running load is forgotten in both cases, so a late stopLoadMore has no effect.
        mPullLoading = false;
        if (enable) {
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterLoading(false);
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    void setRefreshTime(String time) {
        mHeaderTime.setText("最后更新：" + time);
    }

    void stopRefresh() {
        // Acts only while refreshing; repeated calls do nothing.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterLoading(false);
        }
    }

    private void setHeaderHeight(int height) {
        // Pulling back up past zero would give a negative height; the header stops at collapsed
        // instead.
        if (height < 0) {
            height = 0;
        }
        mHeaderContent.getLayoutParams().height = height;
        mHeaderContent.requestLayout();
        if (mPullRefreshing) {
            mHeaderHint.setText("正在刷新...");
            mHeaderProgress.setVisibility(View.VISIBLE);
        } else {
            // The hint says whether releasing now would refresh, which happens only above
            // mHeaderHeight.
            mHeaderHint.setText(height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
            mHeaderProgress.setVisibility(View.INVISIBLE);
        }
    }

    private int getHeaderHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setFooterLoading(boolean loading) {
        mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        mFooterHint.setText(loading ? "正在加载..." : "查看更多");
    }

    private void startRefresh() {
        // Set before resizing so the header shows the refreshing hint, and before onRefresh so
        // that a stopRefresh made inside it collapses the header.
        mPullRefreshing = true;
        setHeaderHeight(mHeaderHeight);
        onRefresh();
    }

    void startLoadMore() {
        // Allows one load at a time, and none while refreshing or disabled.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        // Set before onLoadMore so that a stopLoadMore made inside the callback takes effect.
        mPullLoading = true;
        setFooterLoading(true);
        onLoadMore();
    }

    /**
     * Follows one touch of the view; atTop / atBottom say whether its start / end is shown.
     * Returns true when the pull took the event: the header grows with the finger instead of the
     * content scrolling, and on release the view must cancel its own touch (it saw no moves, so it
     * must not take the release as a tap).
     */
    boolean onTouch(MotionEvent ev, boolean atTop, boolean atBottom) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPulling = false;
                mPulledUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header follows the finger only at the top and only when not refreshing. It
                // grows when the finger moves down; once open, moving up shrinks it.
                if (mEnablePullRefresh && !mPullRefreshing && atTop && (getHeaderHeight() > 0 || deltaY > 0)) {
                    mPulling = true;
                    // Finger travel is divided by 1.8, so 90px down opens the header by 50px.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    return true;
                }
                // This is only remembered; the load starts on ACTION_UP, so a cancelled gesture
                // loads nothing.
                if (deltaY < 0 && atBottom) {
                    mPulledUp = true;
                }
                break;
            default:
                // Up, cancel and every other action end the gesture.
                mLastY = -1;
                if (mPulling) {
                    mPulling = false;
                    // Released above mHeaderHeight, the header refreshes at that height; otherwise
                    // it collapses.
                    if (getHeaderHeight() > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                if (mPulledUp && ev.getAction() == MotionEvent.ACTION_UP) {
                    mPulledUp = false;
                    startLoadMore();
                }
                break;
        }
        return false;
    }

    /** Cancels the view's own handling of a touch that the pull took at its release. */
    static void cancel(View view, MotionEvent ev) {
        // Works on a copy so the caller's event stays unchanged; the copy is recycled after use.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        view.onTouchEvent(cancel);
        cancel.recycle();
    }
}
