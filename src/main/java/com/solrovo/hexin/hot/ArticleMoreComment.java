/*
 * Lists the comments of one article, fetched page by page from HttpApi on worker threads, and lets
 * a logged-in user post a new comment. Each worker sends its parsed JSON to mHandler, so all list
 * and view updates happen on the main thread. Pull-to-refresh clears the list and reloads page 1.
 * Scrolling to the last row schedules the next page two seconds later. A generation counter stamps
 * each page request, and replies or failures from before the latest refresh are ignored. A
 * successful post is appended locally from the typed text, not reloaded from the server.
 */
package com.solrovo.hexin.hot;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.bigkoo.svprogresshud.SVProgressHUD.SVProgressHUDMaskType;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.DateUtil;
import com.solrovo.hexin.util.NetworkUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ArticleMoreComment extends TitleBarActivity {

	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	private String aid, articleTitle, date, content;
	private List<ListData> listData = new ArrayList<ListData>();
	private ArticleMoreCommentAdapter adapter;
	private Button btnRelease;
	private EditText etContent;

	/**
	 * These are message codes for mHandler: page replies and post replies.
	 */
	private final int DOWNLOAD_DATA = 1, UPLOAD_DATA = 2;
	protected final int LOAD_MORE = 10, REFRESH = 11;
	/**
	 * With REFRESH the next page reply rebinds the adapter; with LOAD_MORE it only notifies it of
	 * the appended rows.
	 */
	protected int control = REFRESH;
	/**
	 * Both are overwritten from the server's page object; load-more is scheduled only while
	 * pageCurrent differs from pages, e.g. it stops once pageCurrent reaches pages = 3.
	 */
	protected int pageCurrent = 1, pages = 0;
	/** Raised on every reload from page 1; replies asked for before it are dropped. */
	private int generation = 0;
	private Context context;

	/**
	 * Runs on the main thread and receives the replies of both worker kinds. data, json and page
	 * are reused between messages.
	 */
	protected Handler mHandler = new Handler() {

		private JSONObject data, json, page;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A failed post arrives as an empty JSONObject, whose optString("status") is "" and
			// not "ok", so it takes the failure branch; the button is re-enabled either way.
			case UPLOAD_DATA:
				btnRelease.setEnabled(true);
				json = (JSONObject) msg.obj;
				if (json.optString("status").equals("ok")) {
					Toast.makeText(context, getString(R.string.release_success), Toast.LENGTH_SHORT).show();
					ListData dataItem = new ListData();
					dataItem.setAvatarUrl(App.currentUser.getAvatarUrl());
					dataItem.setContent(content);
					dataItem.setName(App.currentUser.getUsername());
					// date is the value captured by the most recent initData call.
					dataItem.setDate(date);
					listData.add(dataItem);
					adapter.notifyDataSetChanged();
					etContent.setText("");
				} else {
					Toast.makeText(context, getString(R.string.release_failed), Toast.LENGTH_SHORT).show();
				}
				break;

			case DOWNLOAD_DATA:
				// The stamp is compared with the current generation, so a page that was requested
				// before a refresh is not appended to the refreshed list.
				if(msg.arg2 != generation) {
					break;
				}
				json = (JSONObject) msg.obj;
				try {
					// When the page object is absent, pageCurrent and pages keep their previous
					// values.
					if(json.optJSONObject("page") != null) {
						page = json.getJSONObject("page");
						pageCurrent = Integer.parseInt(page.optString("pageCurrent"));
						pages = Integer.parseInt(page.optString("pages"));
					}
					// A missing posts array throws JSONException, which is only logged, so nothing
					// is added for that reply.
					for (int i = 0; i < json.getJSONArray("posts").length(); i++) {
						data = (JSONObject) json.getJSONArray("posts").get(i);
						ListData dataItem = new ListData();
						dataItem.setAvatarUrl(data.optString("avatarUrl"));
						dataItem.setName(data.optString("username"));
						dataItem.setId(data.optString("uid"));
						dataItem.setDate(DateUtil.removeTime(data.optString("dateline")));
						dataItem.setContent(data.optString("content"));
						listData.add(dataItem);
					}
					// A refresh rebinds the adapter so the list redraws from the top; a load-more
					// only notifies it so the scroll position stays.
					if(control == REFRESH) {
						listView.setAdapter(adapter);
					} else {
						control = LOAD_MORE;
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
			// The refresh spinner stops after every message, including stale page replies and post
			// replies.
			swipeRefreshLayout.setRefreshing(false);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.article_more_comment);
		context = this;
		aid = getIntent().getStringExtra("aid");
		articleTitle = getIntent().getStringExtra("title");
		this.setTitle(articleTitle);
		// initData only starts a thread; its reply is handled on the main thread after onCreate
		// returns, by which time the adapter and views below exist.
		initData();
		listView = (ListView) findViewById(R.id.listView);
		adapter = new ArticleMoreCommentAdapter(this, R.layout.aritcle_more_comment_layout, listData);
		listView.setAdapter(adapter);
		btnRelease = (Button) findViewById(R.id.release);
		etContent = (EditText) findViewById(R.id.commenter_content);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		btnRelease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(CheckUtil.isNetworkConnected()) {
					if(CheckUtil.isLogin()) {
						content = etContent.getText().toString();
						uploadData();
					} else {
						new SVProgressHUD(context).showErrorWithStatus("亲，登录后才能发表",SVProgressHUDMaskType.BlackCancel);
					}
				} else {
					new SVProgressHUD(context).showInfoWithStatus("亲，无网络连接",SVProgressHUDMaskType.BlackCancel);
				}
			}

		});

		swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				if(CheckUtil.isNetworkConnected()) {
					// The generation is raised before the reload starts, so that replies from
					// older requests that are still in flight fail the check in handleMessage.
					generation++;
					// The pending load-more runnable was posted with the list view as its token,
					// so this cancels it before it can bump pageCurrent into the new page-1 load.
					mHandler.removeCallbacksAndMessages(listView);
					adapter.clear();
					pageCurrent = 1;
					control = REFRESH;
					initData();
				} else {
					swipeRefreshLayout.setRefreshing(false);
					Toast.makeText(context, getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
				}
			}
		});

		listView.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch(scrollState){
				case OnScrollListener.SCROLL_STATE_IDLE:
					// This fires only when scrolling stops with the last row visible; a new stop
					// removes the earlier pending request, so repeated stops within two seconds
					// trigger one load.
					if(view.getLastVisiblePosition() == (view.getCount()-1)){
						if(pages!=pageCurrent){
							mHandler.removeCallbacksAndMessages(view);
							mHandler.postAtTime(
								new Runnable() {
									public void run() {
										// LOAD_MORE makes the reply append and notify instead of
										// rebinding; pageCurrent is raised first so initData asks
										// for the next page, e.g. 1 becomes 2.
										control = LOAD_MORE;
										pageCurrent++;
										initData();
									}
							}, view, SystemClock.uptimeMillis() + 2000);
						}
					}
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}});
		
		System.out.println("onCreate");
	}

	

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("onStart");
	}



	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume");
	}



	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause");
	}



	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("onStop");
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("onDestroy");
	}



	/**
	 * The button stays disabled until a reply or failure message re-enables it, which keeps the
	 * same comment from being sent twice while a post is in flight.
	 */
	public void uploadData() {
		btnRelease.setEnabled(false);
		new Thread(new Runnable() {
			// clientIP and dateline are field initializers, so they are computed on the calling
			// thread when the Runnable is built; dateline is in whole seconds, e.g. 12345 ms gives
			// 12.
			String json, clientIP = NetworkUtil.getHostIp();
			Long dateline = System.currentTimeMillis() / 1000;
			JSONObject myJson;

			@Override
			public void run() {
				try {
					// The comment text and username are URL-encoded as UTF-8 before they are added
					// to the query string.
					String text = URLEncoder.encode(content, "utf8");
					String username = URLEncoder.encode(App.currentUser.getUsername(), "utf8");
					String token = App.currentUser.getToken();
					json = HttpApi.readJson("action=setData&type=articleComment&aid=" + aid + 
							"&content=" + text + 
							"&ip=" + clientIP +
							"&dateline=" + dateline +
							"&uid=" + App.currentUser.getUid() + 
							"&username=" + username +
							"&token=" + token);
					JSONTokener jsonTokener = new JSONTokener(json);
					myJson = (JSONObject) jsonTokener.nextValue();
					Message msg = new Message();
					msg.obj = myJson;
					msg.what = UPLOAD_DATA;
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					// Any failure still sends an empty object, which re-enables the button and
					// shows the failure toast.
					mHandler.obtainMessage(UPLOAD_DATA, new JSONObject()).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(UPLOAD_DATA, new JSONObject()).sendToTarget();
				}

			}
		}).start();
	}

	public void initData() {
		// The generation is read on the calling thread so the reply carries the generation in
		// force when the request was made, while pageCurrent is read later inside the worker.
		final int gen = generation;
		new Thread() {
			String json;
			JSONObject myJson;
			String str = aid;

			public void run() {
				try {
					// date is written from the worker and later read by the post-success branch on
					// the main thread.
					date = DateUtil.getDate();
					json = HttpApi.readJson("action=getData&type=articleComment&aid=" + 
							str + "&page=" + pageCurrent);
					JSONTokener jsonParser = new JSONTokener(json);
					myJson = (JSONObject) jsonParser.nextValue();
					Message msg = mHandler.obtainMessage();
					msg.obj = myJson;
					msg.what = DOWNLOAD_DATA;
					msg.arg2 = gen;
					mHandler.sendMessage(msg);
				} catch (JSONException ex) {
					ex.printStackTrace();
					onLoadFailed(gen);
				} catch (Exception e) {
					e.printStackTrace();
					onLoadFailed(gen);
				}
			};

		}.start();
	}

	/**
	 * Failures are reported through the handler so the view work runs on the main thread; a
	 * failure from an older generation is dropped so it cannot stop a newer refresh's spinner or
	 * show a stale toast.
	 */
	private void onLoadFailed(final int gen) {
		mHandler.post(new Runnable() {
			public void run() {
				if(gen != generation) {
					return;
				}
				swipeRefreshLayout.setRefreshing(false);
				Toast.makeText(context, getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
