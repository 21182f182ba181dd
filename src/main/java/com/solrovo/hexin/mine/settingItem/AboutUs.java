package com.solrovo.hexin.mine.settingItem;

import android.os.Bundle;
import android.widget.TextView;

import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;

/**
 * The 关于我们 page of the settings: a short text about the app.
 */
public class AboutUs extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.setting_text_page);
        setTitle("关于我们");
        ((TextView) findViewById(R.id.setting_page_text)).setText(R.string.mine_about_us_text);
    }
}
