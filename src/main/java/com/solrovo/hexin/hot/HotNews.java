/*
 * Shows a paged news list with an optional scrolling banner on top, loading pages from the server
 * when the device is online and from a local SQLite copy when it is not. Background threads do the
 * network or database read and pass the result to mHandler, whose handleMessage fills listData,
 * refreshes the adapter and rebuilds the banner. Each online page reply is also written to the
 * news table, which is wiped when page 1 arrives, so the offline copy holds the pages loaded since
 * the last reload. Each reload raises generation, and each background request carries the value it
 * started with, so replies from an older load are ignored. Scrolling to the bottom asks for the
 * next page after a delay, and loadingMore keeps this to one pending request at a time.
 */
package com.solrovo.hexin.hot;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.flyco.banner.anim.select.ZoomInEnter;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.solrovo.hexin.App;
import com.solrovo.hexin.ListFragment;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.database.DatabaseHelper;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.models.NewsBanner;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;
import com.solrovo.hexin.util.SimpleImageBanner;
import com.solrovo.hexin.util.ViewFindUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HotNews extends ListFragment {

    private Handler mHandler;
    /**
     * Banner entries from the latest reply that carried a "head" array; the list is cleared only
     * when such a reply arrives, so a later page without one keeps the earlier banner.
     */
    private List<NewsBanner> newsBannerList = new ArrayList<>();
    /**
     * The banner header now attached to listView, swapped by bannerAnimation on every rebuild; it
     * stays null until a banner is first built.
     */
    private View bannerView;
    /**
     * One intent is reused for every article opened from the list or the banner, and each click
     * overwrites its aid and imageUrl extras.
     */
    private Intent contentIntent;
    /**
     * Backing list given to the adapter; download replies append to it, while cache reads replace
     * its whole contents.
     */
    private List<ListData> listData = new ArrayList<>();
    private HotNewsListAdapter adapter;
    private HUD hud;
    /**
     * True from the moment a next-page load is scheduled until a current reply is handled or
     * initData resets it, so further scrolls to the bottom schedule nothing in between.
     */
    private boolean loadingMore;
    /** Raised on every reload from page 1; replies asked for before it are dropped. */
    private int generation = 0;

    public static HotNews newInstance() {
        return new HotNews();
    }

    public HotNews() {
        // Built with no looper argument, so the handler runs its messages on the looper of the
        // thread that constructs the fragment, and all list and view updates happen in
        // handleMessage.
        mHandler = new Handler() {
            // Scratch values that are overwritten while each message is parsed.
            private JSONObject json;
            private JSONObject page;
            private JSONObject data;
            private NewsBanner newsBanner;
            private ListData initData;

            @Override
            public void handleMessage(Message msg) {
                // A stale reply, for example page 3 landing after a pull-to-refresh started a new
                // load, returns here and also skips the cleanup after the switch, so the new
                // load's reply is the one that stops the spinner.
                if (msg.arg2 != generation) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        // Failure path from downloadData; the context check skips the toast once
                        // the fragment is no longer attached.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT
                            ).show();
                        }
                        break;

                    case DOWNLOAD_DATA:
                        if (getContext() == null) {
                            break;
                        }
                        DatabaseHelper dbHelper = new DatabaseHelper(getContext(), "database.db", null,AppUtil.getVersionCode());
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        json = (JSONObject) msg.obj;
                        try {
                            Log.d("json",json.toString());
                            // The page object is optional, and without it pageCurrent and pages
                            // keep their previous values, which also decides whether the table is
                            // wiped below.
                            if (null != json.optJSONObject("page")) {
                                page = json.getJSONObject("page");
                                pageCurrent = Integer.parseInt(page.optString("pageCurrent"));
                                pages = Integer.parseInt(page.optString("pages"));
                            }
                            // 清除表内所有数据 (page 1 only, so the offline copy keeps every page)
                            if (pageCurrent == 1) {
                                db.delete("news", null, null);
                            }
                            // Each post is appended to listData, so page 2 lands after page 1, and
                            // it is also inserted as a row in news. Reusing one ContentValues
                            // works because every pass puts the same seven keys and so overwrites
                            // all of the previous row's values.
                            for (int i = 0; i < json.getJSONArray("posts").length(); i++) {
                                data = (JSONObject) json.getJSONArray("posts").get(i);

                                initData = new ListData();
                                initData.setId(data.optString("aid"));
                                initData.setComments(Integer.parseInt(data.optString("comments")));
                                initData.setDate(data.optString("dateline"));
                                initData.setTitle(data.optString("title"));
                                initData.setImageUrl(data.optString("titleImage"));
                                initData.setSummary(data.optString("summary"));
                                // The stored focus value stays a raw string, but the model keeps a
                                // boolean that is true only for "1"; bannerAnimation falls back on
                                // it when no head entries exist.
                                initData.setFocus(data.optString("focus").equals("1"));
                                listData.add(initData);
                                values.put("aid", data.optString("aid"));
                                values.put("title", data.optString("title"));
                                values.put("dateline", data.optString("dateline"));
                                values.put("comments", data.optString("comments"));
                                values.put("imageUrl", data.optString("titleImage"));
                                values.put("focus", data.optString("focus"));
                                values.put("summary", data.optString("summary"));
                                db.insert("news", null, values);
                            }
                            db.close();
                            // A reply with a head array replaces the banner entries completely
                            // rather than adding to them.
                            if (null != json.optJSONArray("head")) {
                                newsBannerList.clear();
                                for (int i = 0; i < json.optJSONArray("head").length(); i++) {
                                    data = (JSONObject) json.optJSONArray("head").get(i);
                                    newsBanner = new NewsBanner();
                                    newsBanner.setAid(data.optString("aid"));
                                    newsBanner.setImageUrl(data.optString("titleImage"));
                                    newsBanner.setText(data.optString("title"));
                                    newsBannerList.add(newsBanner);
                                }
                            }
                            // The list is refreshed first, then bannerAnimation swaps the header
                            // view for one built from the new data.
                            adapter.notifyDataSetChanged();
                            bannerAnimation();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case READ_DATA:
                        // Cached rows replace the whole list instead of appending, because the
                        // cache is read only on a fresh load.
                        JSONArray json_array = (JSONArray) msg.obj;
                        listData.clear();
                        try {
                            for (int i = 0, len = json_array.length(); i < len; i++) {
                                json = json_array.getJSONObject(i);
                                initData = new ListData();
                                initData.setId(json.optString("aid"));
                                initData.setTitle(json.optString("title"));
                                initData.setDate(json.optString("dateline"));
                                initData.setComments(Integer.parseInt(json.optString("comments")));
                                initData.setImageUrl(json.optString("imageUrl"));
                                initData.setFocus(json.optString("focus").equals("1"));
                                initData.setSummary(json.optString("summary"));
                                listData.add(initData);
                            }
                            adapter.notifyDataSetChanged();
                            bannerAnimation();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Runs after any current message, even when parsing failed, so a pull-to-refresh
                // spinner always stops once a current reply arrives.
                loadingMore = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The HUD and the content intent need a context and an activity, so they are made here
        // rather than in the constructor.
        hud = new HUD(getContext());
        contentIntent = new Intent(getActivity(), HotNewsContent.class);
        Log.d("HotNews","onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("HotNews","onCreate");
    }

    private void initData() {
        // Raising generation and clearing the handler queue together make a reload discard queued
        // replies and any pending delayed next-page request posted on mHandler.
        generation++;
        mHandler.removeCallbacksAndMessages(null);
        loadingMore = false;
        // Online, the list restarts at page 1 and is cleared before the request; offline, the
        // whole cached table is shown instead.
        if (CheckUtil.isNetworkConnected()) {
            pageCurrent = 1;
            adapter.clear();
            downloadData();
        } else {
            readData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hot_list_news, null);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        listView = (ListView) rootView.findViewById(R.id.list_view);

        // The adapter is given listData itself, so the handler's changes to listData appear once
        // notifyDataSetChanged is called.
        adapter = new HotNewsListAdapter(getContext(), R.layout.hot_list_news_layout, listData);
        // The footer is added as not selectable and with no data, giving the list an extra last
        // row for the scroll check without producing item clicks.
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null), null, false);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (CheckUtil.isNetworkConnected()) {
                    adapter.clear();
                    downloadData();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT
                    ).show();
                }
            }
        });

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opening an article needs the network, and offline taps only show a HUD message.
                // When the banner header is present it sits at position 0, so a tap at position 3
                // reads listData index 2.
                if (CheckUtil.isNetworkConnected()) {
                    ListData listItem = listData.get(position - listView.getHeaderViewsCount());   //需要减去列表头的数量才可以接收到正确的数值
                    contentIntent.putExtra("aid", String.valueOf(listItem.getId()));
                    contentIntent.putExtra("imageUrl", String.valueOf(listItem.getImageUrl()));
                    getActivity().startActivity(contentIntent);
                } else {
                    hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
                }
            }
        });

        listView.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // getCount includes the header and footer rows, so this holds once the
                        // footer row is on screen. With pages 5 and pageCurrent 2 the next load
                        // asks for page 3; once the last page is loaded, pages equals pageCurrent
                        // and nothing is scheduled.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (pages != pageCurrent && !loadingMore) {
                                loadingMore = true;
                                // The load is posted on mHandler after 2000 ms, so initData's
                                // removeCallbacksAndMessages cancels it if a reload starts first,
                                // and pageCurrent rises only when the runnable actually runs.
                                mHandler.postDelayed(new Runnable() {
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

        // Refresh goes through initData, so the generation rises and any reply still on its way
        // for the old list is dropped.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (CheckUtil.isNetworkConnected()) {
                    currentCity = App.getCity();
                    adapter.clear();
                    pageCurrent = 1;
                    initData();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT
                    ).show();
                }
            }
        });

        listView.setAdapter(adapter);
        initData();
        return rootView;
    }

    // 从网络访问服务器获取
    // action=getData&type=news&page=page
    private void downloadData() {
        // The network read runs off the main thread, and the result goes back through mHandler. If
        // the body is not a JSON object, the cast throws and is caught, and message 0 is sent.
        final int gen = generation;
        Thread thread = new Thread(new Runnable() {
            String json = new String();
            JSONObject myJson;

            @Override
            public void run() {
                try {
                    // The request reads pageCurrent when the thread runs, so it includes the page
                    // bump made just before by the scroll runnable.
                    json = HttpApi.readJson("action=getData&type=news&page=" + pageCurrent);
                    JSONTokener jsonParser = new JSONTokener(json);
                    myJson = (JSONObject) jsonParser.nextValue();
                    Message msg = new Message();
                    msg.obj = myJson;
                    msg.what = DOWNLOAD_DATA;
                    // arg2 carries the generation captured when the request started, which
                    // handleMessage compares against the current one.
                    msg.arg2 = gen;
                    mHandler.sendMessage(msg);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // Failures carry gen as well, so a failure from a superseded load shows no
                    // toast.
                    mHandler.obtainMessage(0, 0, gen).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(0, 0, gen).sendToTarget();
                }
            }
        });
        thread.start();
    }

    // 从数据库获取资讯信息
    private void readData() {
        // Captured before the thread starts, so a reload that begins while the table is being read
        // makes this result stale.
        final int gen = generation;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Rows are read on a background thread and packed into a JSON array that the
                // READ_DATA case parses on the handler's side.
                JSONArray json_array = new JSONArray();
                DatabaseHelper dbHelper = new DatabaseHelper(getContext(), "database.db", null,
                        AppUtil.getVersionCode());
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // Rows come highest id first, and each column is read by index from 0 to 7 and
                // stored under the key that the READ_DATA case looks up.
                Cursor c = db.rawQuery("select * from news order by id desc", null);
                c.moveToFirst();
                // An empty table sends no message, so listData is left as it was and the handler's
                // end-of-message cleanup does not run.
                if (0 != c.getCount()) {
                    do {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", c.getString(0));
                            jsonObject.put("aid", c.getString(1));
                            jsonObject.put("title", c.getString(2));
                            jsonObject.put("comments", c.getString(3));
                            jsonObject.put("dateline", c.getString(4));
                            jsonObject.put("imageUrl", c.getString(5));
                            jsonObject.put("summary", c.getString(6));
                            jsonObject.put("focus", c.getString(7));
                            json_array.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (c.moveToNext());
                    Message msg = new Message();
                    msg.obj = json_array;
                    msg.what = READ_DATA;
                    msg.arg2 = gen;
                    mHandler.sendMessage(msg);
                }
                c.close();
                db.close();
            }
        });
        thread.start();
    }

    // 滚动的图片
    private void bannerAnimation() {
        // The earlier banner header is removed first, so repeated loads do not stack banners above
        // the list.
        listView.removeHeaderView(bannerView);
        ArrayList<ListData> list = new ArrayList<>();
        // The server's head entries take priority, and only when there are none do list items
        // flagged as focus feed the banner; an offline cache with two focus rows, for example,
        // gives a two-slide banner.
        if (null != newsBannerList && newsBannerList.size() > 0) {
            ListData data;
            for (int i = 0; i < newsBannerList.size(); i++) {
                data = new ListData();
                data.setImageUrl(newsBannerList.get(i).getImageUrl());
                data.setTitle(newsBannerList.get(i).getText());
                data.setId(newsBannerList.get(i).getAid());
                list.add(data);
            }
        } else {
            for (int i = 0; i < listData.size(); i++) {
                if (listData.get(i).getFocus()) {
                    ListData data = new ListData();
                    data.setImageUrl(listData.get(i).getImageUrl());
                    data.setTitle(listData.get(i).getTitle());
                    data.setId(listData.get(i).getId());
                    list.add(data);
                }
            }
        }
        // With no entries at all no header is added, so list positions then map straight to
        // listData indexes.
        if (list.size() > 0 || newsBannerList.size() > 0) {
            bannerView = View.inflate(getContext(), R.layout.list_head_viewpager, null);
            SimpleImageBanner sib = ViewFindUtils.find(bannerView, R.id.list_head_viewpager);
            // Each rebuild inflates a fresh banner view and starts its automatic scrolling over
            // the list built above.
            sib.setSelectAnimClass(ZoomInEnter.class).setSource(list).startScroll();
            sib.setOnItemClickL(new BaseBanner.OnItemClickL() {
                @Override
                public void onItemClick(int position) {
                    // Clicks index into the list built here, so they match the slides even after
                    // listData changes later.
                    contentIntent.putExtra("aid", String.valueOf(list.get(position).getId()));
                    contentIntent.putExtra("imageUrl", String.valueOf(list.get(position).getImageUrl()));
                    startActivity(contentIntent);
                }
            });
            listView.addHeaderView(bannerView);
        }
    }
}
