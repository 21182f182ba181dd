/*
 * Shows a pull-to-refresh list of posts for the user's current city, with a header holding an ad
 * banner and four shortcut links. Network reads run on new threads, which parse each reply into a
 * JSONObject and post it to mHandler. The handler turns posts into ListData rows appended to
 * listData, which the adapter shares, or passes ads to the banner. initData restarts from page 1
 * and is called by the refresh gesture and by two broadcasts, while stopping at the list's end
 * fetches the next page after two seconds. The generation counter lets the handler drop page
 * replies requested before the latest restart.
 */
package com.solrovo.hexin.hot;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.flyco.banner.anim.select.ZoomInEnter;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.squareup.picasso.Picasso;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.hotRelease.HotCommentRelease;
import com.solrovo.hexin.mine.PointActivity;
import com.solrovo.hexin.mine.fansItemModify.MyFansActivity;
import com.solrovo.hexin.models.FootballTeam;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.shop.GuessActivity;
import com.solrovo.hexin.shop.ShopActivity;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;
import com.solrovo.hexin.util.SimpleImageBanner;
import com.solrovo.hexin.util.ViewFindUtils;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HotComment extends Fragment implements Serializable {
    private Context context;
    private Intent hotCommentContentIntent;
    private Intent hotCommentReleaseIntent;
    private Activity hostActivity;
    private SimpleImageBanner sib;
    protected HotCommentListAdapter adapter;
    /**
     * Backing list handed to the adapter, so adapter.clear() empties it too, and rows the handler
     * appends show up after notifyDataSetChanged.
     */
    private List<ListData> listData = new ArrayList<>();
    /**
     * Ads from the latest ad reply that had status ok; the banner click handler reads the clicked
     * item from here by position.
     */
    private List<ListData> listAD;
    protected ListView listView;
    private View rootView;
    private View viewFooter;
    private String currentCity;
    private View bannerView;
    /**
     * Message.what codes that tell the handler which kind of reply a message carries.
     */
    private final int DOWNLOAD_DATA = 0x1;
    private final int DOWNLOAD_HEAD_DATA = 0x3;
    /**
     * Values for control, which records whether the last page request was a reload or a next-page
     * fetch.
     */
    private final int LOAD_MORE = 0xa;
    private final int REFRESH = 0xb;
    private HUD hud;
    private int control = REFRESH;
    /**
     * Page to request next; each page reply overwrites it with the server's page, and pages holds
     * the server's total. Loading more stops once the two are equal; pages starts at 0 so the
     * first check passes before any reply arrives.
     */
    private int pageCurrent = 1;
    private int pages = 0;
    /**
     * Pending delayed next-page fetch, kept so a newer scroll or a reload can cancel it with
     * removeCallbacks before it runs.
     */
    private Runnable loadMoreTask;
    /** Raised on every reload from page 1; replies asked for before it are dropped. */
    private int generation = 0;
    /**
     * Static, so it holds the layout from the latest onCreateView of any instance; the handler
     * stops its spinner after every reply, and onResume attaches its refresh listener.
     */
    public static SwipeRefreshLayout swipeRefreshLayout;

    public static HotComment newInstance() {
        return new HotComment();
    }

    public HotComment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hud = new HUD(getContext());
        // The release intent is built once here and reused by the release button, while item
        // clicks build a fresh intent with the post id.
        hotCommentContentIntent = new Intent(getActivity(), HotCommentContent.class);
        hotCommentReleaseIntent = new Intent(getActivity(), HotCommentRelease.class);
    }

    /**
     * Both broadcasts empty the list and reload from page 1; the location branch also calls
     * notifyDataSetChanged first. When offline, initData does nothing, so the list stays empty
     * until a later reload.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("updateLocation")) {
                adapter.clear();
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                initData();
            } else if (action.equals("org.shuaige.action.List_UPDATRE")) {
                adapter.clear();
                listView.setAdapter(adapter);
                initData();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateLocation");
        intentFilter.addAction("org.shuaige.action.List_UPDATRE");
        // Registered on the host activity and unregistered in onDestroy, so the two calls must
        // stay paired.
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hot_list_comment, null);
        context = getContext();
        currentCity = App.getCity();
        // Requires this fragment to be nested in a parent fragment; otherwise getParentFragment
        // returns null and this line throws.
        hostActivity = getParentFragment().getActivity();
        bannerView = View.inflate(getContext(), R.layout.head_ad, null);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        listView = (ListView) rootView.findViewById(R.id.list_content);
        // The header is added before setAdapter below; on older platforms adding a header after an
        // adapter is set throws.
        listView.addHeaderView(bannerView);
        //首页注册点击事件
        setShopListener();

        //本地变量发布按钮
        viewFooter = inflater.inflate(R.layout.list_footer_more, null);
        // Wraps listData itself rather than a copy, which is what lets the handler and the clear
        // calls work on the same rows.
        adapter = new HotCommentListAdapter(getContext(), R.layout.hot_list_comment_layout, listData);
        ImageButton releaseButton = (ImageButton) rootView.findViewById(R.id.list_hot_comment_release);
        releaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Release needs login first, then network; without login the login screen opens
                // instead.
                if (CheckUtil.isLogin()) {
                    if (CheckUtil.isNetworkConnected()) {
                        getActivity().startActivity(hotCommentReleaseIntent);
                    } else {
                        Toast.makeText(context, getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Action.startLogin(context);
                }
            }
        });
        //本地变量定义结束
        //添加listview  footview
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
        View emptyView = rootView.findViewById(R.id.no_data);
        // Added as not selectable, so taps on the footer produce no item click.
        listView.addFooterView(footView, null, false);
        // Shown while the wrapped adapter has no rows.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        //添加listview  footview结束

        //监听listview点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 位置0是头部广告栏
                if (position < 1) {
                    return;
                }
                if (CheckUtil.isNetworkConnected()) {
                    // Positions count the banner header, so position 1 maps to listData index 0;
                    // the footer is not selectable and never reaches here.
                    ListData listItem = listData.get(position - 1);
                    Intent intent = new Intent(getContext(), HotCommentContent.class);
                    intent.putExtra("aid", listItem.getId());
                    startActivity(intent);
                } else {
                    hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
                }
            }
        });

        //监听listview滑动事件当滑动到底部加载更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pauses Picasso requests tagged with this context during a fling and resumes them
                // when idle or while the finger drags.
                Picasso picasso = Picasso.with(context);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    picasso.resumeTag(context);
                } else {
                    picasso.pauseTag(context);
                }
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 当滑动到最后一条记录是开始加载新数据
                        if (view.getLastVisiblePosition() == view.getCount() - 1 && pages != pageCurrent) {
                            // Replaces any pending fetch, so several stops at the bottom within
                            // two seconds lead to a single request.
                            mHandler.removeCallbacks(loadMoreTask);
                            loadMoreTask = new Runnable() {
                                @Override
                                public void run() {
                                    control = LOAD_MORE;
                                    // Bumps the page before fetching; downloadData reads
                                    // pageCurrent when its thread runs, so the request asks for
                                    // the next page.
                                    pageCurrent = pageCurrent + 1;
                                    downloadData();
                                }
                            };
                            mHandler.postDelayed(loadMoreTask, 2000);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        return rootView;
    }


    /**
     * Restarts from page 1 and reloads the ads as well. Cancelling the pending next-page task
     * keeps it from asking for a later page on top of the new first page. Does nothing when
     * offline.
     */
    public void initData() {
        if (CheckUtil.isNetworkConnected()) {
            // Must come before downloadData, which captures this value and tags its reply with it;
            // page replies tagged with an older value are dropped.
            generation++;
            mHandler.removeCallbacks(loadMoreTask);
            currentCity = App.getCity();
            pageCurrent = 1;
            adapter.clear();
            downloadData();
            downloadHeadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Run again on every resume, since the shortcut targets depend on the login state at the
        // time of the call.
        setShopListener();
        StatService.onResume(getContext());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When online, resets city, list and page, and initData then reloads. When offline
                // only the spinner is stopped, because no reply will come to stop it.
                if (CheckUtil.isNetworkConnected()) {
                    currentCity = App.getCity();
                    adapter.clear();
                    pageCurrent = 1;
                    control = REFRESH;
                    initData();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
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
     * Fetches ads on a new thread and posts the parsed object as DOWNLOAD_HEAD_DATA. Any failure,
     * including a reply that is not a JSON object, is only printed and no message is sent, so the
     * banner keeps its current items.
     */
    private void downloadHeadData() {
        new Thread(new Runnable() {
            String json;
            JSONTokener jsonTokener;
            JSONObject jsonObject;
            Message msg;

            @Override
            public void run() {

                try {
                    json = HttpApi.readJson("action=getData&type=ad");
                    jsonTokener = new JSONTokener(json);
                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = DOWNLOAD_HEAD_DATA;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches one page of posts for currentCity and pageCurrent, both read when the thread runs,
     * not at the call. Logged-in users also send uid and token. On failure nothing is posted, so
     * the spinner is left as it is.
     */
    private void downloadData() {
        // Captured on the calling thread, so the tag reflects the generation at request time, not
        // when the reply arrives.
        final int gen = generation;
        new Thread(new Runnable() {
            String city;
            String json;
            String uid;
            String token;
            JSONObject myJson;


            @Override
            public void run() {
                try {
                    // Encoded because it goes straight into the query string; a null currentCity
                    // throws here, which ends the thread with no reply.
                    city = URLEncoder.encode(currentCity, "utf8");
                    if (CheckUtil.isLogin()) {
                        uid = App.currentUser.getUid();
                        token = App.currentUser.getToken();
                        json = HttpApi.readJson("action=getData&type=hotComment&city=" + city + "&page=" + pageCurrent + "&uid=" + uid + "&token=" + token);
                    } else {
                        json = HttpApi.readJson("action=getData&type=hotComment&city=" + city + "&page=" + pageCurrent);
                    }
                    JSONTokener jsonParser = new JSONTokener(json);
                    myJson = (JSONObject) jsonParser.nextValue();
                    Message msg = new Message();
                    msg.obj = myJson;
                    msg.what = DOWNLOAD_DATA;
                    msg.arg2 = gen;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Handles each reply on the handler's thread, so listData, the adapter and the banner are only
     * changed there. Both branches fall through to stopping the refresh spinner.
     */
    private Handler mHandler = new Handler() {

        private JSONObject json;
        private ListData initData;
        private JSONObject data;
        private JSONObject quoteObj;
        private JSONObject page;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_DATA:
                    // A reply requested before the latest initData; dropped so rows from an old
                    // load do not mix into the reloaded list.
                    if (msg.arg2 != generation) {
                        break;
                    }
                    json = (JSONObject) msg.obj;
                    try {
                        // Page info, when present, replaces pageCurrent and pages with the
                        // server's values that the scroll check compares.
                        if (json.optJSONObject("page") != null) {
                            page = json.getJSONObject("page");
                            pageCurrent = Integer.parseInt(page.optString("pageCurrent"));
                            pages = Integer.parseInt(page.optString("pages"));
                        }

                        // Each post becomes one ListData appended to listData. A missing required
                        // field throws JSONException, which ends the loop there: rows already
                        // added stay, but notifyDataSetChanged is skipped.
                        for (int i = 0; i < json.getJSONArray("posts").length(); i++) {
                            data = (JSONObject) json.getJSONArray("posts").get(i);
                            initData = new ListData();
                            initData.setId(data.optString("aid"));
                            initData.setDate(data.optString("dateline"));
                            initData.setContent(data.optString("content"));
                            initData.setLikes(Integer.parseInt(data.optString("likes")));
                            initData.setLiked(data.getJSONObject("object").getString("liked"));

                            JSONObject userjson = data.getJSONObject("user");
                            User user = new User();
                            user.setUid(userjson.getString("uid"));
                            user.setVip(userjson.getInt("vip") + "");
                            user.setUsername(userjson.getString("username"));
                            user.setIdentity(userjson.getString("identity"));
                            user.setPosition(userjson.getString("position"));
                            user.setSex(userjson.getString("sex"));
                            user.setBirthYear(userjson.getString("birthYear"));
                            user.setAvatarUrl(userjson.getString("avatarUrl"));
                            //判断用户是否有队伍信息
                            if (userjson.getJSONArray("joinedTeams").length() > 0) {
                                JSONArray teams = userjson.getJSONArray("joinedTeams");
                                List<FootballTeam> footballTeams = new ArrayList<FootballTeam>();
                                ArrayList<String> teamLogos = new ArrayList<String>();
                                for (int j = 0; j < teams.length(); j++) {
                                    FootballTeam footballTeam = new FootballTeam();
                                    footballTeam.setName(teams.getJSONObject(j).getString("name"));
                                    footballTeam.setLogoUrl(teams.getJSONObject(j).getString("logoUrl"));

                                    teamLogos.add(teams.getJSONObject(j).getString("logoUrl"));
                                    footballTeams.add(footballTeam);
                                }
                                user.setFootballTeams(footballTeams);
                                initData.setTeamLogo(teamLogos);
                            }
                            initData.setUser(user);

                            initData.setComments(Integer.parseInt(data.optString("comments")));
                            initData.setArea(data.optString("area"));
                            // Age is the current year minus birthYear, skipped when birthYear is
                            // "0"; a birthYear 30 below the current year gives "30".
                            Calendar now = Calendar.getInstance();
                            if (!data.getJSONObject("user").optString("birthYear").equals("0")) {
                                initData.setAge(String.valueOf(now.get(Calendar.YEAR) - Integer.parseInt(data.getJSONObject("user").optString("birthYear"))));
                            }
                            // For a quoted item, isMatch is 1 when appliedName is non-empty. The
                            // quote image comes from avatarUrl for user quotes and logoUrl for
                            // team quotes; any other type gets none.
                            if (!data.optString("withQuote").equals("0")) {
                                quoteObj = data.optJSONObject("quote");

                                if (!quoteObj.optString("appliedName").equals("") && quoteObj.optString("appliedName").length() > 0) {
                                    initData.setIsMatch(1);
                                } else {
                                    initData.setIsMatch(0);
                                }
                                initData.setQuoteId(quoteObj.optString("quoteId"));
                                initData.setQuoteTitle(quoteObj.optString("title"));
                                initData.setQuoteType(quoteObj.optString("quoteType"));
                                if (quoteObj.optString("quoteType").equals("user")) {
                                    initData.setQuoteImageUrl(quoteObj.optString("avatarUrl"));
                                } else if (quoteObj.optString("quoteType").equals("team")) {
                                    initData.setQuoteImageUrl(quoteObj.optString("logoUrl"));
                                }
                            }
                            // Image URLs are copied only when withImg is exactly 1.
                            if (data.getInt("withImg") == 1) {
                                ArrayList<String> listImage = new ArrayList<String>();
                                for (int j = 0; j < data.optJSONObject("imageUrls").getJSONArray("images").length(); j++) {
                                    String image = data.optJSONObject("imageUrls").getJSONArray("images").getString(j).toString();
                                    listImage.add(image);
                                }
                                initData.setImagesUrl(listImage);
                            }

                            listData.add(initData);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case DOWNLOAD_HEAD_DATA:
                    json = (JSONObject) msg.obj;
                    try {
                        // Only a status of ok replaces listAD and the banner; otherwise the banner
                        // keeps its previous ads.
                        if (json.optString("status").equals("ok")) {
                            listAD = new ArrayList<>();
                            for (int i = 0; i < json.getJSONArray("posts").length(); i++) {
                                data = (JSONObject) json.getJSONArray("posts").get(i);
                                ListData d = new ListData();
                                d.setTitle(data.optString("title"));
                                d.setImageUrl(data.optString("imageUrl"));
                                d.setUrl(data.optString("url"));
                                d.setId(data.optString("id"));
                                listAD.add(d);
                            }
                            bannerAnimation(listAD);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Reached after either branch, stale page replies included, so any reply ends the
            // refresh animation.
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
    }

    /**
     * The first call with ads looks up the banner and sets its animation and click handler. Later
     * calls only swap the items and restart scrolling.
     */
    private void bannerAnimation(final List<ListData> objects) {
        if (sib == null) {
            // Looked up inside the header view that onCreateView inflates.
            sib = ViewFindUtils.find(bannerView, R.id.list_head_viewpager);
            if (objects.size() > 0) {
                sib.setVisibility(View.VISIBLE);
                sib.setSelectAnimClass(ZoomInEnter.class)
                        .setSource(objects)
                        .startScroll();
                sib.setOnItemClickL(new BaseBanner.OnItemClickL() {
                    @Override
                    public void onItemClick(int position) {

                        // Reads listAD at click time; each successful ad reply passes listAD
                        // itself as objects, so positions match the banner.
                        startActivity(new Intent(getContext(), AD.class)
                                .putExtra("url", listAD.get(position).getUrl())
                                .putExtra("title", listAD.get(position).getTitle())
                                .putExtra("imageUrl", listAD.get(position).getImageUrl()));
                    }
                });
            } else {
                sib.setVisibility(View.GONE);
                // Reset so a later call that has ads does the full setup, including the click
                // handler.
                sib = null;
            }
        } else {
            if (objects.size() > 0) {
                sib.setVisibility(View.VISIBLE);
                // Stops the running scroll before the new source is set, then restarts it.
                sib.pauseScroll();
                sib.setSource(objects).startScroll();
            } else {
                sib.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Wires the four header shortcuts: when logged in, each opens its own screen (shop, guess,
     * points, fans); when logged out, each opens login. Login state is read only when this runs.
     */
    private void setShopListener() {

        LinearLayout guess = (LinearLayout) bannerView.findViewById(R.id.ll_comment_guess);
        LinearLayout point = (LinearLayout) bannerView.findViewById(R.id.ll_comment_point);
        LinearLayout jifen = (LinearLayout) bannerView.findViewById(R.id.ll_comment_jifen);
        LinearLayout fans = (LinearLayout) bannerView.findViewById(R.id.ll_comment_fans);


        if (CheckUtil.isLogin()) {
            jifen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ShopActivity.class);
                    startActivity(intent);
                }
            });
            guess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GuessActivity.class);
                    startActivity(intent);
                }
            });
            point.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PointActivity.class);
                    startActivity(intent);
                }
            });
            fans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MyFansActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            jifen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Action.startLogin(getContext());
                }
            });
            guess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Action.startLogin(getContext());
                }
            });
            point.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Action.startLogin(getContext());
                }
            });
            fans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Action.startLogin(getContext());
                }
            });
        }

    }

}
