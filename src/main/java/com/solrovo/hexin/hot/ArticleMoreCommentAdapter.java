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
import com.solrovo.hexin.models.ListData;

import java.util.List;

/**
 * Comments on a news or video article: avatar, commenter name, date and text.
 */
public class ArticleMoreCommentAdapter extends ArrayAdapter<ListData> {
    private int resourceId;

    public ArticleMoreCommentAdapter(Context context, int resource, List<ListData> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.dateline = (TextView) convertView.findViewById(R.id.dateline);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ListData item = getItem(position);
        viewHolder.name.setText(item.getName());
        viewHolder.content.setText(item.getContent());
        viewHolder.dateline.setText(item.getDate());
        if (item.getAvatarUrl() != null && item.getAvatarUrl().length() > 0) {
            Picasso.with(getContext()).load(item.getAvatarUrl()).placeholder(R.drawable.avatar_default)
                    .error(R.drawable.avatar_default).into(viewHolder.avatar);
        } else {
            Picasso.with(getContext()).cancelRequest(viewHolder.avatar);
            viewHolder.avatar.setImageResource(R.drawable.avatar_default);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView content;
        TextView dateline;
    }
}
