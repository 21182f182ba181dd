/*
 * Lists guessing matches page by page and lets the user open an open match to place a stake.
 * downloadData fetches page pageCurrent on a background thread. The handler parses the reply into
 * listData, which is the same list object the adapter displays. Scrolling to the footer schedules
 * the next page after a delay, while onResume and pull-to-refresh clear the list and start again
 * at page 1. A generation counter tags each request, so a reply from before the latest reset is
 * ignored.
 */
package com.solrovo.hexin.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuessActivity extends Activity {

	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	private GuessAdapter adapter;
	private ImageView ivBack;
	private TextView tvLog;
	private HUD hud;

	/**
	 * The adapter holds this same list, so changes here must be followed by notifyDataSetChanged.
	 */
	private List<Guess> listData = new ArrayList<Guess>();
	/** 当前页数 */
	private int pageCurrent = 1;
	/** 总页数 */
	private int pages = 0;
	/** Raised on every reload from page 1; replies asked for before it are dropped. */
	private int generation = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess);

		tvLog = (TextView) findViewById(R.id.tv_guess_jilu);

		tvLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuessActivity.this,
						GuessedActivity.class);
				startActivity(intent);
				
			}
		});
		
		
		hud = new HUD(this);
		ivBack = (ImageView) findViewById(R.id.iv_back_guess);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.guess_refresh_layout);
		listView = (ListView) findViewById(R.id.list_guess_content);
		adapter = new GuessAdapter(this, listData);
		listView.setAdapter(adapter);

		/** 添加满屏加载项 */
		listView.addFooterView(LayoutInflater.from(this).inflate(
				R.layout.list_footer, null), null, false);

		/** 滚动到底部自动加载更多数据 */
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					// The footer counts as a list item, so this condition is true when the footer
					// row is visible.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {

						// Stops once the current page reaches the server's total. pages is 0 before
						// the first reply, so nothing more loads then.
						if (pageCurrent < pages) {
							// listView is used as the token here, and reloads cancel with that
							// same token. Repeated idle events therefore replace the pending load
							// instead of stacking up extra pages.
							handler.removeCallbacksAndMessages(view);
							// pageCurrent is only incremented when the runnable runs, 2000 ms
							// after the scroll stopped.
							handler.postAtTime(new Runnable() {

								@Override
								public void run() {
									pageCurrent = pageCurrent + 1;
									downloadData();// 加载下一页
								}
							}, view, SystemClock.uptimeMillis() + 2000);
						}
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				if (CheckUtil.isNetworkConnected()) {
					// Raising generation before clearing the list means replies already in flight
					// are dropped, so they cannot append an old page to the new list.
					generation++;
					handler.removeCallbacksAndMessages(listView);
					// removeAll with the list itself empties it while keeping the object the
					// adapter holds.
					listData.removeAll(listData);
					adapter.notifyDataSetChanged();
					pageCurrent = 1;
					downloadData();
				} else {
					swipeRefreshLayout.setRefreshing(false);
					Toast.makeText(
							GuessActivity.this,
							GuessActivity.this
									.getString(R.string.toast_network_connection_failed),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	private void downloadData() {

		// The generation at call time travels with the request, so the handler can tell whether
		// the reply is still wanted.
		final int gen = generation;
		Thread download_thread = new Thread(new Runnable() {
			String json = new String();

			@Override
			public void run() {
				try {

					// pageCurrent is read when the thread runs, not when downloadData is called.
					json = HttpApi.readJson("action=getData"
							+ "&type=footballGuessing" + "&page=" + pageCurrent
							+ "&uid=" + App.currentUser.getUid() + "&token="
							+ App.currentUser.getToken());// 读取json
					Message message = new Message();
					message.arg1 = 1;
					message.arg2 = gen;
					message.obj = json;
					Log.i("123",json);
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A failure from a request made before the latest reset is ignored
							// entirely.
							if (gen != generation) {
								return;
							}
							swipeRefreshLayout.setRefreshing(false);
							// Rolling back the increment lets the next scroll ask for the same
							// page again. For example, if page 3 fails, pageCurrent goes back to
							// 2, and the next load retries page 3.
							if (pageCurrent > 1) {
								pageCurrent = pageCurrent - 1;
							}
							Toast.makeText(GuessActivity.this, getString(R.string.toast_network_connection_failed),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		download_thread.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jb, node;// json解析
			JSONArray ja;
			String status;// 状态

			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				if (msg.arg2 != generation) {
					break;
				}
				try {

					String js = (String) msg.obj;
					jb = new JSONObject(js);

					status = jb.optString("status");// 拿到状态
					Log.i("123", status);
					if ("ok".equals(status)) {

						// pages is refreshed on every ok reply and limits how far scrolling can
						// load.
						pages = jb.getJSONObject("page").getInt("pages");// 拿到总页页数
						ja = jb.getJSONArray("posts");

						for (int i = 0; i < ja.length(); i++) {

							node = ja.getJSONObject(i);

							Guess guess = new Guess();
							// getString and getInt throw if a key is missing. The catch below then
							// stops the loop, and items added before the bad node stay in the
							// list.
							guess.setId(node.getInt("id"))
									.setTitle(node.getString("title"))
									.setWinRate(node.getString("winRate"))
									.setLoseRate(node.getString("loseRate"))
									.setDrawRate(node.getString("drawRate"))
									.setDateline(node.getString("dateline"))
									.setEndTime(node.getString("endTime"))
									.setFinishTime(node.getString("finishTime"))
									.setHomeLogoUrl(
											node.getString("homeLogoUrl"))
									.setHomeName(node.getString("homeName"))
									.setAwayLogoUrl(
											node.getString("awayLogoUrl"))
									.setAwayName(node.getString("awayName"))
									.setJoined(node.getString("joined"))
									.setHomeId(node.getInt("homeId"))
									.setAwayId(node.getInt("awayId"))
									.setFinishType(node.getInt("finishType"));

							listData.add(guess);
						}

					} else if ("limit".equals(status)) {// 无此操作权限
						hud.showErrorWithStatus("请登录后操作！！");
					} else if ("empty".equals(status)) {// 加载完毕
						hud.showErrorWithStatus("没有更多数据！！");
					}

				} catch (JSONException e1) {

					e1.printStackTrace();
				}
				// This runs whether parsing succeeded or not, so the refresh spinner always stops
				// on a current reply.
				adapter.notifyDataSetChanged();
				swipeRefreshLayout.setRefreshing(false);

				// The listener is set again on every reply. position indexes listData directly,
				// because the footer was added as not selectable.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Only matches with finishType 0 open the bet screen; taps on finished
						// matches do nothing.
						if (listData.get(position).getFinishType() == 0) {

							Intent intent = new Intent(GuessActivity.this,
									GueeingActivity.class);

							intent.putExtra("guress", listData.get(position));

							startActivity(intent);
						}
					}
				});

				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Each return to this screen, including after placing a stake, reloads from page 1 and
		// drops pending scroll loads.
		generation++;
		handler.removeCallbacksAndMessages(listView);
		listData.removeAll(listData);
		adapter.notifyDataSetChanged();
		pageCurrent = 1;
		downloadData();
	}

}
