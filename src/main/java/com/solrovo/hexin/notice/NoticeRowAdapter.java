/*
 * Fills a list row from any Notice subtype. The row layout given at construction is inflated only
 * when the list offers no recycled view. Its three text views are then cached in a ViewHolder kept
 * as the view's tag. Each getView call copies the item's title, content and dateline into them.
 */
package com.solrovo.hexin.notice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrovo.hexin.R;
import com.solrovo.hexin.models.Notice;

import java.util.List;

/**
 * One row per notice: title, content and date, drawn like NoticeCommentAdapter's rows.
 */
class NoticeRowAdapter<T extends Notice> extends ArrayAdapter<T> {

	private int resourceId;

	NoticeRowAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		resourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated without a parent, so the ListView applies its own layout params. The layout
			// needs views with the title, content and dateline ids, or the setText calls below
			// throw.
			convertView = View.inflate(getContext(), resourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.content);
			viewHolder.tvDateline = (TextView) convertView.findViewById(R.id.dateline);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder from the branch above, so the three
			// lookups are not repeated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		T item = getItem(position);
		viewHolder.tvTitle.setText(item.getTitle());
		viewHolder.tvContent.setText(item.getContent());
		viewHolder.tvDateline.setText(item.getDateline());
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvDateline;
	}
}
