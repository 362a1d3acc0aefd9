package com.allarex.doulao.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel; getItem and getEmptyItem may reuse convertView, and observers
 * are notified when the data changes.
 */
public interface WheelViewAdapter {

	/**
	 * Returns items count
	 * 
	 * @return the items count
	 */
	int getItemsCount();

	/**
	 * Returns view for specified position
	 * 
	 * @param index
	 *            the item position in adapter
	 * @param convertView
	 *            the old view for reuse
	 * @param parent
	 *            the parent ViewGroup
	 * @return the wheel item View.
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Returns the empty item.
	 * 
	 * @param convertView
	 *            the old view for reuse
	 * @param parent
	 *            the parent ViewGroup
	 * @return the empty View
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * 
	 * @param observer
	 *            the object to unregister.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

}
