/*
 * Shows a swipeable series of full-screen guide images and closes itself when the user drags on
 * the last one. The "guide" intent extra selects which image set to show. setData turns each image
 * of that set into an ImageView in mViews, the list the adapter was built on, then attaches the
 * adapter and this activity as the page listener. Scroll-state changes are recorded so that
 * onPageScrolled can tell a user drag from other scrolling.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allarex.doulao.R;
import com.allarex.doulao.apater.NoviceGuideAdapter;
import com.allarex.doulao.app.BaseActivity;

import java.util.ArrayList;

public class NoviceGuideActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	private ViewPager mViewPage;
	private ArrayList<View> mViews;
	private NoviceGuideAdapter mNoviceAdapter;
	private int pageState;
	public static final int GUIDE_MAP = 1;
	public static final int GUIDE_HOME = 2;
	public static final int GUIDE_MY = 3;
	public static final int GUIDE_SIGN = 4;
	/**
	 * GUIDE_LAO_FRIEND shares the value 5 with GUIDE_FIND, so the GUIDE_FIND case in setData
	 * handles both.
	 */
	public static final int GUIDE_FIND = 5;
	public static final int GUIDE_LAO_FRIEND = 5;
	private int[] homeArray = { R.mipmap.home_guide_1, R.mipmap.home_guide_2,
			R.mipmap.home_guide_3 };

	private int[] mapArray = { R.mipmap.map_guide_1, R.mipmap.map_guide_2,
			R.mipmap.map_guide_3 };

	private int[] myArray = { R.mipmap.my_guide_1, R.mipmap.my_guide_2,
			R.mipmap.my_guide_3, R.mipmap.my_guide_4, R.mipmap.my_guide_5 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_novice_guide);
		super.onCreate(savedInstanceState);
		mViewPage = (ViewPager) this.findViewById(R.id.novice_viewpage);
		mViews = new ArrayList<View>();
		mNoviceAdapter = new NoviceGuideAdapter(mViews);

		setData();
	}

	@SuppressWarnings("deprecation")
	protected void setData() {
		int flag = getIntent().getIntExtra("guide", 0);
		// Sign, find and unknown values, including the default 0, add no images and attach neither
		// adapter nor listener. In those cases nothing on this screen finishes the activity.
		switch (flag) {
		case GUIDE_MAP:
			initArray(mapArray);
			break;
		case GUIDE_HOME:
			initArray(homeArray);
			break;
		case GUIDE_MY:
			initArray(myArray);
			break;
		case GUIDE_SIGN:
			break;
		case GUIDE_FIND:
			break;

		default:
			break;
		}
	}

	private void initArray(int[] imgArr) {
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < imgArr.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setLayoutParams(mParams);
			iv.setBackgroundResource(imgArr[i]);

			mViews.add(iv);
		}
		// The adapter is attached only after every view has been added, so the pager sees the full
		// page count from the start.
		mViewPage.setAdapter(mNoviceAdapter);
		mViewPage.setOnPageChangeListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initUi() {

	}

	@Override
	protected void initListener() {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		pageState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Log.i("count", mNoviceAdapter.getCount() + "  ---" + position);
		// State 1 is ViewPager's dragging state. With the three home images the count is 3, so a
		// drag that starts while page index 2 is showing finishes the guide.
		if (position == mNoviceAdapter.getCount() - 1 && pageState == 1) {
			finish();
		}
	}

	@Override
	public void onPageSelected(int position) {

	}
}
