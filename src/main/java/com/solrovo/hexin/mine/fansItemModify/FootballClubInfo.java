/*
 * Shows one fans' club, chosen by the "cid" intent extra, with its name and logos, a member grid
 * and an album banner, and lets the current user join, leave or disband it. Each network call runs
 * on a new background Thread that reads JSON through HttpApi.readJson and sends a Message to the
 * single handler, whose what code picks the branch that parses the reply on the main thread.
 * Loading is chained: the member list arrives first, setUserType decides whether the user is a
 * visitor, member or captain and rebuilds the title-bar menu, and only then is the album
 * requested. The shared hud shows progress and results for every request.
 */
package com.solrovo.hexin.mine.fansItemModify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.mine.entity.Club;
import com.solrovo.hexin.models.Image;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.nearness.NearnessFootballTeamContentAdapter;
import com.solrovo.hexin.search.FriendActivity;
import com.solrovo.hexin.util.Action;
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
 * Receives its own menu clicks through OnMenuItemClickListener and the join button click through
 * the inherited onClick; the menu is only set once the member list has been processed.
 */
public class FootballClubInfo extends TitleBarActivity implements AdapterView.OnItemClickListener, TitleBarActivity.OnMenuItemClickListener {
    private TextView tvName,tvAlbumNone;
    private ImageView ivHead,ivTeamLogo;
    /**
     * Holds the User being parsed from a member row; each row gets a new object that is appended
     * to userData.
     */
    private User gridData;

    private LinearLayout linAlbum;

    private Button btnJoin;
    /**
     * Members of the club; the grid adapter is built over this same list, so appending to it and
     * calling notifyDataSetChanged refreshes the grid, and setUserType searches it for the current
     * user.
     */
    private List<User> userData = new ArrayList<>();
    private List<ListData> listData = new ArrayList<>();
    /**
     * Album images parsed from the clubAlbum response; created in initAlbum, then cleared and
     * refilled on each "ok" reply before being turned into banner items.
     */
    private List<Image> albumData;
    private GridView gridView;
    private ListView listView;
    private View bannerView;
    private GridViewAdapter adapter;
    private NearnessFootballTeamContentAdapter listAdapter;
    // 对话框
    private AlertView alertViewExt;

    private InputMethodManager imm;

    /**
     * Club id from the launching intent; it is concatenated into every request query as it stands,
     * so a missing extra becomes the text "null".
     */
    private String cid;


    /**
     * Filled from the "posts" object of the club details reply; of its fields, only the name and
     * the subjective logo are shown here.
     */
    private Club club;

    /**
     * Message.what codes that route each background reply to its branch in handler; the values
     * only need to differ from each other and from the literal 13 that the handler also handles.
     */
    private final int JOIN_FOOTBALL_TEAM = 2;
    private final int DOWNLOAD_DATA = 1;
    private final  int DOWNLOAD_ALBUM = 3;
    private final int DOWNLOAD_TEAM_USERS = 4;
    private final int DISBAND_EXIT_TEAM = 5;

    /**
     * Shared overlay for progress and results; shown when a request starts and dismissed at the
     * top of every handled message.
     */
    private HUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The club request starts before the views are looked up; its reply reaches the handler
        // only after onCreate has returned, by which time tvName and ivTeamLogo are assigned.
        // initData below then starts the member request and a further club request.
        super.onCreate(savedInstanceState);
        setView(R.layout.football_club_content);

        cid = getIntent().getStringExtra("cid");
        hud = new HUD(this);

        downloadData();

        tvName = (TextView) findViewById(R.id.iv_club_name_info);
        ivHead = (ImageView) findViewById(R.id.team_logo);
        gridView = (GridView) findViewById(R.id.gridView);
        listView = (ListView) findViewById(R.id.list_view);
        btnJoin = (Button) findViewById(R.id.join_button);
        ivTeamLogo = (ImageView) findViewById(R.id.iv_club_logo);


