/*
 * Shows a pull-to-refresh, page-by-page list of video posts fetched from the HTTP API, and copies
 * each downloaded page into a local SQLite "video" table so the list can be rebuilt from it when
 * offline. initData starts a load: online it resets to page 1 and runs downloadData on a worker
 * thread; offline it runs readData, which reads the cached rows on a worker thread. Both threads
 * post their results to mHandler, which updates listData and the adapter on the looper thread the
 * fragment was built on. A generation counter, stamped into each message's arg2, lets the handler
 * drop replies from loads that a later reload has replaced. Scrolling to the footer schedules the
 * next page two seconds later.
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
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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
import com.solrovo.hexin.database.DatabaseHelper;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * pageCurrent, pages and currentCity are used throughout but are not declared in this class, so
 * they come from ListFragment.
 */
public class HotVideo extends ListFragment {
    /**
     * Built on each onCreateView and reused for every click; each click overwrites its aid and
     * imageUrl extras before starting HotVideoContent.
     */
    public Intent hotVideoContentIntent;
    /**
     * Message codes for mHandler: 1 carries a parsed page JSONObject, 2 carries a JSONArray of
     * cached rows, and 0, sent when a download fails, shows a toast.
     */
    private final int DOWNLOAD_DATA = 1;
    private final int READ_DATA = 2;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private List<ListData> listData = new ArrayList<>();
    private HotVideoListAdapter adapter;
    /**
     * Created in the constructor with no explicit Looper, so it is bound to the looper of the
     * thread that constructs the fragment, and every list change happens on that thread.
     */
    private Handler mHandler;
    /** Raised on every reload from page 1; replies asked for before it are dropped. */
    private int generation = 0;

    private HUD hud;

    View rootView;

    public static HotVideo newInstance() {
        return new HotVideo();
    }

