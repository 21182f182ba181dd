/*
 * Activity opened from a tapped match or grid entry; it only sets the hot_match_content layout and
 * reads nothing from its intent.
 */
package com.solrovo.hexin.hot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solrovo.hexin.R;

public class HotMatchContent extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.hot_match_content);
    }
}
