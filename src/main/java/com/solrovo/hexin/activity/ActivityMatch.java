/*
 * A list screen of match posts for the user's city, paged from HttpApi and narrowed by three
 * filter tabs (area, type or cost, sort). Loads run on background threads and post their replies
 * to mHandler, which parses them on the main thread into listData (shown through the adapter) or
 * into the two team lists. Every reload from page 1 bumps generation and cancels a pending
 * load-more, so replies from earlier loads are ignored. Scrolling to the footer schedules the next
 * page. A captain or admin can pick one of their teams to open MatchRelease. Location and login
 * broadcasts trigger a list reset or a team reload.
 */
package com.solrovo.hexin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.activityRelease.MatchRelease;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.database.DatabaseHelper;
import com.solrovo.hexin.mine.entity.Team;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.popupWindow.ExpandTabView;
import com.solrovo.hexin.popupWindow.ViewLeft;
import com.solrovo.hexin.popupWindow.ViewMiddle;
import com.solrovo.hexin.popupWindow.ViewRight;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ActivityMatch extends Fragment implements View.OnClickListener{

    /**
     * Static, so it holds the layout from the most recent onCreateView; the handler and the
     * failure callbacks use it to stop the spinner.
     */
    public static SwipeRefreshLayout swipeRefreshLayout;//下拉列表
    public Intent activityMatchContentIntent;
    private View rootView;
    private ListView listView;
    private ImageButton mimageButton;
    private PopupWindow popupWindow;
    private ActivityMatchListAdapter adapter;
    private Context context;
    private String currentCity;
    private List<ListData> listData = new ArrayList<ListData>();
    private String city;
    /**
     * Total page count from the last reply that had a page object; stays 0 until then.
     */
    private int pages = 0;
    /**
     * Page to request next, or the page the last reply reported; the handler overwrites it from
     * the server.
     */
    private int pageCurrent = 1;
    // Raised on every reload from page 1; replies asked for before it are dropped.
    private int generation = 0;
    private final int REFRESH =  11,LOAD_MORE = 10;

    /**
     * Set to LOAD_MORE by loadMoreRunnable and back to REFRESH only by pull-to-refresh; other
     * reloads keep its last value, which decides whether the handler re-sets the adapter or just
     * notifies it.
     */
    private int control = REFRESH;
    private final int DOWNLOAD_DATA = 1;//下载数据
    private final int READ_DATA = 2;//从数据库读取数据
    private ExpandTabView expandTabView = null;
    private ViewLeft viewLeft;
    private ViewMiddle viewMiddle;
    private ViewRight viewRight;

    private ArrayList<View> mViewArray = new ArrayList<>();

    /**
     * datas1 holds teams where the user is captain or admin and feeds the release picker; datas2
     * holds the rest.
     */
    private ArrayList<Team> datas1 = new ArrayList<>();
    private ArrayList<Team> datas2 = new ArrayList<>();

    private AlertView alertView;

    // Posted from the scroll listener to load the next page; at most one is pending.
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            pageCurrent = pageCurrent + 1;
            control = LOAD_MORE;
            initUpdateDate();
        }
    };

    public static ActivityMatch newInstance() {
        return new ActivityMatch();
    }


    @Override
    public void onAttach(Context context) {

        // Overwritten with getContext() in onCreateView.
        this.context = context;
        super.onAttach(context);
        Log.d("HotComment","onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateLocation");
        intentFilter.addAction("updateUserLoginStatus");
        // Paired with the unregister in onDestroy.
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_list_match,null);
        // initView must run before initValue and initListener, because they use the tab views it
        // creates.
        initView();
        initValue();
        // The team list is fetched only for a logged-in user; otherwise datas1 stays empty until a
        // login broadcast.
        if (CheckUtil.isLogin()){
            dataLoadTeam();
        }
        initListener();
        currentCity = App.getCity();
        context = getContext();
        activityMatchContentIntent = new Intent(getContext(), ActivityMatchContent.class);
        listView = (ListView) rootView.findViewById(R.id.list_content);
        // The footer is not selectable (last argument false) but counts in getCount, so the bottom
        // check below is met once the footer row is visible.
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_footer, null), null, false);//添加列表底部视图
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        mimageButton = (ImageButton) rootView.findViewById(R.id.list_match_release);
        mimageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckUtil.isNetworkConnected()) {
                    if (CheckUtil.isLogin()) {
                        String[] teams = null;
                        // Sheet entries are built in datas1 order, so a picked
                        // position equals its datas1 index; with no team only the
                        // hint is shown.
                        switch (datas1.size()) {
                            case 0:
                                // A user who leads no team gets only this hint, and no sheet
                                // opens.
                                new SVProgressHUD(getContext()).showInfoWithStatus(getString(R.string.toast_not_captain_not_release));
                                return;
                            case 1:
                                teams = new String[1];
                                teams[0] = datas1.get(0).getName();
                                break;
                            case 2:
                                teams = new String[2];
                                teams[0] = datas1.get(0).getName();
                                teams[1] = datas1.get(1).getName();
                                break;
                            case 3:
                                teams = new String[3];
                                teams[0] = datas1.get(0).getName();
                                teams[1] = datas1.get(1).getName();
                                teams[2] = datas1.get(2).getName();
                                break;
                            case 4:
                                teams = new String[4];
                                teams[0] = datas1.get(0).getName();
                                teams[1] = datas1.get(1).getName();
                                teams[2] = datas1.get(2).getName();
                                teams[3] = datas1.get(3).getName();
                                break;
                            case 5:
                                teams = new String[5];
                                teams[0] = datas1.get(0).getName();
                                teams[1] = datas1.get(1).getName();
                                teams[2] = datas1.get(2).getName();
                                teams[3] = datas1.get(3).getName();
                                teams[4] = datas1.get(4).getName();
                                break;
                            default:
                                teams = new String[datas1.size()];
                                for (int i = 0; i < teams.length; i++) {
                                    teams[i] = datas1.get(i).getName();
                                }
                                break;
                        }


                        // Action sheet whose item buttons are the team names plus a cancel button.
                        alertView = new AlertView("请选择约战的球队", null, "取消", null, teams, getContext(), AlertView.Style.ActionSheet, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Cases 0 to 4 each open MatchRelease with the datas1 team at that
                                // index.
                                switch (position) {
                                    case 0:
                                        startActivity(new Intent(getContext(), MatchRelease.class).putExtra("team", datas1.get(0)));
                                        break;
                                    case 1:
                                        startActivity(new Intent(getContext(), MatchRelease.class).putExtra("team", datas1.get(1)));
                                        break;
                                    case 2:
                                        startActivity(new Intent(getContext(), MatchRelease.class).putExtra("team", datas1.get(2)));
                                        break;
                                    case 3:
                                        startActivity(new Intent(getContext(), MatchRelease.class).putExtra("team", datas1.get(3)));
                                        break;
                                    case 4:
                                        startActivity(new Intent(getContext(), MatchRelease.class).putExtra("team", datas1.get(4)));
                                        break;
                                    default:
                                        // Positions outside datas1 start nothing.
                                        if (position >= 0 && position < datas1.size()) {
                                            startActivity(new Intent(getContext(), MatchRelease.class).putExtra("team", datas1.get(position)));
                                        }
                                        break;
                                }
                            }
                        });
                        alertView.show();

                    } else {
                            Action.startLogin(getContext());
                    }
                } else {
                    new SVProgressHUD(getContext()).showInfoWithStatus(getString(R.string.toast_network_connection_failed), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                }
            }
        });

        currentCity = App.getCity();

        // The adapter reads listData, the same list the handler appends parsed posts to.
        adapter = new ActivityMatchListAdapter(getContext(), R.layout.activity_list_match_layout, listData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CheckUtil.isNetworkConnected()) {
                    // Works because the footer is not clickable and there are no header rows, so
                    // position indexes listData directly.
                    ListData item = listData.get(position);
                    Log.d("ActivityMatchItemId", item.getId() + " ==" + item.getUser().getUid());
                    // A single intent is reused, and each click overwrites its id and uid extras.
                    activityMatchContentIntent.putExtra("id", item.getId());
                    activityMatchContentIntent.putExtra("uid", item.getUser().getUid());
                    getActivity().startActivity(activityMatchContentIntent);
                } else {
                    new SVProgressHUD(getContext()).showInfoWithStatus(getString(R.string.toast_network_connection_failed), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                }
            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {

                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            // Once the reported page equals the page count, for example pages 5
                            // and pageCurrent 5, no further page is scheduled.
                            if (pages != pageCurrent) {
                                // The two second delay runs on the handler's main thread;
                                // pageCurrent is bumped there before initUpdateDate builds the
                                // query with the tabs' filters.
                                mHandler.removeCallbacks(loadMoreRunnable);
                                mHandler.postDelayed(loadMoreRunnable, 2000);

                            }
                        }
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // Must follow adapter creation, since initDate clears the adapter.
        initDate();
        return rootView;
    }

    private void dataLoadTeam(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    // Reads App.currentUser, so it is only called after a login check.
                    json = HttpApi.readJson("action=getData&type=userAllTeamList&uid=" + App.currentUser.getUid());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The message is sent even when the request failed and json is null; the handler
                // checks for that.
                Message msg = new Message();
                msg.obj = json;
                // 11 is the team-list case in mHandler.
                msg.what = 11;
                mHandler.sendMessage(msg);

                Log.i("123",String.valueOf(json));
            }
        }).start();
    }

    /**
     * Reloads from page 1 when a network is available, and does nothing at all without one.
     */
    public void initDate(){
        if (CheckUtil.isNetworkConnected()){
            currentCity = App.getCity();
            generation++;
            mHandler.removeCallbacks(loadMoreRunnable);
            pageCurrent = 1;
            adapter.clear();
            // Unlike initUpdateDate, downloadData sends only the city and page, so the tab filters
            // are not applied here.
            downloadData();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(getContext());

        /*
         *swipe_refresh
         */
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (CheckUtil.isNetworkConnected()){
                    currentCity = App.getCity();
                    generation++;
                    mHandler.removeCallbacks(loadMoreRunnable);
                    adapter.clear();
                    pageCurrent = 1;
                    // REFRESH makes the handler set the adapter again once the first page arrives.
                    control = REFRESH;
                    initUpdateDate();
                }else {
                    // Without a network the spinner is stopped at once, because no reply will come
                    // to stop it.
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(),getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(getContext());
    }

    /**
     * Created with no looper argument, so it is bound to the thread that builds the fragment;
     * handleMessage therefore runs on the UI thread and can touch the views.
     */
    protected Handler mHandler = new Handler() {
        private JSONObject json;

        private JSONObject page;
        private ListData dataItem;
        private JSONObject data;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_DATA:
                    // arg2 carries the generation captured when the request started; a reply from
                    // an older load is dropped without touching the list or the spinner.
                    if (msg.arg2 != generation) {
                        return;
                    }
                    json = (JSONObject) msg.obj;
                    try {
                        // When present, the page object replaces the paging state; for example
                        // {"pageCurrent":"2","pages":"5"} sets pageCurrent to 2 and pages to 5, so
                        // the next bottom scroll asks for page 3.
                        if (json.optJSONObject("page")!=null) {
                            page = json.getJSONObject("page");
                            pageCurrent = Integer.parseInt(page.optString("pageCurrent"));
                            pages = Integer.parseInt(page.optString("pages"));
                        }
                        // Each post is appended, so page 1 after a clear fills the list and later
                        // pages extend it; a reply with no posts array throws and leaves the list
                        // as it was.
                        for (int i = 0; i < json.getJSONArray("posts").length(); i++) {
                            data = (JSONObject) json.getJSONArray("posts").get(i);
                            dataItem = new ListData();
                            dataItem.setPlaceType(data.optString("placeType"));
                            dataItem.setCost(Integer.parseInt(data.optString("cost")));
                            dataItem.setAddress(data.optString("address"));
                            dataItem.setDate(data.optString("beginTime"));
                            dataItem.setId(data.optString("id"));
                            dataItem.setAvatarUrl(data.optString("logoUrl"));
                            dataItem.setAppliedTid(data.optString("appliedTid"));
                            dataItem.setAppliedName(data.optString("appliedName"));
                            dataItem.setAppliedLogoUrl(data.optString("appliedLogoUrl"));
                            // The post's user holds only its uid, which the item click passes on
                            // to the detail screen.
                            User user = new User();
                            user.setUid(data.optString("uid"));
                            dataItem.setUser(user);
                            dataItem.setName(data.optString("name"));
                            listData.add(dataItem);
                        }
                        // REFRESH re-sets the adapter on the list view; otherwise the adapter is
                        // only notified and the scroll position is kept.
                        if (control == REFRESH){
                            listView.setAdapter(adapter);
                        }else {
                            control = LOAD_MORE;
                            adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Maps cached rows to items: the aid key becomes the id, and location is stored in
                // place of address.
                case READ_DATA:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            dataItem = new ListData();
                            dataItem.setPlaceType(json.optString("placeType"));
                            dataItem.setCost(Integer.parseInt(json.optString("cost")));
                            dataItem.setDate(data.optString("beginTime"));
                            dataItem.setLocation(json.optString("location"));
                            dataItem.setId(json.optString("aid"));
                            dataItem.setAvatarUrl(json.optString("logoUrl"));
                            listData.add(dataItem);
                        }

                    } catch (JSONException e) {
                    }
                    break;

                // Team-list reply from dataLoadTeam.
                case 11:
                    try {
                        String   json = (String) msg.obj;
                        // Null means the request failed; the previous team lists are kept.
                        if (json == null) {
                            break;
                        }
                        // Both lists are emptied before filling, so each reply replaces the
                        // earlier result.
                        datas1.clear();
                        datas2.clear();

                        JSONArray jsarr = new JSONObject(json).getJSONArray("posts");
                        for (int i = 0; i < jsarr.length(); i++) {
                            JSONObject js = jsarr.getJSONObject(i);
                            Team team = new Team();
                            Log.i("123",js.toString());
                            team.setName(js.getString("name"));
                            team.setId(js.getInt("id"));
                            team.setLogoUrl(js.getString("logoUrl"));
                            team.setCount(js.getInt("count"));
                            team.setAvgAge(js.getString("avgAge"));
                            // Either flag equal to 1 puts the team into datas1, which is what the
                            // release picker lists.
                            if (js.getInt("isCaptain") == 1 || js.getInt("isAdmin") == 1) {
                                datas1.add(team);
                            }else{
                                datas2.add(team);
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
            // Runs for every message but a stale page, including the team reply, so the
            // pull-to-refresh spinner stops once any reply has been handled.
            swipeRefreshLayout.setRefreshing(false);
            super.handleMessage(msg);
        }
    };

    public void downloadData(){
        // Captured on the calling thread so the reply can be matched against the generation
        // current when it arrives.
        final int gen = generation;
        new Thread(new Runnable() {
            JSONObject myJson;
            String json;
            @Override
            public void run() {
                try {
                    // Writes the encoded city into the shared city field on this worker thread.
                    city = URLEncoder.encode(currentCity, "utf-8");
                    json = HttpApi.readJson("action=getData&type=activityMatch&city=" + city+"&page="+pageCurrent);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    myJson = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = myJson;
                    msg.what = DOWNLOAD_DATA;
                    msg.arg2 = gen;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure only the spinner is stopped, and only if no newer load has
                    // started since.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (gen == generation) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 读取数据库数据
     */
    private void readData(){
        new Thread(new Runnable() {
            JSONObject jsonObject;
            String json = new String();
            @Override
            public void run() {

                JSONArray jsonArray = new JSONArray();
                // Opens database.db at version 1 through DatabaseHelper.
                DatabaseHelper dbHelper = new DatabaseHelper(getContext(), "database.db", null, 1);
                Cursor c = dbHelper.getReadableDatabase().rawQuery("select * from ActivityMatch", null);
                c.moveToFirst();
                // moveToFirst on an empty cursor returns false, so the count check keeps the
                // do-while from reading a missing row.
                if (c.getCount() != 0) {
                    do {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // Columns are read by position: 0 placeType, 1 cost, 2 location, 3
                            // date, 4 aid.
                            jsonObject.put("placeType", c.getString(0));
                            jsonObject.put("cost", c.getString(1));
                            jsonObject.put("location", c.getString(2));
                            jsonObject.put("date", c.getString(3));
                            jsonObject.put("aid", c.getInt(4));
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (c.moveToNext());

                    // A message is sent only when at least one row was found.
                    Message msg = new Message();
                    msg.what = READ_DATA;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();

    }


    @Override
    public void onClick(View v) {
        // Each sort option only dismisses the popup and shows a toast naming the option.
        switch (v.getId()){
            case R.id.by_money:
                popupWindow.dismiss();
                Toast.makeText(getContext(), "通过money排序", Toast.LENGTH_SHORT).show();
                break;
            case R.id.by_playType:
                popupWindow.dismiss();
                Toast.makeText(getContext(), "通过playType排序", Toast.LENGTH_SHORT).show();
                break;
            case R.id.by_address:
                popupWindow.dismiss();
                Toast.makeText(getContext(), "通过address排序", Toast.LENGTH_SHORT).show();
                break;
        }
    }



    private void initView() {
        expandTabView = (ExpandTabView) rootView.findViewById(R.id.expandtab_view);
        // Routes the back key through backlistener while the tab view has focus.
        expandTabView.setOnKeyListener(backlistener);
        viewLeft = new ViewLeft(getContext());
        viewMiddle = new ViewMiddle(getContext());
        viewRight = new ViewRight(getContext());
    }

    /**
     * The order left, middle, right fixes tab indices 0, 1 and 2, which getPosition and the
     * getTitle calls in initUpdateDate rely on.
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
        expandTabView.setValue(mTextArray,mViewArray);
    }

    private void initListener() {
        viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(String position, String showText) {
                // The position argument is ignored; only the shown text matters.
                onRefresh(viewLeft, showText);
            }
        });
        viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
            @Override
            public void getValue(String showText) {
                onRefresh(viewMiddle, showText);
            }
        });
        viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {
            @Override
            public void getValue(String position, String showText) {
                onRefresh(viewRight, showText);
            }
        });
    }

    /**
     * Closes the open tab popup, then reloads from page 1 with the filters only when the chosen
     * text differs from the tab's current title.
     */
    private void onRefresh(View view, String showText) {
        expandTabView.onPressBack();
        int position = getPosition(view);
        // A view not found in mViewArray gives -1 and causes no reload.
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
            generation++;
            mHandler.removeCallbacks(loadMoreRunnable);
            pageCurrent = 1;
            adapter.clear();
            initUpdateDate();
        }
        // The toast appears even when nothing changed.
        Toast.makeText(getContext(), showText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Matches by reference, not by equals.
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
     * When onPressBack returns false the host activity is finished.
     */
    public void onBackPressed() {
        if (!expandTabView.onPressBack()) {
            getActivity().finish();
        }

    }

    /**
     * Consumes every back key-down while the tab view has focus, whether or not a popup is shown;
     * other keys and key-up events pass through.
     */
    private View.OnKeyListener backlistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (expandTabView != null && expandTabView.isShown()) {
                    expandTabView.onPressBack();
                }
                return true;
            }
            return false;
        }
    };
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new location clears the list, resets the tabs to their default titles and reloads
            // page 1 for App.getCity().
            if (intent.getAction().equals("updateLocation")) {
                adapter.clear();
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                updateExpendView();
                initDate();
            } else if (CheckUtil.isLogin()) {
                dataLoadTeam();
            }
        }
    };


    /**
     * Restores the tab titles to their default labels and refreshes each tab view's contents.
     */
    private void updateExpendView() {
        expandTabView.setTitle("区域",0);
        expandTabView.setTitle("筛选",1);
        expandTabView.setTitle("排序",2);
        viewLeft.update();
        viewMiddle.update();
        viewRight.update();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
    }

    /**
     * 判断选项改变，进行数据更新
     */
    String queryWithArea = null;
    /**
     * Query pieces are fields, so each keeps its value between calls until a branch below assigns
     * it again.
     */
    String areaParam = null;
    String middle = null;
    String right = "";
    /**
     * Builds the query from the city, the page and the three tab titles, then fetches on a worker
     * thread and hands the reply to mHandler as DOWNLOAD_DATA.
     */
    private void initUpdateDate(){
        // Encodes currentCity into the city field first, and uses pageCurrent as the caller
        // set it (1, or the next page when loading more).
        try {
            city = URLEncoder.encode(currentCity, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, page 2 with the middle tab set to 5v5 gives
        // action=getData&type=activityMatch&city=<encoded>&page=2&placeType=5.
        queryWithArea = "action=getData&type=activityMatch&city=" + city+"&page="+pageCurrent;
        // Area is added only when the first tab has a chosen value that is not the default label
        // and not the current city itself.
        if (!expandTabView.getTitle(0).equals("区域")&&!expandTabView.getTitle(0).equals(App.getCity())){
            String encodedArea = null;
            try {
                encodedArea = URLEncoder.encode(expandTabView.getTitle(0),"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            areaParam = "&area=" + encodedArea;
            queryWithArea += areaParam;
        }
        String query = queryWithArea;
        // Match-size labels map to placeType, such as 7v7 to placeType=7; cost labels map to a
        // range, such as 450~550元 to beginCost=451&endCost=550, with null marking an open end.
        if (!expandTabView.getTitle(1).equals("筛选")){
            switch (expandTabView.getTitle(1)){
                case "3v3":
                    middle = "&placeType=3";
                    break;
                case "5v5":
                    middle = "&placeType=5";
                    break;
                case "7v7":
                    middle = "&placeType=7";
                    break;
                case "8v8":
                    middle = "&placeType=8";
                    break;
                case "11v11":
                    middle = "&placeType=11";
                    break;
                case "350以下":
                    middle = "&beginCost=null&endCost=350";
                    break;
                case "350~450元":
                    middle = "&beginCost=351&endCost=450";
                    break;
                case "450~550元":
                    middle = "&beginCost=451&endCost=550";
                    break;
                case "550~650元":
                    middle = "&beginCost=551&endCost=650";
                    break;
                case "650元以上":
                    middle = "&beginCost=651&endCost=null";
                    break;
            }
            query += middle;
        }
        // Only the price option sets right, to sort=cost.
        if (!expandTabView.getTitle(2).equals("默认排序")){
            switch (expandTabView.getTitle(2)){
                case "人数由少到多":
                    break;
                case "价格由低到高":
                    right = "&sort=cost";
                    break;
            }
            query += right;
        }

        final String finalQuery = query;
        // Reply and failure are both tied to this generation; a newer reload makes them no-ops.
        final int gen = generation;
        new Thread(new Runnable() {
            JSONObject myJson;
            String json;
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
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failure from an older load changes nothing.
                            if (gen != generation) {
                                return;
                            }
                            // Undoes the page bump from a failed load-more, for example 3 back to
                            // 2, so the next bottom scroll requests page 3 again; page 1 is never
                            // lowered.
                            if (pageCurrent > 1) {
                                pageCurrent = pageCurrent - 1;
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        }).start();


    }
}
