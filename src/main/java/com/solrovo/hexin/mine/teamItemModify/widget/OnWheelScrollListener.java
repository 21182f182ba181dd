package com.solrovo.hexin.mine.teamItemModify.widget;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when wheel state is changed from idle.
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when wheel state is changed to idle.
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
