package com.solrovo.hexin.mine.teamItemModify.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter interface for wheel
 */
public interface WheelViewAdapter {

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Get a View that displays an item for specified wheel position,
     * previousItem is either a previously inflated View or null.
     * May return null to indicate no item for that position.
     *
     * @param index        the item index within the range
     * @param previousItem the previously inflated View at that position
     * @param parent       the containing view
     * @return the View for the specified item
     */
    View getItem(int index, View previousItem, ViewGroup parent);


    /**
     * Get a View that displays the empty item for wheel
     *
     * @param previousEmptyItem the previously empty View
     * @param parent            the containing parent
     * @return the empty item View
     */
    View getEmptyItem(View previousEmptyItem, ViewGroup parent);

    /**
     * Registers view to obtain a content info
     *
     * @param observer the view to register
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister view from obtaining a content info
     *
     * @param observer the view to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
