/*
 * Shows the current user's activity matches in a pull-to-refresh ListView, filled one server page
 * at a time. A first load or a pull runs resetData and then downloadData, whose background thread
 * sends the parsed JSON to handler tagged with the current generation. The handler drops replies
 * from an older generation, takes pageCurrent and pages from the reply, appends rows to listData
 * and redraws the list. Reaching the last row schedules the next page after two seconds, guarded
 * by loadingMore. A long press confirms and sends a remove request, and a tap opens
 * ActivityMatchContent for the row.
 */
package com.solrovo.hexin.mine.mineMenu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.activity.ActivityMatchContent;
import com.solrovo.hexin.activity.ActivityMatchListAdapter;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as its own click, long-click, refresh and scroll listener; all four are wired in
 * onCreateView.
 */
public class MatchFragment extends Fragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ActivityMatchListAdapter adapter;
    private ListView listView;
    private int positionId;

    protected final int LOAD_MORE = 10;
    protected final int REFRESH = 11;
    /**
     * REFRESH after resetData and LOAD_MORE after moreData; the handler uses it to choose between
     * setting the adapter again and notifying it.
     */
    protected int control = REFRESH;

    /**
     * Page to request next; moreData raises it before a download, and each reply with a page
     * object overwrites it with the server's value.
     */
    protected int pageCurrent = 1;
    /**
     * Total page count from the server, 0 until a reply carries a page object; loading more stops
     * once pageCurrent equals it, e.g. pages 3 and pageCurrent 3.
     */
    protected int pages = 0;
    /**
     * True from the moment a load-more is scheduled until its reply, its error or the next reset,
     * so repeated idle events at the bottom schedule only one load.
     */
    private boolean loadingMore;
    /** Raised on every reload from page 1; replies asked for before it are dropped. */
    private int generation = 0;

    private AlertView alertView;

    private HUD hud;

    public Intent activityMatchContentIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // hud and the adapter are created before initData, which clears the adapter and may show
        // the HUD.
        hud = new HUD(getContext());
        view = inflater.inflate(R.layout.activity_match_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.list_content);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        // The adapter is built over listData, the same list the handler appends to and the click
        // handlers index by position.
        adapter = new ActivityMatchListAdapter(getContext(), R.layout.activity_list_match_layout, listData);
        listView.setAdapter(adapter);
        initData();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        return view;
    }

    private void resetData() {
        // Bumping generation makes any reply or delayed load-more still pending from before this
        // reset return without effect. Example: page 2 is requested with generation 3, the user
        // pulls to refresh, generation becomes 4, and the page 2 reply, carrying 3 in arg2, is
        // dropped.
        generation++;
        // Cleared here because a dropped reply never clears it, which would otherwise block every
        // later load-more.
        loadingMore = false;
        control = REFRESH;
        pageCurrent = 1;
        adapter.clear();
    }

    /**
     * Only prepares the state; downloadData must follow, and its request reads the raised
     * pageCurrent when it runs.
     */
    private void moreData() {
        control = LOAD_MORE;
        pageCurrent++;
    }

    private void initData() {
        // Without a connection nothing is reset, so the current rows stay; only the spinner is
        // stopped and a notice shown.
        if (CheckUtil.isNetworkConnected()) {
            resetData();
            downloadData();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    private List<ListData> listData = new ArrayList<>();

    /**
     * Fetches one page off the main thread and posts it to the handler as what=1. uid and token
     * are taken when the Runnable is built. pageCurrent is read when the request is made. Any
     * exception is printed, the spinner is stopped and an error is shown.
     */
    private void downloadData() {
        // Captured on the calling thread before the thread starts, so the reply carries the
        // generation of the load that asked for it even if a reset happens while the request runs.
        final int gen = generation;
        new Thread(new Runnable() {
            String uid = App.currentUser.getUid();
            String token = App.currentUser.getToken();

            @Override
            public void run() {
                try {
                    String json = HttpApi.readJson("action=getData&type=myActivityMatch&uid=" + uid + "&token=" + token + "&page=" + pageCurrent);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.what = 1;
                    // arg2 carries the generation so the handler can drop this page after a reset.
                    msg.arg2 = gen;
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (gen != generation) return;
                            loadingMore = false;
                            swipeRefreshLayout.setRefreshing(false);
                            if (isAdded())
                                hud.showErrorWithStatus(getString(R.string.toast_network_connection_failed));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends a remove request for the match whose id is aid, off the main thread, and posts the
     * reply as what=2 with aid in its data bundle. On failure the stack trace and the raw reply
     * text, or null if none arrived, are only logged; no message is sent, so the list and spinner
     * are left as they are.
     */
    private void DeleteItem(final String aid) {
        new Thread(new Runnable() {
            String json;
            String uid = App.currentUser.getUid();
            String token = App.currentUser.getToken();

            @Override
            public void run() {
                try {
                    json = HttpApi.readJson("action=remove&type=activityMatch&aid=" + aid + "&uid=" + uid + "&token=" + token);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 2;
                    msg.getData().putString("aid", aid);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("json", String.valueOf(json));
                }
            }
        }).start();
    }

    /**
     * Created with the looper of the thread that builds the fragment; what=1 carries a page of
     * matches and what=2 a delete reply.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Stale pages return early; resetData has already cleared loadingMore for the
                    // newer load.
                    if (msg.arg2 != generation) return;
                    loadingMore = false;
                    JSONObject json = (JSONObject) msg.obj;
                    try {

                        // The page object is optional; without it pageCurrent and pages keep their
                        // values. A missing or non-numeric field gives parseInt an unusable string
                        // and it throws NumberFormatException.
                        if (json.optJSONObject("page") != null) {
                            JSONObject page = json.getJSONObject("page");
                            pageCurrent = Integer.parseInt(page.optString("pageCurrent"));
                            pages = Integer.parseInt(page.optString("pages"));
                        }

                        // A reply without a posts array throws JSONException here, caught below,
                        // so no rows are added; the spinner is still stopped after the switch.
                        for (int i = 0; i < json.getJSONArray("posts").length(); i++) {
                            JSONObject data = (JSONObject) json.getJSONArray("posts").get(i);
                            ListData listData = new ListData();
                            listData.setPlaceType(data.optString("placeType"));
                            listData.setCost(Integer.parseInt(data.optString("cost")));
                            listData.setAddress(data.optString("address"));
                            listData.setDate(data.optString("beginTime"));
                            listData.setId(data.optString("id"));
                            listData.setAvatarUrl(data.optString("logoUrl"));
                            listData.setAppliedTid(data.optString("appliedTid"));
                            listData.setAppliedName(data.optString("appliedName"));
                            listData.setAppliedLogoUrl(data.optString("appliedLogoUrl"));
                            User user = new User();
                            user.setUid(data.optString("uid"));
                            listData.setUser(user);
                            listData.setName(data.optString("name"));
                            MatchFragment.this.listData.add(listData);
                            // The list is made visible as soon as it holds any row, whether from a
                            // first page or an appended one.
                            if (MatchFragment.this.listData.size() != 0) {
                                listView.setVisibility(View.VISIBLE);
                            }
                        }

                        // After a reset the adapter is set again so the list is redrawn for the
                        // new first page; for later pages notifyDataSetChanged keeps the current
                        // scroll position.
                        if (control == REFRESH) {
                            listView.setAdapter(adapter);
                        } else {
                            control = LOAD_MORE;
                            adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Only status "ok" removes the row, which is found through the match id sent
                    // with the request.
                    if (((JSONObject) msg.obj).optString("status").equals("ok")) {
                        hud.showSuccessWithStatus(getString(R.string.toast_remove_successful));
                        String aid = msg.getData().getString("aid");
                        // If a refresh has replaced the rows since the request, no id may match
                        // and nothing is removed; only the first row with that id is taken out.
                        for (ListData item : listData) {
                            if (aid.equals(item.getId())) {
                                adapter.remove(item);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        hud.showErrorWithStatus(getString(R.string.toast_remove_failed));
                    }
                    break;
            }
            // Runs for both message kinds, unless the page is stale, ending any refresh spinner.
            swipeRefreshLayout.setRefreshing(false);
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        alertView = new AlertView("是否删除此项", null, "取消", null, new String[]{"确定"}, getContext(), AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object object, int which) {
                // which 0 is the first entry of the others array, the single confirm button; this
                // only starts the request, and the row goes when the reply arrives.
                switch (which) {
                    case 0:
                        // Position of the row chosen for deletion.
                        positionId = position;
                        DeleteItem(listData.get(positionId).getId());
                        break;
                }
            }
        });
        alertView.show();
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the match id and its owner's uid, both read from the tapped row in listData.
        activityMatchContentIntent = new Intent(getContext(), ActivityMatchContent.class);
        ListData item = listData.get(position);
        activityMatchContentIntent.putExtra("id", item.getId());
        activityMatchContentIntent.putExtra("uid", item.getUser().getUid());
        getActivity().startActivity(activityMatchContentIntent);

    }

    @Override
    public void onRefresh() {
        if (CheckUtil.isNetworkConnected()) {
            resetData();
            downloadData();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Acts only when scrolling stops with the last row on screen, e.g. 20 rows and
                // last visible position 19.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Before the first reply pages is 0, so this passes; afterwards it stops once
                    // the server's current page equals its page count.
                    if (pages != pageCurrent && !loadingMore) {
                        loadingMore = true;
                        final int gen = generation;
                        // The generation is checked when the two second delay ends, so a refresh
                        // during the wait cancels this load.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (gen != generation) return;
                                moreData();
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


}
