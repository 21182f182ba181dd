/*
 * Shows a paged grid of football clubs near the current city, with three filter tabs (team,
 * position or age, sort order) above it. Each load runs HttpApi.readJson on a new thread and posts
 * the result to handler, which parses it into Club entries appended to the shared listData that
 * the adapter displays. A separate thread loads the team list used to turn the team tab's title
 * into a subjectiveId parameter. resetData runs before each first-page request: it empties
 * listData, returns to page 1, cancels a pending next-page load and raises generation, and the
 * handler drops any page response tagged with an older generation. Next pages are fetched by a
 * delayed runnable when scrolling stops at the last item, and an updateLocation broadcast resets
 * the tabs and reloads.
 */
package com.solrovo.hexin.nearness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.ListFragment;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.mine.entity.AllTeam;
import com.solrovo.hexin.mine.entity.Club;
import com.solrovo.hexin.mine.fansItemModify.FootballClubInfo;
import com.solrovo.hexin.popupWindow.ClubLeft;
import com.solrovo.hexin.popupWindow.ExpandTabView;
import com.solrovo.hexin.popupWindow.FootballClubViewMiddle;
import com.solrovo.hexin.popupWindow.FootballerViewRight;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NearnessClub extends ListFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{

    /**
     * The one list the adapter shows. onCreateView replaces it before the adapter is built; after
     * that, code only clears or appends in place, so the adapter keeps seeing the same object.
     */
    private List<Club> listData = new ArrayList<>();
    /** Raised by resetData, so a page asked for before the list was emptied is not added. */
    private int generation;
    private NearnessClubListAdapter adapter;
    private GridView myGridView;
    private ClubLeft viewLeft;

    private FootballClubViewMiddle viewMiddle;
    private FootballerViewRight viewRight;
    private ExpandTabView expandTabView = null;
    /**
     * Tab content views in tab order 0 to 2. getPosition returns an index into this list, and that
     * index must match the tab indices used by setTitle and getTitle.
     */
    private ArrayList<View> mViewArray =  new ArrayList<>();
    /**
     * Filled from the what=101 response and empty until then; while it is empty, initUpdateData
     * adds no team parameter.
     */
    private ArrayList<AllTeam> allTeam = new ArrayList<>();
    /**
     * Created without a Looper, so it runs on the thread that constructs the fragment. Worker
     * threads post what=1 with a parsed club-page JSONObject, what=2 when a club page fails and
     * what=101 with the raw team-list string.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case DOWNLOAD_DATA:
                    // Stale page: a load sent while generation was 3 is dropped once a reset has
                    // raised it to 4. The break still reaches setRefreshing(false) below.
                    if (msg.arg2 != generation) {
                        break;
                    }
                    JSONObject json = (JSONObject) msg.obj;
                    try {
                        // The page object supplies pageCurrent and pages, which
                        // onScrollStateChanged compares to decide whether another page exists.
                        JSONObject page = json.getJSONObject("page");
                        if (json.optJSONObject("page")!=null){
                            pageCurrent = Integer.parseInt(page.optString("pageCurrent"));
                            pages = Integer.parseInt(page.optString("pages"));
                        }
                        // Each post becomes one Club appended after the rows already shown, so
                        // page 2 follows page 1 in the grid.
                        for (int i = 0;i<json.getJSONArray("posts").length();i++){
                            JSONObject js = (JSONObject) json.getJSONArray("posts").get(i);
                            Club club = new Club();
                            club.setName(js.optString("name"));
                            club.setLogoUrl(js.optString("logoUrl"));
                            club.setClubId(js.optString("clubId"));
                            club.setSubjectiveName(js.optString("subjectiveName"));
                            club.setSubjectiveLogoUrl(js.optString("subjectiveLogoUrl"));
                            club.setCity(js.optString("city"));
                            club.setArea(js.optString("area"));
                            club.setPlace(js.optString("place"));
                            club.setCity(js.optString("city"));
                            club.setUid(js.optString("uid"));
                            club.setCreatedYear(js.optString("createdYear"));
                            club.setScore(js.optInt("score"));
                            club.setCount(js.optInt("count"));
                            club.setAvgAge(js.optInt("avgAge"));
                            club.setSubjectiveId(js.optInt("subjectiveId"));

                            listData.add(club);
                        }
                        // The grid is made visible again once it holds rows, since onItemClick
                        // hides it when it is tapped while empty.
                        if (listData.size()!=0){
                            myGridView.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response still refreshes the adapter, so clubs added before
                        // the error in this loop are shown.
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    // The request failed, so a page number raised by moreData is taken back.
                    if (pageCurrent > 1) {
                        pageCurrent--;
                    }
                    // The toast needs an attached fragment for getContext and getString, and it is
                    // shown only when a city is known.
                    if (isAdded() && App.getCity() != null)
                        new SVProgressHUD(getContext()).showInfoWithStatus(getString(R.string.toast_network_connection_failed));
                    break;
                case 101:
                    try {
                        JSONObject js = new JSONObject((String)msg.obj);
                        if (js.optString("status").equals("ok")){
                            JSONArray jss = js.optJSONArray("posts");
                            for (int i =0;i<jss.length();i++){
                                JSONObject team = jss.optJSONObject(i);
                                // Entries with level 0 are left out of allTeam, so their names
                                // never match in initUpdateData.
                                if (team.optInt("level")!=0){
                                    AllTeam at = new AllTeam();
                                    at.setId(team.optInt("id"));
                                    at.setImageUrl(team.optString("logoUrl"));
                                    at.setName(team.optString("name"));
                                    at.setPid(team.optInt("pid"));
                                    allTeam.add(at);
                                }
                            }
                            // A team picked before this list came was sent without its filter.
                            if (teamPicked()) {
                                resetData();
                                initUpdateData();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Runs after each handled message, stale and failed ones included, so the
            // pull-to-refresh spinner stops.
            swipeRefreshLayout.setRefreshing(false);
        }
    };


    public static NearnessClub newInstance() {
        return new NearnessClub();
    }
    public NearnessClub() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver registered here is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateLocation");
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);

        listData = new ArrayList<>();
        rootView = inflater.inflate(R.layout.nearness_list_club, null);

        myGridView = (GridView) rootView.findViewById(R.id.list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);


        initAllteam();
        // initView must run before initValue and initListener, which use the three tab views it
        // creates.
        initView();
        initValue();
        initListener();

        swipeRefreshLayout.setOnRefreshListener(this);
        // The adapter must exist before initData, because resetData notifies it.
        adapter = new NearnessClubListAdapter(myGridView, getActivity(), listData);
        myGridView.setAdapter(adapter);
        initData();

        myGridView.setOnItemClickListener(this);
        myGridView.setOnScrollListener(this);
        return rootView;
    }

    /**
     * Fetches the world team list once. Only a successful read posts what=101; an exception is
     * just logged, and allTeam stays empty.
     */
    private void initAllteam() {
        new Thread(new Runnable() {
            String json;
            @Override
            public void run() {
                try {
                    json = HttpApi.readJson("action=getData&type=worldTeam");
                    Log.i("123",json);
                    Message mse = new Message();
                    mse.what = 101;
                    mse.obj = json;
                    handler.sendMessage(mse);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns to page 1, drops a pending next-page load and empties the shared list so the next
     * response starts a new result set.
     */
    private void resetData(){
        generation++;
        // myGridView is the token the scroll listener posts its runnable under, so this cancels a
        // next-page load that is still waiting out its delay.
        handler.removeCallbacksAndMessages(myGridView);
        setPageCurrent(1);
        // removeAll with itself empties the list in place, so the adapter keeps its reference.
        listData.removeAll(listData);
        adapter.notifyDataSetChanged();
    }
    private void moreData(){
        // Only advances the page number. The caller then sends the request, and a failure (what=2)
        // steps the number back.
        setPageCurrent(getPageCurrent()+1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (CheckUtil.isLogin()) {
            if (CheckUtil.isNetworkConnected()) {
                // While the list is empty a tap cannot map to a club, so the grid is hidden
                // instead.
                if (listData.size() != 0) {
                    Club club = listData.get(position);
                    getActivity().startActivity(new Intent(getContext(), FootballClubInfo.class).putExtra("cid", club.getClubId()));
                }else{
                    myGridView.setVisibility(View.GONE);
                }
            } else {
                new SVProgressHUD(getContext()).showInfoWithStatus(getString(R.string.toast_network_connection_failed), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            }
        }else {
            Action.startLogin(getContext());
        }
    }

    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new location drops the current rows, puts the tabs back to their default titles
            // and reloads the first page without filters through initData.
            if(intent.getAction().equals("updateLocation")){
                listData.removeAll(listData);
                adapter.notifyDataSetChanged();
                updateExpendView();
                initData();
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState)
        {
            case SCROLL_STATE_IDLE:
                // Loads more only when the list has come to rest with its last item in view and
                // the reported page count has not been reached.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (pages != pageCurrent) {
                        // Any earlier pending load is removed first, so several stops within the
                        // 2000 ms delay start only one request. For example, with pageCurrent 2
                        // and pages 5, the runnable moves to page 3 and requests it.
                        handler.removeCallbacksAndMessages(view);
                        handler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                moreData();
                                initUpdateData();
                            }
                        }, view, SystemClock.uptimeMillis() + 2000);
                    }
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
    @Override
    public void onRefresh() {
        // A pull resets to page 1 and reloads with the current tab filters; offline, it only stops
        // the spinner and shows a toast.
        if (CheckUtil.isNetworkConnected()) {
            resetData();
            initUpdateData();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            new SVProgressHUD(getContext()).showInfoWithStatus(getString(R.string.toast_network_connection_failed), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        }
    }

    /**
     * Used for the first load and for location reloads. Unlike onRefresh, it ignores the tabs and
     * goes through downloadData. Offline, it leaves the list as it is.
     */
    private void initData() {
        if (CheckUtil.isNetworkConnected()) {
            resetData();
            downloadData();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void downloadData() {
        // generation is read here on the calling thread, so the response is tagged with the result
        // set it was requested for. pageCurrent, by contrast, is read inside the thread when the
        // query is built.
        final int gen = generation;
        new Thread(new Runnable() {
            String json;
            JSONObject object;
            @Override
            public void run() {

                try {

                    // Any failure, including encoding the city or a response that is not a JSON
                    // object, posts what=2 instead of data.
                    String city = URLEncoder.encode(App.getCity(), "UTF-8");

                    json = HttpApi.readJson("action=getData&type=nearnessClub&city="+city+"&page="+ pageCurrent );
                    JSONTokener jsonTokener = new JSONTokener(json);
                    object = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.what = DOWNLOAD_DATA;
                    msg.arg2 = gen;
                    msg.obj = object;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    private void initView() {
        expandTabView = (ExpandTabView) rootView.findViewById(R.id.expand_tab_view	);
        viewLeft = new ClubLeft(getContext());
        viewMiddle = new FootballClubViewMiddle(getContext());
        viewRight = new FootballerViewRight(getContext());
    }

    private void initValue() {

        // Clearing first keeps the list at exactly three views even if this runs again.
        mViewArray.clear();
        mViewArray.add(viewLeft);
        mViewArray.add(viewMiddle);
        mViewArray.add(viewRight);
        ArrayList<String> mTextArray = new ArrayList<>();
        mTextArray.add("球队");
        mTextArray.add("筛选");
        mTextArray.add("排序");

        // Tab indices 0 to 2 here follow the same order as mViewArray.
        expandTabView.setTitle(viewLeft.getShowText(), 0);
        expandTabView.setTitle(viewMiddle.getShowText(), 1);
        expandTabView.setTitle(viewRight.getShowText(), 2);

        expandTabView.setValue(mTextArray, mViewArray);
    }

    private View.OnKeyListener backlistener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Consumes each back key press and closes the open tab panel when the tab view is
            // shown; other keys pass through.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_BACK) {
                if (expandTabView != null && expandTabView.isShown()) {
                    expandTabView.onPressBack();
                }
                return true;
            }
            return false;
        }
    };
    private void initListener() {
        // All three views report a choice through onRefresh(View, String), which finds the tab
        // from the view's identity.
        viewLeft.setOnSelectListener(new ClubLeft.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                onRefresh(viewLeft, showText);
                Log.i("123",showText);
            }
        });
        viewMiddle.setOnSelectListener(new FootballClubViewMiddle.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                onRefresh(viewMiddle, showText);
            }
        });
        viewRight.setOnSelectListener(new FootballerViewRight.OnSelectListener() {

            @Override
            public void getValue(String position, String showText) {
                onRefresh(viewRight, showText);
            }
        });
    }
    private void onRefresh(View view, String showText) {
        expandTabView.onPressBack();
        int position = getPosition(view);
        // Reloads only when the chosen text differs from the tab's current title, so picking the
        // same entry again just closes the panel. A view not in mViewArray gives -1 and is
        // ignored.
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
            resetData();
            initUpdateData();
        }

    }

    /**
     * Compares by reference, not equals, so only the exact view objects added in initValue match.
     */
    private int getPosition(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    private void updateExpendView(){
        expandTabView.setTitle("球队",0);
        expandTabView.setTitle("筛选",1);
        expandTabView.setTitle("排序",2);
        viewLeft.update();
        viewMiddle.update();
        viewRight.update();
    }


    /** Whether the team tab shows a team rather than one of its two default titles. */
    private boolean teamPicked() {
        // Both default titles mean no team filter; any other title is treated as a team name.
        return !(expandTabView.getTitle(0).equals("球队")||expandTabView.getTitle(0).equals("不限球队"));
    }

    private void initUpdateData() {
        // If encoding fails, the error is logged and city stays null when the query is built.
        String city = null;
        try {
            city = URLEncoder.encode(App.getCity(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String baseQuery = "action=getData&type=nearnessClub&city="+city+"&page="+pageCurrent;
        String query = baseQuery;
        // The tab title is matched against team names in allTeam order, and the first match
        // supplies subjectiveId. Without a match, or before allTeam arrives, no team parameter is
        // added, and the what=101 handler reloads later.
        if(teamPicked()&&allTeam.size()!=0){
            String append = "";
            for (int i=0 ; i<allTeam.size();i++){
                if (expandTabView.getTitle(0).equals(allTeam.get(i).getName())){
                    append = "&subjectiveId="+allTeam.get(i).getId();
                    break;
                }
            }
            query = query+append;
        }

        if(!expandTabView.getTitle(1).equals("筛选")){
            String filterParam = "";

            // The seven position titles are sent URL-encoded as position. Age brackets map to
            // bounds; for example, "26~35" adds &beginAge=26&endAge=35. "不限" and unknown titles
            // add nothing.
            switch (expandTabView.getTitle(1)){
                case "不限":
                    expandTabView.setTitle("筛选");
                    break;
                case "前锋":
                    try {
                        filterParam="&position="+URLEncoder.encode(expandTabView.getTitle(1),"UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "前腰":
                    try {
                        filterParam="&position="+URLEncoder.encode(expandTabView.getTitle(1),"UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "前卫":
                    try {
                        filterParam="&position="+URLEncoder.encode(expandTabView.getTitle(1),"UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "后腰":
                    try {
                        filterParam="&position="+URLEncoder.encode(expandTabView.getTitle(1),"UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "中后卫":
                    try {
                        filterParam="&position="+URLEncoder.encode(expandTabView.getTitle(1),"UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "后卫":
                    try {
                        filterParam="&position="+URLEncoder.encode(expandTabView.getTitle(1),"UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "门将":
                    try {
                        filterParam="&position="+URLEncoder.encode(expandTabView.getTitle(1),"UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "16~25":
                    filterParam="&beginAge=16&endAge=25";
                    break;
                case "26~35":
                    filterParam="&beginAge=26&endAge=35";
                    break;
                case "36~45":
                    filterParam="&beginAge=36&endAge=45";
                    break;
                case "46~55":
                    filterParam="&beginAge=46&endAge=55";
                    break;
                case "56以上":
                    filterParam="&beginAge=56&endAge=null";
                    break;
            }
            query = query+filterParam;
        }
        if (!expandTabView.getTitle(2).equals("排序")){
            String sortParam = "";
            // Only "年龄由小到大" adds a parameter; other sort titles leave the query unchanged. For
            // example, page 1, team id 7 and "16~25" give
            // …&page=1&subjectiveId=7&beginAge=16&endAge=25&sort=age.
            switch (expandTabView.getTitle(2)){
                case "年龄由小到大":
                    sortParam = "&sort=age";
                    break;

            }
            query = query+sortParam;
        }
        // query is reassigned above, so this final copy is what the anonymous Runnable can
        // capture.
        final String finalQuery = query;
        // Captured now, after any resetData by the caller, so responses to this request match the
        // current generation.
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

                } catch (Exception e) {
                    e.printStackTrace();
                    // Posting what=2 steps back a page number that moreData raised before this
                    // request.
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
    }
}
