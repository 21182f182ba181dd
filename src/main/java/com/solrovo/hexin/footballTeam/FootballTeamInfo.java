/*
 * Shows one football team's detail page for the team named by the "tid" intent extra: header
 * fields and logo, a member grid, an album banner, a playbook banner and a menu that depends on
 * the user's role. Each network call runs on its own background thread, parses the reply and sends
 * it to the main-thread handler under a message code, and the handler updates the views. The team
 * reply and the member reply each set a flag, and only when both are set does setUserType compare
 * the current user with the captain uid and the member list to pick a role. updateMenu turns that
 * role into menu entries and the join button's visibility. The album and playbook requests start
 * only after an ok team reply, and all requests share one HUD, so a dismiss from one reply also
 * hides the progress shown for the others.
 */
package com.solrovo.hexin.footballTeam;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.flyco.banner.anim.select.ZoomInEnter;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.imageViewer.ImageViewer;
import com.solrovo.hexin.mine.teamItemModify.AlbumChange;
import com.solrovo.hexin.mine.teamItemModify.DateChange;
import com.solrovo.hexin.mine.teamItemModify.PlayBookChange;
import com.solrovo.hexin.mine.teamItemModify.PlayerChange;
import com.solrovo.hexin.models.Image;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.nearness.NearnessFootballTeamContentAdapter;
import com.solrovo.hexin.search.FriendActivity;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.BlurImage;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;
import com.solrovo.hexin.util.SimpleImageBanner;
import com.solrovo.hexin.util.ViewFindUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 球队内容信息
 */
public class FootballTeamInfo extends TitleBarActivity implements AdapterView.OnItemClickListener, TitleBarActivity.OnMenuItemClickListener {

    /**
     * Single progress and status HUD shared by every request and reply; the DOWNLOAD_DATA "empty"
     * case also attaches a dismiss listener to it that closes the activity.
     */
    private HUD hud;
    private LayoutInflater inflater;
    /**
     * Team id from the "tid" extra; it is appended to every request URL and passed on to each
     * editing screen opened from the menu.
     */
    private String tid;
    /**
     * Captain uid copied from the team reply's "uid" field; setUserType compares it with the
     * logged-in user to detect the captain, and it is only read after teamLoaded is set.
     */
    private String uid = "";
    private GridView gridView;
    private GridViewAdapter adapter;
    private User gridData;
    /**
     * Backing list of the member grid. The same list object is handed to GridViewAdapter, so
     * adapter.clear() empties it and members added here appear after notifyDataSetChanged;
     * setUserType also scans it for the current user.
     */
    private List<User> userData = new ArrayList<>();
    private List<ListData> listData = new ArrayList<>();
    private LinearLayout linAlbum;
    private LinearLayout linPlay;
    /**
     * Album and playbook images from the latest replies; each is cleared and refilled on an "ok"
     * reply and then turned into a banner.
     */
    private List<Image> albumData;
    private ArrayList<Image> PlayData;
    private TextView tvPlayNone;
    private TextView tvAlbumNone;
    private ImageView ivHead;

    private NearnessFootballTeamContentAdapter listAdapter;
    private TextView tvName;
    private TextView tvSummary;
    private TextView tvArea;
    private TextView tvCity;
    private Button btnJoin;
    private ListView listView;

    private TextView tvCount;
    private TextView tvAvgAge;
    private ImageView ivLogoBackground;

    private IntentFilter intentFilter;

    /**
     * Role of the current user toward this team, decided by setUserType; updateMenu treats normal
     * the same as visitor.
     */
    private enum UserType {
        visitor,
        normal,
        captain,
        teamUser,
        admin,
    }

    /**
     * Null until both the team and member replies have been handled; openAlert, onMenuItemClick
     * and the DISBAND_EXIT_TEAM branch all branch on it.
     */
    private UserType userType;

    /**
     * setUserType does nothing until both flags are true. They are never reset, so after the first
     * pair of replies every later team or member reply recomputes the role on its own.
     */
    private boolean teamLoaded = false;
    private boolean membersLoaded = false;

    private InputMethodManager imm;
    private AlertView alertViewExt;
    /**
     * msg.what codes linking each background request to its branch in handler; the handler also
     * has a literal 13 branch whose obj must be a raw JSON String rather than a JSONObject.
     */
    private final int JOIN_FOOTBALL_TEAM = 2;
    private final int DOWNLOAD_DATA = 1;
    private final int DOWNLOAD_ALBUM = 3;
    private final int DOWNLOAD_Play = 9;
    private final int DOWNLOAD_TEAM_USERS = 4;
    private final int DISBAND_EXIT_TEAM = 5;

