/*
 * Shows online users as swipeable pages of grids, with a row of dots marking the current page. The
 * list constructor inflates the pager layout, then initDots works out the page count and builds
 * the dots, then setAdapter builds one MGridView per page. This order matters because setAdapter
 * reads viewPager_size, which initDots sets. The attribute constructor only inflates the layout,
 * so it has no pages and no dots. currentIndex is shared by the dot logic and by the grid click
 * handler, which uses it to turn a cell position into an index in the full list.
 */
package com.allarex.doulao.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allarex.doulao.R;
import com.allarex.doulao.apater.OnLineGridAdapter;
import com.allarex.doulao.apater.OnlinePagerAdapter;
import com.allarex.doulao.model.OnLineUserBean;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.ui.PersonalInfoActivity;
import com.allarex.doulao.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GridViewGallery extends LinearLayout {
	public static final String TAG = "GridViewGallery";
	private ViewPager viewPager;
	/**
	 * Page whose dot is highlighted; the click handler also reads it to find a user's list index.
	 * It stays 0 when there is only one page, because no page listener is then installed.
	 */
	private int currentIndex;
	private LinearLayout ll_dot;
	private ImageView[] dots; 
	/**
	 * Number of pages, set by initDots; it stays 0 when the list is null or empty.
	 */
	private int viewPager_size;
	private List<OnLineUserBean> list;
	private List<View> list_Views;
	/**
	 * Users per page; this value also fixes the column count in getViewPagerItem.
	 */
	private int pageItemCount = 12;
	private Context context;
	private ImageLoaders ImageLoaders;

	public GridViewGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.e(TAG, "进入默认的构造方法");
		this.context = context;
		// With no list, no pages, dots or adapter are built here.
		list = null;
		initView();
		Log.e(TAG, "initView()方法完成");
	}

	@SuppressWarnings("unchecked")
	public GridViewGallery(Context context, List<?> list,
			ImageLoaders ImageLoaders) {
		super(context);
		Log.e(TAG, "进入list的构造方法");
		this.context = context;
		// The unchecked cast is not checked per element, so a list of another type fails only
		// later, when an element is read as OnLineUserBean.
		this.list = (List<OnLineUserBean>) list;
		this.ImageLoaders = ImageLoaders;
		initView();
		initDots();
		// Must follow initDots, since the number of pages built comes from viewPager_size.
		setAdapter();
	}

	@SuppressWarnings("deprecation")
	private void setAdapter() {
		list_Views = new ArrayList<View>();
		// One page view is built for each page index, from 0 to viewPager_size - 1.
		for (int i = 0; i < viewPager_size; i++) {
			list_Views.add(getViewPagerItem(i));
		}
		viewPager.setAdapter(new OnLineGridAdapter(list_Views));
	}

	private void initView() {

		Log.e(TAG, "初始化View");
		// Inflated with no parent, so the root's XML layout params are dropped and addView gives
		// it default LinearLayout params.
		View view = LayoutInflater.from(context).inflate(R.layout.online_activity, null);
		viewPager = (ViewPager) view.findViewById(R.id.vPager);
		ll_dot = (LinearLayout) view.findViewById(R.id.ll_channel_dots);
		Log.e(TAG, "添加View");
		addView(view);
	}

	private void initDots() {
		// On a null or empty list this returns early, so there are no dots and no page listener,
		// and viewPager_size stays 0.
		if (list == null || list.size() == 0) {
			return;
		}
		int width = Utils.getScreenWidth(context);
		int high = Utils.getScreenHeight(context);
		int Wwidth = width / 160;
		if (Wwidth > 2) {
			Wwidth = width / 160;
		}
		int hheight = high / 400;
		if (hheight > 4) {
			hheight = high / 400;
		}
		// Rounded up, so 12 users give 1 page and 13 give 2.
		viewPager_size = (list.size() + pageItemCount - 1) / pageItemCount;
		if (viewPager_size > 0) {
			ll_dot.removeAllViews();
			// A single page hides the strip; two or more pages get one 10x10 unselected dot each,
			// with 3px side margins.
			if (1 == viewPager_size) {
				ll_dot.setVisibility(View.GONE);
			} else if (1 < viewPager_size) {
				ll_dot.setVisibility(View.VISIBLE);
				for (int i = 0; i < viewPager_size; i++) {
					ImageView image = new ImageView(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							10, 10);
					params.setMargins(3, 0, 3, 0);
					image.setBackgroundResource(R.mipmap.dot_unselected);
					ll_dot.addView(image, params);
				}
			}
		}
		// Reached only with two or more pages, because the early return above rules out 0. The
		// dots are read back from the strip in child order, the first is highlighted, and page
		// changes drive setCurDot.
		if (viewPager_size != 1) {
			dots = new ImageView[viewPager_size];
			for (int i = 0; i < viewPager_size; i++) {
				dots[i] = (ImageView) ll_dot.getChildAt(i);
			}
			currentIndex = 0;
			dots[currentIndex].setBackgroundResource(R.mipmap.dot_selected);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					setCurDot(arg0);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

			});

		}
		
	}

	/**
	 * Ignores positions outside 0..viewPager_size-1 and the page already marked. For example, a
	 * swipe from page 0 to page 2 clears every dot, highlights dots[2] and sets currentIndex to 2.
	 */
	private void setCurDot(int positon) {
		if (positon < 0 || positon > viewPager_size - 1
				|| currentIndex == positon) {
			return;
		}
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundResource(R.mipmap.dot_unselected);
		}
		dots[positon].setBackgroundResource(R.mipmap.dot_selected);
		currentIndex = positon;
	}

	/**
	 * Builds the grid for one page and returns the MGridView found inside the inflated page
	 * layout, sized to full width and content height.
	 */
	private View getViewPagerItem(int position) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = (View) inflater.inflate(R.layout.online_viewpage_gridview, null);
		MGridView gridView = (MGridView) view.findViewById(R.id.vp_gv);
		gridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT
				));
		int width = Utils.getScreenWidth(context);
		int Wwidth = width / 160;
		if (Wwidth > 2) {
			Wwidth = width / 160;
		}
		// Columns are pageItemCount / 2, rounded up, so 12 users per page give 6 columns in two
		// rows.
		gridView.setNumColumns(pageItemCount % 2 == 0 ? pageItemCount / 2 : pageItemCount / 2 + 1);
		Log.e("GridColu", pageItemCount % 2 == 0 ? pageItemCount / 2 +"" : pageItemCount / 2 + 1 +"" );
		// The adapter gets the whole list along with this page's index and the page size.
		OnlinePagerAdapter adapter = new OnlinePagerAdapter(context, list, position,
				pageItemCount, ImageLoaders);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell position is offset by the pages before it, so cell 3 on page 1 maps to
				// 1 * 12 + 3 = 15.
				int arrayPos = currentIndex * pageItemCount + position;
				// The bean's own listener, if set, runs before PersonalInfoActivity is opened with
				// the user id as "MyAuraId".
				if(list.get(arrayPos).getOnClickListener()!=null)list.get(arrayPos).getOnClickListener().ongvItemClickListener(view);
				Intent Intent = new Intent(context,PersonalInfoActivity.class);
				Intent.putExtra("MyAuraId", list.get(arrayPos).getId());
				context.startActivity(Intent);
			}
		});
		return gridView;
	}
	/**
	 * Returns 0 until initDots has run on a non-empty list.
	 */
	public int getViewPager_size() {
		return viewPager_size;
	}
}
