/*
 * Adapts ListData items to the event row layout. Each row shows title, address and pitch type as a
 * match-up, plus a cover image loaded by Glide, with a bundled default image when the item has
 * none. Recycled rows reuse their ViewHolder through the view tag, so view lookups happen once per
 * inflated row.
 */
package com.solrovo.hexin.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrovo.hexin.R;
import com.solrovo.hexin.models.ListData;

import java.util.List;

/**
 * 赛事列表适配器
 */
public class ActivityEventListAdapter extends ArrayAdapter<ListData> {
    private int resourceId;
    /**
     * The caller's list, the same one ArrayAdapter works on.
     */
    private List<ListData> listData;
    /**
     * Shared across calls and reassigned in every getView before use.
     */
    private ViewHolder viewHolder;

    public ActivityEventListAdapter(Context context, int textViewResourceId, List<ListData> objects) {
        super(context, textViewResourceId,objects);
        resourceId = textViewResourceId;
        listData=objects;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public ListData getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListData listData = getItem(position);
        View view;

        // A fresh view stores a new holder as its tag and a recycled one reads it back, so both
        // branches leave viewHolder pointing at this row's views.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();

            viewHolder.event_image = (ImageView) view.findViewById(R.id.list_activity_event_img);
            viewHolder.event_title = (TextView) view.findViewById(R.id.title);
            viewHolder.event_address = (TextView) view.findViewById(R.id.list_activity_event_address);
            viewHolder.event_type= (TextView) view.findViewById(R.id.event_type);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.event_address.setText(listData.getAddress());
        viewHolder.event_title.setText(listData.getTitle());
        // Pitch type is doubled into a match-up, e.g. "7" becomes "7v7".
        viewHolder.event_type.setText(listData.getPlaceType()+"v"+listData.getPlaceType());

        // An image is loaded in both branches, so a recycled row never keeps the previous row's
        // picture.
        if (listData.getTitleImage() != null && listData.getTitleImage().length() > 0) {
            Glide
                    .with(getContext())
                    .load(getItem(position).getTitleImage())
                    .into(viewHolder.event_image);
        } else {
            Glide
                    .with(getContext())
                    .load(R.drawable.default_event_image)
                    .into(viewHolder.event_image);
        }

        return view;
    }

    /**
     * 优化内部类
     */
    class ViewHolder {
        //赛事图片
        ImageView event_image;

        //赛事标题
        TextView event_title;

        //赛事地址
        TextView event_address;

        /**
         * Pitch type text.
         */
        TextView event_type;
    }

}