    DisplayMetrics dm;
    /**
     * Inflated banner layouts for the album and the playbook; each is inflated again on every ok
     * reply and only added to the page when there is not exactly one image.
     */
    private View bannerView1;
    private View bannerView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler runs on the main looper, so no reply from the request started below can be
        // handled before onCreate returns; by then every view looked up here is assigned.
        super.onCreate(savedInstanceState);
        setView(R.layout.football_team_content);
        tid = this.getIntent().getStringExtra("tid");
        hud = new HUD(this);


        downloadData();

        tvName = (TextView) findViewById(R.id.team_name);
        ivHead = (ImageView) findViewById(R.id.team_logo);
        tvSummary = (TextView) findViewById(R.id.summary);
        tvArea = (TextView) findViewById(R.id.area);
        tvCity = (TextView) findViewById(R.id.city);

        gridView = (GridView) findViewById(R.id.gridView);
        listView = (ListView) findViewById(R.id.list_view);
        btnJoin = (Button) findViewById(R.id.join_button);

        tvCount = (TextView) findViewById(R.id.count);
        tvAvgAge = (TextView) findViewById(R.id.avg_age);
        ivLogoBackground = (ImageView) findViewById(R.id.logo_background);

        dm =getResources().getDisplayMetrics();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setTitle("球队详情");
        setActionEnable(true);
        setActionType(ActionType.menu);

        // The adapter shares the userData list, so the member reply fills the grid by writing into
        // that list.
        adapter = new GridViewAdapter(getContext(), R.layout.football_team_content_grid, userData);
        gridView.setAdapter(adapter);

        // The album and playbook containers and lists must exist before the team reply arrives,
        // because that reply starts the album and playbook requests whose handlers use them.
        initPlay();
        initAlbum();

        listAdapter = new NearnessFootballTeamContentAdapter(getApplicationContext(), R.layout.football_team_content_time, listData);
        listView.setAdapter(listAdapter);

        // Join clicks go to onClick below, which first passes the view to TitleBarActivity's own
        // onClick.
        btnJoin.setOnClickListener(this);

        // Starts the member list request and repeats the team request.
        initData();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    private void initAlbum() {
        albumData = new ArrayList<>();
        linAlbum = (LinearLayout) findViewById(R.id.album);
        tvAlbumNone = (TextView) findViewById(R.id.album_none);
    }

    private void initPlay() {
        PlayData = new ArrayList<>();
        linPlay = (LinearLayout) findViewById(R.id.play);
        tvPlayNone = (TextView) findViewById(R.id.play_none);
    }

    /**
     * Builds the title-bar menu from userType. The second argument of each addItem is the tag
     * onMenuItemClick switches on, so the two must stay in step. Only visitors and normal users
     * see the join button.
     */
    private void updateMenu() {
        MenuItem menu = new MenuItem();
        switch (userType) {
            case normal:
            case visitor:
                menu.addItem("加入球队", "joinTeam");
                btnJoin.setVisibility(View.VISIBLE);
                break;
            // The captain gets disband instead of exit, plus every editing entry.
            case captain:
                menu.addItem("解散球队", "disbandTeam");
                menu.addItem("战术板", "playbook");
                menu.addItem("球队日程", "datechange");
                menu.addItem("球队相册", "teamalibm");
                menu.addItem("人员管理", "player");
                btnJoin.setVisibility(View.GONE);
                break;
            // Plain members get only exit, schedule and album; they get no playbook or member
            // management.
            case teamUser:
                btnJoin.setVisibility(View.GONE);
                menu.addItem("退出球队", "exitTeam");
                menu.addItem("球队日程","datechange");
                menu.addItem("球队相册", "teamalibm");
                break;
            case admin:
                btnJoin.setVisibility(View.GONE);
                menu.addItem("退出球队", "exitTeam");
                menu.addItem("战术板", "playbook");
                menu.addItem("球队日程", "datechange");
                menu.addItem("球队相册", "teamalibm");
                menu.addItem("人员管理", "player");
                break;
        }
        menu.setOnItemClickListener(this);
        setActionMenu(menu.getMenu());
    }