    public HotVideo() {
        mHandler = new Handler() {
            // Scratch fields shared by all messages; each is reassigned before it is read.
            JSONObject data;
            ListData initData;
            JSONObject json;
            JSONObject page;

            @Override
            public void handleMessage(Message msg) {
                // Drops any message whose arg2 stamp predates the latest initData. For example, a
                // page-3 reply that arrives after a pull-to-refresh has raised generation from 4
                // to 5 is ignored.
                if (msg.arg2 != generation) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        // What 0 comes only from downloadData's catch blocks; the context check
                        // skips the toast when the fragment is detached.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT
                            ).show();
                        }
                        break;

                    // Worker threads send this message from downloadData.
                    case DOWNLOAD_DATA:
                        // Without a context the DatabaseHelper cannot be opened, so the reply is
                        // dropped, though the spinner is still stopped below.
                        if (getContext() == null) {
                            break;
                        }
                        DatabaseHelper dbHelper = new DatabaseHelper(getContext(), "database.db", null, AppUtil.getVersionCode());
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();

                        json = (JSONObject) msg.obj;

                        try {
                            Log.d("json", json.toString());

                            // The page block is optional; when it is absent, pageCurrent and pages
                            // keep the values they had when the request was made.
                            if (json.optJSONObject("page") != null) {
                                page = json.getJSONObject("page");

                                // Both values must be integer strings when present. pages later
                                // decides whether scrolling asks for more.
                                pageCurrent = Integer.parseInt(page.optString("pageCurrent"));
                                pages = Integer.parseInt(page.optString("pages"));
                            }

                            // Page 1 empties the table first, so the cache holds the pages loaded
                            // since the last refresh.
                            if (pageCurrent == 1) {
                                db.delete("video", null, null);
                            }

                            // Each post is both appended to the visible list and inserted as a
                            // cache row. Its comments value must be an integer string for
                            // parseInt.
                            for (int i = 0; i < json.getJSONArray("posts").length(); i++) {
                                data = (JSONObject) json.getJSONArray("posts").get(i);

                                initData = new ListData();

                                initData.setComments(Integer.parseInt(data.optString("comments")));
                                initData.setTitle(data.optString("title"));
                                initData.setDate(data.optString("dateline"));
                                initData.setImageUrl(data.optString("titleImage"));
                                initData.setId(data.optString("aid"));

                                listData.add(initData);

                                // values is reused, and put overwrites the same five keys on each
                                // pass, so each insert carries only the current post's fields.
                                // comments is stored as text and parsed back in READ_DATA.
                                values.put("aid", data.optString("aid"));
                                values.put("title", data.optString("title"));
                                values.put("dateline", data.optString("dateline"));
                                values.put("comments", data.optString("comments"));
                                values.put("imageUrl", data.optString("titleImage"));
                                db.insert("video", null, values);
                            }

                            db.close();
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Sent from readData.
                    case READ_DATA:
                        // Replaces the whole list with the cached rows, newest id first, in the
                        // order of readData's query.
                        JSONArray jsonArray = (JSONArray) msg.obj;
                        listData.clear();

                        try {
                            int len = jsonArray.length();

                            for (int i = 0; i < len; i++) {
                                json = jsonArray.getJSONObject(i);
                                initData = new ListData();
                                initData.setTitle(json.optString("title"));
                                initData.setDate(json.optString("dateline"));
                                initData.setComments(Integer.parseInt(json.optString("comments")));
                                initData.setId(json.optString("aid"));
                                initData.setImageUrl(json.optString("imageUrl"));
                                listData.add(initData);
                            }

                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }

                // Runs after any current message, which ends the pull-to-refresh spinner.
                swipeRefreshLayout.setRefreshing(false);
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The HUD needs a context, so it is built here rather than in the constructor. It shows
        // the offline notice on item clicks.
        hud = new HUD(getContext());

        Log.d("HotVideo", "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.hot_list_video, container, false);

        Log.d("HotVideo", "onCreateView");

        hotVideoContentIntent = new Intent(getActivity(), HotVideoContent.class);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        listView = (ListView) rootView.findViewById(R.id.list_video_content);
        // listData is handed to the adapter here. The handler later appends to this same list and
        // calls notifyDataSetChanged to redraw it.
        adapter  = new HotVideoListAdapter(getContext(), R.layout.hot_list_video_layout, listData);

        // The footer is added as not selectable, so clicks only reach positions that index into
        // listData. It also counts in getCount, which the scroll check below relies on.
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null),
                null, false);
        listView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                if (CheckUtil.isNetworkConnected()) {
                    adapter.clear();
                    downloadData();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch(scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Load the next page once the list has been scrolled to its end
                        if (view.getLastVisiblePosition() == view.getCount() - 1){
                            // Requests stop once pageCurrent reaches pages. For example, with
                            // pages 5 and pageCurrent 2, this schedules page 3.
                            if(pages != pageCurrent){
                                // The view token marks this pending load. A repeat idle within two
                                // seconds cancels the earlier one, so one request goes out, 2000
                                // ms after the last stop. initData's
                                // removeCallbacksAndMessages(null) also cancels it.
                                mHandler.removeCallbacksAndMessages(view);
                                mHandler.postAtTime(new Runnable() {
                                    public void run() {
                                        // The page is advanced when the runnable runs, and
                                        // downloadData reads pageCurrent on its worker, so the
                                        // request asks for the new page.
                                        pageCurrent = pageCurrent + 1;
                                        downloadData();
                                    }
                                }, view, SystemClock.uptimeMillis() + 2000);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        // Pull-to-refresh reloads from page 1 when online. Offline it stops the spinner itself,
        // since no handler message will arrive to do it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                if (CheckUtil.isNetworkConnected()) {
                    currentCity = App.getCity();
                    adapter.clear();
                    pageCurrent = 1;
                    initData();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CheckUtil.isNetworkConnected()) {
                    // position matches listData because the list has no header views and the
                    // footer cannot be clicked.
                    ListData listItem = listData.get(position);

                    hotVideoContentIntent.putExtra("aid", String.valueOf(listItem.getId()));
                    hotVideoContentIntent.putExtra("imageUrl", String.valueOf(listItem.getImageUrl()));

                    getActivity().startActivity(hotVideoContentIntent);
                } else {
                    hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
                }
            }

        });

        // Runs on every onCreateView. Online, it clears the list and fetches page 1. Offline, it
        // shows the cached rows in place of the list.
        initData();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("HotVideo", "onViewCreated");
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("HotVideo", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("HotVideo", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("HotVideo", "onPause");
    }

    private void initData() {
        // Order matters: the new generation makes replies already in flight stale, and clearing
        // the queue drops queued messages and any pending next-page runnable before the new load
        // starts.
        generation++;
        mHandler.removeCallbacksAndMessages(null);
        if (CheckUtil.isNetworkConnected()) {
            pageCurrent = 1;
            adapter.clear();
            downloadData();
        } else {
            readData();
        }
    }

    /**
     * Fetches the page in pageCurrent on a new thread and posts the parsed object to mHandler,
     * stamped with the generation at call time.
     */
    private void downloadData() {
        // Captured on the calling thread so that a later initData can mark this request stale.
        final int gen = generation;
        new Thread(new Runnable() {
            String json;
            JSONObject myJson;

            @Override
            public void run() {
                try {
                    json = HttpApi.readJson("action=getData&type=video&page=" + pageCurrent);
                    JSONTokener jsonParser = new JSONTokener(json);

                    // nextValue returns whatever value the text starts with; a reply that is not
                    // an object makes the cast throw, which lands in the generic catch below.
                    myJson = (JSONObject) jsonParser.nextValue();

                    Message msg = new Message();
                     msg.obj = myJson;
                    msg.what = DOWNLOAD_DATA;
                    msg.arg2 = gen;

                    // If the request or parse throws, message 0 is sent and the list is left
                    // unchanged.
                    mHandler.sendMessage(msg);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // obtainMessage(0, 0, gen) sets what to 0, arg1 to 0 and arg2 to gen, so a
                    // stale failure toast is dropped too.
                    mHandler.obtainMessage(0, 0, gen).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(0, 0, gen).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Reads every cached row on a new thread, turns each into a JSONObject and posts them as one
     * JSONArray stamped with the current generation.
     */
    private void readData() {
        final int gen = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray jsonListData = new JSONArray();
                DatabaseHelper dbHelper = new DatabaseHelper(getContext(), "database.db", null, AppUtil.getVersionCode());
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // Columns are read by index, so the table's column order must be id, aid, title,
                // comments, dateline, imageUrl.
                Cursor cursor = db.rawQuery("select * from video order by id desc", null);
                cursor.moveToFirst();

                // moveToFirst fails on an empty table, so this count check keeps the do-while off
                // an empty cursor. In that case nothing is posted and the list keeps its contents.
                if (cursor.getCount() != 0) {
                    do {
                        try {
                            JSONObject json = new JSONObject();

                            json.put("id", cursor.getString(0));
                            json.put("aid", cursor.getString(1));
                            json.put("title", cursor.getString(2));
                            json.put("comments", cursor.getString(3));
                            json.put("dateline", cursor.getString(4));
                            json.put("imageUrl", cursor.getString(5));

                            jsonListData.put(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while(cursor.moveToNext());

                    Message msg = new Message();
                        msg.obj = jsonListData;
                        msg.what = READ_DATA;
                        msg.arg2 = gen;

                    mHandler.sendMessage(msg);
                }

                // The cursor and database are closed whether or not rows were found.
                cursor.close();
                db.close();
            }
        }).start();
    }
}
