/*
 * Supplies wheel rows from an array. Each row is a single-line, centred, 18 sp TextView holding an
 * element's text, and empty positions get the same kind of view with no text. A TextView passed in
 * as convertView is reused instead of a new one being created. Subclasses change the row text
 * through getItemText.
 */
package com.allarex.doulao.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组滚轮适配器
 * One centred text row per array element (its toString()).
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private Context context;
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		// The count is the array length; callers must keep index within it.
		return items.length;
	}

	/**
	 * 第index项显示的文字
	 */
	protected CharSequence getItemText(int index) {
		// Overridden by subclasses to format rows; index runs from 0 to getItemsCount() - 1.
		return items[index].toString();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Any convertView that is not a TextView, null included, leads to a fresh view.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : createTextView();
		textView.setText(getItemText(index));
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = convertView instanceof TextView ? (TextView) convertView : createTextView();
		textView.setText("");
		return textView;
	}

	private TextView createTextView() {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(18);
		textView.setTextColor(Color.parseColor("#333333"));
		textView.setSingleLine(true);
		return textView;
	}

	// The items never change, so there is nothing to report to observers.
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
