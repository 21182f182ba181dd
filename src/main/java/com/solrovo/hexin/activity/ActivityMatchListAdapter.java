/*
 * Fills each row of a match list from a ListData item: team logo, name, formatted date, address,
 * cost, place type, and an applied-team area. The applied-team area is shown only when the item's
 * applied tid is not "0". Rows are recycled through convertView, with a ViewHolder stored as the
 * row's tag, so the child views are looked up once per inflated row. Glide loads the images and
 * falls back to a bundled default logo when a URL string is empty.
 */
package com.solrovo.hexin.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.util.Time;

import java.util.ArrayList;
import java.util.List;

public class ActivityMatchListAdapter extends ArrayAdapter<ListData> {


    private int resourceId;
    /**
     * Same list object the superclass adapts, assigned in the constructor; getView reads the
     * applied-team fields from it by position, so it must stay in step with the adapter's items.
     */
    private List<ListData> data = new ArrayList<>();
    /**
     * Holder for the row bound in the latest getView call; it is reassigned on every call and
     * carries nothing between rows.
     */
    private ViewHolder viewHolder;

    public ActivityMatchListAdapter(Context context, int textViewResourceId, List<ListData> objects) {
        super(context, textViewResourceId, objects);
        data = objects;
        resourceId = textViewResourceId;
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
        viewHolder = new ViewHolder();


        // A fresh row is inflated and its child views are looked up once, then the holder is
        // attached as the row's tag; a recycled row takes the holder back from its tag. In both
        // branches the applied area's tag is set to the current position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);

            viewHolder = new ViewHolder();

            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.address);
            viewHolder.tvCost = (TextView) convertView.findViewById(R.id.cost);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.date);
            viewHolder.tvFootballName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.ivFootballLogo = (ImageView) convertView.findViewById(R.id.logo);
            viewHolder.tvPlaceType = (TextView) convertView.findViewById(R.id.placeType);
            viewHolder.layout_appliedArea = (LinearLayout) convertView.findViewById(R.id.applied_area);
            viewHolder.ivAppliedLogo = (ImageView) convertView.findViewById(R.id.applied_logo);
            viewHolder.tvAppliedName = (TextView) convertView.findViewById(R.id.applied_name);


            convertView.setTag(viewHolder);
            viewHolder.layout_appliedArea.setTag(position);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.layout_appliedArea.setTag(position);
        }


            // The applied area's tag, set to this position above, is parsed back and compared with
            // position before the team logo loads; an empty avatar URL falls back to the default
            // drawable.
            if (Integer.parseInt(String.valueOf(viewHolder.layout_appliedArea.getTag())) == position) {
                if (listData.getAvatarUrl().length() > 0) {
                    Glide.with(getContext()).load(listData.getAvatarUrl()).into(viewHolder.ivFootballLogo);
                } else {
                    Glide.with(getContext()).load(R.drawable.default_team_logo).into(viewHolder.ivFootballLogo);
                }
            }
            viewHolder.tvFootballName.setText(listData.getName());
            viewHolder.tvDate.setText(Time.formatDate(listData.getDate()));
            viewHolder.tvAddress.setText(listData.getAddress());
            viewHolder.tvCost.setText(String.valueOf(listData.getCost()));
            // The place type is printed on both sides of a "v", so a value of 5 shows as "5v5".
            viewHolder.tvPlaceType.setText(listData.getPlaceType() + "v" + listData.getPlaceType());



        // The applied team's name and logo are shown only when the applied tid is not the string
        // "0". Otherwise the area is set to GONE, so a recycled row does not keep another item's
        // team.
        if ((Integer.parseInt(String.valueOf(viewHolder.layout_appliedArea.getTag())) == position) && !data.get(position).getAppliedTid().equals("0")) {
            viewHolder.layout_appliedArea.setVisibility(View.VISIBLE);

            viewHolder.tvAppliedName.setText(data.get(position).getAppliedName());
            if (data.get(position).getAppliedLogoUrl().length() > 0) {
                // The logo is resized to 54 times the density on each side and center-cropped, so
                // a density of 2 gives a 108 by 108 image.
                Glide.with(getContext()).load(data.get(position).getAppliedLogoUrl()).override(54*App.getDensity(),54*App.getDensity()).centerCrop().into(viewHolder.ivAppliedLogo);
            } else {
                Glide.with(getContext()).load(R.drawable.default_team_logo).override(54*App.getDensity(),54*App.getDensity()).centerCrop().into(viewHolder.ivAppliedLogo);
            }

        } else {
            convertView.findViewById(R.id.applied_area).setVisibility(View.GONE);
        }





        return convertView;
    }

    private class ViewHolder {

        TextView tvFootballName;
        TextView tvDate;
        TextView tvAddress;
        TextView tvCost;
        TextView tvPlaceType;
        ImageView ivFootballLogo;
        LinearLayout layout_appliedArea;
        ImageView ivAppliedLogo;
        TextView tvAppliedName;
    }
}
