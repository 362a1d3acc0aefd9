/*
 * Clips the ImageView's normal drawing to a rounded rectangle the size of the view, with a 6 dp
 * radius on all four corners.
 */
package com.allarex.doulao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 四个角都是圆角的ImageView
 * Used for avatars and chat picture bubbles.
 */
public class RoundAngleImageViewAll extends ImageView {

	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private float roundSize;

	public RoundAngleImageViewAll(Context context) {
		this(context, null);
	}

	public RoundAngleImageViewAll(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleImageViewAll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 6 dp in pixels: at density 2 the radius is 12 px.
		roundSize = 6 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		// The path is rebuilt on every draw so it follows size changes, and reset drops the
		// previous rectangle.
		mPath.reset();
		mPath.addRoundRect(mRect, roundSize, roundSize, Path.Direction.CW);
		// save and restore limit the clip to the image drawing, so later drawing on this canvas is
		// not clipped.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
