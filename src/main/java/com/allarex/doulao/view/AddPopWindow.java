/*
 * Builds a vertical menu of text rows on a rounded background inside a PopupWindow, with one row
 * per title and row i wired to listeners[i]. showPopupWindow toggles the menu: called while
 * hidden, it drops the menu below its anchor with the right edges aligned; called while showing,
 * it dismisses it. AddPopWindowTrends reuses the protected constructor with its own titles.
 */
package com.allarex.doulao.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 个人主页右上角的菜单：打赏、备注、拉黑、举报
 * Row i calls listeners[i]; the listeners close the menu themselves through showPopupWindow(null).
 */
public class AddPopWindow extends PopupWindow {

	/**
	 * This is protected so that subclasses can change a row's text after construction.
	 */
	protected TextView[] items;

	public AddPopWindow(Activity context, View.OnClickListener[] listeners) {
		this(context, listeners, new String[] { "打赏", "备注", "拉黑", "举报" });
	}

	protected AddPopWindow(Activity context, View.OnClickListener[] listeners, String[] titles) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#E6333333"));
		background.setCornerRadius(4 * density);
		layout.setBackgroundDrawable(background);
		// listeners must hold at least titles.length entries, or the loop fails with an index
		// error.
		items = new TextView[titles.length];
		for (int i = 0; i < titles.length; i++) {
			items[i] = new TextView(context);
			items[i].setText(titles[i]);
			items[i].setTextColor(Color.WHITE);
			items[i].setTextSize(15);
			items[i].setGravity(Gravity.CENTER);
			items[i].setPadding((int) (24 * density), (int) (10 * density), (int) (24 * density), (int) (10 * density));
			items[i].setOnClickListener(listeners[i]);
			layout.addView(items[i], new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// The window takes focus and is dismissed by a touch outside it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 没显示时在parent下方显示，显示着就关闭
	 */
	public void showPopupWindow(View parent) {
		if (!isShowing()) {
			// The content is measured first because getMeasuredWidth is 0 before the first layout.
			getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// An x offset of parent width minus menu width lines up the right edges. For example,
			// a 48 px anchor and a 200 px menu give -152, so the menu opens leftwards.
			showAsDropDown(parent, parent.getWidth() - getContentView().getMeasuredWidth(), 0);
		} else {
			dismiss();
		}
	}
}
