package com.solrovo.hexin.popupWindow;

import android.content.Context;

/** The event list's sort menu: the same labels as the match list's. */
public class EventViewRight extends ViewRight {
    public EventViewRight(Context context) {
        super(context);
    }
}
