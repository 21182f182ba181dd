/*
 * Adapts a List<Aetails> for a ListView. The count, the items and the views all read that list
 * directly, and item ids are simply the positions. getView reuses the recycled row when one is
 * given, inflating item_aetails_list only when there is none, and then writes the three text
 * fields from the entry at that position.
 */
package com.solrovo.hexin.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrovo.hexin.R;
import com.solrovo.hexin.mine.entity.Aetails;

import java.util.List;

/**
 * Rows of the funds, points and VIP records: amount, summary and time. The caller's list is kept,
 * so rows it adds show after notifyDataSetChanged.
 */
public class AetailsListAdapter extends BaseAdapter {
    private Context context;
    private List<Aetails> datas;

    public AetailsListAdapter(Context context, List<Aetails> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_aetails_list, parent, false);
        }
        Aetails aetails = datas.get(position);
        ((TextView) convertView.findViewById(R.id.tv_aetails_money)).setText(aetails.getMonry());
        ((TextView) convertView.findViewById(R.id.tv_aetails_type)).setText(aetails.getType());
        ((TextView) convertView.findViewById(R.id.tv_aetails_time)).setText(aetails.getTime());
        return convertView;
    }
}
