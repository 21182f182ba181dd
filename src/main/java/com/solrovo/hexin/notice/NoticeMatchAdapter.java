package com.solrovo.hexin.notice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrovo.hexin.R;
import com.solrovo.hexin.models.NoticeMatch;

import java.util.List;

/**
 * One row per match notice: title, content and date, drawn like NoticeCommentAdapter's rows.
 */
public class NoticeMatchAdapter extends ArrayAdapter<NoticeMatch> {

	private int resourceId;

	public NoticeMatchAdapter(Context context, int resource, List<NoticeMatch> objects) {
		super(context, resource, objects);
		resourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), resourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.content);
			viewHolder.tvDateline = (TextView) convertView.findViewById(R.id.dateline);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NoticeMatch item = getItem(position);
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
