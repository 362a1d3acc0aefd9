/*
 * Builds a bottom sheet in init(), which is called from the BasePopupWindows constructor: a
 * full-width white column with a "完成" bar over a two-item WheelView. show(parent) opens it at the
 * bottom of the screen. The caller gets the wheel through getmWheelView and sets the button's
 * action through setmCompleteBtnOnClick.
 */
package com.allarex.doulao.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allarex.doulao.wheelview.ArrayWheelAdapter;
import com.allarex.doulao.wheelview.WheelView;

/**
 * 选择性别的底部弹窗
 * A wheel of 男 (item 0) and 女 (item 1) under a "完成" button; the caller reads the wheel and
 * handles the button.
 */
public class GenderPopupWindow extends BasePopupWindows {

	/**
	 * These two fields have no initialisers because init() fills them during super(ctx), and an
	 * initialiser would then overwrite them.
	 */
	private WheelView mWheelView;
	private TextView mCompleteBtn;

	public GenderPopupWindow(Context ctx) {
		super(ctx);
	}

	@Override
	protected void init() {
		// ctx is already set here, because the base constructor assigns it before calling init().
		float density = ctx.getResources().getDisplayMetrics().density;
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		mCompleteBtn = new TextView(ctx);
		mCompleteBtn.setText("完成");
		mCompleteBtn.setTextSize(16);
		mCompleteBtn.setTextColor(Color.parseColor("#3399FF"));
		mCompleteBtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		mCompleteBtn.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
		mCompleteBtn.setBackgroundColor(Color.parseColor("#F5F5F5"));
		layout.addView(mCompleteBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (44 * density)));

		mWheelView = new WheelView(ctx);
		mWheelView.setViewAdapter(new ArrayWheelAdapter<String>(ctx, new String[] { "男", "女" }));
		layout.addView(mWheelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	/**
	 * 从屏幕底部弹出
	 */
	public void show(View parent) {
		// The window is anchored to the bottom edge and centred horizontally, with no offset.
		showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public WheelView getmWheelView() {
		return mWheelView;
	}

	public void setmCompleteBtnOnClick(View.OnClickListener onClickListener) {
		mCompleteBtn.setOnClickListener(onClickListener);
	}
}