    /**
     * Example: a logged-in user whose uid equals the captain uid becomes captain without scanning
     * members. Otherwise, if the user is the third member with isTeamAdmin 1, that iteration first
     * sets teamUser and then admin, and members that do not match leave the value alone. A user
     * missing from the list stays visitor.
     */
    private void setUserType() {
        if (teamLoaded && membersLoaded) {
            if (CheckUtil.isLogin()) {
                if (uid.equals(App.currentUser.getUid())) {
                    userType = UserType.captain;
                } else {
                    userType = UserType.visitor;
                    for (int i = 0; i < userData.size(); i++) {
                        if (userData.get(i).getUid().equals(App.currentUser.getUid())) {
                            userType = UserType.teamUser;
                        }
                        // The admin test runs after the membership test in the same iteration, so
                        // a matching admin ends as admin rather than teamUser.
                        if (userData.get(i).getIsTeamAdmin() == 1) {
                            if (userData.get(i).getUid().equals(App.currentUser.getUid())) {
                                userType = UserType.admin;
                            }
                        }
                    }
                }
            } else {
                // A user who is not logged in is always a visitor, whatever the member list holds.
                userType = UserType.visitor;
                Log.d("userType:", "visitor");
            }
            // The menu is rebuilt on each call, so a later reply replaces the entries shown
            // before.
            updateMenu();
        }
    }

