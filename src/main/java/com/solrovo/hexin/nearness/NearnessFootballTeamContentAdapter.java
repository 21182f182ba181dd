/*
 * Fills each schedule row from a ListData item, putting its date and content into two TextViews of
 * the row layout given to the constructor.
 */
package com.solrovo.hexin.nearness;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrovo.hexin.R;
import com.solrovo.hexin.models.ListData;

import java.util.List;

/**
 * Rows of a team's or club's schedule: the date and what happens then.
 */
public class NearnessFootballTeamContentAdapter extends ArrayAdapter<ListData> {
    private int resourceId;

    public NearnessFootballTeamContentAdapter(Context context, int resource, List<ListData> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused. Otherwise the layout is inflated against the parent without
        // being attached, because the list adds the row itself.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        ListData item = getItem(position);
        ((TextView) view.findViewById(R.id.team_time_date)).setText(item.getDate());
        ((TextView) view.findViewById(R.id.team_time_content)).setText(item.getContent());
        return view;
    }
}
