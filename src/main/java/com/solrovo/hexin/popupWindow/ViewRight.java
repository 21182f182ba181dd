/*
 * Sort menu using the two default labels, or the labels a subclass passes. The listener gets the
 * tapped index as a string along with the label, so callers can choose the order by position
 * rather than by text.
 */
package com.solrovo.hexin.popupWindow;

import android.content.Context;

public class ViewRight extends TabMenu {
    public interface OnSelectListener {
        void getValue(String position, String showText);
    }

    private OnSelectListener listener;

    public ViewRight(Context context) {
        this(context, "默认排序", "价格由低到高");
    }

    /** A sort menu with other labels (the team and footballer lists'). */
    ViewRight(Context context, String... labels) {
        super(context, "排序", labels);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    void select(int position, String label) {
        listener.getValue(String.valueOf(position), label);
    }
}
