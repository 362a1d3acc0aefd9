/*
 * Builds a loading dialog in code: a ProgressBar above a message TextView on a rounded card. The
 * window has a clear background so only the card is visible. createDialog only calls the
 * constructor.
 */
package com.allarex.doulao.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的对话框
 * A spinner with "加载中..." on a dark rounded card; it cannot be closed by a touch outside.
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * This is protected so that subclasses can change the message text.
	 */
	protected TextView mMessage;

	public CustomProgressDialog(Context context) {
		super(context);
		// This must come before setContentView, because Android rejects window features requested
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (20 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#CC000000"));
		background.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(background);

		layout.addView(new ProgressBar(context));
		mMessage = new TextView(context);
		mMessage.setText("加载中...");
		mMessage.setTextColor(Color.WHITE);
		mMessage.setPadding(0, (int) (10 * density), 0, 0);
		layout.addView(mMessage);

		setContentView(layout);
		// The window background is transparent so that the card's rounded corners show.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Only outside touches are blocked here; whether the dialog can be cancelled otherwise is
		// not changed.
		setCanceledOnTouchOutside(false);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}
}
