package com.solrovo.hexin.mine.settingItem;

import android.os.Bundle;
import android.widget.TextView;

import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;

/**
 * The 商务合作 page of the settings: how to contact us for cooperation.
 */
public class Business extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.setting_text_page);
        setTitle("商务合作");
        ((TextView) findViewById(R.id.setting_page_text)).setText(R.string.mine_business_text);
    }
}
