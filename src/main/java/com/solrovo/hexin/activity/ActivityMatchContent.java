/*
 * Shows one match challenge fetched by its id, and lets a logged-in user accept it with a team
 * they captain, contact the other side, or share it. onCreate binds the views and starts a worker
 * thread whose JSON reply reaches handler as message 1; that message fills the views and records
 * the creator, the host team and any applied team. The challenge button runs downloadTeamData,
 * whose reply in mHandlers builds a team sheet; picking a team calls apply, whose reply comes back
 * as message 2 and reloads the page. The fields uid, appliedUid and Flag, set while loading,
 * decide button visibility and who may chat. Sharing runs onAction, then target, then
 * showSharePop, then ShareOnClickListener, then share.
 */
package com.solrovo.hexin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.footballTeam.FootballTeamInfo;
import com.solrovo.hexin.hotRelease.HotCommentRelease;
import com.solrovo.hexin.mine.entity.Team;
import com.solrovo.hexin.models.FootballTeam;
import com.solrovo.hexin.models.TempUserInfo;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.DateUtil;
import com.solrovo.hexin.util.HUD;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every network call runs on its own thread and hands its result to a Handler on the main thread,
 * so all view updates happen there.
 */
public class ActivityMatchContent extends TitleBarActivity {

    private HUD hud;
    /**
     * Match id, read from the launching intent's "id" extra and sent in both the detail and the
     * join requests.
     */
    private String id;
    /**
     * Host team id and creator user id, filled from the detail reply; isFromSelf compares the
     * current user with uid.
     */
    private String tid, uid;
    /**
     * True once the reply carries an applied team; it hides the challenge button and is required
     * before chat is allowed.
     */
    private Boolean Flag = false;
    private ImageView team_img, applied_team_img;
    private LinearLayout team_area, applied_team_area;
    private TextView end_time;
    private TextView team_name, match_time, match_place, match_type, match_cost, remarks, applied_team_name;
    private Button challenge_btn, connection_btn;
    private User user = new User();
    private User applyUser = new User();
    private Context context;
    private View view;
    private PopupWindow popupWindow;
    /**
     * Host-side contact and share data from the reply's team object; dateline and placeType go
     * into the share summary.
     */
    private String username, mobile, dateline, avatarUrl, placeType;
    /**
     * Contact data of the accepting side; appliedUid non-empty means someone has already taken the
     * match.
     */
    private String appliedTid, appliedUid, appliedUsername, appliedMobile, appliedAvatarUrl;
    /**
     * Holds the host team's name and logo, which the site-post share option passes along as quote
     * data.
     */
    private FootballTeam team = new FootballTeam();
    private FootballTeam applyTeam = new FootballTeam();
    private TextView tvPhone;
    private AlertView alertView;
    /**
     * Id of the team picked in the sheet, stored as text; it must be set before apply() runs.
     */
    private String mytid;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // The layout must be set before initLayout looks up views, and the views must exist before
        // getMatchData, because its reply writes straight into them.
        setView(R.layout.activity_match_content);
        setTitle("约战详情");
        setActionEnable(true);
        setActionType(ActionType.share);
        context = this;
        hud = new HUD(getContext());
        //-----------------进入活动页面的时候开始执行的地方------------------//
        id = getIntent().getStringExtra("id");
        // Without a network connection nothing is fetched, so the page keeps its empty layout and
        // only a notice is shown.
        initLayout();
        if (CheckUtil.isNetworkConnected()) {
            getMatchData();
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }

    }

    private void initLayout() {
        team_img = (ImageView) findViewById(R.id.activity_match_team_pic);
        team_name = (TextView) findViewById(R.id.activity_match_team_name);
        match_time = (TextView) findViewById(R.id.activity_match_time);
        match_place = (TextView) findViewById(R.id.activity_match_place);
        match_type = (TextView) findViewById(R.id.activity_match_type);
        match_cost = (TextView) findViewById(R.id.activity_match_cost);
        remarks = (TextView) findViewById(R.id.activity_match_remarks);
        challenge_btn = (Button) findViewById(R.id.activity_match_challenge_btn);
        applied_team_img = (ImageView) findViewById(R.id.image_team);
        applied_team_name = (TextView) findViewById(R.id.name_team);
        team_area = (LinearLayout) findViewById(R.id.team_area);
        end_time = (TextView) findViewById(R.id.end_time);
        applied_team_area = (LinearLayout) findViewById(R.id.applied_team_area);
        connection_btn = (Button) findViewById(R.id.activity_match_connection);
        //---------点击事件---------//
        team_area.setOnClickListener(this);
        connection_btn.setOnClickListener(this);
        applied_team_area.setOnClickListener(this);
        challenge_btn.setOnClickListener(this);
    }

    //---------------获取约战详情------------------//
    public void getMatchData() {
        // The black mask blocks input until the handler dismisses the HUD or replaces it with a
        // message.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        // Each call starts a new thread; the method runs again after a successful or already-taken
        // join to refresh the page.
        new Thread() {
            JSONObject myJson;
            String json = null;

            @Override
            public void run() {
                try {
                    Log.d("id", id);
                    // Parsing happens on this worker thread and only the result is posted. If any
                    // step throws, an error is shown in place of the progress HUD.
                    json = HttpApi.readJson("action=getData&type=activityMatch&aid=" + id);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    // A reply that is not a JSON object makes this cast throw, and that ends in
                    // the same error HUD as a network failure.
                    myJson = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = myJson;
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
        }.start();
    }

    //-------------------------该活动是否是自己发起的---------------------//
    private Boolean isFromSelf() {
        // Returns false when nobody is logged in, and otherwise true only when the logged-in uid
        // equals the creator uid from the last load.
        return CheckUtil.isLogin() ? App.currentUser.getUid().equals(uid) : false;
    }

    //---------------------------Handler处理---------------------------//
    private Handler handler = new Handler() {
        private JSONObject json, data, mTeam;

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    json = (JSONObject) msg.obj;
                    try {
                        // The status text becomes a number: "empty" gives 0 and "ok" gives 1. Any
                        // other status stays -1, matches no case and leaves the views as they are.
                        int status = -1;
                        switch (json.optString("status")) {
                            case "empty":
                                status = 0;
                                break;
                            case "ok":
                                status = 1;
                                break;
                        }
                        switch (status) {
                            case 1:
                                hud.dismiss();
                                data = json.getJSONObject("posts");
                                match_time.setText(DateUtil.removeSecond(data
                                        .optString("beginTime")));
                                match_place.setText(data.optString("address"));
                                // The team size is shown on both sides of a "v"; a placeType of
                                // "5" reads "5v5".
                                match_type.setText(data.optString("placeType")
                                        + "v" + data.optString("placeType"));
                                match_cost.setText(data.optString("cost") + "/队");
                                end_time.setText(data.optString("endTime"));
                                remarks.setText(data.optString("memo"));
                                tid = data.optString("tid");
                                uid = data.optString("uid");
                                placeType = data.optString("placeType");
                                dateline = data.optString("beginTime");
                                // The host team object is optional; without it the name and logo
                                // views and the contact fields keep their old values.
                                if (data.optJSONObject("team") != null) {
                                    mTeam = data.optJSONObject("team");
                                    username = mTeam.optString("username");
                                    mobile = mTeam.optString("mobile");
                                    avatarUrl = mTeam.optString("avatarUrl");
                                    // An empty logoUrl loads the bundled default logo. Only a real
                                    // URL is stored in team, so the quote image stays unset
                                    // otherwise.
                                    if (mTeam.optString("logoUrl").length() > 0) {
                                        team.setLogoUrl(mTeam.optString("logoUrl"));
                                        Picasso.with(getContext()).load(mTeam.optString("logoUrl")).into(team_img);
                                    } else {
                                        Picasso.with(getContext()).load(R.drawable.default_team_logo).into(team_img);
                                    }
                                    team.setName(mTeam.optString("name"));
                                    team_name.setText(mTeam.optString("name"));
                                }
                                // An applied team means the match is taken: its ids are stored for
                                // chat and its logo and name are shown. Otherwise the button is
                                // relabelled and Flag is cleared, so a reload with no applicant
                                // undoes an earlier true.
                                if (data.optJSONObject("appliedTeam") != null) {
                                    mTeam = data.optJSONObject("appliedTeam");
                                    appliedTid = mTeam.optString("id");
                                    appliedUid = mTeam.optString("uid");
                                    appliedUsername = mTeam.optString("username");
                                    appliedMobile = mTeam.optString("mobile");
                                    appliedAvatarUrl = mTeam.optString("avatarUrl");
                                    if (mTeam.optString("logoUrl").length() > 0) {
                                        Picasso.with(getContext()).load(mTeam.optString("logoUrl")).into(applied_team_img);
                                    } else {
                                        Picasso.with(getContext()).load(R.drawable.default_team_logo).into(applied_team_img);
                                    }
                                    applied_team_name.setText(mTeam.optString("name"));
                                    challenge_btn.setVisibility(View.GONE);
                                    Flag = true;
                                } else {
                                    challenge_btn.setText("立即应战");
                                    Flag = false;
                                }
                                break;
                            case 0:
                                // The dismiss listener is set before the notice, so closing the
                                // "removed" message also closes this screen.
                                hud.setOnDismissListener(new HUD.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        finish();
                                    }
                                });
                                hud.showInfoWithStatus(getString(R.string.toast_match_removed));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This check runs after every detail reply, including parse failures, and
                    // hides the button for the creator or for a taken match. For a non-creator
                    // viewing an open match, it makes the button visible.
                    if (isFromSelf() || Flag) {
                        challenge_btn.setVisibility(View.GONE);
                    } else {
                        challenge_btn.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    json = (JSONObject) msg.obj;
                    // The button is enabled again whatever the join status, before the status is
                    // checked.
                    challenge_btn.setEnabled(true);
                    switch (json.optString("status")) {
                        case "ok":
                            // On success the button is hidden at once, and the reload then fills
                            // in the applied team and sets Flag.
                            challenge_btn.setVisibility(View.GONE);
                            getMatchData();
                            break;
                        case "empty":
                            hud.showErrorWithStatus("此条信息已经被删除");
                            break;
                        case "expire":
                            hud.showInfoWithStatus("约战已过期,无法应战");
                            break;
                        case "error":
                            hud.showErrorWithStatus(getString(R.string.toast_error));
                            break;
                        // "limit" is treated as a login problem: the HUD is closed and the login
                        // screen is opened.
                        case "limit":
                            hud.dismiss();
                            Action.startLogin(getContext());
                            break;
                        // "already" means another team took the match first; the reload shows that
                        // team.
                        case "already":
                            challenge_btn.setVisibility(View.GONE);
                            Toast.makeText(getContext(), R.string.toast_match_too_late, Toast.LENGTH_SHORT).show();
                            getMatchData();
                            break;
                        default:
                            hud.dismiss();
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    public void onAction() {
        // The share action first loads the creator's avatar, falling back to a bundled image, and
        // the popup opens only once the bitmap arrives in target.
        Picasso picasso = Picasso.with(this.getContext());
        if (avatarUrl != null && avatarUrl.length() > 0) {
            picasso.load(avatarUrl).into(target);
        } else {
            // default avatar url
            picasso.load(R.drawable.default_news_image).into(target);
        }
    }

    /**
     * Kept in a field so Picasso, which holds targets only weakly, does not drop it before the
     * load ends. If the load fails nothing is shown.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // The popup title is the creator's username. For placeType "5" the summary reads as
            // 5v5 plus the start time, with the seconds removed by DateUtil.
            showSharePop(username, "约战, 快来参加吧!【" + placeType
                            + "v" + placeType + "】【" + DateUtil.removeSecond(dateline) + "】",
                    bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }

    };

    // 应战方法
    public void apply() {
        // The mask stays up until message 2 is handled or the catch below swaps it for an error.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json;
                JSONTokener jsonTokener;
                JSONObject jsonObject;
                try {
                    Log.i("123", mytid);
                    // The join request sends the match id, the chosen team id and the current
                    // user's uid and token. App.currentUser is read here, so a user must be logged
                    // in.
                    json = HttpApi.readJson("action=join&type=activityMatch&aid=" + id + "&withTeamId=" + mytid + "&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken());
                    Log.i("123", json);
                    jsonTokener = new JSONTokener(json);
                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 2;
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
     * Only the current user's captained teams, in reply order; the sheet index of each name equals
     * its index here.
     */
    private ArrayList<Team> datas1 = new ArrayList<Team>();

    //查获自己创建的球队来应战
    private void downloadTeamData() {
        // The uid is captured on the calling thread before the worker starts.
        final String uid = App.currentUser.getUid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    // On failure json stays null and is still posted, so the handler reports the
                    // error instead of leaving the screen waiting.
                    json = HttpApi.readJson("action=getData&type=userAllTeamList&uid=" + uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.obj = json;
                // arg1 tells this reply apart in mHandlers; only the value 1 is handled.
                msg.arg1 = 1;
                mHandlers.sendMessage(msg);

            }
        }).start();
    }

    /**
     * Bound to the main looper, so it can build the dialog directly. The HUD is dismissed first
     * for every message.
     */
    private Handler mHandlers = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            hud.dismiss();
            super.handleMessage(msg);
            String[] teams = null;
            switch (msg.arg1) {
                case 1:
                    try {
                        String json = (String) msg.obj;
                        if (json == null) {
                            hud.showErrorWithStatus(getString(R.string.toast_error));
                            break;
                        }
                        Log.i("123", json);
                        JSONObject journal = new JSONObject(json);
                        String status = journal.getString("status");
                        if (status.equals("ok")) {
                            // The list is cleared before refilling, so pressing the challenge
                            // button again does not add duplicate teams.
                            datas1.clear();
                            JSONArray jsarr = new JSONObject(json).getJSONArray("posts");
                            for (int i = 0; i < jsarr.length(); i++) {
                                JSONObject js = jsarr.getJSONObject(i);
                                Team team = new Team();
                                // A missing field or a non-number id or count throws
                                // JSONException. That skips the sheet entirely and shows nothing
                                // further.
                                team.setId(js.getInt("id"));
                                team.setName(js.getString("name"));
                                team.setLogoUrl(js.getString("logoUrl"));
                                team.setCount(js.getInt("count"));
                                team.setAvgAge(js.getString("avgAge"));
                                // Only teams with isCaptain equal to 1 are kept. For example,
                                // three teams with captain flags 1, 0 and 1 give a two-name sheet.
                                if (js.getInt("isCaptain") == 1) {
                                    team.setIsCaptain(1);
                                    datas1.add(team);
                                }
                            }
                            // The item array lists every captained team in datas1 order; with
                            // none, no sheet is shown.
                            switch (datas1.size()) {
                                // Returning here skips the dialog and the trailing break, so no
                                // sheet opens without a team.
                                case 0:
                                    hud.showErrorWithStatus("您还没有创建球队");
                                    return;
                                case 1:
                                    teams = new String[]{datas1.get(0).getName()};
                                    break;
                                case 2:
                                    teams = new String[]{datas1.get(0).getName(), datas1.get(1).getName()};
                                    break;
                                default:
                                    teams = new String[datas1.size()];
                                    for (int i = 0; i < datas1.size(); i++) {
                                        teams[i] = datas1.get(i).getName();
                                    }
                                    break;
                            }
                            //动态传递数组
                            alertView = new AlertView("请应战的球队的球队",
                                    null, "取消", null, teams,
                                    getContext(), AlertView.Style.ActionSheet, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    // Positions 0 and 1 and the default branch all map position to
                                    // the same datas1 index. A position outside 0 to size-1 sends
                                    // no request.
                                    switch (position) {
                                        case 0:
                                            // The team id is a number turned into text, because
                                            // apply builds the join query from a string.
                                            mytid = datas1.get(0).getId() + "";
                                            apply();
                                            break;
                                        case 1:
                                            mytid = datas1.get(1).getId() + "";
                                            apply();
                                            break;
                                        default:
                                            if (position > 1 && position < datas1.size()) {
                                                mytid = datas1.get(position).getId() + "";
                                                apply();
                                            }
                                            break;
                                    }
                                }
                            });
                            alertView.show();
                        } else {
                            // Any status other than "ok" is read as having no team.
                            hud.showErrorWithStatus("您还没有创建球队");
                            return;

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.team_area:
                // Both team areas open the team info screen with the stored id, which is null
                // until a detail reply has set it.
                startActivity(new Intent(getContext(), FootballTeamInfo.class).putExtra("tid", tid));
                break;
            case R.id.applied_team_area:
                startActivity(new Intent(getContext(), FootballTeamInfo.class).putExtra("tid", appliedTid));
                break;
            case R.id.activity_match_connection:
                if (CheckUtil.isLogin()) {
                    // Only the creator or the accepting user may chat, and only after a team has
                    // applied. Other users learn whether the match is already taken or still open
                    // to challenge.
                    if (App.currentUser.getUid().equals(uid) ||
                            App.currentUser.getUid().equals(appliedUid)) {
                        if (Flag) {
                            Chat();
                        } else {
                            hud.showInfoWithStatus(getString(R.string.toast_match_no));
                        }
                    } else if (appliedUid != null && appliedUid.length() != 0) {
                        hud.showInfoWithStatus(getString(R.string.toast_match_limit_view));
                    } else {
                        hud.showInfoWithStatus(getString(R.string.toast_match_first));
                    }
                } else {
                    Action.startLogin(getContext());
                }
                break;
            case R.id.activity_match_challenge_btn:
                // Network and login are checked first; the team list is fetched only for a
                // logged-in user.
                if (CheckUtil.isNetworkConnected()) {
                    if (CheckUtil.isLogin()) {
                        downloadTeamData();
                    } else {
                        Action.startLogin(getContext());
                    }
                } else {
                    hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
                }
                break;
            case R.id.chat:
                Chat();
                break;
            case R.id.phoneTo:
                // Dials with whatever number tvPhone currently shows, using the dialer intent,
                // which needs no call permission.
                String phoneNum = tvPhone.getText().toString();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                startActivity(intent);
                break;
        }
    }

    /**
     * The creator chats with the accepting user and anyone else chats with the creator.
     * String.valueOf turns a never-loaded name into the text "null".
     */
    private void Chat() {
        if (isFromSelf()) {
            if (RongIM.getInstance() != null) {
                TempUserInfo user = new TempUserInfo(appliedUid, appliedUsername, appliedAvatarUrl);
                RongIM.getInstance().startPrivateChat(getContext(), appliedUid, String.valueOf(appliedUsername));
            }
        } else {
            if (RongIM.getInstance() != null) {
                TempUserInfo user = new TempUserInfo(uid, username, avatarUrl);
                RongIM.getInstance().startPrivateChat(getContext(), uid, String.valueOf(username));
            }
        }
    }

    /**
     * Shows the other side's mobile: the applicant's for the creator, the host's for everyone
     * else.
     */
    private void Phone() {
        if (isFromSelf()) {
            tvPhone.setText(appliedMobile);
        } else {
            tvPhone.setText(mobile);
        }
    }

    private void showSharePop(String postTitle, String postSummary,
                              Bitmap image) {
        // The view and the popup are created once and reused. Later calls only reapply settings
        // and rebind listeners with the new title, summary and image.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.popup_share_layout, null);
        }

        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        }

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true); // 设置PopupWindow可触摸
        popupWindow.showAtLocation(view, 88, 0, 0);

        // A touch that reaches the popup's root view closes it; returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                return false;
            }
        });

        // The bitmap is written under the name "shareImage" and read back by the fixed path below,
        // so the two must point to the same file.
        Action.writeBitmapToSdcard("shareImage", image);
        String imageUri = "/sdcard/Hexin/shareImage.png";

        LinearLayout btnWechat = (LinearLayout) view.findViewById(R.id.wx_area);
        LinearLayout btnWechatFirend = (LinearLayout) view
                .findViewById(R.id.wx_friend_area);
        LinearLayout btnWechatFavorite = (LinearLayout) view
                .findViewById(R.id.wx_favorite);

        // 微信
        ActivityMatchContent.ShareOnClickListener clickListener = new ActivityMatchContent.ShareOnClickListener(postTitle, postSummary, imageUri);
        btnWechat.setOnClickListener(clickListener);
        btnWechatFirend.setOnClickListener(clickListener);
        btnWechatFavorite.setOnClickListener(clickListener);
    }

    // 通过OneKeyShare实现分享
    private void share(String platformToShare, String title, String text,
                       String imageUri) {
        // The SDK is initialised on every share, before the share dialog is built.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();

        // With a null platform no platform is set on the dialog.
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }

        oks.setSilent(false);
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(title);

        // text文本
        oks.setText(text);

        // imagePath是图片的本地路径
        oks.setImagePath(imageUri);

        // Every share carries the app-wide share link, not a link to this match.
        oks.setUrl(AppUtil.AppShareUrl);

        oks.show(getContext());
    }

    /**
     * Holds the title, text and image path built when the popup was shown, so a later tap shares
     * those values.
     */
    class ShareOnClickListener implements View.OnClickListener {
        private String imageUri;
        private String text;
        private String title;

        public ShareOnClickListener(String title, String text, String imageUri) {
            super();
            this.imageUri = imageUri;
            this.text = text;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.wx_area:// 微信工具栏
                    // The popup is closed before the share dialog opens so the two do not stack.
                    popupWindow.dismiss();
                    share(Wechat.NAME, title, text, imageUri);
                    break;
                case R.id.wx_friend_area:
                    popupWindow.dismiss();
                    share(WechatMoments.NAME, title, text, imageUri);
                    break;
                case R.id.wx_favorite: // 微信收藏
                    popupWindow.dismiss();
                    share(WechatFavorite.NAME, title, text, imageUri);
                    break;

                // Opens the post editor with this match quoted: its id, the host team's logo and
                // name, and the type "match". Users who are not logged in are sent to login
                // instead.
                case R.id.wx_hot_area: // 站内发帖
                    if (CheckUtil.isLogin()) {
                        Intent intent = new Intent(getContext(),
                                HotCommentRelease.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("quote", true);
                        bundle.putString("quoteId", id);
                        bundle.putString("quoteImageUrl", team.getLogoUrl());
                        bundle.putString("quoteTitle", team.getName());
                        bundle.putString("quoteSummary", "");
                        bundle.putString("quoteType", "match");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Action.startLogin(context);
                    }
                    break;
            }
        }
    }
}
