/*
 * Filter menu with price bands followed by team formats. The tapped label goes unchanged to the
 * listener, which must be set before any tap.
 */
package com.solrovo.hexin.popupWindow;

import android.content.Context;

public class EventViewMiddle extends TabMenu {
    public interface OnSelectListener {
        void getValue(String showText);
    }

    private OnSelectListener listener;

    public EventViewMiddle(Context context) {
        super(context, "筛选", "1000以下", "1000~2000元", "2000~3000元", "3000元以上", "5V5", "7V7", "11V11");
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    void select(int position, String label) {
        listener.getValue(label);
    }
}
