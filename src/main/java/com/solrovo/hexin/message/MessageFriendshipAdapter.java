/*
 * Turns ListData items into list rows. getView reuses the recycled row when one is given, or else
 * inflates the layout id passed to the constructor. It then fills the name, summary and avatar
 * from the item at that position, and the avatar is fetched through Picasso with a default
 * placeholder.
 */
package com.solrovo.hexin.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solrovo.hexin.R;
import com.solrovo.hexin.models.ListData;

import java.util.List;

/**
 * User rows (avatar, name, summary) of the friend list; the search results use the same rows.
 */
public class MessageFriendshipAdapter extends ArrayAdapter<ListData> {
    /**
     * The layout id is kept here so that getView can inflate new rows with it.
     */
    private int resourceId;

    public MessageFriendshipAdapter(Context context, int resource, List<ListData> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListData item = getItem(position);
        // Every field is set again on a reused row, and Picasso replaces any pending load for the
        // same ImageView. Because of this, no text or picture from the row's previous item stays
        // on screen.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        ((TextView) view.findViewById(R.id.name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.summary)).setText(item.getSummary());
        // An empty URL loads nothing and leaves the default avatar.
        Picasso.with(getContext()).load(TextUtils.isEmpty(item.getAvatarUrl()) ? null : item.getAvatarUrl())
                .placeholder(R.drawable.avatar_default).into((ImageView) view.findViewById(R.id.avatar));
        return view;
    }
}
