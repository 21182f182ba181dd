/*
 * Binds each ActivityOrgListData item to a row layout given by resource id, setting an image from
 * the item's drawable id, its text and its date. The list passed in becomes the adapter's items
 * through the superclass, and getItem reads from it by position.
 */
package com.solrovo.hexin.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovo.hexin.R;

import java.util.List;

public class ActivityOrgListAdapter extends ArrayAdapter<ActivityOrgListData> {


    private int resourceId;

    public ActivityOrgListAdapter(Context context, int textViewResourceId, List<ActivityOrgListData> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityOrgListData activityOrgListData = getItem(position);
        // A new row is inflated on every call and convertView is not reused, so each getView
        // builds the views and looks up the three children again.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        ImageView activityOrgListImage = (ImageView) view.findViewById(R.id.list_activity_org_img);
        TextView activityOrgListTextView = (TextView) view.findViewById(R.id.list_activity_org_text);
        TextView activityOrgListDateView = (TextView) view.findViewById(R.id.list_activity_org_date);
        // getImageId holds a drawable resource id, which is set on the image directly rather than
        // loaded from a URL.
        activityOrgListImage.setImageResource(activityOrgListData.getImageId());
        activityOrgListTextView.setText(activityOrgListData.getText());
        activityOrgListDateView.setText(activityOrgListData.getDate());
        return view;
    }
}
