/*
 * A picker wheel that holds a vertical LinearLayout of seven rows with the current item in the
 * middle one; the rows are rebuilt from the adapter whenever the current item changes. The layout
 * is moved with translationY so its middle row lines up with the view's middle band, shifted by
 * scrollingOffset during a drag. Touch moves go to doScroll, which changes the current item each
 * time the offset passes half a row and folds the remainder back. Lifting resets the offset to
 * zero. dispatchDraw shades everything above and below the band and draws its two lines.
 */
package com.allarex.doulao.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件
 * Shows five rows of its WheelViewAdapter with the current item in the middle band. Dragging
 * moves the rows, and the item that reaches the band becomes current; a drag is reported to
 * OnWheelScrollListener when it starts and when the finger lifts. A tap on a row scrolls that row
 * into the band. A cyclic wheel goes round from the last item to the first.
 */
public class WheelView extends FrameLayout {

	/** 可见的行数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 布局的行数：可见行上下各多一行，拖动时露出 */
	private static final int LAYOUT_ITEMS = VISIBLE_ITEMS + 2;

	/**
	 * Row height in pixels, 40 dp converted in initData.
	 */
	private int itemHeight;
	private int currentItem = 0;
	private boolean isCyclic = false;
	/**
	 * How far the rows are dragged from their resting place, in pixels. doScroll keeps it within
	 * half a row either way.
	 */
	private int scrollingOffset = 0;

	private WheelViewAdapter viewAdapter;
	private LinearLayout itemsLayout;

	/**
	 * lastY is the previous event's Y, used for per-move deltas; downY is the press point, used
	 * for the slop test.
	 */
	private float lastY;
	private float downY;
	private boolean isScrollingPerformed;
	private int touchSlop;

