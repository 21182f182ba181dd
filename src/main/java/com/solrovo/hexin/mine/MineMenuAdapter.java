/*
 * Turns MineMenuListData items into menu rows, each showing the icon and title taken from its
 * item.
 */
package com.solrovo.hexin.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovo.hexin.R;

import java.util.List;

public class MineMenuAdapter extends ArrayAdapter<MineMenuListData> {
    private int resourceId;

    public MineMenuAdapter(Context context, int textViewResourceId, List<MineMenuListData> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MineMenuListData listData = getItem(position);
        // A fresh row is inflated on every call and convertView is never reused, so each row
        // starts from the layout's defaults with no state left from another item.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        ImageView listImage = (ImageView) view.findViewById(R.id.mine_menu_img);
        TextView listTitle = (TextView) view.findViewById(R.id.mine_menu_title);
        listImage.setImageResource(listData.getImageId());
        listTitle.setText(listData.getTitle());
        return view;
    }
}