    /**
     * Requests the member list and the team data together when a network is available. Their
     * replies can arrive in either order, which is why setUserType waits for both flags. Without a
     * network only an info message is shown. This method also runs again after a member leaves the
     * team.
     */
    private void initData() {
        if (CheckUtil.isNetworkConnected()) {
            DownLoadPlayer();
            downloadData();
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    /**
     * 刷新相册数据
     *
     * @param json 数据源
     */
    private void loadAlbumData(JSONObject json) {
        hud.dismiss();
        // Only "ok" and "empty" change the views; any other status leaves the album section as it
        // was, although the HUD has already been dismissed.
        switch (json.optString("status")) {
            case "ok":
                linAlbum.setVisibility(View.VISIBLE);
                tvAlbumNone.setVisibility(View.GONE);
                if (albumData != null) {
                    albumData.clear();
                }

                // Each post becomes an Image with its id and imageUrl, and optString yields an
                // empty string for a missing field. A JSONException while reading an entry is
                // logged and that entry is skipped.
                for (int i = 0; i < json.optJSONArray("posts").length(); i++) {
                    try {
                        JSONObject data = (JSONObject) json.optJSONArray("posts").get(i);
                        Image image = new Image();
                        image.setId(data.optString("id"));
                        image.setImageUrl(data.optString("imageUrl"));
                        albumData.add(image);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                bannerAnimation(albumData);
                break;
            case "empty":
                linAlbum.setVisibility(View.GONE);
                tvAlbumNone.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Mirrors loadAlbumData for the playbook section: an "ok" reply replaces PlayData and rebuilds
     * the playbook banner, "empty" shows the none text, and any other status only dismisses the
     * HUD.
     */
    private void loadPlayData(JSONObject json) {
        hud.dismiss();
        switch (json.optString("status")) {
            case "ok":
                linPlay.setVisibility(View.VISIBLE);
                tvPlayNone.setVisibility(View.GONE);
                if (PlayData != null) {
                    PlayData.clear();
                }

                Log.i("123",json.optJSONArray("posts").toString());
                for (int i = 0; i < json.optJSONArray("posts").length(); i++) {
                    try {
                        JSONObject data = (JSONObject) json.optJSONArray("posts").get(i);
                        Image image = new Image();
                        image.setId(data.optString("id"));
                        image.setImageUrl(data.optString("imageUrl"));
                        PlayData.add(image);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                bannerPlayAnimation(PlayData);
                break;
            case "empty":
                linPlay.setVisibility(View.GONE);
                tvPlayNone.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Created on the main thread together with the activity, so the no-argument Handler binds to
     * the main looper and every branch here runs on the UI thread. The fields jsonObject and data
     * are reused across messages and hold whichever reply was handled last.
     */
    private Handler handler = new Handler() {
        JSONObject jsonObject;
        JSONObject data;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            data = (JSONObject) msg.obj;
            // filter turns the status text into a number for the second switch. It stays -1 for
            // any status that is not listed, and then this branch does nothing, leaving the HUD as
            // it is.
            int filter = -1;
            switch (msg.what) {
                case DOWNLOAD_DATA:
                    switch (data.optString("status")) {
                        case "ok":
                            filter = 1;
                            break;
                        case "empty":
                            filter = 0;
                            break;
                    }
                    switch (filter) {
                        case 0:
                            // "empty" means the team no longer exists: the listener closes the
                            // activity once the disbanded message is dismissed.
                            hud.setOnDismissListener(new HUD.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    finish();
                                }
                            });
                            hud.showInfoWithStatus(getString(R.string.toast_football_team_disbanded));
                            break;
                        case 1:
                            // data is replaced by the nested "posts" object that carries the team
                            // fields; its "uid" is the captain uid later used by setUserType.
                            jsonObject = (JSONObject) msg.obj;
                            data = jsonObject.optJSONObject("posts");
                            uid = data.optString("uid");
                            tvName.setText(data.optString("name"));
                            tvSummary.setText(data.optString("summary"));
                            tvArea.setText(data.optString("area"));
                            tvCity.setText(data.optString("city"));

                            tvCount.setText(data.optString("count"));
                            tvAvgAge.setText(data.optString("avgAge"));

                            // An empty or missing logoUrl falls back to the bundled default logo,
                            // so target still gets a load to handle.
                            if (data.optString("logoUrl").length() > 0) {
                                Picasso.with(getContext()).load(data.optString("logoUrl")).into(target);
                            } else {
                                Picasso.with(getContext()).load(R.drawable.default_team_logo).into(target);
                            }
                            hud.dismiss();
                            // The album and playbook requests need a valid team, so they start
                            // only here; both show the HUD again right after it was dismissed.
                            downloadAlbum(tid);
                            downloadPlay(tid);
                            // The team flag is set before setUserType so that the role can be
                            // decided at once if the member list is already in.
                            teamLoaded = true;
                            setUserType();
                            break;
                    }
                  break;
                case JOIN_FOOTBALL_TEAM:
                    data = (JSONObject) msg.obj;
                    // 请求失败时 data 为 null,按未知错误处理
                    switch (data == null ? "" : data.optString("status")) {
                        case "ok":
                            filter = 0;
                            break;
                        case "joined":
                            filter = 1;
                            break;
                        case "already":
                            filter = 2;
                            break;
                        case "error":
                            filter = 3;
                            break;
                        case "empty":
                            filter = 4;
                            break;
                        default:
                            filter = -1;
                            break;
                    }
                    // Each status gets its own HUD style: success for a sent request or an
                    // existing membership, info for a repeated request or a disbanded team, and
                    // error otherwise.
                    switch (filter) {
                        case 0:
                            // A sent join request clears the current user's stored team with
                            // setMyFootballTeam(null) before the confirmation is shown.
                            App.currentUser.setMyFootballTeam(null);
                            hud.showSuccessWithStatus(getString(R.string.toast_request_send_success));
                            break;
                        case 1:
                            hud.showSuccessWithStatus(getString(R.string.toast_joined_football_team));
                            break;
                        case 2:
                            hud.showInfoWithStatus(getString(R.string.toast_request_send_already));
                            break;
                        case 3:
                            hud.showErrorWithStatus(getString(R.string.toast_invite_send_failed));
                            break;
                        case 4:
                            hud.showInfoWithStatus(getString(R.string.toast_football_team_disbanded));
                            break;
                        default:
                            hud.showErrorWithStatus(getString(R.string.toast_unknown_error));
                            break;
                    }
                    break;
                case DISBAND_EXIT_TEAM:
                    // The HUD is dismissed first, so statuses outside the four listed end with no
                    // message at all.
                    hud.dismiss();
                    data = (JSONObject) msg.obj;
                    switch (data.optString("status")) {
                        case "ok":
                            // Captain, teamUser and admin get a toast on "ok"; the captain's page
                            // closes on the disbanded team. For teamUser and admin the UI
                            // is refreshed and the team data is reloaded, so the role and menu are
                            // worked out again.
                            if(userType==UserType.captain){
                                Toast.makeText(getContext(),getString(R.string.toast_disband_team_success), Toast.LENGTH_LONG).show();
                                finish();
                            }else if(userType==UserType.teamUser || userType==UserType.admin){
                                Action.exitTeamUpdateUI();
                                initData();
                                Toast.makeText(getContext(),getString(R.string.toast_exit_team_success), Toast.LENGTH_LONG).show();
                            }
                            break;
                        // A "limit" status is reported with the toast_password_wrong text.
                        case "limit":
                            hud.showErrorWithStatus(getString(R.string.toast_password_wrong));
                            break;
                        case "error":
                            hud.showErrorWithStatus(getString(R.string.toast_error));
                            break;
                        case "empty":
                            hud.showErrorWithStatus("数据不存在");
                            break;
                    }
                    break;
                // The album and playbook replies are handed to their loaders, which dismiss the
                // HUD themselves.
                case DOWNLOAD_ALBUM:
                    loadAlbumData((JSONObject) msg.obj);
                    break;
                case DOWNLOAD_Play:
                    loadPlayData((JSONObject) msg.obj);
                    break;
                // Unlike the other branches, obj here is the raw reply String and is parsed in
                // place. A status outside the six listed shows nothing, and a parse failure is
                // only logged.
                case 13: //发送申请
                    hud.dismiss();
                    String str13 = (String) msg.obj;
                    Log.i("123", str13);
                    try {
                        JSONObject jsonObject = new JSONObject(str13);
                        String status = jsonObject.getString("status");
                        if (status.equals("ok")) {
                            hud.showInfoWithStatus("发送申请成功");
                        } else if (status.equals("already")) {
                            hud.showErrorWithStatus("24小时内已经发送过邀请");
                        } else if (status.equals("overflow")) {
                            hud.showErrorWithStatus("您的可加入球队超出限制");
                        } else if (status.equals("joined")) {
                            hud.showErrorWithStatus("您已经是此球队成员");
                        } else if (status.equals("limit")) {
                            hud.showErrorWithStatus("请重新登录");
                        } else if (status.equals("error")) {
                            hud.showErrorWithStatus("发送申请失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case DOWNLOAD_TEAM_USERS:
                    data = (JSONObject) msg.obj;
                    try {
                        // The member list is only read when "posts" is an array. Any other shape
                        // leaves membersLoaded false, so setUserType never builds the menu from this
                        // reply.
                        if (data.get("posts") instanceof JSONArray) {
                            // clear() on the adapter empties userData itself, because ArrayAdapter
                            // works on the list it was built with. Members are then added straight
                            // to userData, which is why notifyDataSetChanged is called afterwards.
                            if (adapter != null) {
                                adapter.clear();
                            }
                            for (int i = 0; i < data.getJSONArray("posts").length(); i++) {
                                JSONObject json = (JSONObject) data.getJSONArray("posts").get(i);
                                Log.i("123","23"+json.toString());
                                gridData = new User();
                                gridData.setAvatarUrl(json.optString("avatarUrl"));

                                gridData.setUsername(json.optString("username"));
                                gridData.setSummary(json.optString("summary"));
                                gridData.setUid(json.optString("uid"));
                                // optInt gives 0 when "isAdmin" or "isCaptain" is missing, so such
                                // a member counts as neither admin nor captain, both in
                                // setUserType and for the grid icon.
                                gridData.setIsTeamAdmin(json.optInt("isAdmin"));
                                gridData.setIsTeamCaptain(json.optInt("isCaptain"));
                                userData.add(gridData);
                            }
                            // The flag is set before setUserType so that the role scan sees the
                            // list that was just filled.
                            membersLoaded = true;
                            setUserType();
                            adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Fetches the team's own data behind a cancelable masked HUD. The reply is parsed with
     * JSONTokener and cast to JSONObject. Any failure, including a reply that is not a JSON
     * object, is caught and reported through handler.post so the error HUD appears on the UI
     * thread.
     */
    private void downloadData() {
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        new Thread(new Runnable() {
            JSONObject jsonObject;

            @Override
            public void run() {
                try {
                    String str = HttpApi.readJson("action=getData&type=footballTeam&tid=" + tid);
                    JSONTokener josnTokener = new JSONTokener(str);
                    jsonObject = (JSONObject) josnTokener.nextValue();
                    Log.i("123","2"+str);
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = DOWNLOAD_DATA;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hud.showErrorWithStatus(getString(R.string.toast_error));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Picasso keeps only a weak reference to a Target, so this field holds it strongly. A loaded
     * logo goes to ivHead and, blurred by BlurImage, to the header background; a failed load
     * leaves both views unchanged.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            ivHead.setImageBitmap(bitmap);
            ivLogoBackground.setImageDrawable(BlurImage.BlurImages(bitmap, getContext()));
        }
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Fetches the member list without showing the HUD. On failure the error is only logged, so
     * membersLoaded stays false and setUserType never builds the role menu.
     */
    private void DownLoadPlayer() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String str = HttpApi.readJson("action=getData&type=footballTeamUsers&tid=" + tid);
                    JSONTokener josnTokener = new JSONTokener(str);
                    JSONObject jsonObject = (JSONObject) josnTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = DOWNLOAD_TEAM_USERS;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Receives the team id as a parameter; from the team reply it is the same value as the field.
     * The parsed reply is sent as DOWNLOAD_ALBUM, and failures show the error HUD on the UI
     * thread.
     */
    private void downloadAlbum(final String tid) {
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        new Thread(new Runnable() {
            JSONObject jsonObject;
            String str;
            JSONTokener josnTokener;
            Message msg;

            @Override
            public void run() {
                try {
                    str = HttpApi.readJson("action=getData&type=footballTeamAlbum&tid=" + tid);
                    josnTokener = new JSONTokener(str);
                    jsonObject = (JSONObject) josnTokener.nextValue();
                    msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = DOWNLOAD_ALBUM;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hud.showErrorWithStatus(getString(R.string.toast_error));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Requests the team's playbook images. Unlike the album request, the URL also carries the
     * current user's uid and token, read from App.currentUser on the background thread.
     */
    private void downloadPlay(final String tid) {
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        new Thread(new Runnable() {
            JSONObject jsonObject;
            String str;
            JSONTokener josnTokener;
            Message msg;

            @Override
            public void run() {
                try {
                    str = HttpApi.readJson("action=getData&type=footballBoard&targetTeamId=" + tid + "&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken());
                    Log.i("123", str);
                    josnTokener = new JSONTokener(str);
                    jsonObject = (JSONObject) josnTokener.nextValue();
                    msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = DOWNLOAD_Play;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hud.showErrorWithStatus(getString(R.string.toast_error));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * uid and token are read on the UI thread before the thread starts. The message is sent even
     * when the request or parsing throws, with obj left null.
     */
    private void joinFootballTeam(String tid) {
        if (CheckUtil.isNetworkConnected()) {
            hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
            final String uid = App.currentUser.getUid();
            final String token = App.currentUser.getToken();
            new Thread(new Runnable() {
                JSONObject json = null;
                String str;
                Message msg;

                @Override
                public void run() {
                    try {
                        str = HttpApi.readJson("action=join&type=team&uid=" + uid + "&token=" + token + "&targetTeamId=" + tid);
                        json = new JSONObject(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    msg = new Message();
                    msg.obj = json;
                    msg.what = JOIN_FOOTBALL_TEAM;
                    handler.sendMessage(msg);
                }
            }).start();
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    /**
     * One remove request serves both the exit and the disband entry. The password is URL-encoded
     * as UTF-8 so characters such as & or = cannot break up the query. The handler tells the
     * outcomes apart by userType.
     */
    private void disbandExitTeam(final String password) {
        if (CheckUtil.isNetworkConnected()) {
            hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            new Thread(new Runnable() {
                JSONObject json;
                String text;
                Message msg;
                JSONTokener jsonTokener;

                @Override
                public void run() {
                    try {
                        text = HttpApi.readJson("action=remove&type=team&uid=" + App.currentUser.getUid() + "&targetTeamId=" + tid + "&token=" + App.currentUser.getToken() + "&password=" + URLEncoder.encode(password, "UTF-8"));
                        jsonTokener = new JSONTokener(text);
                        json = (JSONObject) jsonTokener.nextValue();
                        msg = new Message();
                        msg.obj = json;
                        msg.what = DISBAND_EXIT_TEAM;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hud.showErrorWithStatus(getString(R.string.toast_error));
                            }
                        });
                    }
                }
            }).start();
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.join_button:
                if (!CheckUtil.isLogin()) {
                    Action.startLogin(getContext());
                    return;
                }
                joinFootballTeam(tid);
                v.setEnabled(false);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (view.getId()) {
        }
    }

    @Override
    public void onMenuItemClick(View view) {
        switch (view.getTag().toString()) {
            case "joinTeam":
                if (!CheckUtil.isLogin()) {
                    Action.startLogin(getContext());
                    return;
                }
                joinFootballTeam(tid);
                break;
            case "exitTeam":
            case "disbandTeam":
                openAlert();
                break;
            case "playbook":
                Intent intent = new Intent(this, PlayBookChange.class);
                intent.putExtra("tid", tid);
                startActivity(intent);
                break;

            case "datechange":
                Intent intent2 = new Intent(this, DateChange.class);
                // Only teamUser is sent as "teamUser"; captain and admin, who also see this entry,
                // are sent "noteamUser".
                if (userType == UserType.teamUser) {
                    intent2.putExtra("type", "teamUser");
                } else {
                    intent2.putExtra("type", "noteamUser");
                }
                intent2.putExtra("tid", tid);
                startActivity(intent2);

                break;

            case "teamalibm":
                Intent intent3 = new Intent(this, AlbumChange.class);
                intent3.putExtra("tid", tid);
                startActivity(intent3);
                break;
            case "player":
                Intent intent4 = new Intent(this, PlayerChange.class);
                intent4.putExtra("tid", tid);
                startActivity(intent4);
                break;
        }
    }

    /**
     * Builds a confirm dialog with a password field added as an extra view. Margins scale with
     * App.getDensity(): for a value of 3 the sides get 30 px and the bottom 15 px.
     */
    private void openAlert() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final EditText tvPassword = new EditText(getContext());
        tvPassword.setBackgroundResource(R.drawable.edit_text_bg);
        tvPassword.setHint(R.string.hint_password);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = App.getDensity()*10;
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.bottomMargin = App.getDensity()*5;
        tvPassword.setLayoutParams(lp);
        // Combining the text class with the password variation makes the field mask its input.
        tvPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        String title = "", content = "";
        // For any other type, the title and content stay empty strings.
        if (userType == UserType.teamUser || userType == UserType.admin) {
            title = getResources().getString(R.string.toast_exit_team_hint_title);
            content = getResources().getString(R.string.toast_exit_team_hint_content);
        } else if (userType == UserType.captain) {
            title = getResources().getString(R.string.toast_disband_team_hint_title);
            content = getResources().getString(R.string.toast_disband_team_hint_content);
        }

        alertViewExt = new AlertView(title, content, getString(R.string.action_cancel), new String[]{getString(R.string.action_ok)}, null, getContext(), AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Only position 0 starts a request.
                switch (position){
                    case 0:
                        String password = tvPassword.getText().toString();
                        // An empty password is rejected with a hint and no request is sent; a
                        // non-empty one hides the keyboard first and then starts the request.
                        if(password.length() > 0){
                            imm.hideSoftInputFromWindow(tvPassword.getWindowToken(), 0);
                            disbandExitTeam(password);
                        }else{
                            hud.showInfoWithStatus(getString(R.string.hint_password_empty));
                        }
                        break;
                }
            }
        });

        tvPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the input method is active and the field has focus, the dialog gets a
                // bottom margin of 120 so it moves up; otherwise the margin is 0.
                boolean isOpen = imm.isActive();
                alertViewExt.setMarginBottom(isOpen&&hasFocus ? 120:0);
            }
        });
        alertViewExt.addExtView(tvPassword);
        alertViewExt.show();
    }

    /**
     * Member grid adapter over the activity's userData list; it keeps its own reference to that
     * list, which getCount reads.
     */
    class GridViewAdapter extends ArrayAdapter<User> {
        private int resourceId;
        private List<User> userData;
        private User dataItem;
        private GridViewAdapter.ViewHold viewHold;

        public GridViewAdapter(Context context, int resource, List<User> objects) {
            super(context, resource, objects);
            resourceId = resource;
            this.userData = objects;
        }

        @Override
        public int getCount() {
            return userData.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            dataItem = getItem(position);
            viewHold = new GridViewAdapter.ViewHold();
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
                viewHold.imageLog = (ImageView) convertView.findViewById(R.id.image_team);
                viewHold.textName = (TextView) convertView.findViewById(R.id.name_team);
                viewHold.ivadmin = (ImageView)convertView.findViewById(R.id.iv_admin);
                convertView.setTag(viewHold);
            } else {
                viewHold = (GridViewAdapter.ViewHold) convertView.getTag();
            }
            viewHold.textName.setText(dataItem.getUsername());
            Picasso.with(getContext()).load(getItem(position).getAvatarUrl()).into(viewHold.imageLog);

            // 非管理员、非队长时隐藏图标,防止复用的视图显示旧图标
            if (dataItem.getIsTeamAdmin() == 1) {
                viewHold.ivadmin.setVisibility(View.VISIBLE);
                viewHold.ivadmin.setImageResource(R.drawable.ic_admin_su_12dp);
            } else if (dataItem.getIsTeamCaptain() == 1) {
                viewHold.ivadmin.setVisibility(View.VISIBLE);
                viewHold.ivadmin.setImageResource(R.drawable.ic_admin_12dp);
            } else {
                viewHold.ivadmin.setVisibility(View.GONE);
            }

            // Each call installs a new item listener on the whole grid, replacing the previous
            // one. It reads the member at the clicked position and opens FriendActivity with that
            // uid when logged in, or the login screen otherwise.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (CheckUtil.isLogin()) {
                        startActivity(new Intent(getContext(), FriendActivity.class).putExtra("uid", getItem(position).getUid()));
                    } else {
                        Action.startLogin(getContext());
                    }
                }
            });

            return convertView;
        }

        /**
         * Views looked up once per inflated cell and kept in its tag.
         */
        class ViewHold {
            ImageView imageLog;
            TextView textName;
            ImageView ivadmin;

        }
    }

    /**
     * Copies each Image's url and id into ListData with an empty title for the banner. Previous
     * views are removed first so that repeated ok replies do not stack sections.
     */
    private void bannerAnimation(final List<Image> album) {
        final ArrayList<ListData> list = new ArrayList<>();
        for (int i = 0; i < album.size(); i++) {
            ListData item = new ListData();
            item.setImageUrl(album.get(i).getImageUrl());
            item.setTitle("");
            item.setId(album.get(i).getId());
            list.add(item);
        }

        linAlbum.removeAllViews();
        bannerView1 = View.inflate(getContext(), R.layout.football_team_album_layout, null);
        // Exactly one image is shown as a plain ImageView 200 × App.getDensity() px tall (400 px
        // when that returns 2). Any other count, including zero, uses the auto-scrolling banner.
        if (list.size() == 1) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200*App.getDensity()));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(getContext()).load(list.get(0).getImageUrl()).placeholder(R.drawable.loadding).into(imageView);
            linAlbum.addView(imageView);
        } else {
            SimpleImageBanner sib = ViewFindUtils.find(bannerView1, R.id.list_head_viewpager);
            sib.setSelectAnimClass(ZoomInEnter.class).setSource(list).startScroll();
            linAlbum.addView(bannerView1);
        }
    }

    /**
     * Makes the same layout choice as bannerAnimation for the playbook, except that a single image
     * fills its container with FIT_XY and a banner tap opens the full-size viewer.
     */
    private void bannerPlayAnimation(final List<Image> album) {
        final ArrayList<ListData> list = new ArrayList<>();
        for (int i = 0; i < album.size(); i++) {
            ListData item = new ListData();
            item.setImageUrl(album.get(i).getImageUrl());
            item.setTitle("");
            item.setId(album.get(i).getId());
            list.add(item);
        }

        linPlay.removeAllViews();
        bannerView2 = View.inflate(getContext(), R.layout.football_team_play_layout, null);
        if (list.size() == 1) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Picasso.with(getContext()).load(list.get(0).getImageUrl()).placeholder(R.drawable.loadding).into(imageView);
            linPlay.addView(imageView);
        } else {
            // The viewer's URL list is built from PlayData, the same list loadPlayData passes in
            // as album, so banner positions and viewer indexes line up.
            final ArrayList<String> images = new ArrayList<>();
            for (int i = 0; i < PlayData.size(); i++) {
                images.add(PlayData.get(i).getImageUrl());
            }

            SimpleImageBanner sib = ViewFindUtils.find(bannerView2, R.id.list_head_viewpager);
            sib.setSelectAnimClass(ZoomInEnter.class).setSource(list).startScroll();
            sib.setOnItemClickL(new BaseBanner.OnItemClickL() {
                @Override
                public void onItemClick(int position) {
                    imageBrowser(position, images);
                }
            });
            linPlay.addView(bannerView2);
        }
    }

    /**
     * Opens ImageViewer with the URL list under "image_urls" and the tapped index under
     * "image_index".
     */
    protected void imageBrowser(int position, ArrayList<String> imageUrls) {
        Intent intent = new Intent(getContext(), ImageViewer.class);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("image_index", position);
        getContext().startActivity(intent);
    }
}
