/*
 * Filter menu with team-size formats followed by price bands. The tapped label goes unchanged to
 * the listener, which must be set before any tap.
 */
package com.solrovo.hexin.popupWindow;

import android.content.Context;

public class ViewMiddle extends TabMenu {
    public interface OnSelectListener {
        void getValue(String showText);
    }

    private OnSelectListener listener;

    public ViewMiddle(Context context) {
        super(context, "筛选", "3v3", "5v5", "7v7", "8v8", "11v11", "350以下", "350~450元", "450~550元", "550~650元", "650元以上");
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    void select(int position, String label) {
        listener.getValue(label);
    }
}
