/*
 * Shows ADInfo pages in a ViewPager, with a row of dots over its bottom edge, and advances them on
 * a Handler timer. setImageResources copies the list, rebuilds the dots and adapter, and starts
 * the timer. mCycleTask moves on one page and reschedules itself through startImageCycle.
 * startImageCycle keeps at most one post pending and posts only while the view is attached with
 * more than one page. Touches and attach or detach stop or restart the timer.
 */
package com.allarex.doulao.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allarex.doulao.model.ADInfo;

import java.util.ArrayList;

/**
 * 首页广告轮播
 * One page per ADInfo, loaded by the listener's displayImage(url, view), with a dot per page at the
 * bottom. The pages move on by themselves every few seconds while the view is attached and not
 * touched; a tap on a page calls onImageClick.
 */
public class ImageCycleView extends FrameLayout {

	/** 自动翻页的间隔 */
	private static final int CYCLE_DELAY = 3000;

	private ViewPager mViewPager;
	private LinearLayout mIndicatorLayout;
	/**
	 * The list starts empty, so the timer and adapter see zero pages before setImageResources is
	 * called.
	 */
	private ArrayList<ADInfo> mInfoList = new ArrayList<ADInfo>();
	private ImageCycleViewListener mListener;
	/**
	 * The Handler is bound to the thread that creates the view, which is where the pages are
	 * moved.
	 */
	private Handler mHandler = new Handler();

	private Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			if (mInfoList.size() > 1) {
				// The index wraps round, so with 3 pages, page 2 goes to 0. The jump back to 0 is
				// not animated, so it does not scroll back through every page.
				int next = (mViewPager.getCurrentItem() + 1) % mInfoList.size();
				mViewPager.setCurrentItem(next, next != 0);
			}
			// The task reschedules itself; startImageCycle stops the cycle once the view is
			// detached or has only one page.
			startImageCycle();
		}
	};

	public ImageCycleView(Context context) {
		super(context);
		init(context);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicatorLayout = new LinearLayout(context);
		mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		int margin = dip(8);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = margin;
		addView(mIndicatorLayout, params);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the dots in step with swipes as well as timed moves.
				setIndicator(position);
			}
		});
	}

	/**
	 * 设置广告数据并开始轮播
	 */
	public void setImageResources(ArrayList<ADInfo> infoList, ImageCycleViewListener imageCycleViewListener) {
		mListener = imageCycleViewListener;
		// The list is copied, so later changes to the caller's list do not alter the page count
		// the adapter reports.
		mInfoList = new ArrayList<ADInfo>(infoList);
		mIndicatorLayout.removeAllViews();
		for (int i = 0; i < mInfoList.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip(7), dip(7));
			params.leftMargin = dip(3);
			params.rightMargin = dip(3);
			mIndicatorLayout.addView(dot, params);
		}
		// A new adapter makes the pager rebuild every page for the new list.
		mViewPager.setAdapter(new ADPagerAdapter());
		setIndicator(0);
		startImageCycle();
	}

	/**
	 * Each dot gets a new oval drawable; the dot at position is white and the others get the
	 * second colour.
	 */
	private void setIndicator(int position) {
		for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.OVAL);
			drawable.setColor(i == position ? Color.WHITE : Color.parseColor("#80FFFFFF"));
			mIndicatorLayout.getChildAt(i).setBackgroundDrawable(drawable);
		}
	}

	private void startImageCycle() {
		// Removing the pending post first keeps at most one post pending, however often this is
		// called.
		mHandler.removeCallbacks(mCycleTask);
		// No window token means the view is not attached, so nothing is posted until
		// onAttachedToWindow.
		if (mInfoList.size() > 1 && getWindowToken() != null) {
			mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
		}
	}

	private void stopImageCycle() {
		mHandler.removeCallbacks(mCycleTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// No page change by itself while the finger is on the banner.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			stopImageCycle();
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			startImageCycle();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startImageCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The timer is stopped before detaching so that no post runs on a removed view.
		stopImageCycle();
		super.onDetachedFromWindow();
	}

	private int dip(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	private class ADPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mInfoList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself is the key object returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page gets a fresh ImageView, which destroyItem removes again.
			final ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// info and position are captured per page, so a tap reports the page it was made for.
			final ADInfo info = mInfoList.get(position);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onImageClick(info, position, v);
					}
				}
			});
			container.addView(imageView);
			if (mListener != null) {
				// Loading is left to the listener; without one, the page stays blank.
				mListener.displayImage(info.getUrl(), imageView);
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 轮播图的回调
	 */
	public interface ImageCycleViewListener {

		/**
		 * 加载图片
		 */
		void displayImage(String imageURL, ImageView imageView);

		/**
		 * 点击图片
		 */
		void onImageClick(ADInfo info, int position, View imageView);
	}
}
