/*
 * Shows the user's fund-in and fund-out records as a paged list with pull-to-refresh and load-more
 * at the bottom. downloadData fetches the page in pageCurrent on a background thread, parses it
 * into Aetails rows and hands them to the main thread through handler, which appends them to
 * listData. The fields pageCurrent, pages, loading and generation are changed on the main thread.
 * loading stops overlapping page loads, and generation lets results from before the latest refresh
 * be dropped. Every failure goes through postFailure, which clears loading and stops the spinner.
 */
package com.solrovo.hexin.mine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.mine.adapter.AetailsListAdapter;
import com.solrovo.hexin.mine.entity.Aetails;
import com.solrovo.hexin.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  流水明细
 */
public class AetailsActivity extends Activity {

    private ImageView ivBack;
    private ListView listView;
    private AetailsListAdapter adapter;
    private List<Aetails> listData = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One-based page number of the most recent request; paging moves on only while it is below
     * pages.
     */
    private int pageCurrent = 1;
    /**
     * Starts at 0, so no load-more can start until the first response sets the real page count.
     */
    private int pages = 0;
    /**
     * Set before a page or refresh load starts and cleared when its rows arrive or it fails.
     */
    private boolean loading = false;
    /**
     * Bumped on each refresh; a result whose captured value differs is dropped.
     */
    private int generation = 0;

    /**
     * arg1 == 1 is sent after a page is parsed, with its rows in obj. They are added on the main
     * thread, the list is redrawn and the refresh spinner stops.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1){
                case 1:
                    listData.addAll((List<Aetails>) msg.obj);
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    loading = false;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aetails);

        ivBack = (ImageView) findViewById(R.id.iv_back_aetails);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.aetails_refresh_layout);
        listView = (ListView) findViewById(R.id.list_aetails_content);
        adapter = new AetailsListAdapter(this,listData);
        listView.setAdapter(adapter);
        //添加列表底部视图
        listView.addFooterView(LayoutInflater.from(this).inflate(R.layout.list_footer, null), null, false);
        // The footer counts in getCount, so scrolling it into view is what triggers the next page.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        if (view.getLastVisiblePosition() == view.getCount() - 1){
                            // With pages = 3 and pageCurrent = 1, scrolling to the end loads page
                            // 2 after two seconds, then page 3; at 3 the check 3 < 3 fails and
                            // loading stops.
                            if (!loading && pageCurrent < pages) {
                                //延时加载下一页
                                loading = true;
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
                if (CheckUtil.isNetworkConnected()){
                    generation++;
                    // Cancels any pending delayed next-page load and any queued messages, so none
                    // can run after the list is cleared.
                    handler.removeCallbacksAndMessages(null);
                    loading = true;
                    // Removing every element of the list from itself empties it before page 1 is
                    // fetched again.
                    listData.removeAll(listData);
                    adapter.notifyDataSetChanged();
                    pageCurrent = 1;
                    downloadData();
                }else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(AetailsActivity.this,getString(R.string.toast_network_connection_failed),Toast.LENGTH_SHORT).show();
                }
            }
        });
        // First load on start; the spinner is not set here, but case 1 of handler still stops it.
        downloadData();
    }

    private void downloadData() {
        // Captured when the request starts, so the main-thread checks can tell whether a refresh
        // happened since.
        final int gen = generation;
        new Thread(new Runnable() {
            String json = new String();
            @Override
            public void run() {
                try {
                    // pageCurrent is read here on the worker thread when the request is built.
                    json = HttpApi.readJson("action=getData&type=fundsInOut" +
                            "&page="+pageCurrent+"&uid="+ App.currentUser.getUid()+"&token="+App.currentUser.getToken());
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // The total page count comes from page.pages and rows from posts; a
                        // missing key throws and ends in postFailure with no rows added.
                        final int total = jsonObject.getJSONObject("page").getInt("pages");
                        JSONArray jsonArray = jsonObject.getJSONArray("posts");
                        final List<Aetails> items = new ArrayList<>();
                        for (int i = 0;i<jsonArray.length();i++){

                            JSONObject object = jsonArray.getJSONObject(i);
                            Aetails aetails = new Aetails();
                            aetails.setMonry(object.getString("fundsInOut"));
                            aetails.setTime(object.getString("dateline"));
                            aetails.setType(object.getString("summary"));
                            items.add(aetails);
                        }

                        // Sent only after every post is parsed, and only if no refresh started
                        // since. On any parse or network exception the spinner is stopped.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (gen != generation) {
                                    return;
                                }
                                // pages is set before the rows are queued, so the next scroll
                                // check uses the server's count.
                                pages = total;
                                Message message = new Message();
                                message.arg1 = 1;
                                message.obj = items;
                                handler.sendMessage(message);
                            }
                        });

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
     * The message and the reset apply only if gen still matches; a failure from before a refresh
     * leaves the new load's spinner and loading flag untouched.
     */
    private void postFailure(final int gen) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) {
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(AetailsActivity.this,getString(R.string.toast_network_connection_failed),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
