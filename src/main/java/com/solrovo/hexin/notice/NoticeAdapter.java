/*
 * Binds Notice items to list rows; NoticeRowAdapter supplies the title, content and dateline
 * binding.
 */
package com.solrovo.hexin.notice;

import android.content.Context;

import com.solrovo.hexin.models.Notice;

import java.util.List;

public class NoticeAdapter extends NoticeRowAdapter<Notice> {

	public NoticeAdapter(Context context, int resource, List<Notice> objects) {
		super(context, resource, objects);
	}
}
