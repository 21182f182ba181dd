/*
 * Shows a row of team logo images from a list of URL strings, reusing views through a ViewHold
 * kept as the view tag.
 */
package com.solrovo.hexin.hot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.solrovo.hexin.R;

import java.util.List;

public class HotCommentListLogoAdapter extends ArrayAdapter<String> {
    private String image;
    private int resourceId;
    private ViewHold viewHold;


    public HotCommentListLogoAdapter(Context context, int layoutRosource, List<String> teamLogo) {
        super(context, layoutRosource, teamLogo);
        this.resourceId = layoutRosource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        image = getItem(position);
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHold = new ViewHold();
            viewHold.ivLogo = (ImageView) convertView.findViewById(R.id.team_logo);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // A non-empty URL loads through Picasso, with the default logo on error. An empty one
        // first cancels any earlier load on the recycled view, so that load cannot replace the
        // default logo set next.
        if (image.length() > 0) {
            Picasso.with(getContext()).load(image).error(R.drawable.default_team_logo).into(viewHold.ivLogo);
        } else {
            Picasso.with(getContext()).cancelRequest(viewHold.ivLogo);
            viewHold.ivLogo.setImageResource(R.drawable.default_team_logo);
        }

        return convertView;
    }

    class ViewHold {
        ImageView ivLogo;
    }
}
