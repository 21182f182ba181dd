/*
 * Screen opened from the organised-activity list; it only sets the activity_org_content layout and
 * holds no data.
 */
package com.solrovo.hexin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solrovo.hexin.R;

public class ActivityOrgContent extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_content);
    }
}
