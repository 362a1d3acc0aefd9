package com.allarex.doulao.wheelview;

/**
 * Reports a tap on a wheel item by its adapter index.
 */
public interface OnWheelClickedListener {
	
	/**
	 * Callback method to be invoked when current item clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
