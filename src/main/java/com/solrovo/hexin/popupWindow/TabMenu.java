package com.solrovo.hexin.popupWindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solrovo.hexin.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The drop-down of one filter tab: a list of labels, one of which is chosen. The label itself is
 * handed to the list screen, which maps it to query parameters.
 */
abstract class TabMenu extends FrameLayout {
    protected ArrayAdapter<String> adapter;
    private ListView listView;
    private String showText;

    TabMenu(Context context, String showText, String... labels) {
        super(context);
        this.showText = showText;
        LayoutInflater.from(context).inflate(R.layout.tab_menu_list, this, true);
        listView = (ListView) findViewById(R.id.tab_menu_list);
        adapter = new ArrayAdapter<>(context, R.layout.tab_menu_item, new ArrayList<>(Arrays.asList(labels)));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position, adapter.getItem(position));
            }
        });
    }

    abstract void select(int position, String label);

    public String getShowText() {
        return showText;
    }

    public void update() {
        listView.clearChoices();
        adapter.notifyDataSetChanged();
    }
}
