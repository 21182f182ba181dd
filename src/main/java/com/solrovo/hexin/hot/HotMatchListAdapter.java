/*
 * Binds each HotMatchListData to a row of the given layout: getView looks up the item at the
 * position, inflates a new row view and fills in two logos, two names and the date.
 */
package com.solrovo.hexin.hot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovo.hexin.R;

import java.util.List;

public class HotMatchListAdapter extends ArrayAdapter<HotMatchListData>{

    private int resourceId;

    public HotMatchListAdapter(Context context, int textViewResourceId, List<HotMatchListData> objects) {
        super(context, textViewResourceId, objects);
        // Kept so getView can inflate the same row layout that was handed to the superclass.
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem reads straight from the list given to the constructor, so items appended there
        // show up here by position.
        HotMatchListData listData = getItem(position);
        // Each call inflates its own row view rather than filling convertView.
        View view = LayoutInflater.from(getContext()).inflate(resourceId,null);
        ImageView listImageV1 = (ImageView)view.findViewById(R.id.list_hot_match_v1_img);
        ImageView listImageV2 = (ImageView)view.findViewById(R.id.list_hot_match_v2_img);
        TextView listNameV1 = (TextView)view.findViewById(R.id.list_hot_match_v1_name);
        TextView listNameV2 = (TextView)view.findViewById(R.id.list_hot_match_v2_name);
        TextView listDate = (TextView)view.findViewById(R.id.list_hot_match_date);
        listImageV1.setImageResource(listData.getImageIdV1());
        listImageV2.setImageResource(listData.getImageIdV2());
        listNameV1.setText(listData.getNameV1());
        listNameV2.setText(listData.getNameV2());
        listDate.setText(listData.getDate());
        return view;

    }

}
