/*
 * Shows a paged list of events with a tappable header entry, a floating bar, two filter tabs and
 * pull-to-refresh. Each fetch runs on a new thread. That thread posts either the parsed JSON (what
 * 1) or a failure (what 2) to handler, with arg2 set to the generation the fetch started under.
 * handler drops replies from older generations, takes paging state from the reply and appends its
 * posts to the list shared with the adapter. Every reload from page 1 (first display, city
 * broadcast, pull, filter change) raises generation, cancels queued delayed loads and clears the
 * list before fetching. Scrolling to the bottom requests the next page.
 */
package com.solrovo.hexin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.WebWindow;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.popupWindow.EventViewMiddle;
import com.solrovo.hexin.popupWindow.EventViewRight;
import com.solrovo.hexin.popupWindow.ExpandTabView;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 赛事视图
 */
public class ActivityEvent extends Fragment {
    /**
     * Backing list handed to the adapter. ArrayAdapter works on this same list, so adapter.clear()
     * empties it and the rows handler adds go straight into it.
     */
    private List<ListData> listData = new ArrayList<>();
    private LinearLayout layout_invis;
    /**
     * pages is the total page count reported by the server; pageCurrent is the page last asked for
     * or reported. Load-more stops once they are equal, e.g. pages 3 and pageCurrent 3.
     */
    private int pages = 0, pageCurrent = 1;
    private Context context;
    private ListView listView;
    public static SwipeRefreshLayout swipeRefreshLayout;
    private ActivityEventListAdapter adapter;
    private final int REFRESH = 11, LOAD_MORE = 10;
    private int control = REFRESH;
    /**
     * Set when a load-more is scheduled and cleared when a reply of the current generation arrives
     * or a reload resets it. It stops a second idle scroll state from queuing another page
     * request.
     */
    private boolean isLoading = false;
    // Raised on every reload from page 1; replies asked for before it are dropped.
    private int generation = 0;

    private HUD hud;

    private View rootView;
    String currentCity;
    /**
     * URL-encoded city, written by both fetch paths, one of them on a worker thread.
     */
    private String city1 = null;

    //tab筛选
    private ExpandTabView expandTabView = null;
    private ArrayList<View> mViewArray = new ArrayList<View>();
    private EventViewMiddle viewMiddle;
    private EventViewRight viewRight;

    /**
     * Reused detail intent; its extras are replaced with the tapped row's id on each click.
     */
    public Intent intent;
    private final String title = "赛事发布申请通道";
    private final String url = "http://app.example/mobile/activityEventApply.html";

    public ActivityEvent() {
        // Required empty public constructor
    }

    public static ActivityEvent newInstance() {
        return new ActivityEvent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hud = new HUD(getContext());

        // Registered on the host activity here and unregistered in onDestroy. Its handler uses
        // adapter and listView, which exist only after onCreateView.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateLocation");
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_list_event, null);
        context = getContext();

        // initView must run first, because initValue and initListener use expandTabView,
        // viewMiddle and viewRight, which it creates.
        initView();
        initValue();
        initListener();

