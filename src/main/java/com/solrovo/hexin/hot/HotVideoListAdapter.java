package com.solrovo.hexin.hot;

import android.content.Context;

import com.solrovo.hexin.models.ListData;

import java.util.List;

/**
 * Video rows carry the same fields as news rows (title, comments, date, title image), so the news
 * adapter draws them; the video row layout keeps its summary view hidden.
 */
public class HotVideoListAdapter extends HotNewsListAdapter {

    public HotVideoListAdapter(Context context, int textViewResourceId, List<ListData> objects) {
        super(context, textViewResourceId, objects);
    }
}
