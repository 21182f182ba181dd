package com.solrovo.hexin.popupWindow;

import android.content.Context;

/** The nearby footballers' sort menu. */
public class FootballerViewRight extends ViewRight {
    public FootballerViewRight(Context context) {
        super(context, "年龄由小到大");
    }
}
