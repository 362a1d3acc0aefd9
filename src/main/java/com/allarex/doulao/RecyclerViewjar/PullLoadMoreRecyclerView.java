/*
 * Builds its whole view tree in code: a vertical LinearLayout whose SwipeRefreshLayout-wrapped
 * RecyclerView takes all spare height, with a hidden footer text below it. The refresh listener
 * and the scroll listener share two flags, isRefresh and isLoadMore, so only one of the two
 * actions can be running at a time. The caller must set a LinearLayoutManager through
 * setLinearLayout, because load-more only works with one. The caller must also call
 * setPullLoadMoreCompleted when each fetch ends.
 */
package com.allarex.doulao.RecyclerViewjar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的RecyclerView
 * A RecyclerView inside a SwipeRefreshLayout: pulling down calls onRefresh, scrolling down to the
 * last row calls onLoadMore and shows "正在加载..." below the list. Neither is called again until
 * setPullLoadMoreCompleted.
 */
public class PullLoadMoreRecyclerView extends LinearLayout {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private TextView mFooterView;
    private PullLoadMoreListener mPullLoadMoreListener;
    /**
     * Set by the refresh listener and read by the scroll listener; only setPullLoadMoreCompleted
     * clears it.
     */
    private boolean isRefresh = false;
    /**
     * Set when the last row is reached; while true, a pull-down is refused and further scrolling
     * does not call onLoadMore again.
     */
    private boolean isLoadMore = false;

    public PullLoadMoreRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setVerticalScrollBarEnabled(true);
        mSwipeRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 lets the list fill whatever height remains after the wrap-content
        // footer below it.
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        mFooterView = new TextView(context);
        mFooterView.setText("正在加载...");
        mFooterView.setTextColor(Color.parseColor("#666666"));
        mFooterView.setGravity(Gravity.CENTER);
        // Converts 12dp to pixels; for example, a density of 2.0 gives 24 px of top and bottom
        // padding.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mFooterView.setPadding(0, padding, 0, padding);
        mFooterView.setVisibility(View.GONE);
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during load-more is dropped: the spinner is hidden at once and the
                // listener is not told.
                if (isLoadMore) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                isRefresh = true;
                if (mPullLoadMoreListener != null) {
                    mPullLoadMoreListener.onRefresh();
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                // Only downward scrolls (dy > 0) count, so upward or zero-distance callbacks never
                // start a load, and nothing starts while either action is busy.
                if (dy <= 0 || isRefresh || isLoadMore || !(manager instanceof LinearLayoutManager)) {
                    return;
                }
                int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                // Fires when the last row is on screen; for example, with 20 items the last
                // visible position 19 is at least 19, so it triggers.
                if (last >= manager.getItemCount() - 1) {
                    isLoadMore = true;
                    mFooterView.setVisibility(View.VISIBLE);
                    if (mPullLoadMoreListener != null) {
                        mPullLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    /**
     * 竖向列表
     */
    public void setLinearLayout() {
        // Without this call the scroll listener finds no LinearLayoutManager and never calls
        // onLoadMore.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        mPullLoadMoreListener = listener;
    }

    /**
     * 刷新或加载完成
     */
    public void setPullLoadMoreCompleted() {
        // Must follow every onRefresh or onLoadMore callback; until it runs, both flags block any
        // further callbacks.
        isRefresh = false;
        isLoadMore = false;
        mSwipeRefreshLayout.setRefreshing(false);
        mFooterView.setVisibility(View.GONE);
    }

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }
}
