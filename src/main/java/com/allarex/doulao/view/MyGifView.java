package com.allarex.doulao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 播放GIF的ImageView
 * Draws the Movie given to setMovie over the whole view and loops it; without a movie it is a
 * plain ImageView.
 */
public class MyGifView extends ImageView {

	private Movie mMovie;
	private long mMovieStart;

	public MyGifView(Context context) {
		super(context);
	}

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMovie(Movie movie) {
		mMovie = movie;
		mMovieStart = 0;
		// Movie frames are drawn by the software canvas only.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A zero or negative movie size would divide by zero in the scale below, so the view falls
		// back to plain ImageView drawing.
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		// Zero means no frame has been drawn since setMovie, so the first draw fixes the start and
		// playback begins at time 0.
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		// A duration of 0 would make the modulo below divide by zero.
		if (duration <= 0) {
			duration = 1000;
		}
		// The elapsed time wraps at the duration, e.g. 1900 ms elapsed with an 800 ms movie gives
		// setTime(300).
		mMovie.setTime((int) ((now - mMovieStart) % duration));
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		// Width and height are scaled separately, so the movie fills the padded area without
		// keeping its aspect ratio.
		canvas.scale((float) width / mMovie.width(), (float) height / mMovie.height());
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		// Asks for the next frame, so the view redraws continuously while a movie is set.
		invalidate();
	}
}
