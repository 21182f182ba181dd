/*
 * Binds NoticeMatch items to list rows through NoticeRowAdapter, so these rows look like notice
 * rows and only the element type differs.
 */
package com.solrovo.hexin.notice;

import android.content.Context;

import com.solrovo.hexin.models.NoticeMatch;

import java.util.List;

public class NoticeMatchAdapter extends NoticeRowAdapter<NoticeMatch> {

	public NoticeMatchAdapter(Context context, int resource, List<NoticeMatch> objects) {
		super(context, resource, objects);
	}
}
