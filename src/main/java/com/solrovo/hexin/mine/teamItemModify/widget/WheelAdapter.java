package com.solrovo.hexin.mine.teamItemModify.widget;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);
	
	/**
	 * Gets a maximum length of items
	 * @return the maximum length of text item
	 */
	int getMaximumLength();
}