        setTitle("球迷会详情");
        setActionEnable(true);
        // Menu mode makes the title-bar action open the menu that updateMenu assembles later.
        setActionType(ActionType.menu);

        adapter = new GridViewAdapter(getContext(),R.layout.football_team_content_grid,userData);
        gridView.setAdapter(adapter);
        // Must run before any album reply arrives, because loadAlbumData uses linAlbum,
        // tvAlbumNone and albumData.
        initAlbum();
        listAdapter = new NearnessFootballTeamContentAdapter(getApplicationContext(),R.layout.football_team_content_time,listData);
        listView.setAdapter(listAdapter);

        // The activity handles this click itself; onClick dispatches by view id.
        btnJoin.setOnClickListener(this);
        initData();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    private void initAlbum(){
        albumData= new ArrayList<>();
        linAlbum = (LinearLayout) findViewById(R.id.album);
        tvAlbumNone = (TextView) findViewById(R.id.album_none);
    }
    /**
     * Builds a fresh menu from userType on each call: a visitor gets a join item and a visible
     * join button, a captain a disband item, a team member an exit item, and the button is hidden
     * for both of the latter. The second argument of addItem becomes the item tag that
     * onMenuItemClick reads back. Any other role adds no item and leaves the button as it was.
     */
    private void updateMenu() {
        TitleBarActivity.MenuItem menu = new TitleBarActivity.MenuItem();
        switch (userType) {
            case visitor:
                menu.addItem("加入球迷会","joinTeam");
                btnJoin.setVisibility(View.VISIBLE);
                break;
            case captain:
                menu.addItem("解散球迷会","disbandTeam");
                btnJoin.setVisibility(View.GONE);
                break;
            case teamUser:
                btnJoin.setVisibility(View.GONE);
                menu.addItem("退出球迷会","exitTeam");
                break;
        }
        menu.setOnItemClickListener(this);
        setActionMenu(menu.getMenu());


    }
    /**
     * Assigned only by setUserType, so it stays null until the first member list has been
     * processed.
     */
    private UserType userType;
    /**
     * Scans userData for the logged-in uid and stops at the first match; a match with
     * isTeamCaptain 1 makes a captain, any other value a team member, and no match leaves visitor.
     * For example, with members uid 7 flag 0 and uid 9 flag 1, user 9 becomes captain, user 7 a
     * team member and user 3 a visitor. The menu is then rebuilt to match.
     */
    private void setUserType() {
        userType = UserType.visitor;
        for (int i=0;i<userData.size();i++){
            if (userData.get(i).getUid().equals(App.currentUser.getUid())){
                if (userData.get(i).getIsTeamCaptain()==1){
                    userType = UserType.captain;
                }else{
                    userType = UserType.teamUser;
                }
                break;
            }else {
                userType = UserType.visitor;
            }

        }
        Log.i("123",userType.toString());
        updateMenu();
    }

