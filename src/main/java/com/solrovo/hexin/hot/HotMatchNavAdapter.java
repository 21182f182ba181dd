/*
 * Binds each HotMatchNavData to a grid cell: getView takes the item at the position, inflates the
 * cell layout given to the constructor and sets its logo and name.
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

public class HotMatchNavAdapter extends ArrayAdapter<HotMatchNavData> {

    private int resourceId;

    public HotMatchNavAdapter(Context context, int textViewResourceId, List<HotMatchNavData> objects) {
        super(context, textViewResourceId, objects);
        // Stored for getView, which inflates this layout for every cell.
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotMatchNavData listDate = getItem(position);
        // Each call inflates a new cell rather than filling convertView.
        View view = LayoutInflater.from(getContext()).inflate(resourceId,null);
        ImageView listImage = (ImageView)view.findViewById(R.id.list_hot_match_nav_img);
        TextView listName = (TextView)view.findViewById(R.id.list_hot_match_nav_name);
        listImage.setImageResource(listDate.getImageId());
        listName.setText(listDate.getName());
        return view;
    }
}
