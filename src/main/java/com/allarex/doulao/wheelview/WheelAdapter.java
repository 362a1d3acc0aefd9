package com.allarex.doulao.wheelview;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {

	
	/**
	 * return item's count
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * Returns the data at the specified item index.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text
	 */
	String getItem(int index);
	
	/**
	 * return max string length
	 */
	int getMaximumLength();
}
