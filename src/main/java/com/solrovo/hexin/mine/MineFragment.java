/*
 * Shows the user's profile page: account figures, an avatar with a blurred backdrop, VIP expiry
 * and the captain's team card, plus links to other screens and a share popup. A broadcast
 * receiver, registered in onCreate and removed in onDestroy, calls loadUserInfo when the login
 * status changes or the network comes back. onResume also fetches the user's own data whenever
 * App.currentUser is set. Requests run on plain background threads and pass parsed JSON to the
 * handler by message code, and the handler updates the views. When the user is logged out, most
 * rows are rewired to a login dialog; initUserInfoUI wires them back to their screens.
 */
package com.solrovo.hexin.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mobstat.StatService;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.login.Login;
import com.solrovo.hexin.mine.fansItemModify.MyFansActivity;
import com.solrovo.hexin.mine.mineMenu.MyCommented;
import com.solrovo.hexin.mine.mineMenu.MyReleased;
import com.solrovo.hexin.models.FootballTeam;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.BlurImage;
import com.solrovo.hexin.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 我的该界面
 */
public class MineFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Root view inflated in onCreateView; loadUI finds every widget through it, so loadUI must run
     * only after the inflation.
     */
    private View view;
    /**
     * Filled by initListData in a fixed order that onItemClick relies on: position 0 opens
     * released posts, 1 opens comments, 2 opens the share popup.
     */
    private List<MineMenuListData> menuListData = new ArrayList<>();
    /**
     * Replaced with a fresh list on each onCreateView; the FOOTBALL_TEAM handler branch appends
     * blank placeholder teams to it.
     */
    private List<FootballTeam> listData = new ArrayList<>();
    private TextView tLuckyMoney;   //幸运币文本
    private TextView tMoney; //资金文本
    private TextView tScore; //积分文本

    private TextView tUsername;  //用户名文本
    private TextView tPosition;  //职位文本
    private TextView tSignText; //个人说明文本
    private LinearLayout tNoLogin; //未登录显示的文本按钮
    private Button loginButton;  //登录按钮
    private LinearLayout userInfoArea; //用户信息区域布局
    private RoundedImageView tAvatar;    //用户头像
    private ImageView ivVipTitle; //显示vip标签
    private GridView gridJoined;  //加入球队表格
    private ImageView avatar_background;//头像Action区域背景
    /**
     * These rows switch between this fragment as click listener (logged in) and nologin (logged
     * out), depending on which branch of loadUserInfo ran last.
     */
    private  LinearLayout LLFriend,llEdti,LLFans,LLMysay;
    private LinearLayout userModify; //用户修改布局
    private MineJoinedTeamAdapter joinedTeamAdapter;
    private MineMenuAdapter mineMenuAdapter;
    private ImageButton settingButton; //设置按钮
    private SVProgressHUD svProgressHUD;
    private LinearLayout llMoney;
    private TextView tvMoney;//资金详情
    private LinearLayout llPoint;
    private TextView tvPoint;//积分详情
    private LinearLayout llVip;
    private TextView tvVip;//会员期限
    private LinearLayout llMyTeam;//我的球队
    private TextView tvTeamName;//球队
    private TextView tvTeamInfo;//球队人数
     private TextView tvTeamAvgAge; //平均年龄
    private ImageView ivTeamLogo;//球队logo
    /**
     * The login dialog's content view and the dialog itself are built once by showlogindialog and
     * reused on every later call.
     */
    View dialogView;
    AlertDialog log;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ActivityFragmentMine", "onCreate");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateUserLoginStatus");
        intentFilter.addAction("updateUserData");
        intentFilter.addAction("updateUserInfo");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mine_layout, container, false);
        listData = new ArrayList<>();
        initListData();
        svProgressHUD = new SVProgressHUD(getContext());
        loadUI();//加载UI
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData reads App.currentUser from its worker thread, so it is started only while a
        // user object exists.
        if (App.currentUser!=null){
        initData();}
        // StatService.onResume here and StatService.onPause in onPause are called as a pair, so
        // the analytics can time how long the page is shown.
        StatService.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(getContext());
    }

    /**
     * Binds widgets and attaches this fragment to the settings and login buttons and to four rows;
     * the fans row gets its listener later, in loadUserInfo or initUserInfoUI.
     */
    private void loadUI() {
        tLuckyMoney = (TextView) view.findViewById(R.id.lucky_money);
        tMoney = (TextView) view.findViewById(R.id.money);
        tScore = (TextView) view.findViewById(R.id.score);

        tUsername = (TextView) view.findViewById(R.id.username);
        tPosition = (TextView) view.findViewById(R.id.position);
        tSignText = (TextView) view.findViewById(R.id.sign_text);

        tNoLogin = (LinearLayout) view.findViewById(R.id.no_login);
        ivVipTitle = (ImageView) view.findViewById(R.id.iv_vip_title);
        loginButton = (Button) view.findViewById(R.id.login_button);
        settingButton = (ImageButton) view.findViewById(R.id.setting);
        settingButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        llMoney= (LinearLayout) view.findViewById(R.id.ll_money);
        tvMoney= (TextView) view.findViewById(R.id.tv_meoney);
        llPoint=(LinearLayout)view.findViewById(R.id.ll_point);
        tvPoint=(TextView)view.findViewById(R.id.tv_point);
        llMyTeam=(LinearLayout)view.findViewById(R.id.ll_mine_team);
        llVip=(LinearLayout)view.findViewById(R.id.ll_vip);
        tvVip=(TextView)view.findViewById(R.id.tv_vip);
        LLFriend=(LinearLayout)view.findViewById(R.id.ll_mine_friend);
        llEdti=(LinearLayout)view.findViewById(R.id.ll_mine_edit);
        LLMysay=(LinearLayout)view.findViewById(R.id.ll_mine_outline);
        LLFans=(LinearLayout)view.findViewById(R.id.ll_mine_club);

        LLFriend.setOnClickListener(this);
        llEdti.setOnClickListener(this);
        LLMysay.setOnClickListener(this);
        llMyTeam.setOnClickListener(this);

        tAvatar = (RoundedImageView) view.findViewById(R.id.mine_avatar);
        userModify = (LinearLayout) view.findViewById(R.id.userModify);  //用户修改区域
        userInfoArea = (LinearLayout) view.findViewById(R.id.user_info_area);  //用户信息区

        tvTeamName = (TextView) view.findViewById(R.id.team_name);
        ivTeamLogo = (ImageView) view.findViewById(R.id.team_logo);  //球队logo
        tvTeamAvgAge = (TextView) view.findViewById(R.id.team_avg_age);
        tvTeamInfo = (TextView) view.findViewById(R.id.team_more_info);
        /**
         * 功能列表
         */

        avatar_background = (ImageView) view.findViewById(R.id.avatar_background);  //头像背景
        // Built over menuListData, so the three entries from initListData must already be in the
        // list before this line runs.
        mineMenuAdapter = new MineMenuAdapter(getActivity(), R.layout.mine_menu_layout, menuListData);

    }
    private void initData() {
        // The request runs off the main thread and hands its result to the handler with code USER;
        // views are touched only in the handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
            // uid and token are read when the thread runs, not when it is created, so they reflect
            // App.currentUser at that moment.
            String uid = App.currentUser.getUid();
            String token = App.currentUser.getToken();
            try {
                // Query values are joined as they are, without URL encoding.
                String json = HttpApi.readJson("action=getData&type=selfData&uid=" + uid + "&token=" + token);
                Log.i("123",json);
                JSONTokener jsonTokener = new JSONTokener(json);
                // A reply that is not a JSON object throws ClassCastException here; like any other
                // exception in this block, it is printed and no message is sent, so the views keep
                // their old values.
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                Message msg=new Message();
                msg.what=USER;
                msg.obj=jsonObject;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

            }
        }).start();
    }

    /**
     * Message codes for handler.
     */
    private final int USER = 1;
    private final int MY_TEAM = 2;
    private final int FOOTBALL_TEAM = 4;
    /**
     * Created during field initialisation with the no-argument Handler constructor, so it binds to
     * the looper of the thread that builds the fragment, and handleMessage runs there; the three
     * JSON fields are reused across messages.
     */
    private Handler handler = new Handler() {
        JSONObject data;
        JSONObject userInfo;
        JSONObject jsonObject;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case USER:
                    //设置用户信息
                    data = (JSONObject) msg.obj;
                    // The reply may arrive after the fragment is detached; without an Activity,
                    // Picasso and the views must not be used, so the update is dropped.
                    if (getActivity() == null) {
                        break;
                    }
                    try {
                    // getJSONObject throws if "posts" is missing and jumps to the catch below; the
                    // optString calls that follow give "" for missing keys instead.
                    userInfo = data.getJSONObject("posts");
                    tPosition.setText(userInfo.optString("position"));
                    tSignText.setText(userInfo.optString("summary"));
                    tvMoney.setText(userInfo.optString("funds"));
                    tvPoint.setText(userInfo.optString("score"));
                    // The avatar is requested twice: first straight into tAvatar, then through
                    // target with caches bypassed, which also sets the blurred background and sets
                    // tAvatar again.
                    Picasso.with(getActivity()).load(userInfo.optString("avatarUrl")).into(tAvatar);
                    Picasso.with(getContext()).load(userInfo.optString("avatarUrl"))
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_STORE, NetworkPolicy.NO_CACHE).into(target);
                    // For VIP users only the text before the first space is kept, e.g. "x y" shows
                    // "x" followed by the expiry suffix; for non-VIP users tvVip keeps whatever it
                    // showed before.
                    if (userInfo.optString("vip").equals("1")){
                    tvVip.setText(userInfo.optString("vipExpireTime").split(" ")[0]+"到期");}


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MY_TEAM:
                    jsonObject = (JSONObject) msg.obj;
                    // Any status other than "ok" leaves the team views and the saved team
                    // untouched and closes the progress HUD shown by downloadMyFootballTeamData.
                    if (jsonObject.optString("status").equals("ok")) {
                        setMyFootballTeam(jsonObject.optJSONObject("posts"));
                    } else {
                        svProgressHUD.dismiss();
                    }
                    break;
                case FOOTBALL_TEAM:
                    Log.d("message",msg.obj.toString());
                    data = (JSONObject) msg.obj;
                    if (data.opt("posts") instanceof JSONArray) {
                        JSONArray jsonArray = data.optJSONArray("posts");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (((JSONObject) jsonArray.opt(i)).optString("logoUrl").length() != 0) {
                            }
                        }
                        // Adds a single blank team (empty logo and name) while the list holds
                        // fewer than three, e.g. size 2 becomes 3 and size 3 stays 3.
                        if (listData.size() < 3) {
                            FootballTeam footballTeam = new FootballTeam();
                            footballTeam.setLogoUrl("");
                            footballTeam.setName("");
                            listData.add(footballTeam);
                        }
                    } else {
                        // When "posts" is not an array, one blank team is always appended,
                        // whatever the list size.
                        FootballTeam footballTeam = new FootballTeam();
                        footballTeam.setLogoUrl("");
                        footballTeam.setName("");
                        listData.add(footballTeam);
                    }
                    // This branch always ends by refreshing the joined-team grid and closing the
                    // progress HUD.
                    joinedTeamAdapter.notifyDataSetChanged();
                    svProgressHUD.dismiss();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // The logged-in branch fills the views from App.currentUser; the logged-out branch resets
        // every figure to zero and routes taps to the login dialog.
        if (CheckUtil.isLogin()) {
            loadUserInfoDataFromLocal();  //加载本地信息
            initUserInfoUI();

            // The team card is refreshed only for captains and only while connected; with no
            // network a HUD message is shown and the team views keep their old content.
            if (CheckUtil.isNetworkConnected()) {
                if (CheckUtil.isCaptain()) {
                    downloadMyFootballTeamData();
                }
            } else {
                svProgressHUD.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
            }

            userModify.setOnClickListener(this);
            userInfoArea.setOnClickListener(this);
        } else {
            // Everything below undoes initUserInfoUI: it sets the default avatar, clears the
            // blurred background, shows white "not logged in" text, zeroes the figures and hides
            // the position, summary and VIP badge.
            userModify.setVisibility(View.GONE);

            tAvatar.setImageResource(R.drawable.avatar_default);
            avatar_background.setImageBitmap(null);
            tUsername.setTextColor(Color.WHITE);
            tUsername.setText("未登录");
            tMoney.setText("0");
            tvMoney.setText("0");
            tvVip.setText("");
            tvPoint.setText("0");
            tScore.setText("0");
            tLuckyMoney.setText("0");
            tPosition.setVisibility(View.GONE);
            tSignText.setVisibility(View.GONE);
            tNoLogin.setVisibility(View.VISIBLE);
            ivVipTitle.setVisibility(View.GONE);
            userModify.setOnClickListener(null);
            userInfoArea.setOnClickListener(null);
            // Each row now opens the login dialog instead of its screen, until initUserInfoUI
            // wires it back.
            llVip.setOnClickListener(nologin);
            llMoney.setOnClickListener(nologin);
            LLFans.setOnClickListener(nologin);
            llVip.setOnClickListener(nologin);
            llEdti.setOnClickListener(nologin);
            LLFriend.setOnClickListener(nologin);
            LLMysay.setOnClickListener(nologin);
            llPoint.setOnClickListener(nologin);
            llMyTeam.setOnClickListener(nologin);

        }
    }

    /**
     * Shared by every row while the user is logged out; any tap opens the same login dialog.
     */
    View.OnClickListener nologin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showlogindialog();
        }
    };

    /**
     * 初始化主界面数据
     */
    private void initUserInfoUI() {
        // Assumes App.currentUser is set (it is called only after CheckUtil.isLogin), and shows
        // the logged-in views that the logged-out branch hid.
        tNoLogin.setVisibility(View.GONE);
        userModify.setVisibility(View.VISIBLE);
        userInfoArea.setVisibility(View.VISIBLE);

        tPosition.setVisibility(View.VISIBLE);
        tSignText.setVisibility(View.VISIBLE);

        tSignText.setText(App.currentUser.getSummary());
        tPosition.setText(App.currentUser.getPosition());
        // Both branches load through target, so the blurred background is rebuilt from the chosen
        // image and the default avatar is shown when there is no URL.
        if (App.currentUser.getAvatarUrl().length() > 0) {
            Picasso.with(getContext()).load(App.currentUser.getAvatarUrl())
                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_STORE, NetworkPolicy.NO_CACHE).into(target);
        } else {
            Picasso.with(getContext()).load(R.drawable.avatar_default)
                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_STORE, NetworkPolicy.NO_CACHE).into(target);

        }
        tvMoney.setText(App.currentUser.getMoney());
        // Vip "0" shows "-" with the expiry suffix; any other value shows the VIP badge, turns the
        // username red and shows the expiry time.
        if(App.currentUser.getVip().equals("0")){
            tvVip.setText("-"+"到期");
        }else {
            ivVipTitle.setVisibility(View.VISIBLE);
            tUsername.setTextColor(Color.RED);
            tvVip.setText(App.currentUser.getVipExpireTime() + "到期");
        }

        tUsername.setText(App.currentUser.getUsername());

        // Joining with an empty string gives setText a text value, whatever type getScore returns.
        tvPoint.setText(App.currentUser.getScore()+"");
        tSignText.invalidate();
        tPosition.invalidate();
        // initOnclick replaces the nologin listeners on the money, points and VIP rows; the lines
        // below do the same for the other five rows, including the fans row, which loadUI never
        // wires.
        initOnclick();

        LLFriend.setOnClickListener(this);
        llEdti.setOnClickListener(this);
        LLMysay.setOnClickListener(this);
        llMyTeam.setOnClickListener(this);
        LLFans.setOnClickListener(this);

    }

    /**
     * Each row opens its detail screen; unlike the onClick switch, these handlers run whenever
     * they are attached, with no login check.
     */
    private void initOnclick() {
        llMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),MoneyActivity.class);
                getActivity().startActivity(intent);
            }
        });
        llPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),PointActivity.class);
                getActivity().startActivity(intent);
            }
        });
        llVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),VipActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 加载本地用户信息
     */
    private void loadUserInfoDataFromLocal() {
            // Does nothing when a user object is already held; the views are then filled from that
            // object by initUserInfoUI.
            if (App.currentUser == null) {
                initData();
            }
    }

    /**
     * 下载我的球队的Json 数据
     */
    private void downloadMyFootballTeamData() {
        // The HUD is closed by setMyFootballTeam, which runs only for a reply whose status is
        // "ok", or on the main thread when the request or its parsing fails.
        svProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);

        // The team id comes from App.currentUser's saved team, so this must run only once that
        // team is set; a success is handed to the handler as MY_TEAM.
        new Thread(new Runnable() {

            String json;
            JSONObject jsonObject;

            @Override
            public void run() {
                try {
                    json = HttpApi.readJson("action=getData&type=footballTeam&tid=" + App.currentUser.getMyFootballTeam().getTid());
                    JSONTokener jsonTokener = new JSONTokener(json);
                    jsonObject = (JSONObject) jsonTokener.nextValue();

                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = MY_TEAM;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The HUD is a view, so on failure it is closed through the handler's thread
                    // rather than from this worker thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            svProgressHUD.dismiss();
                        }
                    });
                }

            }
        }).start();
    }

    private void loadLocalMyFootballTeamData() {
        FootballTeam footballTeam = Action.getLocalTeamData();
        tvTeamName.setText(footballTeam.getName());
        tvTeamAvgAge.setText(footballTeam.getAvgAge());
        String s = footballTeam.getPersonalCount() == 0 ? "" : String.valueOf(footballTeam.getPersonalCount());
        tvTeamInfo.setText(s);

        if (footballTeam.getLogoUrl().length() > 0) {
            Picasso.with(getContext()).load(footballTeam.getLogoUrl()).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivTeamLogo);
        }
    }

    /**
     * 设置我的球队
     *
     * @param json 服务器返回的Json数据
     */
    private void setMyFootballTeam(JSONObject json) {
        // Builds the team from the "posts" object of a successful reply; every field except the
        // count goes through optString, so missing keys become "".
        FootballTeam footballTeam = new FootballTeam();
        footballTeam.setUid(json.optString("uid"));
        footballTeam.setLogoUrl(json.optString("logoUrl"));
        footballTeam.setName(json.optString("name"));
        footballTeam.setCreatedYear(json.optString("createdYear"));
        // "count" must be a decimal integer string, e.g. "18" gives 18; an empty or non-numeric
        // value makes parseInt throw NumberFormatException, which is not caught here.
        footballTeam.setPersonalCount(Integer.parseInt(json.optString("count")));
        footballTeam.setAvgAge(json.optString("avgAge"));
        footballTeam.setTid(json.optString("id"));

        // Saves the team locally first, then updates the card, and finally replaces the user's
        // team so that later requests use the new id.
        Action.setLocalFootballTeamData(footballTeam);
        tvTeamName.setText(footballTeam.getName());
        tvTeamAvgAge.setText(footballTeam.getAvgAge());
        // A count of 0 shows an empty label instead of "0", e.g. 11 shows "11" and 0 shows "".
        String s = footballTeam.getPersonalCount() == 0 ? "" : String.valueOf(footballTeam.getPersonalCount());
        tvTeamInfo.setText(s);
        // The logo is fetched only when a URL is present, skipping memory and disk caches so a
        // changed logo at the same URL still shows.
        if (footballTeam.getLogoUrl().length() > 0) {
            Picasso.with(getContext()).load(footballTeam.getLogoUrl()).memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_STORE, NetworkPolicy.NO_CACHE).into(ivTeamLogo);
        }
        App.currentUser.setMyFootballTeam(footballTeam);

        // Closing the HUD here is the success path for the HUD opened in
        // downloadMyFootballTeamData.
        svProgressHUD.dismiss();
    }

    /**
     * 初始化我的模块列表的数据
     */
    private void initListData() {
        // The insertion order below fixes the positions that onItemClick switches on.
        MineMenuListData myReleased = new MineMenuListData("我发布的",
                R.drawable.ic_edit_black_36dp);
        MineMenuListData myCommented = new MineMenuListData("我评论的",
                R.drawable.ic_chat_bubble_outline_black_36dp);
        MineMenuListData invited = new MineMenuListData("邀请好友",
                R.drawable.ic_share_black_36dp);

        menuListData.add(myReleased);
        menuListData.add(myCommented);
        menuListData.add(invited);
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id; the team and fans screens are opened for a result with request
        // code 1, the others with plain startActivity.
        switch (v.getId()) {
            case R.id.setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.user_info_area:
                startActivity(new Intent(getContext(), UserModifyActivity.class));
                break;
            case R.id.login_button:
                startActivity(new Intent(getContext(), Login.class));
                break;
            case R.id.userModify:
                startActivity(new Intent(getContext(), UserModifyActivity.class));
                break;
            case R.id.ll_mine_team:
                startActivityForResult(new Intent(getContext(), MyTeamActivity.class), 1);
                break;
            case R.id.ll_mine_club:
                startActivityForResult(new Intent(getContext(), MyFansActivity.class), 1);
                break;
            case R.id.ll_mine_edit:
                startActivity(new Intent(getContext(), MyReleased.class));
                break;
            case R.id.ll_mine_outline:
                startActivity(new Intent(getContext(), MyCommented.class));
                break;
            case R.id.ll_mine_friend:
                showSharePop();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (CheckUtil.isLogin()) {
            switch (position) {
                case 0:
                    startActivity(new Intent(getContext(), MyReleased.class));
                    break;
                case 1:
                    startActivity(new Intent(getContext(), MyCommented.class));
                    break;
                case 2:
                    showSharePop();
                    break;
            }
        } else {
            Action.startLogin(getContext());
        }

    }

    /**
     * Runs on the main thread for broadcasts sent to this context, so it can touch views directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "updateUserLoginStatus":
                    loadUserInfo();
                    break;
                case "updateUserData":
                // These two actions only show a HUD note; they do not reload any data.
                case "updateUserInfo":
                    svProgressHUD.showInfoWithStatus("更新用户资料");
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // The connectivity broadcast covers both gaining and losing a network, so the
                    // current state is checked again instead of assuming a reconnect.
                    boolean isConnected = CheckUtil.isNetworkConnected();
                    if (isConnected) {
                        loadUserInfo();
                    } else {
                        Toast.makeText(context, "网络已断开", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same context used in onCreate; without this the receiver would
        // outlive the fragment.
        getContext().unregisterReceiver(receiver);
    }

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target; a local Target
     * could be collected before the image arrives.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // The blurred backdrop is rebuilt only while connected; the avatar itself is always
            // set from the loaded bitmap.
            if (CheckUtil.isNetworkConnected()) {
                avatar_background.setImageDrawable(BlurImage.BlurImages(bitmap, getContext()));
            }
            tAvatar.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    };

    /**
     * 打开分享
     *
     * @param platform 分享平台名称
     */
    private void showShare(String platform) {
        // The app icon is written to storage first so that the share sheet can attach it from
        // imgPath below.
        Action.writeImageToSdcard(getContext(), R.mipmap.app_icon, "app_logo");

        final String imgPath = "/sdcard/Hexin/app_logo.png";

        ShareSDK.initSDK(getContext());
        OnekeyShare oks = new OnekeyShare();
        // With a null platform no platform is set on the share.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setSilent(false);
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 设置标题，朋友圈使用更长的标题
        if (platform != null && platform.equals(WechatMoments.NAME)) {
            oks.setTitle("足球核心 - 千万足球迷的约球推荐");
        } else {
            oks.setTitle("足球核心");
        }
        // 分享文本
        oks.setText("我正在使用【足球核心】APP向您的球队发起挑战，不服？来应战!");

        // 图片的本地路径
        oks.setImagePath(imgPath);
        // 分享链接
        oks.setUrl(AppUtil.AppShareUrl);

        // 启动分享窗口
        oks.show(getContext());
    }

    /**
     * 分享弹出窗口
     */
    private PopupWindow popupWindow;
    /**
     * The popup and its content view are created once and reused on every call to showSharePop.
     */
    private View mView;

    private void showSharePop() {
        if (mView == null) {
            mView = LayoutInflater.from(getContext()).inflate(R.layout.popup_share_layout, null);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(mView, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        }
        // Touches not consumed by a share button reach this listener and close the popup;
        // returning false lets the event continue to be handled normally.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // Shown full screen and anchored to the bottom centre, with the fade animation set just
        // above.
        popupWindow.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        LinearLayout btnWechat = (LinearLayout) mView.findViewById(R.id.wx_area);
        LinearLayout btnWechatFirend = (LinearLayout) mView.findViewById(R.id.wx_friend_area);
        LinearLayout btnWechatFavorite = (LinearLayout) mView.findViewById(R.id.wx_favorite);

        // All three options share one listener, which tells them apart by view id; the listeners
        // are attached again on each call.
        btnWechat.setOnClickListener(myListener);
        btnWechatFirend.setOnClickListener(myListener);
        btnWechatFavorite.setOnClickListener(myListener);
    }

    private View.OnClickListener myListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each option shares to one platform, then closes the popup.
            switch (v.getId()) {
                case R.id.wx_area:
                    MineFragment.this.showShare(Wechat.NAME);
                    popupWindow.dismiss();
                    break;
                case R.id.wx_friend_area:
                    MineFragment.this.showShare(WechatMoments.NAME);
                    popupWindow.dismiss();
                    break;
                case R.id.wx_favorite:
                    MineFragment.this.showShare(WechatFavorite.NAME);
                    popupWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The content view and the dialog are built only on the first call; later calls show the same
     * dialog again, and the Builder created on each call is used only that first time.
     */
    private void showlogindialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (dialogView==null){
            dialogView = inflater.inflate(R.layout.dialog_no_login, null);
            TextView tvOK = (TextView) dialogView.findViewById(R.id.tv_nologin_ok);
            TextView tvNO = (TextView) dialogView.findViewById(R.id.tv_nologin_no);
            tvOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the login screen and then closes the dialog; the cancel button below
                    // only closes it.
                    getActivity().startActivity(new Intent(getActivity(), Login.class));
                    log.dismiss();
                }
            });
            tvNO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    log.dismiss();
                }
            });
        }


        // 创建对话框
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        if (log==null){
            log = alert.setView(dialogView).create();}
            log.show();

    }
}
