/*
 * Lists nearby footballers for the current city as a paged, pull-to-refresh fragment with three
 * filter tabs. Each load builds a query, runs HttpApi.readJson on a new thread and posts the
 * parsed object to handler, which appends users to listData, the adapter's backing list, and
 * updates the page counters. resetData must run before a fresh load: it raises generation, cancels
 * a pending load-more and returns to page 1, so replies to earlier requests are dropped. A changed
 * tab selection and an updateLocation broadcast both reset and reload, while scrolling to the end
 * schedules the next page through loadMore.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.ListFragment;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.popupWindow.ExpandTabView;
import com.solrovo.hexin.popupWindow.FootballerViewMiddle;
import com.solrovo.hexin.popupWindow.FootballerViewRight;
import com.solrovo.hexin.popupWindow.ViewLeft;
import com.solrovo.hexin.search.FriendActivity;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NearnessFootballer extends ListFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener{

    /**
     * Built over listData in onCreateView; it must exist before initData runs, since resetData
     * clears it.
     */
    private NearnessFootballerListAdapter adapter;

    /**
     * Backing list of the adapter: adapter.clear empties it and handler appends to it, so
     * onItemClick positions index straight into it.
     */
    private List<User> listData = new ArrayList<>();

    private ExpandTabView expandTabView = null;

    private ViewLeft viewLeft;
    private FootballerViewMiddle viewMiddle;
    private FootballerViewRight viewRight;
    /**
     * Tab content views in tab order; getPosition compares by identity against this list to find a
     * selection's tab index.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     */
    public static NearnessFootballer newInstance() {
        return new NearnessFootballer();
    }

    /**
     * On a location change, clears the rows, resets all three tab titles to their defaults and
     * loads page 1 through initData, whose query carries only city and page, so no earlier filter
     * applies.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("updateLocation")){

                adapter.clear();
                listView.setAdapter(adapter);
                updateExpendView();
                initData();

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Registered here and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateLocation");
        getActivity().registerReceiver(mRefreshBroadcastReceiver,intentFilter);

        listData = new ArrayList<>();
        rootView = inflater.inflate(R.layout.nearness_list_footballer, null);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        // initView must come first: initValue and initListener use the tab views it creates.
        initView();
        initValue();
        initListener();
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new NearnessFootballerListAdapter(getActivity(), R.layout.nearness_list_footballer_layout, listData);
        // The footer is added as not selectable; it still counts in getCount, which
        // onScrollStateChanged compares against.
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null), null, false);
        listView.setAdapter(adapter);
        initData();
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        return rootView;
    }

    /** Raised by resetData, so a page asked for before the list was emptied is not added. */
    private int generation;

    /**
     * Removing loadMore stops an already scheduled page fetch from running after the reset and
     * asking for page 2 of the new list.
     */
    private void resetData(){
        generation++;
        handler.removeCallbacks(loadMore);
        setPageCurrent(1);
        adapter.clear();
    }
    /**
     * Only advances the page number; the caller performs the fetch.
     */
    private void moreData(){
        setPageCurrent(getPageCurrent()+1);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if(CheckUtil.isLogin()){

            if(CheckUtil.isNetworkConnected()){

                // With no data the list view is hidden instead of opening a profile.
                if(listData.size() != 0){

                    User user = listData.get(position);

                    getActivity().startActivity(new Intent(getContext(), FriendActivity.class).putExtra("uid",user.getUid()));

                }else{
                    listView.setVisibility(View.GONE);
                }
            }else{
                new SVProgressHUD(getContext()).showInfoWithStatus(getString(R.string.toast_network_connection_failed), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            }
        }else{

            Action.startLogin(getContext());
        }
    }

    /**
     * Advances the page and fetches it with the current tab filters, unlike downloadData, which
     * sends only city and page.
     */
    private final Runnable loadMore = new Runnable() {

        @Override
        public void run() {
            moreData();
            initUpdateData();
        }

    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch(scrollState){
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                // The last visible position equals count-1 only when the footer, the last row, is
                // on screen; with pages 3 and pageCurrent 3 nothing is scheduled. Removing any
                // earlier post before the 2000 ms delay means repeated idle events leave at most
                // one pending fetch.
                if(view.getLastVisiblePosition()==view.getCount()-1 && pages != pageCurrent){

                    handler.removeCallbacks(loadMore);
                    handler.postDelayed(loadMore, 2000);

                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onRefresh(){

        // Offline, the spinner is stopped here because no message will reach handler to stop it.
        if(CheckUtil.isNetworkConnected()){
            resetData();
            initUpdateData();
        }else{
            swipeRefreshLayout.setRefreshing(false);
            new SVProgressHUD(getContext()).showInfoWithStatus(getString(R.string.toast_network_connection_failed), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        }
    }

    /**
     * Used at start and after a location change; offline it only stops the spinner and keeps the
     * current rows.
     */
    private void initData(){

        if(CheckUtil.isNetworkConnected()){
            resetData();
            downloadData();
        }else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void downloadData(){

        // Captured so handler can drop this reply if resetData ran in the meantime.
        final int gen = generation;
        new Thread(new Runnable() {
            String json;
            JSONObject object;
            @Override
            public void run() {
                try {

                    String city = URLEncoder.encode(App.getCity(),"UTF-8");
                    json = HttpApi.readJson("action=getData&type=nearnessFootballer&city=" + city + "&page=" + pageCurrent);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    object = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.what = DOWNLOAD_DATA;
                    msg.arg2 = gen;
                    msg.obj = object;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // This failure message carries arg1 0, so handler skips the page step-back and
                    // only shows the notice.
                    handler.sendEmptyMessage(2);
                }

            }
        }).start();

    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_DATA:
                    // A reply from before the latest reset is ignored, though the spinner is still
                    // stopped below.
                    if (msg.arg2 != generation) {
                        break;
                    }

                    JSONObject json = (JSONObject) msg.obj;

                    try {
                        // Page counters come from the reply when it has a page object, and pages
                        // then decides whether scrolling may load more.
                        if(json.optJSONObject("page") != null){
                            JSONObject page = json.getJSONObject("page");
                            pageCurrent = Integer.parseInt(page.optString("pageCurrent"));
                            pages = Integer.parseInt(page.optString("pages"));
                        }
                        // Posts are appended, so each page adds rows; only resetData empties the
                        // list. A missing posts array makes getJSONArray throw, which is caught
                        // here.
                        for (int i = 0; i < json.getJSONArray("posts").length(); i++) {

                            JSONObject post = (JSONObject) json.getJSONArray("posts").get(i);
                            User user = new User();
                            user.setUid(post.optString("uid"));
                            user.setAvatarUrl(post.optString("avatarUrl"));
                            user.setSummary(post.optString("summary"));
                            user.setUsername(post.optString("username"));
                            user.setPosition(post.optString("position"));
                            user.setArea(post.optString("area"));
                            user.setSexCode(post.optString("sex"));
                            user.setIdentity(post.optString("identity"));
                            user.setBirthYear(post.optString("birthYear"));
                            user.setUid(post.optString("uid"));
                            listData.add(user);

                        }
                        // Makes the list visible again after onItemClick hid it while empty.
                        if(listData.size() != 0){
                            listView.setVisibility(View.VISIBLE);
                        }

                        adapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    // Fetch failed: step a load-more page back and show a notice.
                    if(msg.arg1 > 1 && pageCurrent == msg.arg1){
                        setPageCurrent(msg.arg1 - 1);
                    }
                    // No notice when the fragment has no context or no city is known.
                    if(getContext() != null && App.getCity() != null){
                        new SVProgressHUD(getContext()).showInfoWithStatus(getString(R.string.toast_network_connection_failed), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                    }
                    break;
            }
            // Runs after every message, including dropped stale replies and failures.
            swipeRefreshLayout.setRefreshing(false);
        }
    };


    private void initView(){
        expandTabView = (ExpandTabView) rootView.findViewById(R.id.expand_tab_view);
        viewLeft = new ViewLeft(getContext());
        viewMiddle = new FootballerViewMiddle(getContext());
        viewRight = new FootballerViewRight(getContext());

    }

    /**
     * The default titles go to setValue, while each tab's shown title is its view's current text.
     */
    private void initValue(){

        mViewArray.clear();
        mViewArray.add(viewLeft);
        mViewArray.add(viewMiddle);
        mViewArray.add(viewRight);

        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("区域");
        mTextArray.add("筛选");
        mTextArray.add("排序");
        expandTabView.setTitle(viewLeft.getShowText(), 0);
        expandTabView.setTitle(viewMiddle.getShowText(), 1);
        expandTabView.setTitle(viewRight.getShowText(), 2);

        expandTabView.setValue(mTextArray, mViewArray);
    }

    private void initListener(){

        viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(String position, String showText) {


                onRefresh(viewLeft, showText);
            }
        });

        viewMiddle.setOnSelectListener(new FootballerViewMiddle.OnSelectListener() {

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

    /**
     * Closes the open tab popup; reloads only when the chosen text differs from the tab's title,
     * so picking the same option again sends no request.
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
     * Returns -1 for a view not in mViewArray, which onRefresh treats as no tab.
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
     * Resets titles to the defaults that initUpdateData treats as no filter, and refreshes each
     * popup view.
     */
    private void updateExpendView(){
        expandTabView.setTitle("区域", 0);
        expandTabView.setTitle("筛选", 1);
        expandTabView.setTitle("排序", 2);

        viewLeft.update();
        viewMiddle.update();
        viewRight.update();
    }

    /**
     * Builds the query from the current page and tab titles, then fetches it. Example: page 2,
     * middle tab on 26~35 and the age sort selected gives the base query followed by
     * &beginAge=26&endAge=35&sort=age.
     */
    private void initUpdateData() {

        String baseQuery,query;
        String middle = "";
        String right = "";

        String city = null;
        try {
            city = URLEncoder.encode(App.getCity(),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        query = baseQuery = "action=getData&type=nearnessFootballer&city=" + city
                + "&page=" + pageCurrent;

        // Area is sent only when the left tab holds something other than its default or the
        // current city name, so choosing the city itself returns the unfiltered list.
        if(!expandTabView.getTitle(0).equals("区域") && !(expandTabView.getTitle(0).equals(App.getCity()))){

            String encodedArea = null;
            try {
                encodedArea = URLEncoder.encode(expandTabView.getTitle(0), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String areaParam = "&area=" + encodedArea;
            query = baseQuery + areaParam;

        }

        // Age ranges become beginAge and endAge, positions become an encoded position parameter,
        // and any other title adds nothing.
        if(!expandTabView.getTitle(1).equals("筛选")){

            switch (expandTabView.getTitle(1)){

                case "16~25":
                    middle = "&beginAge=16&endAge=25";
                    break;

                case "26~35":
                    middle = "&beginAge=26&endAge=35";
                    break;

                case "36~45":
                    middle = "&beginAge=36&endAge=45";
                    break;

                case "46~55":
                    middle = "&beginAge=46&endAge=55";
                    break;

                case "56以上":
                    middle = "&beginAge=56&endAge=null";
                    break;

                // Adds no parameter and passes the default text to the one-argument setTitle.
                case "不限":
                    expandTabView.setTitle("筛选");

                    break;

                case "前锋":
                case "前卫":
                case "后卫":
                case "前腰":
                case "后腰":
                case "中后卫":
                case "门将":

                    try {
                        middle = "&position=" + URLEncoder.encode(expandTabView.getTitle(1),"UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

            }

            // baseQuery is moved up to query, so each tab appends to what the earlier tabs built.
            baseQuery = query;

            query = baseQuery + middle;

        }

        if(!expandTabView.getTitle(2).equals("排序")){

            // Only the age option maps to a sort parameter; any other title adds nothing.
            switch (expandTabView.getTitle(2)){

                case "年龄由小到大":
                    right = "&sort=age";
                    break;

            }

            baseQuery = query;

            query = baseQuery + right;

        }

        final String finalQuery = query;
        // Page and generation are read now, on the calling thread, so the reply and any failure
        // report refer to this request even if both change before it finishes.
        final int requestedPage = pageCurrent;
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
                    // arg1 carries the requested page, letting handler step back only if that page
                    // is still current.
                    handler.obtainMessage(2, requestedPage, 0).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onDestroy(){

        super.onDestroy();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
    }

    private View.OnKeyListener backlistener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (expandTabView!=null && expandTabView.isShown()) {
                    expandTabView.onPressBack();
                }
                return true;
            }else{
                return false;
            }

        }
    };

}
