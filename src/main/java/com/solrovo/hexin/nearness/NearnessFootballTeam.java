/*
 * Shows a paged, pull-to-refresh list of nearby football teams for the current city, with three
 * drop-down tabs for area, head-count range and sort order. Requests run on background threads
 * that call HttpApi.readJson and send the parsed JSON to the main-thread handler, which appends
 * teams to listData and updates the page counters. A generation counter, raised by each resetData,
 * tags every successful reply so replies for a list that has since been cleared are dropped.
 * Scrolling to the last row schedules the next page after a delay. Tab changes and pull-to-refresh
 * reset to page 1 and reload with the tab filters, while an updateLocation broadcast resets the
 * tabs and reloads through initData.
 */
package com.solrovo.hexin.nearness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.solrovo.hexin.footballTeam.FootballTeamInfo;
import com.solrovo.hexin.models.FootballTeam;
import com.solrovo.hexin.popupWindow.ExpandTabView;
import com.solrovo.hexin.popupWindow.FootballTeamViewMiddle;
import com.solrovo.hexin.popupWindow.FootballTeamViewRight;
import com.solrovo.hexin.popupWindow.ViewLeft;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NearnessFootballTeam extends ListFragment
        implements AdapterView.OnItemClickListener,
                    SwipeRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener {

    /**
     * Backing list handed to the adapter; the handler appends parsed teams here and then calls
     * notifyDataSetChanged.
     */
    private List<FootballTeam> listData  = new ArrayList<>();
    private NearnessFootballTeamListAdapter adapter;
    private FootballTeam footballTeam;
    private Intent intent;
    private HUD hud;

    private ExpandTabView expandTabView = null;
    private ViewLeft viewLeft;
    private FootballTeamViewMiddle viewMiddle;
    private FootballTeamViewRight viewRight;
    private ArrayList<View> mViewArray = new  ArrayList<>();

    /**
     * Query pieces kept in fields across calls to initUpdateData; middle and right keep their last
     * value when a tab title matches no case.
     */
    String queryWithArea = null;
    String areaParam = null;
    String middle = null;
    String right = null;
    private final int JOIN_FOOTBALL_TEAM = 9;

    public static NearnessFootballTeam newInstance(){
        return new NearnessFootballTeam();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hud = new HUD(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateLocation");
        // Registered here and unregistered in onDestroy, so the receiver stays active between
        // those two callbacks, across any re-creation of the view.
        getActivity().registerReceiver(mRefreshBroadcastReceiver,intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nearness_list_football_team, container, false);
        footerView = inflater.inflate(R.layout.list_footer, null);
        listView = (ListView) rootView.findViewById(R.id.list_content);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        // initView must run before initValue and initListener, because both use the three tab
        // views it creates.
        initView();
        initValue();
        initListener();
        // The adapter must exist before initData runs, since resetData clears it.
        adapter = new NearnessFootballTeamListAdapter(getActivity(),R.layout.nearness_list_football_team_layout,listData);
        // The false argument makes the footer row not selectable.
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        initData();
        return rootView;
    }

    /**
     * Loads page 1 without any tab filters; with no network it only stops the refresh spinner and
     * shows a message.
     */
    private void initData()  {
        if(CheckUtil.isNetworkConnected()){
            resetData();
            downloadData();
        }else {
            swipeRefreshLayout.setRefreshing(false);
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    /** Raised by resetData, so a page asked for before the list was emptied is not added. */
    private int generation;

    /**
     * Starts a fresh list. Raising generation makes replies to older requests ignored, removing
     * loadMoreRunnable stops a scheduled next page, and the page number returns to 1.
     */
    private void resetData() {
        generation++;
        handler.removeCallbacks(loadMoreRunnable);
        pageCurrent = 1;
        adapter.clear();
    }
    /**
     * Only advances the page number; the caller then issues the request.
     */
    private void moreData() {
        setPageCurrent(getPageCurrent() + 1);
    }

    private void downloadData() {
        // The generation at request time is captured so the handler can tell whether the list was
        // reset while the request ran.
        final int gen = generation;
        new Thread(new Runnable() {
            String city;
            String json;
            JSONObject jsonObject;

            @Override
            public void run() {

                try {
                    // The city is URL-encoded as UTF-8 because it is placed into the query string.
                    city = URLEncoder.encode(App.getCity(), "UTF-8");
                    json = HttpApi.readJson("action=getData&type=nearnessFootballTeam&city=" + city + "&page=" + pageCurrent);
                    JSONTokener jsonTokener = new JSONTokener(json);

                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;

                    msg.what = DOWNLOAD_DATA;
                    msg.arg2 = gen;
                    handler.sendMessage(msg);

                }catch (Exception e){
                    e.printStackTrace();
                    // Any failure, including a reply that is not a JSON object, sends message 2,
                    // which carries no generation.
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    private void initView(){
        expandTabView = (ExpandTabView) rootView.findViewById(R.id.expandtab_view);
        viewLeft = new ViewLeft(getContext());
        viewMiddle = new FootballTeamViewMiddle(getContext());
        viewRight = new FootballTeamViewRight(getContext());
    }

    /**
     * Ties each tab index to its drop-down view (0 area, 1 count filter, 2 sort); getPosition and
     * initUpdateData rely on this order.
     */
    private void initValue() {
        mViewArray.clear();
        mViewArray.add(viewLeft);
        mViewArray.add(viewMiddle);
        mViewArray.add(viewRight);
        ArrayList<String> mTextArray = new ArrayList<>();
        mTextArray.add("区域");
        mTextArray.add("筛选");
        mTextArray.add("排序");
        expandTabView.setTitle(viewLeft.getShowText(), 0);
        expandTabView.setTitle(viewMiddle.getShowText(), 1);
        expandTabView.setTitle(viewRight.getShowText(), 2);
        expandTabView.setValue(mTextArray, mViewArray);
    }
    private void initListener() {
        viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(String position, String showText) {
                onRefresh(viewLeft, showText);
            }
        });
        viewMiddle.setOnSelectListener(new FootballTeamViewMiddle.OnSelectListener() {
            @Override
            public void getValue(String showText) {
                onRefresh(viewMiddle, showText);
            }
        });
        viewRight.setOnSelectListener(new FootballTeamViewRight.OnSelectListener() {
            public void getValue(String position, String showText) {
                onRefresh(viewRight, showText);
            }
        });
    }
    /**
     * Closes the open drop-down, then reloads from page 1 only if the picked text differs from the
     * tab's current title; choosing the same entry again does nothing more.
     */
    private void onRefresh(View view, String showText) {
        expandTabView.onPressBack();
        int position = getPosition(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
            resetData();
            initUpdateData();
        }
    }
    /**
     * Matches by identity, returning -1 for a view that is not one of the three tabs.
     */
    private int getPosition(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the three tab titles back to their defaults and refreshes each drop-down, so a later
     * initUpdateData adds no filters.
     */
    private void updateExpendView(){
        expandTabView.setTitle("区域",0);
        expandTabView.setTitle("筛选",1);
        expandTabView.setTitle("排序",2);
        viewLeft.update();
        viewMiddle.update();
        viewRight.update();
    }

    /**
     * Builds the query from the current page and tab titles, then requests it on a background
     * thread and reports to the handler the same way downloadData does.
     */
    private void initUpdateData() {
        String city = null;
        try {
            city = URLEncoder.encode(App.getCity(), "UTF-8");
        }catch (Exception e){
            e.printStackTrace();
        }

        String url = "action=getData&type=nearnessFootballTeam&city=" + city + "&page=" + pageCurrent;

        // An area is added only when the area tab shows something other than its default title or
        // the current city name.
        if(!expandTabView.getTitle(0).equals("区域") && !expandTabView.getTitle(0).equals(App.getCity())){
            String area = null;
            try {
                area = URLEncoder.encode(expandTabView.getTitle(0), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            areaParam = "&area=" + area;
            queryWithArea = url + areaParam;
        }else {
            queryWithArea = url;
        }

        if(!expandTabView.getTitle(1).equals("筛选")) {
            // Maps a head-count label to a range. For example, "40~60人" gives
            // "&beginCount=41&endCount=60", so page 1 with that filter and no area ends in
            // "&page=1&beginCount=41&endCount=60".
            switch (expandTabView.getTitle(1)){
                case "20人以下":
                    middle = "&beginCount=null&endCount=20";
                    break;
                case "20~40人":
                    middle = "&beginCount=21&endCount=40";
                    break;
                case "40~60人":
                    middle = "&beginCount=41&endCount=60";
                    break;
                case "60~80人":
                    middle = "&beginCount=61&endCount=80";
                    break;
                case "80~100人":
                    middle = "&beginCount=81&endCount=100";
                    break;
                case "100人以上":
                    middle = "&beginCount=101&endCount=null";
                    break;
            }

            url = queryWithArea + middle;
        }else {
            url = queryWithArea;
        }

        if(!expandTabView.getTitle(2).equals("排序")){
            // Only "人数由多到少" sets a sort parameter, "&sort=count".
            switch (expandTabView.getTitle(2)){
                case "人数由多到少":
                    right = "&sort=count";
                    break;
            }
            url = url + right;
        }
        // Held in a variable that is never reassigned, so the anonymous Runnable can capture it.
        String finalQuery = url;
        final int gen = generation;
        new Thread(new Runnable() {
            String json;
            JSONObject myJson;

            @Override
            public void run() {
                try {
                    json = HttpApi.readJson(finalQuery);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    myJson = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = myJson;

                    msg.what = DOWNLOAD_DATA;
                    msg.arg2 = gen;
                    handler.sendMessage(msg);

                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On a location change the list is emptied, the tabs return to their defaults, and
            // initData loads page 1 for the new city.
            if(action.equals("updateLocation")){
                adapter.clear();
                listView.setAdapter(adapter);
                // 刷新UI
                adapter.notifyDataSetChanged();
                updateExpendView();
                initData();
            }
        }
    };
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_DATA:
                    // A reply tagged with an older generation belongs to a list that resetData has
                    // cleared since, so it is dropped.
                    if (msg.arg2 != generation) {
                        break;
                    }
                    JSONObject data,page,jsonObject;
                    JSONArray jsonArray;
                    data = (JSONObject) msg.obj;
                    try {
                        // The server's page block, when present, overwrites pageCurrent and pages;
                        // onScrollStateChanged compares the two to decide whether more pages
                        // remain.
                        if(data.optJSONObject("page") != null){
                            page = data.getJSONObject("page");
                            pageCurrent = Integer.parseInt(page.optString("pageCurrent"));
                            pages = Integer.parseInt(page.optString("pages"));
                        }
                        // Rows are added only when "posts" is an array. If the key is missing, the
                        // exception skips adding rows.
                        if(data.get("posts") instanceof JSONArray){
                            jsonArray = data.getJSONArray("posts");
                            for (int i = 0; i < jsonArray.length(); i++){
                                jsonObject = (JSONObject) jsonArray.get(i);
                                footballTeam = new FootballTeam();
                                footballTeam.setName(jsonObject.optString("name"));
                                footballTeam.setImageUrl(jsonObject.optString("logoUrl"));
                                footballTeam.setPlace(jsonObject.optString("place"));
                                footballTeam.setTid(jsonObject.optString("id"));
                                // An unparsable count ends the loop. Rows already added stay, and
                                // the catch still calls notifyDataSetChanged.
                                footballTeam.setPersonalCount(Integer.parseInt(jsonObject.optString("count")));
                                footballTeam.setSummary(jsonObject.optString("summary"));
                                footballTeam.setAvgAge(jsonObject.optString("avgAge"));
                                listData.add(footballTeam);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    // The request failed, so a page number raised by moreData is taken back.
                    if (pageCurrent > 1) {
                        pageCurrent--;
                    }
                    // The message is shown only while the fragment is attached, since getString
                    // needs that, and only when a city is known.
                    if (isAdded() && App.getCity() != null)
                        hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
                    break;
            }
            // Runs for every message, so the refresh spinner stops on success, failure or a
            // dropped stale reply.
            swipeRefreshLayout.setRefreshing(false);
        }
    };
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(CheckUtil.isNetworkConnected()){
            // An id of -1 only hides the footer instead of opening a team.
            if (id == -1) {
                footerView.setVisibility(View.INVISIBLE);
            } else {
                footballTeam = listData.get(position);
                // Opens the team's detail screen, passing its id under the "tid" key.
                intent = new Intent(getContext(), FootballTeamInfo.class);
                Bundle b = new Bundle();
                b.putString("tid", footballTeam.getTid());
                intent.putExtras(b);
                getContext().startActivity(intent);
            }
        }else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }
    @Override
    public void onRefresh() {
        if(CheckUtil.isNetworkConnected()){
            resetData();
            initUpdateData();
        }else {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getContext(), getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Advances the page and requests it with the current filters; posted with a delay from
     * onScrollStateChanged and cancelled by resetData.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            moreData();
            initUpdateData();
        }
    };
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_TOUCH_SCROLL:
                break;
            case SCROLL_STATE_IDLE:
                // load the next page once the last row is visible
                if (view.getLastVisiblePosition() == (view.getCount() - 1) && pages != pageCurrent) {
                    // view.getCount includes the footer, so the last position is the footer row;
                    // when pages equals pageCurrent nothing is scheduled. Any pending load is
                    // removed first, so several idle events within 2000 ms produce one request,
                    // 2000 ms after the last.
                    handler.removeCallbacks(loadMoreRunnable);
                    handler.postDelayed(loadMoreRunnable, 2000);
                }
                break;
            case SCROLL_STATE_FLING:
                break;
        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
    }
}
