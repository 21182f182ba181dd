/*
 * Keeps two parallel lists, one tab TextView and one menu view per index, both rebuilt by
 * setValue. open shows the menu at an index in a new PopupWindow anchored below the row. The popup
 * field holds only the latest window. selected keeps its index after dismissal, so
 * setTitle(String) renames the tab the user opened last.
 */
package com.solrovo.hexin.popupWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrovo.hexin.R;

import java.util.ArrayList;

/**
 * A row of filter tabs. A tap on a tab drops its menu view down under the row; a second tap, another
 * tab or onPressBack closes it. The tab titles are the filter state the lists read back.
 */
public class ExpandTabView extends LinearLayout {
    private ArrayList<TextView> tabs = new ArrayList<>();
    private ArrayList<View> views = new ArrayList<>();
    private PopupWindow popup;
    // the tab that is open, or was open last
    private int selected = -1;

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
        removeAllViews();
        tabs.clear();
        views.clear();
        // Iterates over viewArray; textArray must have at least as many entries, and any extra
        // titles are ignored.
        for (int i = 0; i < viewArray.size(); i++) {
            final int position = i;
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.expand_tab_item, this, false);
            tab.setText(textArray.get(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Computed before onPressBack, because dismissing first would make isShowing
                    // false. For example, with tab 1 open, tapping tab 1 only closes it, while
                    // tapping tab 2 closes tab 1 and opens tab 2.
                    boolean wasOpen = popup != null && popup.isShowing() && selected == position;
                    onPressBack();
                    if (!wasOpen) {
                        open(position);
                    }
                }
            });
            addView(tab);
            tabs.add(tab);
            views.add(viewArray.get(i));
        }
    }

    private void open(int position) {
        selected = position;
        tabs.get(position).setSelected(true);
        View view = views.get(position);
        // A view can have only one parent, so a menu view still attached from an earlier popup is
        // detached before it goes into the new one.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the highlight of every tab, whichever way the popup was closed.
                for (TextView tab : tabs) {
                    tab.setSelected(false);
                }
            }
        });
        popup.showAsDropDown(this);
    }

    /**
     * Returns true only when it actually closed a popup, so a back handler can consume the key
     * just in that case.
     */
    public boolean onPressBack() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return false;
    }

    public void setTitle(String title, int position) {
        // Positions at or beyond the tab count are ignored, as getTitle below returns "" for them.
        if (position < tabs.size()) {
            tabs.get(position).setText(title);
        }
    }

    public void setTitle(String title) {
        if (selected >= 0) {
            setTitle(title, selected);
        }
    }

    public String getTitle(int position) {
        return position < tabs.size() ? tabs.get(position).getText().toString() : "";
    }
}
