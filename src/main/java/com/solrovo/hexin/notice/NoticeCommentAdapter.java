/*
 * Binds NoticeComment items to list rows showing title, content and date, and reuses recycled rows
 * through a ViewHolder kept in each row's tag.
 */
package com.solrovo.hexin.notice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrovo.hexin.R;
import com.solrovo.hexin.models.NoticeComment;

import java.util.ArrayList;
import java.util.List;

public class NoticeCommentAdapter extends ArrayAdapter<NoticeComment> {

	private List<NoticeComment> noticeCommentList = new ArrayList<>();
	private ViewHolder viewHolder;
	/**
	 * This layout is inflated for each new row and must contain views with the ids title, content
	 * and dateline.
	 */
	private int resourceId;
	private NoticeComment noticeComment;

	public NoticeCommentAdapter(Context context, int resource, List<NoticeComment>
			objects) {
		super(context, resource, objects);
		noticeCommentList = objects;
		resourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem reads the list passed to the constructor, so changes to that list appear after
		// notifyDataSetChanged.
		noticeComment = getItem(position);
		if (convertView == null) {
			convertView = View.inflate(getContext(), resourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.content);
			viewHolder.tvDateline =(TextView)convertView.findViewById(R.id.dateline);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already holds its views, so only the texts below are reset.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvTitle.setText(noticeComment.getTitle());
		viewHolder.tvContent.setText(noticeComment.getContent());
		viewHolder.tvDateline.setText(noticeComment.getDateline());
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvDateline;
	}
}