        listView = (ListView) rootView.findViewById(R.id.list_content);
        layout_invis = (LinearLayout) rootView.findViewById(R.id.invis);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        // The footer is added unselectable and the header selectable, so click position 0 is the
        // header and row i of listData sits at position i+1.
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null), null, false);
        listView.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.activity_list_event_head, null), null, true);
        adapter = new ActivityEventListAdapter(getActivity(), R.layout.activity_list_event_layout, listData);
        listView.setAdapter(adapter);

        currentCity = App.getCity();

        //用于页面跳转
        intent = new Intent(getActivity(), ActivityEventContent.class);

        //点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CheckUtil.isNetworkConnected()) {
                    // Position 0 is the header, which opens the application page in WebWindow.
                    // Other positions are shifted by one for the header, e.g. position 3 opens
                    // listData.get(2).
                    if (position == 0) {
                        Intent intent = new Intent(context, WebWindow.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", url);
                        getContext().startActivity(intent);
                    } else {
                        ListData listItem = listData.get(position - 1);
                        Bundle b = new Bundle();
                        b.putString("id", String.valueOf(listItem.getId()));
                        intent.putExtras(b);
                        getActivity().startActivity(intent);
                    }
                } else {
                    new SVProgressHUD(getContext()).showInfoWithStatus(getString(R.string.toast_network_connection_failed), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                }
            }
        });

        //滚动监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Triggers only when the last adapter position (the footer) is visible,
                        // more pages remain and no load is pending. The 2 s delay is posted on
                        // handler, so a reload's removeCallbacksAndMessages cancels it before it
                        // runs.
                        if (view.getLastVisiblePosition() == view.getCount() - 1 && pages != pageCurrent && !isLoading) {//当pageCurrent等于pages时加载才会停止
                            isLoading = true;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The page is advanced only when the delayed runnable runs;
                                    // the reply's page object then overwrites pageCurrent.
                                    pageCurrent = pageCurrent + 1;
                                    control = LOAD_MORE;
                                    initUpdateDate();
                                }
                            }, 2000);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the header scrolls off (first visible item 1 or more), the floating bar
                // appears so the application entry stays reachable. Its click listener is attached
                // while it is hidden, so it is ready when shown.
                if (firstVisibleItem >= 1) {
                    layout_invis.setVisibility(View.VISIBLE);
                } else {
                    layout_invis.setVisibility(View.GONE);
                    layout_invis.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WebWindow.class);
                            intent.putExtra("title", title);
                            intent.putExtra("url", url);
                            getContext().startActivity(intent);
                        }
                    });
                }
            }
        });

        //下拉更新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (CheckUtil.isNetworkConnected()) {
                    // Same reset as initDate, but the fetch goes through initUpdateDate, so the
                    // active filter and sort stay applied.
                    generation++;
                    handler.removeCallbacksAndMessages(null);
                    isLoading = false;
                    adapter.clear();//下拉刷新的时候,清除listData
                    pageCurrent = 1;
                    // Notifies at once so the emptied list is drawn while the request is in
                    // flight.
                    adapter.notifyDataSetChanged();
                    control = REFRESH;
                    initUpdateDate();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    new SVProgressHUD(getContext()).showInfoWithStatus(getString(R.string.toast_network_connection_failed), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                }
            }
        });

        if (CheckUtil.isNetworkConnected()) {
            initDate();
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(getContext());
    }

    /**
     * 数据更新（调用下载）
     */
    public void initDate() {
        // Reloads page 1 for the current city without filter or sort parameters. It rereads
        // App.getCity(), starts a new generation, cancels any queued load-more and clears rows
        // before calling downLoad.
        if (CheckUtil.isNetworkConnected()) {
            currentCity = App.getCity();
            generation++;
            handler.removeCallbacksAndMessages(null);
            isLoading = false;
            pageCurrent = 1;//将pageCurrent置为1
            adapter.clear();
            downLoad();
        } else {
            new SVProgressHUD(getContext()).showInfoWithStatus(getString(R.string.toast_network_connection_failed), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        }
    }

    /**
     * 下载
     */
    protected void downLoad() {
        // The generation is captured on the calling thread, so the reply carries the value current
        // when the request started, not when it finished.
        final int gen = generation;
        new Thread(new Runnable() {
            String json;
            JSONObject jsonObject;

            @Override
            public void run() {
                try {
                    // A null city makes URLEncoder.encode throw, and the catch below then reports
                    // what 2.
                    city1 = URLEncoder.encode(currentCity, "utf-8");
                    json = HttpApi.readJson("action=getData&type=activityEvent&city=" + city1 + "&page=" + pageCurrent);
                    JSONTokener jsonT = new JSONTokener(json);
                    jsonObject = (JSONObject) jsonT.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 1;
                    msg.arg2 = gen;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // obtainMessage(2, 0, gen) sets what 2, arg1 0 and arg2 gen, so failures are
                    // filtered by generation just like successes.
                    handler.sendMessage(handler.obtainMessage(2, 0, gen));
                }
            }
        }).start();
    }

    /**
     * 绑定处理器
     */
    protected Handler handler = new Handler() {
        private JSONObject data;
        private JSONObject json;
        private ListData initData;
        private JSONObject page;

        @Override
        public void handleMessage(Message msg) {
            // Replies from an earlier generation are dropped without touching the list or the
            // refresh spinner, e.g. a page-2 request started before a pull-to-refresh.
            if (msg.arg2 != generation) {
                return;
            }

            switch (msg.what) {
                case 1:
                    json = (JSONObject) msg.obj;

                    try {
                        // Paging state comes from the server's page object when present. Both
                        // values are parsed from strings; a non-numeric value throws into the
                        // catch below before any post is added.
                        if (json.optJSONObject("page") != null) {
                            page = json.getJSONObject("page");
                            pageCurrent = Integer.parseInt(page.optString("pageCurrent"));
                            pages = Integer.parseInt(page.optString("pages"));
                        }

                        if (json.optJSONObject("page") != null) {
                            page = json.getJSONObject("page");
                        }
                        // Posts are appended rather than replacing the list, so page 2 follows
                        // page 1. A missing posts array throws, leaving the list as it was while
                        // the adapter is still notified.
                        for (int i = 0; i < json.getJSONArray("posts").length(); i++) {
                            data = (JSONObject) json.getJSONArray("posts").get(i);
                            initData = new ListData();
                            initData.setId(data.optString("aid"));
                            initData.setTitleImage(data.optString("titleImage"));
                            initData.setTitle(data.optString("title"));
                            initData.setAddress(data.optString("address"));
                            initData.setPlaceType(data.optString("placeType"));
                            listData.add(initData);
                        }

                        adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                    }

                    break;
                case 2:
                    // Before the first location fix the city is null and the request is not sent.
                    if (currentCity != null && isAdded())
                        hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
                    break;
            }

            // Runs for both message kinds, ending the load-more guard and stopping the pull
            // spinner.
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化筛选界面
     */
    private void initView() {
        expandTabView = (ExpandTabView) rootView.findViewById(R.id.expandtab_view);
        expandTabView.setFocusable(true);
        expandTabView.setFocusableInTouchMode(true);
        viewMiddle = new EventViewMiddle(getContext());
        viewRight = new EventViewRight(getContext());
    }

    /**
     * The order of mViewArray (0 filter, 1 sort) is the tab index used by setTitle, getTitle and
     * getPosition.
     */
    private void initValue() {
        mViewArray.add(viewMiddle);
        mViewArray.add(viewRight);
        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("筛选");
        mTextArray.add("排序");

        expandTabView.setTitle(viewMiddle.getShowText(), 0);
        expandTabView.setTitle(viewRight.getShowText(), 1);

        expandTabView.setValue(mTextArray, mViewArray);
    }

    private void initListener() {
        viewMiddle.setOnSelectListener(new EventViewMiddle.OnSelectListener() {
            @Override
            public void getValue(String showText) {
                onRefresh(viewMiddle, showText);
            }
        });
        viewRight.setOnSelectListener(new EventViewRight.OnSelectListener() {

            @Override
            public void getValue(String position, String showText) {
                onRefresh(viewRight, showText);
            }
        });
    }

    /**
     * Closes the open tab, then reloads from page 1 only when the chosen text differs from that
     * tab's current title. Picking the same option again does nothing.
     */
    private void onRefresh(View view, String showText) {
        expandTabView.onPressBack();
        int position = getPosition(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
            generation++;
            handler.removeCallbacksAndMessages(null);
            isLoading = false;
            pageCurrent = 1;
            adapter.clear();
            initUpdateDate();
        }
    }

    /**
     * Compares by identity and returns -1 for a view not in mViewArray, which onRefresh then
     * ignores.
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
     * Closes an open tab first; the host activity is finished only when onPressBack returns false.
     */
    public void onBackPressed() {
        if (!expandTabView.onPressBack()) {
            getActivity().finish();
        }
    }

    /**
     * 将expendTab的标题还原
     * 分别刷新两个view
     */
    private void updateExpendView() {
        expandTabView.setTitle("筛选", 0);
        expandTabView.setTitle("排序", 1);
        viewMiddle.update();
        viewRight.update();
    }

    //请求参数
    String queryWithFilter = null;
    String middle = null, right = null;

    //数据更新（调用下载）
    private void initUpdateDate() {
        try {
            city1 = URLEncoder.encode(currentCity, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String baseQuery = "action=getData&type=activityEvent&city=" +
                city1 +
                "&page=" +
                pageCurrent;
        // The placeholder title "筛选" means no filter parameters are added.
        if (!expandTabView.getTitle(0).equals("筛选")) {
            switch (expandTabView.getTitle(0)) {
                case "1000以下":
                    middle = "&beginCost=null&endCost=1000";
                    break;
                case "1000~2000元":
                    middle = "&beginCost=1000&endCost=2000";
                    break;
                case "2000~3000元":
                    middle = "&beginCost=2000&endCost=3000";
                    break;
                case "3000元以上":
                    middle = "&beginCost=3000&endCost=null";
                    break;
                case "5V5":
                    middle = "&placeType=5";
                    break;
                case "7V7":
                    middle = "&placeType=7";
                    break;
                case "11V11":
                    middle = "&placeType=11";
                    break;
            }
            //全局变量queryWithFilter
            queryWithFilter = baseQuery + middle;
        } else {
            queryWithFilter = baseQuery;
        }

        String query;
        // "默认排序" adds nothing; only the price sort adds a parameter.
        if (!expandTabView.getTitle(1).equals("排序")) {
            switch (expandTabView.getTitle(1)) {
                case "默认排序":
                    right = "";
                    break;
                case "价格由低到高":
                    right = "&sort=cost";
                    break;
            }
            query = queryWithFilter + right;
        } else {
            query = queryWithFilter;
        }

        // Captured here so the worker's reply is tagged with the generation current when this
        // query was built.
        final int gen = generation;
        new Thread(new Runnable() {
            String json;
            JSONObject myJson;

            @Override
            public void run() {
                try {
                    json = HttpApi.readJson(query);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    myJson = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = myJson;
                    msg.what = 1;
                    msg.arg2 = gen;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(2, 0, gen));
                }
            }
        }).start();

    }

    /**
     * 城市更新时刷新列表
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        // On a location update: clear rows, reset the filter tabs, then reload page 1 through
        // initDate, which reads the new city.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("updateLocation")) {
                adapter.clear();//开始装载前先清空列表
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                updateExpendView();//清空筛选框
                initDate();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
    }

}
