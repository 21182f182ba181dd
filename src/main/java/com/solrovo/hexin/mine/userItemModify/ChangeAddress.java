/*
 * Sets up the location-editing screen: it inflates its layout into the title-bar activity, sets
 * the title and shows an enabled save action.
 */
package com.solrovo.hexin.mine.userItemModify;

import android.os.Bundle;

import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;

public class ChangeAddress extends TitleBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_change_address);
        setTitle("修改所在地");
        setActionEnable(true);
        setActionType(TitleBarActivity.ActionType.save);
    }

    @Override
    protected void onAction() {

    }
}
