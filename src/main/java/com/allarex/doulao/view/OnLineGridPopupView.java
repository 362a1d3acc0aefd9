/*
 * A focusable popup that shows how many users are online. It also shows either a placeholder
 * layout or a GridViewGallery of those users. The constructor inflates the content and sizes the
 * window to the screen width. It then calls initUI, which fills the count text and picks which of
 * the two layouts to make visible.
 */
package com.allarex.doulao.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.model.OnLineUserBean;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.utils.ListUtils;
import com.allarex.doulao.utils.Utils;

import java.util.List;

public class OnLineGridPopupView extends PopupWindow {

	private LinearLayout mLayout;
	private GridViewGallery mGallery;
	private Context mContext;
	private List<OnLineUserBean> dataList;
	private ImageLoaders imageLoaders;

	public OnLineGridPopupView(Context context, List<OnLineUserBean> dataList) {
		super(context);
		mContext = context;
		this.dataList = dataList;
		imageLoaders = new ImageLoaders(mContext);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View content = inflater.inflate(R.layout.online_popup_view, null);
		// The content gets 8 px of side padding and the window is 16 px narrower than the screen,
		// which is 8 px on each side. The transparent background below shows through that gap.
		content.setPadding(8, 0, 8, 0);
		
		this.setContentView(content);
		this.setWidth(Utils.getScreenWidth(mContext) - 16);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);

		ColorDrawable dw = new ColorDrawable(android.graphics.Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		initUI();
	}

	private void initUI() {
		TextView onLineSum = (TextView) getContentView().findViewById(R.id.on_line_sum);
		// A null or empty list is treated the same as no users and shows a count of 0.
		onLineSum.setText(String.format("当前在线人数(%d)人", ListUtils.isEmpty(dataList) ?
				0 : dataList.size()));
		// Only one of the two layouts is made visible: the load layout when there are no users,
		// otherwise the gallery layout.
		if (ListUtils.isEmpty(dataList)) {// 没有在线用户
			LinearLayout mLoadLayout = (LinearLayout) getContentView().findViewById(R.id.on_line_gallery_load);
			mLoadLayout.setVisibility(View.VISIBLE);
		} else {
			mLayout = (LinearLayout) getContentView().findViewById(R.id.on_line_gallery);
			mLayout.setVisibility(View.VISIBLE);
			mGallery = new GridViewGallery(mContext, dataList, imageLoaders);
			// The gallery height is 160 px when it has fewer than 2 pages and at most 6 users,
			// otherwise 320. For example, 4 users on one page give 160, and 7 users give 320.
			LinearLayout.LayoutParams params = new
					LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							(mGallery.getViewPager_size()) < 2 && dataList.size() <= 6 ? 160 : 320);
			mLayout.addView(mGallery, params);
		}
	}
}
