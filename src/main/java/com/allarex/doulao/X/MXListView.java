package com.allarex.doulao.X;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载的ListView
 * The refresh header is the list's first row (position 0), so callers take position - 1 for their
 * data; the load-more footer comes after the data rows. Neither row reports item clicks.
 * Pulling the header down past its own height and letting go calls onRefresh; tapping the footer,
 * pulling up at the end or (with auto load) scrolling to the end calls onLoadMore. Both stay busy
 * until the caller's stopRefresh / stopLoadMore.
 */
public class MXListView extends ListView implements AbsListView.OnScrollListener {

    private boolean mUserScrolled;
    private IXListViewListener mListener;
    private PullParts mParts;

    public MXListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public MXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public MXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mParts = new PullParts(context, this) {
            @Override
            void onRefresh() {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }

            @Override
            void onLoadMore() {
                if (mListener != null) {
                    mListener.onLoadMore();
                }
            }
        };
        // Both are added as unselectable rows, so they report no clicks. The header also shifts
        // every data position by one.
        addHeaderView(mParts.header, null, false);
        addFooterView(mParts.footer, null, false);
        // The list listens to its own scrolling so it can track user scrolls for auto load.
        super.setOnScrollListener(this);
    }

    /**
     * 是否可以下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mParts.setPullRefreshEnable(enable);
    }

    /**
     * 是否可以加载更多；关掉时底部的"查看更多"也隐藏
     */
    public void setPullLoadEnable(boolean enable) {
        mParts.setPullLoadEnable(enable);
    }

    /**
     * 滑到底部时自动加载更多
     */
    public void setAutoLoadEnable(boolean enable) {
        mParts.mEnableAutoLoad = enable;
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    /**
     * 上次刷新的时间
     */
    public void setRefreshTime(String time) {
        mParts.setRefreshTime(time);
    }

    /**
     * 停止刷新，收起头部
     */
    public void stopRefresh() {
        mParts.stopRefresh();
    }

    /**
     * 停止加载更多
     */
    public void stopLoadMore() {
        mParts.stopLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The header is position 0 and the footer is the last position, so these tell whether the
        // header or footer row is showing.
        if (mParts.onTouch(ev, getFirstVisiblePosition() == 0, getLastVisiblePosition() == getCount() - 1)) {
            // On release the ListView has seen the down but none of the pull's moves; cancelling
            // stops it from taking the release as a click.
            if (ev.getAction() != MotionEvent.ACTION_MOVE) {
                PullParts.cancel(this, ev);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // True from a drag or fling until the list settles.
        mUserScrolled = scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user loads more: a short first page shows the footer at once and
        // must not fetch the next page by itself.
        if (mParts.mEnableAutoLoad && mUserScrolled && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
            // Needs at least one data row, since an empty list holds only the header and footer.
            // Cleared so one gesture starts at most one load while onScroll keeps firing at the
            // end.
            mUserScrolled = false;
            mParts.startLoadMore();
        }
    }

    /**
     * 下拉刷新和加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
