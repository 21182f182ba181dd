/*
 * Binds a list of nearby users to rows showing their profile details and avatar, and gives each
 * row an action button that opens a menu for adding the user as a friend or inviting them to one
 * of the current user's teams or clubs. Every network call runs on a new background thread and
 * reports back through the single handler field, keyed by message code: ADD_FRIEND,
 * INVITE_FOOTBALLER (used for both team and club invites), 101 for the team list and 109 for the
 * club list. Team and club lists are filtered to entries where isCaptain is 1 and stored in datas1
 * and dataClub, which the handler and the two choice dialogs share. The progress HUD is shown
 * before each request and is replaced or dismissed when its message arrives.
 */
package com.solrovo.hexin.nearness;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.squareup.picasso.Picasso;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.login.Login;
import com.solrovo.hexin.mine.entity.Club;
import com.solrovo.hexin.mine.entity.Team;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The layout id given to the constructor must contain every view id looked up in getView.
 */
public class NearnessFootballerListAdapter extends ArrayAdapter<User> {
    /**
     * One HUD instance is reused for every progress, info, success and error message in the
     * adapter. Field initializers run after the ArrayAdapter constructor, so getContext() already
     * returns the constructor's context here.
     */
    private SVProgressHUD svProgressHUD = new SVProgressHUD(getContext());
    /**
     * The constructor sets this to the same list it hands to ArrayAdapter, so lisData.get(i) and
     * getItem(i) read the same user; the background invite threads look users up here by position.
     */
    private List<User> lisData = new ArrayList<>();
    /**
     * Layout inflated for each new row.
     */
    private int resourceId;
    /**
     * Used to inflate and build the choice dialogs.
     */
    private Context context;
    /**
     * Captained teams from the latest 101 reply; cleared and refilled on each such reply, then
     * read by showMyDialog and its click listeners.
     */
    private ArrayList<Team> datas1 = new ArrayList<>();
    /**
     * Captained clubs from the latest 109 reply; cleared and refilled on each such reply, then
     * read by showClubDialog and its click listeners.
     */
    private ArrayList<Club> dataClub = new ArrayList<>();

    /**
     * Message code for both team and club invite results, so both kinds of reply go through one
     * status mapping in the handler.
     */
    private final int INVITE_FOOTBALLER = 0x0001;
    /**
     * Message code for friend request results.
     */
    private final int ADD_FRIEND = 0x0002;
    /**
     * getView sets dataItem and viewHolder for the row being bound and initData reads them, so
     * getView must assign both before it calls initData; they only ever describe the most recently
     * bound row.
     */
    private User dataItem;
    private ViewHolder viewHolder;
    /**
     * Holds the dialog currently shown by showMyDialog or showClubDialog so that the option
     * listeners can dismiss it.
     */
    AlertDialog alertDialog;

    /**
     * textViewResourceId is inflated as the whole row layout, not used as a text view inside a
     * row.
     */
    public NearnessFootballerListAdapter(Context context, int textViewResourceId, List<User> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        lisData = objects;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Read before binding so that initData fills the row from this user.
        dataItem = lisData.get(position);
        // New rows inflate the layout and cache their child views in a ViewHolder stored as the
        // view's tag; recycled rows reuse that holder instead of searching for the views again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.footballer_name);
            viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.footballer_avatar);
            viewHolder.tvArea = (TextView) convertView.findViewById(R.id.footballer_area);
            viewHolder.tvPosition = (TextView) convertView.findViewById(R.id.position);
            viewHolder.tvSummary = (TextView) convertView.findViewById(R.id.footballer_summary);
            viewHolder.btnOperation = (ImageButton) convertView.findViewById(R.id.operation);

