/*
 * Filter menu with "不限", then number ranges, then role labels, all in one list. The tapped label
 * goes unchanged to the listener, which must be set before any tap.
 */
package com.solrovo.hexin.popupWindow;

import android.content.Context;

public class FootballerViewMiddle extends TabMenu {
    public interface OnSelectListener {
        void getValue(String showText);
    }

    private OnSelectListener listener;

    public FootballerViewMiddle(Context context) {
        super(context, "筛选", "不限", "16~25", "26~35", "36~45", "46~55", "56以上", "前锋", "前卫", "后卫", "前腰", "后腰", "中后卫", "门将");
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    void select(int position, String label) {
        listener.getValue(label);
    }
}
