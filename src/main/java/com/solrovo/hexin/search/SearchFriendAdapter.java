package com.solrovo.hexin.search;

import android.content.Context;

import com.solrovo.hexin.message.MessageFriendshipAdapter;
import com.solrovo.hexin.models.ListData;

import java.util.List;

/**
 * Search results are user rows like the friend list's.
 */
public class SearchFriendAdapter extends MessageFriendshipAdapter {

    public SearchFriendAdapter(Context context, int resource, List<ListData> objects) {
        super(context, resource, objects);
    }
}
