/*
 * Draws a progress bar. A grey rounded track covers the whole view, and an orange rounded bar
 * starts at the left edge with a width equal to the stored percentage of the view width.
 * setProgress clamps and stores the value and asks for a redraw, and onDraw reads it.
 */
package com.allarex.doulao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度条 (活跃度、存钱罐)
 * A rounded bar filled to the given progress out of 100; values beyond 0..100 are drawn at the
 * nearer end.
 */
public class MyProgress extends View {

	private float progress;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public MyProgress(Context context) {
		super(context);
	}

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setProgress(float progress) {
		// Clamping keeps the fill inside the track: 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Using half the height as the corner radius makes both ends fully round.
		float radius = getHeight() / 2f;
		paint.setColor(Color.parseColor("#E5E5E5"));
		rect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rect, radius, radius, paint);
		// At 0 nothing is filled, so the second round rect is skipped.
		if (progress > 0) {
			paint.setColor(Color.parseColor("#FF9C00"));
			// On a 200 px wide view, progress 30 gives a fill 200 * 30 / 100 = 60 px wide.
			rect.set(0, 0, getWidth() * progress / 100f, getHeight());
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
	}
}
