/*
 * Shows the signed-in user's guess records as a paged list that grows when the user stops
 * scrolling at the bottom and starts over on pull-to-refresh. downloadData fetches the current
 * page on a worker thread and hands the reply to handler, which parses it on the main thread into
 * Guess objects appended to listData, the same list GuessedAdapter draws from. pageCurrent, pages
 * and generation are shared by the scroll listener, the refresh listener and handler, and they are
 * changed only on the main thread; the worker only reads pageCurrent when it builds the request.
 * Tapping a row opens GuessedTypeActivity with that row's Guess.
 */
package com.solrovo.hexin.shop;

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
import android.widget.ListView;
import android.widget.Toast;

import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已竞猜
 */
public class GuessedActivity extends TitleBarActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Filled only by handler; the adapter holds this same instance, so new rows show after
     * notifyDataSetChanged.
     */
    private List<Guess> listData = new ArrayList<Guess>();
    private ListView listView;
    private GuessedAdapter adapter;
    private HUD hud;
    /**
     * pages stays 0 until the first "ok" reply, so before that the scroll check allows no other
     * page.
     */
    private int pageCurrent = 1, pages = 0;
    /** Raised on every refresh; replies asked for before it are dropped. */
    private int generation = 0;
    /**
     * Counts "limit" replies; the count is only written to the log.
     */
    int limitCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_guessed);
        setTitle("猜球记录");
        hud = new HUD(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.guessed_refresh_layout);
        listView = (ListView) findViewById(R.id.list_guessed_content);

        // The adapter keeps this list object rather than a copy, because its constructor swaps in
        // a new list only when given null.
        adapter = new GuessedAdapter(this, listData );
        listView.setAdapter(adapter);
        // The footer counts in the ListView's getCount, so reaching it is what the bottom check
        // below detects; passing false keeps it from being selectable.
        listView.addFooterView(LayoutInflater.from(this).inflate(R.layout.list_footer, null), null, false);/*添加加载更多的footView*/
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {/*滚动条监听*/
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {/*滑动停止时，判断是否划到最后*/
                switch(scrollState){
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // True when the footer, the last position, is on screen. Example: 10 rows
                        // plus the footer give a count of 11, so position 10 must be visible.
                        if(view.getLastVisiblePosition() == (view.getCount() - 1)){
                            // Example with pages = 3: page 1 is loaded, a stop at the bottom loads
                            // page 2 two seconds later, another loads page 3, and then 3 < 3 fails
                            // so nothing more is asked.
                            if(pageCurrent < pages){/*当前页等于总页数时不加载*/
                                // pageCurrent is raised only when the delayed runnable runs on the
                                // main thread. A later idle stop at the bottom replaces a runnable
                                // that is still waiting.
                                handler.removeCallbacksAndMessages(view);
                                // The view is the token, and it is the same object as listView, so
                                // the refresh listener can cancel this runnable with
                                // removeCallbacksAndMessages(listView).
                                handler.postAtTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        pageCurrent++;/*页数加1*/
                                        downloadData();/*下载数据*/
                                    }
                                }, view, SystemClock.uptimeMillis() + 2000);/*延时加载*/
                            }
                        }
                        break;
                    default:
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
                    // Raising generation first makes handler and the error path ignore any reply
                    // still on its way for the old list.
                    generation++;
                    // Drops a delayed next-page load so it cannot add a later page onto the
                    // cleared list.
                    handler.removeCallbacksAndMessages(listView);
                    // Removing the list from itself empties it in place, keeping the object the
                    // adapter holds.
                    listData.removeAll( listData );
                    adapter.notifyDataSetChanged();
                    // Page 1 is requested again; pages keeps its old value until the new reply
                    // arrives.
                    pageCurrent = 1 ;
                    downloadData();
                } else {
                    // Without a connection nothing is requested, so the spinner is stopped here
                    // instead of in handler.
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(GuessedActivity.this, getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // First load of page 1 when the screen opens; no refresh spinner is started for it, and
        // its reply carries generation 0.
        downloadData();
    }
        /*
        *
         * 请求网络
         */
        private void downloadData() {
            // The request runs off the main thread, and the result reaches the views only through
            // handler. If readJson throws, the refresh indicator stops and the page steps back.
            final int gen = generation;
            // gen is captured on the main thread before the worker starts, so the reply is tagged
            // with the refresh that was current when it was asked for.
            new Thread(new Runnable() {
                String json = new String();
                @Override
                public void run() {
                    try {/*调用HttpApi的方法*/
                        // pageCurrent is read here on the worker, at the moment the query is
                        // built; uid and token come from the current user.
                        json = HttpApi.readJson("action=getData" +
                                "&type=footballGuessingLog" +
                                "&page=" + pageCurrent +
                                "&uid=" + App.currentUser.getUid() +
                                "&token=" + App.currentUser.getToken());
                        Message mes = new Message();/*创建消息*/
                        // arg1 = 1 is the only case handleMessage acts on; arg2 is the refresh it
                        // belongs to.
                        mes.arg1 = 1;
                        mes.arg2 = gen;
                        mes.obj = json;
                        Log.i("123",json);
                        // handleMessage runs on the main thread, so the list and view changes
                        // happen there.
                        handler.sendMessage(mes);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The failure handling is posted to the main thread because it touches
                        // views and pageCurrent.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (gen != generation) {
                                    return;
                                }
                                swipeRefreshLayout.setRefreshing(false);
                                // Undoes the step made by the scroll runnable so the same page is
                                // asked again. Example: page 2 fails, pageCurrent drops back to 1,
                                // and the next stop at the bottom requests page 2 once more; a
                                // failed page 1 stays at 1.
                                if (pageCurrent > 1) {
                                    pageCurrent = pageCurrent - 1;
                                }
                                Toast.makeText(GuessedActivity.this, getString(R.string.toast_network_connection_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }

        /**
         * Created while the activity is built on the main thread, so it is bound to the main
         * looper and all its work runs there.
         */
        private Handler handler = new Handler() {/*子线程向主线程传递数据*/
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.arg1) {
                    case 1:
                        // A reply from before the latest refresh is ignored entirely; the spinner
                        // of that refresh is stopped by its own reply.
                        if (msg.arg2 != generation) break;
                        try {/*解析Json数据*/
                            String json =(String)msg.obj;
                            JSONObject root = new JSONObject(json);
                            // optString gives an empty string when status is missing, so such a
                            // reply matches neither branch and adds nothing.
                            String status = root.optString("status");
                            if("ok".equals(status)){
                                // pages is replaced on every ok reply and bounds the scroll check;
                                // getJSONObject and getInt throw JSONException if page or pages is
                                // missing.
                                pages  = root.getJSONObject("page").getInt("pages");/*获取总页数*/
                                JSONArray posts = root.getJSONArray("posts");/*获取posts数组*/
                                // A missing or mistyped field throws out of the loop, and rows
                                // parsed before it stay in listData.
                                for(int i=0;i<posts.length();i++){/*通过循环遍历存储每个model对象*/
                                    JSONObject item = posts.getJSONObject(i);
                                    Guess guess = new Guess();
                                    /*通过get方法获取Json数据放入对应的model对象中*/
                                    guess.setId(item.getInt("id"));
                                    guess.setPayscore(item.getString("payScore"));
                                    guess.setPayType(item.getInt("payType"));
                                    guess.setTitle(item.getString("title"));
                                    guess.setWinRate(item.getString("winRate"));
                                    guess.setLoseRate(item.getString("loseRate"));
                                    guess.setDrawRate(item.getString("drawRate"));
                                    guess.setDateline(item.getString("dateline"));
                                    guess.setEndTime(item.getString("endTime"));
                                    guess.setScore(item.getString("score"));
                                    guess.setFinishTime(item.getString("finishTime"));
                                    guess.setHomeLogoUrl(item.getString("homeLogoUrl"));
                                    guess.setHomeName(item.getString("homeName"));
                                    guess.setAwayLogoUrl(item.getString("awayLogoUrl"));
                                    guess.setAwayName(item.getString("awayName"));
                                    guess.setFinishType(item.getInt("finishType"));
                                    listData.add(guess);/*将每个model对象加入到集合中*/
                                }
                            }else if("limit".equals(status)){
                                // A limit reply adds no rows and leaves pages as it was.
                                Log.i("123",limitCount++ +"");
                                hud.showErrorWithStatus("请登录后操作！！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs for every status and after a JSON parse failure, so the spinner
                        // stops once a current reply is handled.
                        adapter.notifyDataSetChanged();/*刷新列表*/
                        swipeRefreshLayout.setRefreshing(false);/*设置刷新动画圆圈消失*/
                        // Set again on each reply; the listener reads listData at click time, so
                        // the position maps straight to the Guess shown in that row.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {/*列表的监听响应事件*/
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(GuessedActivity.this,GuessedTypeActivity.class);
                                // The key must match the one GuessedTypeActivity reads.
                                intent.putExtra("guress", (Serializable) listData.get(position));
                                startActivity(intent);
                            }
                        });
                        break;
                }
            }
        };

}
