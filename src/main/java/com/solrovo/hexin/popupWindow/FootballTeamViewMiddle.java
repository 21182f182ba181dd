/*
 * Filter menu of member-count bands, from under 20 to over 100. The tapped label goes unchanged to
 * the listener, which must be set before any tap.
 */
package com.solrovo.hexin.popupWindow;

import android.content.Context;

public class FootballTeamViewMiddle extends TabMenu {
    public interface OnSelectListener {
        void getValue(String showText);
    }

    private OnSelectListener listener;

    public FootballTeamViewMiddle(Context context) {
        super(context, "筛选", "20人以下", "20~40人", "40~60人", "60~80人", "80~100人", "100人以上");
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    void select(int position, String label) {
        listener.getValue(label);
    }
}
