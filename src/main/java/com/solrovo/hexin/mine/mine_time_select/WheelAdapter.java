package com.solrovo.hexin.mine.mine_time_select;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

    /**
     *
     * @return the wheel item count
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text
     */
    String getItem(int index);

    /**
     *
     * @return the maximum length of wheel item text
     */
    int getMaximumLength();
}
