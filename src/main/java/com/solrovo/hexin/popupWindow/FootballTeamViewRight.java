package com.solrovo.hexin.popupWindow;

import android.content.Context;

/** The nearby teams' sort menu. */
public class FootballTeamViewRight extends ViewRight {
    public FootballTeamViewRight(Context context) {
        super(context, "人数由多到少");
    }
}
