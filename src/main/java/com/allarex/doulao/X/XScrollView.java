/*
 * Wraps its content in one vertical LinearLayout holding the header, a content holder and the
 * footer. A PullParts instance owns the header, the footer and their state, and its two callbacks
 * forward to the IXScrollViewListener. Each touch goes first to PullParts together with whether
 * the scroll is at its top and bottom. When PullParts takes the touch, the ScrollView's own
 * handling is skipped, and on release that handling is cancelled. Auto load-more is checked on
 * every downward scroll change.
 */
package com.allarex.doulao.X;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉刷新、上拉加载的ScrollView
 * Holds the refresh header, the content given to setView and the load-more footer (so it takes no
 * child in the layout). Pulling down at the top past the header's height calls onRefresh; tapping
 * the footer, pulling up at the bottom or (with auto load) scrolling to the bottom calls
 * onLoadMore. Both stay busy until stopRefresh / stopLoadMore.
 */
public class XScrollView extends ScrollView {

    private LinearLayout mLayout;
    private LinearLayout mContentLayout;
    private IXScrollViewListener mListener;
    private PullParts mParts;

    public XScrollView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        // PullParts inflates the header and footer against mLayout, so mLayout must exist before
        // this call.
        mParts = new PullParts(context, mLayout) {
            @Override
            void onRefresh() {
                // If no listener is set yet, the refresh still starts but nobody is told, and the
                // header stays open until stopRefresh is called.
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
        mLayout.addView(mParts.header);
        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.addView(mContentLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mLayout.addView(mParts.footer);
        // A ScrollView holds a single child, and this layout is that child, so content can only be
        // supplied through setView.
        addView(mLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 设置内容
     */
    public void setView(View content) {
        // Clearing first means that a second call to setView replaces the content instead of
        // stacking it under the old one.
        mContentLayout.removeAllViews();
        mContentLayout.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setPullRefreshEnable(boolean enable) {
        mParts.setPullRefreshEnable(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        mParts.setPullLoadEnable(enable);
    }

    public void setAutoLoadEnable(boolean enable) {
        mParts.mEnableAutoLoad = enable;
    }

    public void setIXScrollViewListener(IXScrollViewListener l) {
        mListener = l;
    }

    public void setRefreshTime(String time) {
        mParts.setRefreshTime(time);
    }

    public void stopRefresh() {
        mParts.stopRefresh();
    }

    public void stopLoadMore() {
        mParts.stopLoadMore();
    }

    private boolean isAtBottom() {
        // True once the visible window reaches the end of the layout; for example, scrollY 400
        // plus height 800 reaches a layout height of 1200.
        return getScrollY() + getHeight() >= mLayout.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mParts.onTouch(ev, getScrollY() == 0, isAtBottom())) {
            // The cancel event passes back through this method, where PullParts returns false for
            // it, so it reaches the ScrollView's own handler and ends that touch there.
            if (ev.getAction() != MotionEvent.ACTION_MOVE) {
                PullParts.cancel(this, ev);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only downward changes (t > oldt) at the bottom count; startLoadMore itself ignores the
        // call while loading, refreshing or disabled.
        if (mParts.mEnableAutoLoad && t > oldt && isAtBottom()) {
            mParts.startLoadMore();
        }
    }

    /**
     * 下拉刷新和加载更多的回调
     */
    public interface IXScrollViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
