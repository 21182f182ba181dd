/*
 * Shows a team's schedule entries in a paged list with pull-to-refresh, load-more when scrolled to
 * the bottom, and long-press deletion. Network calls run on background threads, and their replies
 * come back to the main thread through the handler. downloadData captures the page and the
 * generation counter, so the handler can drop replies that a later reload (a swipe or onResume)
 * has made stale. Page 1 replaces listData and later pages are appended to it. The adapter holds
 * listData, so each change is followed by notifyDataSetChanged on the main thread.
 */
package com.solrovo.hexin.mine.teamItemModify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.mine.teamItemModify.widget.adapters.Dateadpter;
import com.solrovo.hexin.models.Date;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateChange extends TitleBarActivity {

    /**
     * Progress and status overlay for delete feedback and for the messages shown when a reply is
     * not "ok".
     */
    private HUD hud;
    /**
     * Team id from the "tid" extra. It is sent with every request and passed on to AddDate.
     */
    private String tid;
    private ListView listView;
    /**
     * Wraps listData itself rather than a copy, so every change to the list must be followed by
     * notifyDataSetChanged on the main thread.
     */
    private Dateadpter adapter;
    /**
     * Comes from the "type" extra and must be present, because onCreate calls equals on it. The
     * value "teamUser" hides the add action and changes the message shown when a reply is not
     * "ok".
     */
    private String usertype;
    private List<Date> listData = new ArrayList<>();
    /**
     * 1-based number of the last page requested. A reload resets it to 1, and the delayed
     * load-more increments it.
     */
    private int pageCurrent = 1;
    /**
     * Total page count from the last "ok" reply. It is 0 until one arrives, so before that the
     * scroll listener never schedules load-more.
     */
    private int pages = 0;
    /**
     * True while a delayed load-more is waiting. This keeps repeated idle scrolls at the bottom
     * from scheduling more than one.
     */
    private boolean loadPending = false;
    /** Raised on every reload from page 1; replies asked for before it are dropped. */
    private int generation = 0;
    private AlertView alertView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Built on the thread that creates the activity, so its messages and posted runnables run on
     * the main thread. arg1 selects the reply kind: 1 for a list page, 2 for a delete result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1:
                    // what carries the generation captured when the request was made. A mismatch
                    // means a reload has happened since, so the reply is dropped without touching
                    // the list or the spinner.
                    if (msg.what != generation) {
                        break;
                    }
                    // A reply for a page beyond the counter predates a reset to page 1.
                    if (msg.arg2 > pageCurrent) {
                        break;
                    }
                    try {
                        // A body that is not JSON throws JSONException, which is caught below. The
                        // adapter is still notified and the spinner stopped.
                        JSONObject js = new JSONObject((String) msg.obj);
                        if (js.getString("status").equals("ok")) {
                            // Page 1 replaces the whole list; later pages are appended below it.
                            if (pageCurrent == 1) {
                                listData.removeAll(listData);
                            }
                            //获取json页码
                            JSONObject j = js.getJSONObject("page");
                            // optInt gives 0 when "pages" is absent, which stops further
                            // load-more.
                            pages = j.optInt("pages");
                            //获取json列表内容
                            JSONArray ja = js.optJSONArray("posts");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject item = ja.optJSONObject(i);
                                Date date = new Date();
                                date.setTime(item.optString("beginTime"));
                                date.setType(item.optString("typeName"));
                                date.setContent(item.optString("content"));
                                date.setImageUrl(item.optString("avatarUrl"));
                                date.setUsername(item.optString("username"));
                                date.setManNum(item.optString("count"));
                                date.setMoney(item.optString("cost"));
                                date.setPlace(item.optString("place"));
                                date.setSendTime(item.optString("dateline"));
                                // The id stored here is what deleDate later sends as aid.
                                date.setAid(item.optString("id"));
                                listData.add(date);
                            }
                        }else{
                            if(usertype.equals("teamUser")){
                                hud.showErrorWithStatus("数据为空");
                            }else{
                                hud.showErrorWithStatus("数据为空，请添加日程");
                            }

                            swipeRefreshLayout.setRefreshing(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after an "ok" reply, a non-ok reply and a JSON parse failure alike, so
                    // the spinner always stops on those paths.
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                // The entry was removed from listData when the delete was started. This branch
                // only reports the outcome and refreshes the view; the list itself is not changed
                // here.
                case 2:
                    try {
                        JSONObject js1 = new JSONObject((String) msg.obj);
                        if (js1.optString("status").equals("ok")) {
                            hud.dismiss();
                            hud.showInfoWithStatus("删除成功");
                        } else {
                            hud.dismiss();
                            hud.showInfoWithStatus("删除失败");
                        }
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("球队日程");
        setView(R.layout.activity_datechange);
        tid = getIntent().getStringExtra("tid");
        usertype = getIntent().getStringExtra("type");
        Log.i("123", usertype);
        if (!usertype.equals("teamUser")) {
            setActionEnable(true);
            setActionType(ActionType.add);
        }
        hud = new HUD(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.date_refresh_layout);
        listView = (ListView) findViewById(R.id.list_date_content);
        adapter = new Dateadpter(this, listData);
        listView.setAdapter(adapter);
        listView.addFooterView(LayoutInflater.from(this).inflate(R.layout.list_footer, null), null, false);
        // Triggers load-more when scrolling stops with the last row showing. getCount includes the
        // footer, so with 10 entries the count is 11 and the check fires when position 10, the
        // footer, is visible.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // 当不滚动时
                            if (pageCurrent < pages && !loadPending) {
                                loadPending = true;
                                final int gen = generation;
                                // The request fires 2000 ms later. The captured generation lets a
                                // reload during that wait cancel it.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A reload has already reset pageCurrent and loadPending,
                                        // so a stale runnable must not increment the page or
                                        // request again.
                                        if (gen != generation) {
                                            return;
                                        }
                                        loadPending = false;
                                        pageCurrent++;
                                        downloadData();
                                    }
                                }, 2000);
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

            public void onRefresh() {

                // When offline, the spinner is stopped and the current list is left as it is.
                if (CheckUtil.isNetworkConnected()) {
                    // This is the same reset sequence as onResume. Bumping the generation first
                    // makes earlier replies and pending load-mores be ignored.
                    generation++;
                    loadPending = false;
                    listData.removeAll(listData);
                    adapter.notifyDataSetChanged();
                    pageCurrent = 1;
                    downloadData();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(DateChange.this, getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
                }
            }

        });
        // Initial load. onResume, which follows, starts another one.
        downloadData();
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int itemPosition, long id) {
                // The confirmation button "确定" is the only entry in the other-buttons array, at
                // index 0, and only that index triggers a deletion.
                alertView = new AlertView("是否删除此条日程？", null, "取消", null, new String[]{"确定"}, getContext(), AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case 0:
                                hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
                                // The aid is read before the entry is removed, because the removal
                                // shifts later indices and itemPosition would then point at
                                // another entry.
                                deleDate(listData.get(itemPosition).getAid());
                                listData.remove(itemPosition);
                                break;
                        }
                    }
                });
                alertView.show();
                return true;
            }
        });
    }

    //删除日程
    private void deleDate(final String aid) {
        new Thread(new Runnable() {
            String json = new String();

            @Override
            public void run() {
                try {
                    json = HttpApi.readJson("action=remove&type=teamCalender&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken() + "&withTeamId="
                            + tid + "&aid=" + aid);
                    Message mes = new Message();
                    mes.arg1 = 2;
                    mes.obj = json;
                    handler.sendMessage(mes);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                            hud.showInfoWithStatus("删除失败");
                        }
                    });
                }
            }
        }).start();
    }

    //加载页数获取数据
    private void downloadData() {
        // Both values are read on the calling thread before the worker starts, so later resets or
        // increments cannot change this request.
        final int page = pageCurrent;
        final int gen = generation;
        new Thread(new Runnable() {
            String json = new String();

            @Override
            public void run() {
                try {
                    // The page number is taken when downloadData is called and is returned in
                    // arg2; the reload it belongs to is returned in what.
                    json = HttpApi.readJson("action=getData&type=teamCalender&uid=" + App.currentUser.getUid()
                            + "&token=" + App.currentUser.getToken() +
                            "&targetTeamId=" + tid + "&page=" + page);
                    Message mes = new Message();
                    mes.arg1 = 1;
                    mes.arg2 = page;
                    mes.what = gen;
                    mes.obj = json;
                    handler.sendMessage(mes);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    showLoadFailed(gen);
                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadFailed(gen);
                }
            }
        }).start();
    }

    /**
     * Posts the failure to the main thread. It is skipped when a newer reload has started, so the
     * new load's spinner is not stopped by an old failure.
     */
    private void showLoadFailed(final int gen) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(DateChange.this, getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onAction() {
        super.onAction();
        Intent intent = new Intent(this, AddDate.class);
        intent.putExtra("tid", tid);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1. This also runs right after onCreate, so the first display issues
        // two page requests.
        generation++;
        loadPending = false;
        listData.removeAll(listData);
        adapter.notifyDataSetChanged();
        pageCurrent = 1;
        downloadData();
    }
}
