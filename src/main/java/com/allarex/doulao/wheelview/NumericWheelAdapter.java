package com.allarex.doulao.wheelview;

import android.content.Context;

/**
 * 数字滚轮适配器
 * The numbers minValue..maxValue, each written with format (e.g. "%02d") and followed by the
 * label (年/月/日); item 0 is minValue.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<Integer> {

	private int minValue;
	private int maxValue;
	private String format;
	private String label = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		// Count and text are computed from the range, so the array stays null and both overrides
		// below are required.
		super(context, null);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/**
	 * 每项数字后面的单位
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, e.g. 1..12 gives 12 items. If maxValue is below minValue the
		// count is 0 or negative.
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		int value = minValue + index;
		// For example, format "%02d", minValue 1 and index 4 give "05", followed by the label,
		// e.g. "05月".
		String text = format != null ? String.format(format, value) : Integer.toString(value);
		return text + label;
	}
}
