/*
 * Draws each Comment as avatar, name, text and a relative time, reusing row views through a
 * ViewHold kept as the view tag. An avatar with a URL loads through Picasso; an empty URL cancels
 * any pending load on the recycled image view before the default image is set, so an old request
 * cannot overwrite it.
 */
package com.solrovo.hexin.hot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solrovo.hexin.R;
import com.solrovo.hexin.models.Comment;
import com.solrovo.hexin.util.Time;

import java.util.ArrayList;
import java.util.List;

public class HotCommentContentAdapter extends ArrayAdapter<Comment> {
    private ViewHold viewHold;
    private List<Comment> listData = new ArrayList<>();
    private int resourceId;
    private Comment comment;

    public HotCommentContentAdapter(Context context, int layoutRosource, List<Comment> objects) {
        super(context, layoutRosource, objects);
        // The same list given to the superclass, so getView reads exactly the rows ArrayAdapter
        // counts.
        this.listData = objects;
        this.resourceId = layoutRosource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // comment and viewHold are fields, but each call sets them before use, so they carry
        // nothing between rows.
        comment = listData.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHold = new ViewHold();
            viewHold.ivHead = (ImageView) convertView.findViewById(R.id.avatar);
            viewHold.tvName = (TextView) convertView.findViewById(R.id.name);
            viewHold.tvComment = (TextView) convertView.findViewById(R.id.comment);
            viewHold.tvDateline = (TextView) convertView.findViewById(R.id.dateline);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        viewHold.tvName.setText(comment.getUsername());
        viewHold.tvComment.setText(comment.getContent());
        // The stored date is parsed with the pattern yyyy-MM-dd HH:mm:ss into a timestamp, which
        // Time.getStandardDate turns into display text.
        viewHold.tvDateline.setText(Time.getStandardDate(Time.getTimestamp(comment.getDate(), "yyyy-MM-dd HH:mm:ss")));

        if (comment.getAvatarUrl().length() > 0) {
            Picasso.with(getContext()).load(comment.getAvatarUrl()).into(viewHold.ivHead);
        } else {
            Picasso.with(getContext()).cancelRequest(viewHold.ivHead);
            viewHold.ivHead.setImageResource(R.drawable.avatar_default);
        }
        return convertView;
    }

    class ViewHold {
        ImageView ivHead;
        TextView tvName;
        TextView tvComment;
        TextView tvDateline;

    }
}
