package com.solrovo.hexin.popupWindow;

import android.content.Context;

/**
 * The club list's filter tab. The club list maps the same labels as the footballer list.
 */
public class FootballClubViewMiddle extends FootballerViewMiddle {
    public FootballClubViewMiddle(Context context) {
        super(context);
    }
}