            viewHolder.tvAge = (TextView) convertView.findViewById(R.id.age);
            viewHolder.tvSex = (TextView) convertView.findViewById(R.id.sex);
            viewHolder.tvIdentity = (TextView) convertView.findViewById(R.id.identity);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding must follow the holder lookup, because initData writes through the viewHolder
        // field.
        initData();
        // A new listener is attached on every bind so that a recycled row's button acts on its
        // current position, not the position it was first built for.
        viewHolder.btnOperation.setOnClickListener(new MyClickListener(position));
        return convertView;
    }

    /**
     * Captures the row position; getItem(position) is read again on each click and on each menu
     * selection.
     */
    class MyClickListener implements View.OnClickListener {

        private final int position;

        public MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Logged-out users are sent to the login screen instead of seeing the action sheet.
            if (CheckUtil.isLogin()) {
                AlertView alertView = new AlertView("您想对[" + getItem(position).getUsername() + "]进行什么操作",
                        null,
                        "取消",
                        null,
                        new String[]{"添加好友", "邀请入队", "邀请入会"},
                        getContext(),
                        AlertView.Style.ActionSheet,
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int p) {
                                // Connectivity is checked when an option is picked, not when the
                                // sheet opens.
                                if (CheckUtil.isNetworkConnected()) {
                                    // p indexes the button array: 0 adds a friend, 1 invites to a
                                    // team, 2 invites to a club; any other index matches no case
                                    // and does nothing.
                                    switch (p) {
                                        case 0://添加好友
                                            // Adding oneself is refused locally, before any
                                            // request is made.
                                            if (getItem(position).getUid().equals(App.currentUser.getUid())) {
                                                svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_no_friend_self));
                                                break;
                                            }
                                            addFriend(getItem(position).getUid());
                                            break;
                                        case 1://邀请入队
                                            // The HUD shown here stays up until message 101
                                            // reaches the handler.
                                            svProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                                            downTeam(position);
                                            break;
                                        case 2://邀请入会
                                            svProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                                            downClub(position);
                                            break;
                                    }
                                } else {
                                    svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_network_connection_failed));
                                }
                            }
                        });
                alertView.show();
            } else {
                Action.startLogin(getContext());
            }
        }
    }

    /**
     * 下拉队伍列表
     */
    private void downTeam(final int position) {
        // The uid is read on the calling thread and captured for the worker.
        final String uid = App.currentUser.getUid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // json stays null if the request throws; the 101 branch then skips all parsing, so
                // the user only sees the spinner disappear.
                String json = null;
                try {
                    json = HttpApi.readJson("action=getData&type=userAllTeamList&uid=" + uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.obj = json;
                // arg1 carries the row position through the round trip so the later invite targets
                // the same user.
                msg.arg1 = position;
                // 101 routes the reply to the team-list branch of handler.
                msg.what = 101;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 下拉球迷会列表
     */
    private void downClub(final int position) {
        // Same round trip as downTeam, but code 109 routes the reply to the club-list branch.
        final String uid = App.currentUser.getUid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    json = HttpApi.readJson("action=getData&type=userAllClubList&uid=" + uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.obj = json;
                msg.arg1 = position;
                msg.what = 109;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void initData() {
        // Text fields are set on every bind, so a recycled row never keeps the previous user's
        // text.
        viewHolder.tvSummary.setText(dataItem.getSummary());
        viewHolder.tvArea.setText(dataItem.getArea());
        viewHolder.tvName.setText(dataItem.getUsername());

        // Only sex codes "1" and "2" show the sex view, each with its own background; a null,
        // empty or other code hides it. Both branches set visibility because views are reused,
        // e.g. a row first bound for code "1" and later for code "" must go from VISIBLE to GONE.
        if (dataItem.getSexCode() != null && dataItem.getSexCode().length() > 0) {
            viewHolder.tvSex.setText(dataItem.getSexSymbol());
            switch (dataItem.getSexCode()) {
                case "1":
                    viewHolder.tvSex.setBackgroundResource(R.drawable.border_radius_5);
                    viewHolder.tvSex.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    viewHolder.tvSex.setBackgroundResource(R.drawable.border_radius_3);
                    viewHolder.tvSex.setVisibility(View.VISIBLE);
                    break;
                default:
                    viewHolder.tvSex.setVisibility(View.GONE);
                    break;
            }
        } else {
            viewHolder.tvSex.setVisibility(View.GONE);
        }
        // Age is shown for any non-null value, including an empty string, whereas the checks below
        // also require a non-empty value.
        if (dataItem.getAge() != null) {
            viewHolder.tvAge.setVisibility(View.VISIBLE);
            viewHolder.tvAge.setText(dataItem.getAge());
        } else {
            viewHolder.tvAge.setVisibility(View.GONE);
        }

        if (dataItem.getIdentity() != null && dataItem.getIdentity().length() > 0) {
            viewHolder.tvIdentity.setVisibility(View.VISIBLE);
            viewHolder.tvIdentity.setText(dataItem.getIdentity());
        } else {
            viewHolder.tvIdentity.setVisibility(View.GONE);
        }
        if (dataItem.getPosition() != null && dataItem.getPosition().length() > 0) {
            viewHolder.tvPosition.setVisibility(View.VISIBLE);
            viewHolder.tvPosition.setText(dataItem.getPosition());
        } else {
            viewHolder.tvPosition.setVisibility(View.GONE);
        }
        // The default avatar is loaded explicitly so a recycled ImageView does not keep the
        // previous user's picture.
        if (dataItem.getAvatarUrl() != null && dataItem.getAvatarUrl().length() > 0) {
            Picasso.with(getContext())
                    .load(dataItem.getAvatarUrl())
                    .into(viewHolder.ivAvatar);
        } else {
            Picasso.with(getContext())
                    .load(R.drawable.avatar_default)
                    .into(viewHolder.ivAvatar);
        }
    }

    /**
     * Caches a row's child views; stored as the row's tag when the row is first inflated.
     */
    class ViewHolder {
        TextView tvName;
        TextView tvArea;
        TextView tvPosition;
        ImageView ivAvatar;
        TextView tvSummary;
        ImageButton btnOperation;

        TextView tvAge;
        TextView tvSex;
        TextView tvIdentity;
    }

    /**
     * 邀请队员
     */
    private void inviteFootballTeam(final int position, final String tid) {
        // The HUD is shown here, so both the single-team path and the dialog path display a
        // spinner until INVITE_FOOTBALLER arrives.
        svProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        new Thread(new Runnable() {
            String json;
            JSONObject jsonObject;

            @Override
            public void run() {
                try {
                    Log.i("123", "action=invite&type=toTeam&targetUserId=" + lisData.get(position).getUid() + "&targetTeamId=" + tid + "&identity=captain&uid=" + App.currentUser.getUid());

                    // The invite carries identity=captain, the target user's uid looked up by
                    // position on this worker thread, and the current user's token and uid.
                    json = HttpApi.readJson("action=invite&type=toTeam&targetUserId=" + lisData.get(position).getUid() + "&targetTeamId=" + tid + "&identity=captain&token=" + App.currentUser.getToken() + "&uid=" + App.currentUser.getUid());
                    Log.i("123", json);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    // The reply must be a JSON object: a null reply, a parse error or a failed
                    // cast all end up in the catch below.
                    jsonObject = (JSONObject) jsonTokener.nextValue();

                    Message msg = new Message();
                    msg.what = INVITE_FOOTBALLER;
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure an empty object is sent; its missing status maps to -1 and
                    // shows the unknown-error message.
                    handler.sendMessage(handler.obtainMessage(INVITE_FOOTBALLER, new JSONObject()));
                }
            }
        }).start();
    }

    /**
     * 邀请会员
     */
    private void inviteFootballClub(final int position, final String clubId) {
        // Same pattern as inviteFootballTeam, but the club invite sends no identity parameter.
        svProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        new Thread(new Runnable() {
            String json;
            JSONObject jsonObject;

            @Override
            public void run() {
                try {
                    json = HttpApi.readJson("action=invite&type=toClub&targetUserId=" + lisData.get(position).getUid() + "&targetClubId=" + clubId + "&token=" + App.currentUser.getToken() + "&uid=" + App.currentUser.getUid());
                    JSONTokener jsonTokener = new JSONTokener(json);
                    jsonObject = (JSONObject) jsonTokener.nextValue();

                    Message msg = new Message();
                    // Reuses the team-invite code, so club replies go through the same status
                    // mapping and messages.
                    msg.what = INVITE_FOOTBALLER;
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(INVITE_FOOTBALLER, new JSONObject()));
                }
            }
        }).start();
    }


    /**
     * 添加好友
     */
    private void addFriend(final String uid) {
        // The ADD_FRIEND branch replaces this spinner with a status message rather than calling
        // dismiss.
        svProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        new Thread(new Runnable() {
            String json;
            JSONTokener jsonTokener;
            JSONObject jsonObject;

            @Override
            public void run() {
                try {
                    String myUid = App.currentUser.getUid();
                    String token = App.currentUser.getToken();
                    // Here uid is the target user and myUid is the sender; in the invite requests,
                    // uid is the current user.
                    String param = "action=join&type=friendship&uid=" + uid + "&myUid=" + myUid + "&token=" + token;
                    json = HttpApi.readJson(param);
                    jsonTokener = new JSONTokener(json);
                    jsonObject = (JSONObject) jsonTokener.nextValue();

                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = ADD_FRIEND;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // String.valueOf logs a null reply as the text null.
                    Log.e("json:", String.valueOf(json));
                    // An empty object falls through to the unknown-error message.
                    handler.sendMessage(handler.obtainMessage(ADD_FRIEND, new JSONObject()));
                }
            }
        }).start();
    }

    /**
     * 使用Handler更新Ui
     */
    private Handler handler = new Handler() {

        // The handler is built with the no-argument constructor while the adapter is constructed,
        // so it handles messages on that thread's Looper; every worker thread posts here, so HUD,
        // toast and dialog work runs there. This field holds the latest object reply; the list
        // branches declare a local String of the same name.
        private JSONObject json;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INVITE_FOOTBALLER:
                    svProgressHUD.dismiss();
                    json = (JSONObject) msg.obj;
                    // Each known status string maps to a code from 0 to 7 that picks the message.
                    // optString gives "" for a missing key, so an unlisted or missing status,
                    // including the empty object sent on failure, gives -1. For example,
                    // "maxLimit" gives 3 and shows the max-limit message.
                    int status = -1;
                    switch (json.optString("status")) {
                        case "ok":
                            status = 0;
                            break;
                        case "joined":
                            status = 1;
                            break;
                        case "already":
                            status = 2;
                            break;
                        case "maxLimit":
                            status = 3;
                            break;
                        case "overflow":
                            status = 4;
                            break;
                        case "error":
                            status = 5;
                            break;
                        case "limit":
                            status = 6;
                            break;
                        case "self":
                            status = 7;
                            break;
                        default:
                            status = -1;
                    }
                    switch (status) {
                        case 0:
                            svProgressHUD.showSuccessWithStatus(getContext().getString(R.string.toast_invite_send_success));
                            break;
                        case 1:
                            svProgressHUD.showSuccessWithStatus(getContext().getString(R.string.toast_joined_football_team));
                            break;
                        case 2:
                            svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_invite_send_already));
                            break;
                        case 3:
                            svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_invite_max_limit));
                            break;
                        case 4:
                            svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_footballer_team_overflow));
                            break;
                        case 5:
                            svProgressHUD.showErrorWithStatus(getContext().getString(R.string.toast_invite_send_failed));
                            break;
                        case 6:
                            // Status "limit" is treated as an expired login: the user is logged
                            // out and the login screen is started from the adapter's context.
                            Toast.makeText(getContext(), R.string.toast_status_logon_failure, Toast.LENGTH_LONG).show();
                            Action.logout();
                            getContext().startActivity(new Intent(getContext(), Login.class));
                            break;
                        case 7:
                            svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_no_invite_self));
                            break;
                        default:
                            svProgressHUD.showErrorWithStatus(getContext().getString(R.string.toast_unknown_error));
                    }
                    break;
                case ADD_FRIEND:
                    json = (JSONObject) msg.obj;
                    // Friend replies use their own, smaller mapping; "already" shows a success
                    // message rather than an info one.
                    switch (json.optString("status")) {
                        case "ok":
                            svProgressHUD.showSuccessWithStatus(getContext().getString(R.string.toast_request_send_success));
                            break;
                        case "already":
                            svProgressHUD.showSuccessWithStatus(getContext().getString(R.string.toast_request_send_already));
                            break;
                        case "joined":
                            svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_request_joined_friend));
                            break;
                        case "self":
                            svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_un_join_self));
                            break;
                        default:
                            svProgressHUD.showErrorWithStatus(getContext().getString(R.string.toast_unknown_error));
                    }
                    break;
                case 101:
                    // Dismisses the spinner from downTeam before anything else happens, including
                    // when json is null.
                    svProgressHUD.dismiss();
                    try {
                        String json = (String) msg.obj;
                        // A missing status key throws JSONException, which is caught below, and
                        // nothing further is shown.
                        if (json != null && new JSONObject(json).getString("status").equals("ok")) {
                            datas1.clear();
                            JSONArray jsarr = new JSONObject(json).getJSONArray("posts");
                            for (int i = 0; i < jsarr.length(); i++) {
                                JSONObject js = jsarr.getJSONObject(i);
                                Log.i("123", js.toString());
                                Team team = new Team();
                                // getInt and getString throw if a key is missing or has the wrong
                                // type, which abandons the rest of the loop and skips the choice
                                // below.
                                team.setId(js.getInt("id"));
                                team.setName(js.getString("name"));
                                team.setLogoUrl(js.getString("logoUrl"));
                                team.setCount(js.getInt("count"));
                                team.setAvgAge(js.getString("avgAge"));
                                // Only teams where isCaptain is 1 are kept. Example: three posts
                                // with isCaptain 1, 0 and 1 leave two teams, so the dialog is
                                // shown.
                                if (js.getInt("isCaptain") == 1) {
                                    datas1.add(team);
                                }
                            }
                            // With no captained team an error is shown, with exactly one the
                            // invite goes straight out, and with two or more the user chooses in
                            // showMyDialog.
                            if (datas1.size() == 0) {//没有球队
                                svProgressHUD.showErrorWithStatus("您还没有球队，赶快去创建一个吧");
                                return;
                            } else if (datas1.size() == 1) {//一个球队
                                // The int id becomes the string tid by concatenation, e.g. 42
                                // gives "42".
                                inviteFootballTeam(msg.arg1, datas1.get(0).getId() + "");
                                return;
                            }
                            showMyDialog(msg.arg1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 109:
                    svProgressHUD.dismiss();
                    try {
                        String json = (String) msg.obj;
                        if (json != null && new JSONObject(json).getString("status").equals("ok")) {
                            dataClub.clear();
                            JSONArray jsarr = new JSONObject(json).getJSONArray("posts");
                            for (int i = 0; i < jsarr.length(); i++) {
                                JSONObject js = jsarr.getJSONObject(i);
                                Club club = new Club();
                                // Club fields use the opt getters, so missing keys become "" or 0
                                // instead of throwing; the isCaptain filter below still uses
                                // getInt, which throws when that key is absent.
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
                                if (js.getInt("isCaptain") == 1) {
                                    dataClub.add(club);
                                }
                            }
                            // Same three-way choice as the team branch: none shows an error, one
                            // is invited directly, two or more go through showClubDialog.
                            if (dataClub.size() == 0) {//没有球迷会
                                svProgressHUD.showErrorWithStatus("您还没有球迷会，赶快去创建一个吧");
                                return;
                            } else if (dataClub.size() == 1) {//一个球迷会
                                // The club's string id is passed as the invite's clubId.
                                inviteFootballClub(msg.arg1, dataClub.get(0).getClubId());
                                return;
                            }
                            showClubDialog(msg.arg1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    /**
     * 队伍对话框
     */
    private void showMyDialog(final int position) {
        // Inflated with a null parent because the view is handed to the dialog rather than
        // attached to a layout.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_onekey, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);//创建AlertDialog对象
        alertDialog = builder.setView(dialogView).create();//将自定义好的布局设置进去
        // The dialog is shown before its texts and listeners are set; they are set through
        // dialogView, the same view the dialog displays.
        alertDialog.show();
        TextView tvType = (TextView) dialogView.findViewById(R.id.tv_dialog_onekey_type);
        tvType.setText("请选择邀请的球队");
        TextView tvOne = (TextView) dialogView.findViewById(R.id.tv_onekey_one);
        TextView tvTwo = (TextView) dialogView.findViewById(R.id.tv_onekey_two);
        // This method is only reached when datas1 holds at least two teams, so index 1 exists;
        // only the first two are offered, and the layout's third to fifth slots are hidden.
        tvOne.setText(datas1.get(0).getName());
        tvTwo.setText(datas1.get(1).getName());
        LinearLayout ll3 = (LinearLayout) dialogView.findViewById(R.id.ll_onekey_three);
        LinearLayout ll4 = (LinearLayout) dialogView.findViewById(R.id.ll_onekey_four);
        LinearLayout ll5 = (LinearLayout) dialogView.findViewById(R.id.ll_onekey_five);
        ll3.setVisibility(View.GONE);
        ll4.setVisibility(View.GONE);
        ll5.setVisibility(View.GONE);
        tvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option closes the dialog first and then sends the invite, which shows its
                // own HUD.
                alertDialog.dismiss();
                inviteFootballTeam(position, datas1.get(0).getId() + "");
            }
        });
        tvTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                inviteFootballTeam(position, datas1.get(1).getId() + "");
            }
        });
    }
    /**
     * 球迷会对话框
     */
    private void showClubDialog(final int position) {
        // Same layout and flow as showMyDialog, but filled from dataClub and sending string club
        // ids.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_onekey, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);//创建AlertDialog对象
        alertDialog = builder.setView(dialogView).create();//将自定义好的布局设置进去
        alertDialog.show();
        TextView tvType = (TextView) dialogView.findViewById(R.id.tv_dialog_onekey_type);
        tvType.setText("请选择邀请的球迷会");
        TextView tvOne = (TextView) dialogView.findViewById(R.id.tv_onekey_one);
        TextView tvTwo = (TextView) dialogView.findViewById(R.id.tv_onekey_two);
        // This method is only reached with at least two captained clubs; only the first two are
        // offered.
        tvOne.setText(dataClub.get(0).getName());
        tvTwo.setText(dataClub.get(1).getName());
        LinearLayout ll3 = (LinearLayout) dialogView.findViewById(R.id.ll_onekey_three);
        LinearLayout ll4 = (LinearLayout) dialogView.findViewById(R.id.ll_onekey_four);
        LinearLayout ll5 = (LinearLayout) dialogView.findViewById(R.id.ll_onekey_five);
        ll3.setVisibility(View.GONE);
        ll4.setVisibility(View.GONE);
        ll5.setVisibility(View.GONE);
        tvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                inviteFootballClub(position, dataClub.get(0).getClubId());
            }
        });
        tvTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                inviteFootballClub(position, dataClub.get(1).getClubId());
            }
        });
    }
}
