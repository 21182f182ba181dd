package com.solrovo.hexin.popupWindow;

import android.content.Context;

public class EventViewRight extends TabMenu {
    /** distance is the position of the label in the menu. */
    public interface OnSelectListener {
        void getValue(String distance, String showText);
    }

    private OnSelectListener listener;

    public EventViewRight(Context context) {
        super(context, "排序", "默认排序", "价格由低到高");
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    void select(int position, String label) {
        listener.getValue(String.valueOf(position), label);
    }
}