    /**
     * With a network, starts the member-list and club-details requests side by side; their replies
     * may arrive in either order because each handler branch updates separate views. Without one,
     * only the connection-failure message is shown. It runs again after a member leaves, so both
     * parts reload.
     */
    private void initData(){
        if (CheckUtil.isNetworkConnected()) {
            DownLoadPlayer();
            downloadData();
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }
    /**
     * Runs on the main thread from the DOWNLOAD_ALBUM branch. "ok" reveals the album container,
     * refills albumData with one Image per posts entry from its id and imageUrl, and passes them
     * to bannerAnimation; "empty" hides the container and shows the no-album text. Any other
     * status changes nothing except dismissing the hud.
     */
    private void loadAlbumData(JSONObject json){
        hud.dismiss();
        switch (json.optString("status")){
            case "ok":
                JSONObject data;
                linAlbum.setVisibility(View.VISIBLE);
                tvAlbumNone.setVisibility(View.GONE);
                if (albumData!=null) {
                    albumData.clear();
                }
                for (int i =0;i<json.optJSONArray("posts").length();i++){

                    try {
                        // An entry that fails to read is logged and skipped, so the album keeps
                        // the remaining images.
                        data = (JSONObject) json.optJSONArray("posts").get(i);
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

    //解析更新UI
    private Handler handler = new Handler(){
        // Reused across messages; each branch takes data from msg.obj again before reading it.
        JSONObject jsonObject, data;

        // Runs on the main thread, where the handler was created, so every branch may update views
        // directly. The hud is dismissed first, which ends the progress overlay of whichever
        // request sent the reply.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hud.dismiss();
            data = (JSONObject) msg.obj;
            switch (msg.what){
                case DOWNLOAD_DATA:
                    // "ok" copies the posts object into a new Club; "empty" means the club does
                    // not exist and the activity closes once the info message is dismissed.
                    switch (data.optString("status")){
                        case "ok":
                            jsonObject = (JSONObject) msg.obj;
                            JSONObject js = jsonObject.optJSONObject("posts");
                            club = new Club();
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
                            club.setVip(js.optInt("vip"));
                            club.setIsAdmin(js.optInt("isAdmin"));
                            club.setIsCaptain(js.optInt("isCaptain"));
                            tvName.setText(club.getName());
                            Picasso.with(getContext()).load(club.getSubjectiveLogoUrl()).into(ivTeamLogo);
                            // An empty logoUrl loads the bundled default team logo into the same
                            // target instead, so the header image is still set.
                            if (js.optString("logoUrl").length() > 0) {
                                Picasso.with(getContext()).load(js.optString("logoUrl")).into(target);
                            } else {
                                Picasso.with(getContext()).load(R.drawable.default_team_logo).into(target);
                            }
                            hud.dismiss();
                            break;
                        case "empty":
                            // The dismiss listener is registered before the message is shown, so
                            // closing the message finishes the activity.
                            hud.setOnDismissListener(new HUD.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    finish();
                                }
                            });
                            hud.showInfoWithStatus("球迷会不存在或已解散");
                            break;
                    }
                    break;
                case JOIN_FOOTBALL_TEAM:
                    data = (JSONObject) msg.obj;
                    // joinFootballTeam sends a null payload when its request or parsing fails;
                    // null maps to the empty status, falls to default and shows the unknown-error
                    // message.
                    switch (data == null ? "" : data.optString("status")){
                        case "ok":
                            // A successful request clears the current user's cached team.
                            App.currentUser.setMyFootballTeam(null);
                            hud.showSuccessWithStatus(getString(R.string.toast_request_send_success));
                            break;
                        case "already":
                            hud.showInfoWithStatus(getString(R.string.toast_request_send_already));
                            break;
                        case "joined":
                            hud.showSuccessWithStatus(getString(R.string.toast_joined_football_team));
                            break;
                        case "error":
                            hud.showErrorWithStatus(getString(R.string.toast_invite_send_failed));
                            break;
                        case "empty":
                            hud.showInfoWithStatus(getString(R.string.toast_football_team_disbanded));
                            break;
                        default:
                            hud.showErrorWithStatus(getString(R.string.toast_unknown_error));
                            break;
                    }
                    break;
                case DOWNLOAD_ALBUM:

                    loadAlbumData((JSONObject) msg.obj);
                    break;
                case DOWNLOAD_TEAM_USERS:
                    data = (JSONObject) msg.obj;
                    try {
                        // Only an array under posts is read as a member list; any other value
                        // leaves the grid as it is and no album request is made. If posts is
                        // missing, get throws a JSONException that is caught and logged.
                        if (data.get("posts") instanceof JSONArray) {
                            if (adapter != null) {
                                // The adapter was built on userData, so clearing it first keeps a
                                // reload from initData from listing members twice.
                                adapter.clear();
                            }
                            for (int i = 0; i < data.getJSONArray("posts").length(); i++) {
                                JSONObject json = (JSONObject) data.getJSONArray("posts").get(i);
                                gridData = new User();
                                gridData.setAvatarUrl(json.optString("avatarUrl"));
                                gridData.setUsername(json.optString("username"));
                                gridData.setSummary(json.optString("summary"));
                                gridData.setUid(json.optString("uid"));
                                gridData.setIsTeamCaptain(json.optInt("isCaptain"));
                                userData.add(gridData);
                            }
                            // The role must be known before the menu is rebuilt, and the album is
                            // requested only after the members are in place.
                            setUserType();
                            adapter.notifyDataSetChanged();
                            downloadAlbum();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case DISBAND_EXIT_TEAM:
                    // The same "ok" reply means a disband for a captain and a departure for a
                    // member; the role held on this screen picks which.
                    hud.dismiss();
                    data = (JSONObject) msg.obj;
                    switch (data.optString("status")){
                        case "ok":
                            if (userType == UserType.captain) {
                                hud.showInfoWithStatus("您已成功解散此球迷会");
                                hud.setOnDismissListener(new HUD.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        finish();
                                    }
                                });
                            } else if (userType==UserType.teamUser) {
                                // After leaving, the shared UI state is updated and both requests
                                // run again, so the grid reloads and the role is recomputed,
                                // becoming visitor once the user is no longer listed.
                                Action.exitTeamUpdateUI();
                                initData();
                                Toast.makeText(getContext(),getString(R.string.toast_exit_team_success),Toast.LENGTH_LONG).show();
                            }
                            break;
                        // "limit" is reported with the wrong-password message.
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

                // This code carries the reply as raw text rather than a parsed object, so it is
                // parsed here; each known status of a join request has its own message, and any
                // other status shows nothing.
                case 13:
                    hud.dismiss();
                    String jsonText =(String) msg.obj;
                    try {
                        JSONObject jsonObject =new JSONObject(jsonText);
                        String status = jsonObject.getString("status");
                        if (status.equals("ok")){
                            hud.showInfoWithStatus("发送申请成功");
                        }else if (status.equals("already")){
                            hud.showErrorWithStatus("24小时内已经发送过邀请");
                        }else if (status.equals("overflow")){
                            hud.showErrorWithStatus("您的可加入球迷会超出限制");
                        }else if (status.equals("joined")){
                            hud.showErrorWithStatus("您已经是此球迷会成员");
                        }else if (status.equals("limit")){
                            hud.showErrorWithStatus("请重新登录");
                        }else if (status.equals("error")){
                            hud.showErrorWithStatus("发送申请失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Picasso target that puts the loaded club logo into the header image; it is kept in a field
     * because Picasso holds targets only weakly. A failed load and the loading phase leave the
     * view unchanged.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            ivHead.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {

        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    };

    /**
     * Shows a cancellable overlay, then fetches the club details with the user's uid and token on
     * a new thread. Success sends the parsed object as DOWNLOAD_DATA; any exception posts the
     * generic error message to the main thread instead.
     */
    private void downloadData(){
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        new Thread(new Runnable() {
            JSONObject jsonObject;
            @Override
            public void run() {

                try {
                    String  json = HttpApi.readJson("action=getData&type=club&cid=" + cid + "&uid=" + App.currentUser.getUid()+"&token="+App.currentUser.getToken());
                    JSONTokener jsonTokener = new JSONTokener(json);
                    // nextValue returns whichever JSON value starts the text, so a reply that is
                    // an array or a string fails this cast and lands in the catch.
                    jsonObject = (JSONObject) jsonTokener.nextValue();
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

    //下载球员列表
    private  void DownLoadPlayer(){
        // Fetches the member list for cid without user credentials and sends it as
        // DOWNLOAD_TEAM_USERS. Unlike the other loaders it shows no overlay, and a failure is only
        // logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String  json = HttpApi.readJson("action=getData&type=clubUsers&targetClubId=" + cid);
                    Log.i("123",json);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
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
     * Requested only after a member list has been handled; sends DOWNLOAD_ALBUM, or posts the
     * error message if reading or parsing fails, with its own overlay shown meanwhile.
     */
    private void downloadAlbum(){
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        new Thread(new Runnable() {
            JSONObject jsonObject;
            Message msg;
            JSONTokener jsonTokener;
            String json;
            @Override
            public void run() {
                try {
                    json = HttpApi.readJson("action=getData&type=clubAlbum&targetClubId=" + cid);
                    jsonTokener = new JSONTokener(json);
                    jsonObject = (JSONObject) jsonTokener.nextValue();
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
     * Sends the join request with the uid and token read on the main thread. The message is sent
     * even when the request fails, carrying null, so the handler still reports an outcome and
     * dismisses the overlay. Without a network only the connection-failure message appears.
     */
    private void joinFootballTeam(){
        if (CheckUtil.isNetworkConnected()) {
            hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
            final String uid = App.currentUser.getUid();
            final String token = App.currentUser.getToken();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject js = null;

                    try {
                        String json = HttpApi.readJson("action=join&type=club&uid=" + uid + "&token=" + token +
                                "&targetClubId=" + cid);
                        js = new JSONObject(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Message msg = new Message();
                    msg.obj = js;
                    msg.what = JOIN_FOOTBALL_TEAM;
                    handler.sendMessage(msg);
                }
            }).start();
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    /**
     * Sends one "remove" request for both leaving and disbanding, with the password URL-encoded as
     * UTF-8 so characters such as & or spaces cannot split the query. On failure nothing is sent
     * to the handler and the exception is only logged.
     */
    private  void disbandExitTeam(final String password){
        if (CheckUtil.isNetworkConnected()) {
            hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            new Thread(new Runnable() {
                JSONObject json;
                Message msg;
                String text;
                JSONTokener jsonTokener;
                @Override
                public void run() {
                    try {
                        text = HttpApi.readJson("action=remove&type=club&uid=" + App.currentUser.getUid()
                                + "&targetClubId=" + cid + "&token=" + App.currentUser.getToken()
                                + "&password=" + URLEncoder.encode(password, "UTF-8"));
                        jsonTokener = new JSONTokener(text);
                        json = (JSONObject) jsonTokener.nextValue();
                        msg = new Message();
                        msg.obj = json;
                        msg.what = DISBAND_EXIT_TEAM;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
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
                } else {
                    joinFootballTeam();
                    v.setEnabled(false);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.getId();
    }

    @Override
    public void onMenuItemClick(View view) {
        if (!CheckUtil.isLogin()) {
            Action.startLogin(getContext());
        } else {
            switch (view.getTag().toString()) {
                case "joinTeam":
                    joinFootballTeam();
                    break;
                case "exitTeam":
                    openAlert();
                    break;
                case "disbandTeam":
                    openAlert();
                    break;
            }
        }
    }

    /**
     * Builds a confirmation dialog with an inline password field and picks its title and text by
     * role. Margins scale with App.getDensity, so at density 3 the side margins are 30 and the
     * bottom margin is 15.
     */
    private void openAlert() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final EditText tvPassword = new EditText(getContext());
        tvPassword.setBackgroundResource(R.drawable.edit_text_bg);
        tvPassword.setHint(R.string.hint_password);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 10 * App.getDensity();
        lp.rightMargin = 10 * App.getDensity();
        lp.bottomMargin = 5 * App.getDensity();
        tvPassword.setLayoutParams(lp);
        tvPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        String title = "", confirm = "";
        if (userType == UserType.teamUser) {
            title = getResources().getString(R.string.toast_exit_team_hint_title);
            confirm = getResources().getString(R.string.toast_exit_team_hint_content);
        } else if (userType == UserType.captain) {
            title = getResources().getString(R.string.toast_disband_team_hint_title);
            confirm = getResources().getString(R.string.toast_disband_team_hint_content);
        }

        alertViewExt = new AlertView(title,
                confirm,
                getString(R.string.action_cancel), new String[]{
                getString(R.string.action_ok)
        }, null, getContext(), AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 0 is the single confirm button, the only entry in the other-buttons
                // array; an empty password shows a hint and sends nothing.
                switch (position) {
                    case 0:

                        String password = tvPassword.getText().toString();
                        if (password.length() > 0) {
                            imm.hideSoftInputFromWindow(tvPassword.getWindowToken(), 0);
                            disbandExitTeam(password);
                        } else {
                            hud.showInfoWithStatus(getString(R.string.hint_password_empty));
                        }
                        break;
                }
            }
        });
        // Raises the dialog by 120 while the field has focus and the input method is active, and
        // returns it to 0 otherwise, so the field stays above the keyboard.
        tvPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                boolean isOpen = imm.isActive();
                alertViewExt.setMarginBottom(isOpen && focus ? 120 : 0);
            }
        });
        alertViewExt.addExtView(tvPassword);
        alertViewExt.show();
    }
    /**
     * 球迷会相册banner动画
     */
    private void bannerAnimation(List<Image> album) {
        // Turns each album Image into a ListData with its url, its id and an empty title, the item
        // type the banner takes.
        ArrayList<ListData> list=new ArrayList<>();

        for (int i = 0;i<album.size();i++) {
            ListData data = new ListData();
            data.setImageUrl(album.get(i).getImageUrl());
            data.setTitle("");
            data.setId(album.get(i).getId());

            list.add(data);
        }
        // Old album views are removed first, so a reload replaces the album instead of stacking a
        // second one.
        linAlbum.removeAllViews();
        bannerView = View.inflate(getContext(), R.layout.football_team_album_layout, null);

        // Exactly one image is shown as a plain centre-cropped view 200 density units tall, 600
        // pixels at density 3; any other count, zero included, goes to the auto-scrolling banner
        // with a zoom-in selection effect.
        if(list.size()==1){
            ImageView imageView=new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.getDensity()*200
            ));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(getContext()).load(list.get(0).getImageUrl()).placeholder(R.drawable.loadding).into(imageView);
            linAlbum.addView(imageView);
        }
        else {
            SimpleImageBanner sib = (SimpleImageBanner) ViewFindUtils.find(bannerView, R.id.list_head_viewpager);
            sib.setSelectAnimClass(ZoomInEnter.class)
                    .setSource(list)
                    .startScroll();
            linAlbum.addView(bannerView);

        }
    }

    //GirdView适配器
    class GridViewAdapter extends ArrayAdapter<User>{

        /**
         * Layout used for each grid cell; the adapter keeps its own reference to the list it was
         * built with, which in onCreate is userData.
         */
        private int resourceId;
        private User dataItem;
        private List<User> userData;
        private ViewHold viewHold;


        public GridViewAdapter(Context context, int textViewResourceId, List<User> objects) {
            super(context,textViewResourceId,objects);
            resourceId = textViewResourceId;
            userData = objects;
        }
        @Override
        public int getCount() {
            // The count comes from that list, so members appended to it appear after
            // notifyDataSetChanged.
            return userData.size();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            dataItem = getItem(position);
            viewHold = new ViewHold();
            // Recycled cells reuse the ViewHold stored in their tag; only new cells are inflated
            // and have their views looked up.
            if (convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(resourceId,parent,false);
                viewHold.imageLog = (ImageView) convertView.findViewById(R.id.image_team);
                viewHold.textName = (TextView) convertView.findViewById(R.id.name_team);
                convertView.setTag(viewHold);
            }else {
                viewHold = (ViewHold) convertView.getTag();
            }
            viewHold.textName.setText(dataItem.getUsername());

            Picasso.with(getContext()).load(getItem(position).getAvatarUrl()).into(viewHold.imageLog);
            // Registered again on every getView call; a click opens the member's profile by uid
            // when logged in, or the login screen otherwise.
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
        class ViewHold{
            ImageView imageLog;
            TextView textName;
        }

    }
    /**
     * Roles that pick the menu items and dialog text; setUserType assigns visitor, captain or
     * teamUser.
     */
    private enum UserType{
        visitor,normal,captain,teamUser
    }

}
