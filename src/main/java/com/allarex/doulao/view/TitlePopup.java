/*
 * A dropdown menu built in code. The constructor makes a dark, rounded vertical panel the popup
 * content, with the given size, focus and dismissal on outside touches. addAction appends one text
 * row per item, with the item's drawable at 20 dp on its left, and makes a click close the popup
 * and report the item and its index. show measures the panel so it can be right-aligned under the
 * anchor view.
 */
package com.allarex.doulao.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allarex.doulao.model.ActionItem;

/**
 * 标题栏按钮下方弹出的菜单
 * One row per ActionItem (icon and title) in the order added; a tap closes the menu and reports
 * the item and its position.
 */
public class TitlePopup extends PopupWindow {

	private Context mContext;
	private LinearLayout mLayout;
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		mContext = context;
		float density = context.getResources().getDisplayMetrics().density;
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#E6333333"));
		background.setCornerRadius(4 * density);
		mLayout.setBackgroundDrawable(background);
		setContentView(mLayout);
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		// Focusable plus outside-touchable lets a tap outside the popup close it.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void addAction(ActionItem action) {
		// A null item is ignored and takes no position.
		if (action == null) {
			return;
		}
		// The position is the row count before the row is added, so the first item is 0 and the
		// second is 1. It is captured as final for the click listener.
		final int position = mLayout.getChildCount();
		final ActionItem item = action;
		float density = mContext.getResources().getDisplayMetrics().density;
		TextView row = new TextView(mContext);
		row.setText(action.mTitle);
		row.setTextColor(Color.WHITE);
		row.setTextSize(15);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding((int) (16 * density), (int) (10 * density), (int) (24 * density), (int) (10 * density));
		if (action.mDrawable != null) {
			int size = (int) (20 * density);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set here to a
			// 20 dp square.
			action.mDrawable.setBounds(0, 0, size, size);
			row.setCompoundDrawables(action.mDrawable, null, null, null);
			row.setCompoundDrawablePadding((int) (10 * density));
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu closes before the listener runs.
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(item, position);
				}
			}
		});
		mLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 在view下方、右边对齐显示
	 */
	public void show(View view) {
		// Measuring with no limits gives the panel's natural width before it is shown. With a 120
		// px anchor and a 300 px panel, the x offset is -180, so the right edges line up.
		mLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		showAsDropDown(view, view.getWidth() - mLayout.getMeasuredWidth(), 0);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	/**
	 * 菜单项的点击回调
	 */
	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
