/*
 * Lists the current user's comment notices in pages fetched through HttpApi, with pull-to-refresh
 * and load-more on scroll. The download Runnable runs on a worker thread, stamps its reply with
 * the current generation and sends the JSON to mHandler. On the main thread, mHandler parses the
 * posts into the list it shares with the adapter and stops the refresh spinner. A refresh raises
 * the generation and restarts at page 1. Stopping at the end of the list schedules the next page
 * after a delay.
 */
package com.solrovo.hexin.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solrovo.hexin.App;
import com.solrovo.hexin.ListFragment;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.hot.HotCommentContent;
import com.solrovo.hexin.models.NoticeComment;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NoticeCommentFragment extends ListFragment implements SwipeRefreshLayout
		.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * The adapter wraps this same list object, so changes made through either are seen by both,
	 * and click positions index it directly.
	 */
	private List<NoticeComment> noticeCommentList = new ArrayList<>();
	private NoticeCommentAdapter adapter;
	private HUD hud;
	/** Raised on every reload from page 1; replies asked for before it are dropped. */
	private int generation = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable
			                         Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.notice_fragment, container,false);
		hud = new HUD(getContext());
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
		listView = (ListView) rootView.findViewById(R.id.list_view);
		adapter = new NoticeCommentAdapter(getContext(), R.layout.notice_list_item,
				noticeCommentList);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
		if (CheckUtil.isNetworkConnected()) {
			// Every load runs download on a new Thread.
			new Thread(download).start();
		} else {
			hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
		}
		return rootView;
	}

	@Override
	public void onRefresh() {
		if (CheckUtil.isNetworkConnected()) {
			currentCity = App.getCity();
			// Raising the generation makes mHandler drop any reply still in flight. Removing
			// messages that use the list view as token cancels a pending delayed next-page load.
			generation++;
			mHandler.removeCallbacksAndMessages(listView);
			// Both calls empty the shared list before page 1 is requested again.
			adapter.clear();
			noticeCommentList.clear();
			pageCurrent = 1;
			new Thread(download).start();
		} else {
			swipeRefreshLayout.setRefreshing(false);
			Toast.makeText(getContext(), getString(R.string
					.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
		}
	}

	private Runnable download = new Runnable() {

		// uid and token are read once, when the fragment is constructed, so App.currentUser must
		// be set by then, and every request from this instance sends those values.
		final String uid = App.currentUser.getUid();
		final String token = App.currentUser.getToken();
		String jsonText;
		String page;
		Bundle bundle;
		Message msg;

		@Override
		public void run() {
			// The generation is captured before the request, so a refresh during the network call
			// makes this reply stale.
			final int gen = generation;
			page = String.valueOf(pageCurrent);
			try {
				jsonText = HttpApi.readJson("action=getData&type=noticeComment&uid=" + uid +
						"&token=" + token + "&page=" + page);
				bundle = new Bundle();
				bundle.putString("json", jsonText);
				msg = new Message();
				msg.setData(bundle);
				// arg2 carries the generation, and the handler ignores what and arg1.
				msg.arg2 = gen;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// The failure message has no bundle, so the handler reads null JSON and takes its
				// failure path.
				mHandler.sendMessage(mHandler.obtainMessage(0, 0, gen));
			}
		}
	};

	private Handler mHandler = new Handler() {
		String jsonText;
		JSONTokener jsonTokener;
		JSONObject json;
		JSONObject page;
		JSONObject item;
		NoticeComment noticeComment;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A stale reply is ignored entirely, including the spinner, which the newer request's
			// reply stops.
			if (msg.arg2 != generation)
				return;
			jsonText = msg.getData().getString("json");
			if (jsonText == null) {
				// A failed next page is asked for again at the next scroll.
				if (pageCurrent > 1)
					pageCurrent--;
				swipeRefreshLayout.setRefreshing(false);
				if (isAdded())
					Toast.makeText(getContext(), getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				jsonTokener = new JSONTokener(jsonText);
				json = (JSONObject) jsonTokener.nextValue();
				switch (json.optString("status")) {
					case "ok":
						if (null != json.optJSONObject("page")) {
							page = json.getJSONObject("page");
							// The server's page numbers replace the local counters, and pages
							// gates the load-more check in onScrollStateChanged.
							pageCurrent = Integer.parseInt(page.optString("pageCurrent"));
							pages = Integer.parseInt(page.optString("pages"));
						}
						// Each post is appended, so pages accumulate in order until a refresh
						// clears the list.
						for (int i = 0; i < json.optJSONArray("posts").length(); i++) {
							item = (JSONObject) json.optJSONArray("posts").get(i);
							noticeComment = new NoticeComment();
							noticeComment.setId(item.optString("id"));
							noticeComment.setUid(item.optString("uid"));
							noticeComment.setTitle(item.optString("title"));
							noticeComment.setContent(item.optString("content"));
							noticeComment.setDateline(item.optString("dateline"));
							noticeComment.setCommentId(item.optString("commentId"));
							noticeComment.setCommenterUid(item.optString("commenterUid"));
							noticeComment.setType(item.optString("type"));
							noticeComment.setRead(item.optString("read"));
							noticeComment.setTypeName(item.optString("typeName"));
							noticeCommentList.add(noticeComment);
						}
						adapter.notifyDataSetChanged();
						break;
					case "limit":
						// A "limit" status sends the user to log in again and adds nothing to the
						// list.
						Action.reLogin();
						break;
					case "empty":
						break;
					default:
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This line is reached after every handled status and after a JSONException.
			swipeRefreshLayout.setRefreshing(false);
		}
	};

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int
			position, final long id) {
		Intent intent = new Intent(getContext(), HotCommentContent.class);
		// The notice's commentId is passed to HotCommentContent as the "aid" extra.
		intent.putExtra("aid", noticeCommentList.get(position).getCommentId());
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case SCROLL_STATE_FLING:
				break;
			case SCROLL_STATE_IDLE:
				// The load runs only when the list is idle on its last row and pages remain. For
				// example, with pages 3 and pageCurrent 1, pageCurrent becomes 2 after 2 s and
				// page 2 is fetched.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && pages >
						pageCurrent) {
					// Using the list view as token lets a newer idle event, or onRefresh, cancel
					// the pending load, so one stop queues at most one fetch.
					mHandler.removeCallbacksAndMessages(view);
					mHandler.postAtTime(new Runnable() {
						@Override
						public void run() {
							// pageCurrent is raised on the main thread before the worker reads it,
							// and mHandler's failure path lowers it again.
							pageCurrent++;
							new Thread(download).start();
						}
					}, view, SystemClock.uptimeMillis() + 2000);
				}
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, final int firstVisibleItem, final int
			visibleItemCount, final int
			                     totalItemCount) {

	}

}