	private Paint linePaint = new Paint();
	private Paint shadePaint = new Paint();

	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		// Seven rows of 40 dp make 280 dp, taller than the five-row view, so the extra row above
		// and below fills the edges while dragging.
		addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * LAYOUT_ITEMS));
		linePaint.setColor(Color.parseColor("#CCCCCC"));
		linePaint.setStrokeWidth(2);
		shadePaint.setColor(Color.parseColor("#99FFFFFF"));
		setWillNotDraw(false);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// setCurrentItem first fits the stored index to the new adapter's count, then buildItems
		// fills the rows.
		setCurrentItem(currentItem);
		buildItems();
	}

	/**
	 * 是否循环滚动
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		// Rows are rebuilt because positions past either end show real items only in cyclic mode.
		buildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项；循环时超出范围的序号折回，否则取最近的一端
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			// The double modulo keeps negative values in range: with 10 items, -3 % 10 is -3,
			// adding 10 gives 7, and % 10 leaves 7; 12 gives 2.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Clearing the offset puts the chosen row exactly on the band.
		scrollingOffset = 0;
		// If the index is unchanged, the rows keep their views and only their position is
		// refreshed.
		if (index != currentItem) {
			currentItem = index;
			buildItems();
		} else {
			updateItemsPosition();
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * 重建可见的行，当前项在中间一行
	 */
	private void buildItems() {
		itemsLayout.removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		// With LAYOUT_ITEMS at 7 this builds rows currentItem - 3 to currentItem + 3. On a
		// non-cyclic wheel at item 0, rows -3 to -1 are empty and rows 0 to 3 are items.
		for (int i = currentItem - LAYOUT_ITEMS / 2; i <= currentItem + LAYOUT_ITEMS / 2; i++) {
			View view = null;
			if (count > 0 && (isCyclic || (i >= 0 && i < count))) {
				// convertView is null, so the adapter creates a new view for every row.
				view = viewAdapter.getItem(((i % count) + count) % count, null, itemsLayout);
			} else {
				view = viewAdapter.getEmptyItem(null, itemsLayout);
			}
			// A null from the adapter becomes a blank View so the row count and spacing stay the
			// same.
			if (view == null) {
				view = new View(getContext());
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		updateItemsPosition();
	}

	private void updateItemsPosition() {
		// Before the first layout getHeight is 0, so the five-row height is assumed.
		int height = getHeight() > 0 ? getHeight() : itemHeight * VISIBLE_ITEMS;
		// The middle row of the layout sits on the middle of the view, moved by the drag.
		itemsLayout.setTranslationY(height / 2f - itemHeight * LAYOUT_ITEMS / 2f + scrollingOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unless the parent fixes the height, the wheel is exactly five rows tall, 5 × 40 dp.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * VISIBLE_ITEMS, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The row position depends on the real height, which is known only after layout.
		updateItemsPosition();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The band is one row centred vertically: with a 500 px view and 100 px rows it runs from
		// 200 to 300 px.
		float top = getHeight() / 2f - itemHeight / 2f;
		float bottom = getHeight() / 2f + itemHeight / 2f;
		canvas.drawRect(0, 0, getWidth(), top, shadePaint);
		canvas.drawRect(0, bottom, getWidth(), getHeight(), shadePaint);
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed but ignored when the view is disabled or the adapter is empty. This
		// also keeps count above zero for the modulo arithmetic below.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = downY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag begins only after the finger passes the touch slop, so a small wobble still
			// counts as a tap.
			if (!isScrollingPerformed && Math.abs(event.getY() - downY) > touchSlop) {
				isScrollingPerformed = true;
				notifyScrollingStarted();
			}
			if (isScrollingPerformed) {
				// The delta is measured from the previous event; the cast drops fractional pixels.
				doScroll((int) (event.getY() - lastY));
			}
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isScrollingPerformed) {
				isScrollingPerformed = false;
				// On lift the rows snap straight back to the band, and the item that crossed into
				// it during the drag stays current.
				scrollingOffset = 0;
				updateItemsPosition();
				notifyScrollingFinished();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// The row index is counted from the band's top edge. A tap 1.5 rows below it gives
				// floor(1.5) = 1, the item after the current one, and a tap above the band gives a
				// negative row.
				int row = (int) Math.floor((event.getY() - (getHeight() / 2f - itemHeight / 2f)) / itemHeight);
				int index = currentItem + row;
				int count = getItemsCount();
				// On a non-cyclic wheel, taps on the empty rows past either end are ignored; a
				// cyclic wheel wraps the index.
				if (isCyclic || (index >= 0 && index < count)) {
					index = ((index % count) + count) % count;
					if (index != currentItem) {
						// A tap is reported as a started and finished pair, the same as a drag, so
						// listeners see the same sequence either way.
						notifyScrollingStarted();
						setCurrentItem(index);
						notifyScrollingFinished();
					}
				}
			}
			break;
		}
		return true;
	}

	/**
	 * 拖动delta像素；每过半行换一次当前项
	 */
	private void doScroll(int delta) {
		// A positive delta means the finger moved down, which brings earlier items into the band.
		scrollingOffset += delta;
		int count = getItemsCount();
		// With itemHeight 100 and offset 130, the offset passes 50, so it becomes 30 and the
		// current item moves back by one.
		while (scrollingOffset > itemHeight / 2) {
			// A non-cyclic wheel at its first item holds the offset at half a row and goes no
			// further.
			if (!isCyclic && currentItem == 0) {
				scrollingOffset = itemHeight / 2;
				break;
			}
			scrollingOffset -= itemHeight;
			changeItem(currentItem - 1, count);
		}
		while (scrollingOffset < -itemHeight / 2) {
			if (!isCyclic && currentItem == count - 1) {
				scrollingOffset = -itemHeight / 2;
				break;
			}
			scrollingOffset += itemHeight;
			changeItem(currentItem + 1, count);
		}
		updateItemsPosition();
	}

	private void changeItem(int index, int count) {
		// Wraps the index; count is above zero because onTouchEvent returns early when the adapter
		// is empty.
		currentItem = ((index % count) + count) % count;
		buildItems();
	}

	private void notifyScrollingStarted() {
		// Listeners are called in the order they were added.
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	private void notifyScrollingFinished() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}
}
