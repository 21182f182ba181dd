/*
 * Shows the user's exchanged goods as a paged list, fetching one page at a time with HttpApi on a
 * background thread and handing each result to the main thread through handler messages.
 * pageCurrent, pages, loading and generation are state shared by the scroll listener, the refresh
 * listener, downloadData and the handler. Scrolling to the bottom while idle schedules the next
 * page after 2 seconds. Pull-to-refresh clears the list, goes back to page 1 and bumps generation,
 * so replies from earlier fetches, which carry the old generation in arg2, are dropped. A failed
 * fetch steps pageCurrent back one so the same page is asked for again on the next scroll.
 */
package com.solrovo.hexin.shop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangedActivity extends Activity {

	private SwipeRefreshLayout swipeRefreshLayout;
	private ImageView ivBack;

	private ListView listView;
	private ExchangedAdapter adapter;
	private List<ExchangedGoods> listData = new ArrayList<>();
	/**
	 * 1-based number of the page most recently requested; the worker thread reads it when it
	 * builds the request.
	 */
	private int pageCurrent = 1;
	/**
	 * Total page count taken from the last reply; while it is 0, the scroll check pageCurrent <
	 * pages fails and no further page is scheduled.
	 */
	private int pages = 0;
	/**
	 * True from the moment a fetch is scheduled until the handler gets a success or failure for
	 * the current generation; it keeps scroll events from queuing duplicate loads.
	 */
	private boolean loading = false;
	/**
	 * Each fetch is tagged with this counter; onRefresh increments it so stale replies no longer
	 * match.
	 */
	private int generation = 0;
	/**
	 * Created on the main thread, so it may touch views. arg1 1 brings a page (obj), appended here
	 * to listData, so the list redraws and the refresh spinner stops.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				// A reply from an older generation is ignored, and loading stays as the refresh
				// set it, for the refresh's own fetch.
				if (msg.arg2 == generation) {
					listData.addAll((List<ExchangedGoods>) msg.obj);
					adapter.notifyDataSetChanged();
					swipeRefreshLayout.setRefreshing(false);
					loading = false;
				}
				break;
			case 2:
				if (msg.arg2 == generation) {
					swipeRefreshLayout.setRefreshing(false);
					loading = false;
					// Example: page 3 fails, pageCurrent drops back to 2, and the next scroll asks
					// for page 3 again; the guard keeps a failed page 1 at 1.
					if (pageCurrent > 1) {
						pageCurrent = pageCurrent - 1;
					}
					Toast.makeText(ExchangedActivity.this, getString(R.string.toast_network_connection_failed),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchanged);
		ivBack = (ImageView) findViewById(R.id.iv_back_exchange);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.exchage_refresh_layout);

		listView = (ListView) findViewById(R.id.list_exchage_content);

		adapter = new ExchangedAdapter(this, listData);
		listView.setAdapter(adapter);
		listView.addFooterView(LayoutInflater.from(this).inflate(R.layout.list_footer, null), null, false);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					// reached the bottom and more pages remain: load the next page
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!loading && pageCurrent < pages) {
							loading = true;
							// The runnable runs on the main thread 2000 ms later; onRefresh's
							// removeCallbacksAndMessages cancels it if a refresh comes first.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									pageCurrent = pageCurrent + 1;
									downloadData();
								}
							}, 2000);
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (CheckUtil.isNetworkConnected()) {
					// Bumped before anything else so a fetch already in flight posts a result the
					// handler will drop.
					generation++;
					handler.removeCallbacksAndMessages(null);
					loading = true;
					// Empties the same list instance the adapter holds, so notifyDataSetChanged
					// shows an empty list.
					listData.removeAll(listData);
					adapter.notifyDataSetChanged();
					pageCurrent = 1;
					downloadData();
				} else {
					// Without a network, only the spinner stops; the list, page and loading flag
					// are left as they were.
					swipeRefreshLayout.setRefreshing(false);
					Toast.makeText(ExchangedActivity.this, getString(R.string.toast_network_connection_failed),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		downloadData();
	}

	/**
	 * Fetches page pageCurrent on a new thread and appends its posts to listData. The handler is
	 * told only after every post parses; on any exception a failure is posted instead.
	 */
	private void downloadData() {
		// Captured on the main thread at call time; both the success and failure messages carry it
		// back in arg2.
		final int gen = generation;
		new Thread(new Runnable() {
			String json = new String();

			@Override
			public void run() {
				try {
					json = HttpApi.readJson("action=getData&type=exchangedGoods&page=" + pageCurrent + "&uid="
							+ App.currentUser.getUid() + "&token=" + App.currentUser.getToken());
					Log.i("123", json);
					JSONObject js;
					try {
						js = new JSONObject(json);
						// Written from the worker thread and read by the scroll listener on the
						// main thread.
						pages = js.getJSONObject("page").getInt("pages");
						JSONArray ja = js.getJSONArray("posts");
						List<ExchangedGoods> page = new ArrayList<>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject js2 = ja.getJSONObject(i);
							ExchangedGoods goods = new ExchangedGoods();
							goods.setAdress(js2.getString("address"));
							// Keeps the text before the first space of dateline, e.g. the date
							// part of a "date time" value.
							goods.setTime(js2.getString("dateline").split(" ")[0]);
							goods.setPhone(js2.getString("contact"));
							goods.setManname(js2.getString("name"));
							goods.setBeizhu(js2.getString("memo"));
							goods.setScore(js2.getString("costScore"));
							goods.setShopname(js2.getString("title"));
							goods.setNum(js2.getInt("count"));
							// A status of 1 maps to the shipped label; every other value maps to
							// the awaiting-shipment label.
							if (js2.getInt("status") != 1) {
								goods.setExpresszhuangtai("等待发货");
							} else {
								goods.setExpresszhuangtai("已发货");
							}
							goods.setExpressxinxi(js2.getString("express"));
							// Handed to the main thread, which adds the page to the adapter's list.
							page.add(goods);
						}

						// Sent only after every post parses, so a single bad field yields a
						// failure message and no partial page.
						Message mes = new Message();
						mes.arg1 = 1;
						mes.obj = page;
						mes.arg2 = gen;
						handler.sendMessage(mes);

					} catch (JSONException e) {
						e.printStackTrace();
						postFailure(gen);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					postFailure(gen);
				} catch (Exception e) {
					e.printStackTrace();
					postFailure(gen);
				}

			}
		}).start();
	}

	/**
	 * Sends arg1 2 tagged with gen, which makes the handler stop the spinner, clear loading and
	 * roll back the page.
	 */
	private void postFailure(int gen) {
		Message mes = new Message();
		mes.arg1 = 2;
		mes.arg2 = gen;
		handler.sendMessage(mes);
	}
}
