/*
 * Binds ListData items to the rows of a news list, inflating the given layout and caching its five
 * views in a ViewHolder stored as the row's tag, so recycled rows skip the view lookups.
 */
package com.solrovo.hexin.hot;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solrovo.hexin.R;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.util.DateUtil;

import java.util.List;

public class HotNewsListAdapter extends ArrayAdapter<ListData> {
    /**
     * Layout inflated for each new row; the same id is also passed to ArrayAdapter's constructor.
     */
    private int resourceId;
    private class ViewHolder {
        TextView title;
        TextView comments;
        TextView dateLine;
        ImageView titleImage;
        TextView summary;
    }

    public HotNewsListAdapter(Context context, int textViewResourceId,
                              List<ListData> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("HotNewsAdapter", "getView");
        View v;
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false applies the parent's layout params
            // without adding the row, which the list view does itself.
            v = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.comments = (TextView) v.findViewById(R.id.reply_num);
            viewHolder.dateLine = (TextView) v.findViewById(R.id.dateline);
            viewHolder.title = (TextView) v.findViewById(R.id.title);
            viewHolder.titleImage = (ImageView) v.findViewById(R.id.title_image);
            viewHolder.summary = (TextView) v.findViewById(R.id.summary);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }
        ListData listData = getItem(position);
        viewHolder.title.setText(listData.getTitle());
        // String.valueOf is needed because setText given an int would treat it as a string
        // resource id.
        viewHolder.comments.setText(String.valueOf(listData.getComments()));
        viewHolder.dateLine.setText(DateUtil.removeTime(listData.getDate()));
        viewHolder.summary.setText(listData.getSummary());
        // A non-empty URL is loaded into the row's image. An empty one first cancels any load
        // still pending for this recycled ImageView, so an earlier row's image cannot overwrite
        // the default picture set next.
        if (listData.getImageUrl().length() > 0) {
            Picasso.with(getContext()).load(getItem(position).getImageUrl()).into(viewHolder.titleImage);
        } else {
            Picasso.with(getContext()).cancelRequest(viewHolder.titleImage);
            viewHolder.titleImage.setImageResource(R.drawable.default_news_image);
        }
        return v;
    }
}
