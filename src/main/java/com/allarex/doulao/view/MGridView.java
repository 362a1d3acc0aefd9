/*
 * A GridView that, while hasScrollBar is true, measures its height with a very large AT_MOST limit
 * so that every row is laid out. This lets it sit inside a scrolling parent and show all of its
 * rows instead of scrolling itself.
 */
package com.allarex.doulao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MGridView extends GridView {

	/**
	 * True by default; set it to false to use the normal height measurement.
	 */
	public boolean hasScrollBar = true;

	public MGridView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public MGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MGridView(Context context) {
		// Passes null attributes on to the two-argument constructor, which uses style 0.
		this(context, null);
	}

	@Override
	/**
	 * 设置不滚动
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (hasScrollBar) {
			// MeasureSpec keeps the mode in the top two bits, so the size must fit in 30 bits;
			// Integer.MAX_VALUE / 4 is the largest size that does.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE / 4,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
