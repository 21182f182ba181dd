package com.solrovo.hexin.mine.teamItemModify.widget;

/**
 * Interface for wheel changing listener
 */
public interface OnWheelChangedListener {

    /**
     * Callback method to be invoked when wheel changing
     * @param wheel the wheel that is changing
     * @param oldValue the old wheel value
     * @param newValue the new wheel value
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
