package com.allarex.doulao.X;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allarex.doulao.R;

/**
 * 下拉刷新、上拉加载的ScrollView
 * Holds the refresh header, the content given to setView and the load-more footer (so it takes no
 * child in the layout). Pulling down at the top past the header's height calls onRefresh; tapping
 * the footer, pulling up at the bottom or (with auto load) scrolling to the bottom calls
 * onLoadMore. Both stay busy until stopRefresh / stopLoadMore.
 */
public class XScrollView extends ScrollView {

    private static final float OFFSET_RADIO = 1.8f;

    private float mLastY = -1;
    private boolean mPulling;
    private boolean mPulledUp;

    private LinearLayout mLayout;
    private LinearLayout mContentLayout;

    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    private int mHeaderHeight;

    private View mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;

    private IXScrollViewListener mListener;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = true;
    private boolean mPullLoading = false;
    private boolean mEnableAutoLoad = false;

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
        LayoutInflater inflater = LayoutInflater.from(context);
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);

        View header = inflater.inflate(R.layout.xlistview_header, mLayout, false);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mLayout.addView(header);

        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.addView(mContentLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        View footer = inflater.inflate(R.layout.xlistview_footer, mLayout, false);
        mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mLayout.addView(footer);

        setHeaderHeight(0);
        addView(mLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 设置内容
     */
    public void setView(View content) {
        mContentLayout.removeAllViews();
        mContentLayout.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mPullLoading = false;
        if (enable) {
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterLoading(false);
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setIXScrollViewListener(IXScrollViewListener l) {
        mListener = l;
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText("最后更新：" + time);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterLoading(false);
        }
    }

    private void setHeaderHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        mHeaderContent.getLayoutParams().height = height;
        mHeaderContent.requestLayout();
        if (mPullRefreshing) {
            mHeaderHint.setText("正在刷新...");
            mHeaderProgress.setVisibility(View.VISIBLE);
        } else {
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
        mPullRefreshing = true;
        setHeaderHeight(mHeaderHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        setFooterLoading(true);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private boolean isAtBottom() {
        return getScrollY() + getHeight() >= mLayout.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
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
                if (mEnablePullRefresh && !mPullRefreshing && getScrollY() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    mPulling = true;
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    return true;
                }
                if (deltaY < 0 && isAtBottom()) {
                    mPulledUp = true;
                }
                break;
            default:
                mLastY = -1;
                if (mPulling) {
                    mPulling = false;
                    if (getHeaderHeight() > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                if (mPulledUp && ev.getAction() == MotionEvent.ACTION_UP) {
                    mPulledUp = false;
                    startLoadMore();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mEnableAutoLoad && t > oldt && isAtBottom()) {
            startLoadMore();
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
