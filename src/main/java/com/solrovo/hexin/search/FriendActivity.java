/*
 * Shows another user's profile, inherited from PersonalInfoActivity, and handles its two action
 * buttons. One button opens an action sheet for inviting the shown user into a team or club that
 * the current user captains. The other starts a private chat or sends a friend request, depending
 * on the button's label. Each network call runs on a new background thread and posts its result as
 * a Message to the single handler, which updates the progress HUD and, after list downloads, picks
 * the next step. Captained teams and clubs are kept in datas1 and dataClub, which the picker
 * dialogs later read by index.
 */
package com.solrovo.hexin.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.PersonalInfoActivity;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.login.Login;
import com.solrovo.hexin.mine.entity.Club;
import com.solrovo.hexin.mine.entity.Team;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * 用户详情界面
 * 动作：发消息、加好友、邀请入球队或球迷会
 */


public class FriendActivity extends PersonalInfoActivity {

    /**
     * Holds this activity. It is assigned at the end of onCreate and read only from click
     * callbacks and dialog builders, which run after onCreate returns.
     */
    private Context context;

    /**
     * Message code used for both team and club invitation results. The handler's branch for it
     * dismisses the HUD and then maps the server's status string to a message.
     */
    private final int INVITE_FOOTBALLER = 105;//邀请队员

    /**
     * Picker dialog that is currently open. Each showMyDialog or showMyClubDialog call replaces
     * it, and its item listeners dismiss it before the invitation starts.
     */
    AlertDialog alertDialog;
    private AlertView alertView;
    /**
     * Teams from the last successful team-list download whose isCaptain is 1. The list is cleared
     * before each refill, and showMyDialog reads it by index.
     */
    private ArrayList<Team> datas1 = new ArrayList<Team>();
    /**
     * Clubs from the last successful club-list download whose isCaptain is 1. It is cleared before
     * each refill and read by index in showMyClubDialog.
     */
    private ArrayList<Club> dataClub = new ArrayList<Club>();
    /**
     * One HUD shared by every request. A masked spinner is shown before each background call and
     * is replaced or dismissed when the handler receives the reply.
     */
    private SVProgressHUD svProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The HUD is created before the listeners are attached, so any click finds it ready.
        svProgressHUD = new SVProgressHUD(this);
        // Both inherited buttons share one listener, which dispatches on the view id.
        btnOperationOne.setOnClickListener(myClickListener);
        btnOperationTwo.setOnClickListener(myClickListener);
        context = this;
    }

    /**
     * The connectivity check comes first. With no network, either button only shows an info
     * message and starts no request.
     */
    private View.OnClickListener myClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
                if (CheckUtil.isNetworkConnected()) {
                    switch (v.getId()) {
                        case R.id.operation_one:
                            // The action sheet item at position 0 downloads the team list and
                            // position 1 downloads the club list. Any other position falls through
                            // the inner switch and does nothing.
                            alertView = new AlertView("请选择邀请类型", null, "取消", null,
                                    new String[]{"邀请入球队", "邀请入球迷会"}, getContext(), AlertView.Style.ActionSheet, new
                                    OnItemClickListener() {
                                        @Override
                                        public void onItemClick(Object o, int position) {
                                            switch (position) {
                                                case 0:
                                                    downTeam();
                                                    break;
                                                case 1:
                                                    downClub();
                                                    break;
                                            }

                                        }
                                    });
                            alertView.show();
                            break;
                        // One button serves two actions. The choice is made by comparing its
                        // current text with the two string resources, so text matching neither
                        // does nothing.
                        case R.id.operation_two://加好友、发消息
                            TextView textView = (TextView) v;
                            // Both chat and friend request need a login. Without one, the login
                            // screen opens instead.
                            if (CheckUtil.isLogin()) {
                                if (textView.getText().toString().equals(getString(R.string.action_talk))) {//发消息
                                    // If the RongIM instance is missing, an unknown-error message
                                    // is shown instead of a chat.
                                    if (RongIM.getInstance() != null)
                                        RongIM.getInstance().startPrivateChat(context, user.getUid(), user.getUsername());
                                    else
                                        svProgressHUD.showErrorWithStatus(getString(R.string.toast_unknown_error));
                                } else if (textView.getText().toString().equals(getString(R.string.action_add_friend))) {//加好友
                                    // Compares the profile's uid with the logged-in user's uid
                                    // before any request. The server's "self" status in handler
                                    // case 1 covers the same situation from the other side.
                                    if (user.getUid().equals(App.currentUser.getUid())) {
                                        svProgressHUD.showInfoWithStatus(getString(R.string.toast_no_friend_self));
                                    } else {
                                        addFriends();
                                    }
                                }
                            } else {
                                Action.startLogin(getContext());
                            }
                            break;
                    }
                } else {
                    svProgressHUD.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
                }

        }
    };



    /**
     * Reads the uid on the main thread before the thread starts. Any request exception leaves json
     * null, and the message is still posted as 102, so the handler always dismisses the HUD.
     */
    private void downClub() {
        svProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        final String uid = App.currentUser.getUid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    // For example, uid 42 builds the query
                    // "action=getData&type=userAllClubList&uid=42".
                    json = HttpApi.readJson("action=getData&type=userAllClubList&uid=" + uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.obj = json;
                msg.what = 102;
                handler.sendMessage(msg);
            }
        }).start();
    }



    //加用户为好友
    private void addFriends() {
        // The masked HUD stays up until handler case 1 replaces it with a status message.
        svProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both ids and the token are read on the background thread when it runs, not when
                // the button is tapped.
                final String myUid = App.currentUser.getUid();
                String uid = user.getUid();
                final String token = App.currentUser.getToken();

                try {
                    // For example, a profile uid 7, myUid 42 and token t give
                    // "action=join&type=friendship&uid=7&myUid=42&token=t".
                    String json = HttpApi.readJson("action=join&type=friendship&uid=" + uid + "&myUid=" + myUid + "&token=" + token);
                    JSONTokener jsonTokener=new JSONTokener(json);
                    // A response that parses to an array or plain value fails this cast with
                    // ClassCastException and takes the catch path below.
                    JSONObject jsonObject=(JSONObject)jsonTokener.nextValue();

                    // The parsed object is sent once the response parses as a JSON object. A
                    // request or parse failure sends an empty object instead.
                    Message msg = new Message();
                    msg.obj =jsonObject;
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = new JSONObject();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    //邀请球队队员
    private void inviteFootballTeam(final String tid) {
        // Unlike the list downloads, this request uses the BlackCancel mask type. The handler's
        // INVITE_FOOTBALLER branch dismisses it.
        svProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        new Thread(new Runnable() {
            // These are fields of the Runnable rather than locals. Each call creates a new
            // Runnable, so no state is shared between invitations.
            JSONObject jsonObject;
            String json;

            @Override
            public void run() {
                try {
                    // Always sends identity=captain, which matches the isCaptain filter used to
                    // build datas1. For example, target uid 7, team "15", token t and uid 42 give
                    // "...targetUserId=7&targetTeamId=15&identity=captain&token=t&uid=42".
                    json = HttpApi.readJson("action=invite&type=toTeam&targetUserId=" + user.getUid() + "&targetTeamId=" + tid + "&identity=captain&token=" + App.currentUser.getToken() + "&uid=" + App.currentUser.getUid());
                    JSONTokener jsonTokener = new JSONTokener(json);
                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.what = INVITE_FOOTBALLER;
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                    // Logging happens after the message is sent and only on the success path.
                    Log.i("123", json);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = INVITE_FOOTBALLER;
                    msg.obj = new JSONObject();
                    handler.sendMessage(msg);
                }

            }
        }).start();
    }

    //邀请球迷会队员
    private void inviteFootballClub(final String clubId) {
        // The result comes back as INVITE_FOOTBALLER, the same
        // code as team invitations.
        svProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        // Mirrors inviteFootballTeam, but sends no identity parameter and does no logging.
        new Thread(new Runnable() {
            JSONObject jsonObject;
            String json;

            @Override
            public void run() {
                try {
                    // For example, target uid 7, club "30", token t and uid 42 give
                    // "action=invite&type=toClub&targetUserId=7&targetClubId=30&token=t&uid=42".
                    json = HttpApi.readJson("action=invite&type=toClub&targetUserId=" + user.getUid() + "&targetClubId=" + clubId + "&token=" + App.currentUser.getToken() + "&uid=" + App.currentUser.getUid());
                    JSONTokener jsonTokener = new JSONTokener(json);
                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.what = INVITE_FOOTBALLER;
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = INVITE_FOOTBALLER;
                    msg.obj = new JSONObject();
                    handler.sendMessage(msg);
                }

            }
        }).start();
    }

    //下载当前用户的球队列表
    private void downTeam() {
        // Works like downClub but requests the team list and posts code 101. A failed request
        // still posts, with a null payload.
        svProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        final String uid = App.currentUser.getUid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    json = HttpApi.readJson("action=getData&type=userAllTeamList&uid=" + uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.obj = json;
                msg.what = 101;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs there and can touch
     * views and the HUD. The background threads only post to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://加好友
                    // The payload is never null here, because addFriends posts an empty object on
                    // failure. Its missing status reads as "" and falls through to the
                    // unknown-error message.
                    JSONObject jObj = (JSONObject) msg.obj;
                    String addStatus = jObj.optString("status");
                    // Each recognised status returns right away. Anything else, including "",
                    // reaches the unknown-error message after the switch.
                    switch (addStatus) {
                        case "ok":
                            svProgressHUD.showSuccessWithStatus(getString(R.string.toast_request_send_success));
                            return;
                        case "already":
                            svProgressHUD.showSuccessWithStatus(getString(R.string.toast_request_send_already));
                            return;
                        case "joined":
                            svProgressHUD.showInfoWithStatus(getString(R.string.toast_request_joined_friend));
                            return;
                        case "self":
                            svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_un_join_self));
                            return;
                    }
                    svProgressHUD.showErrorWithStatus(getString(R.string.toast_unknown_error));
                    break;

                // Maps the same invitation statuses to the same messages as the INVITE_FOOTBALLER
                // branch, but does not dismiss the HUD first.
                case 2:
                    switch (((JSONObject) msg.obj).optString("status")) {
                        case "ok":
                            svProgressHUD.showSuccessWithStatus(getContext().getString(R.string.toast_invite_send_success));
                            break;
                        case "joined":
                            svProgressHUD.showSuccessWithStatus(getContext().getString(R.string.toast_joined_football_team));
                            break;
                        case "already":
                            svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_invite_send_already));
                            break;
                        case "maxLimit":
                            svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_invite_max_limit));
                            break;
                        case "overflow":
                            svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_footballer_team_overflow));
                            break;
                        case "error":
                            svProgressHUD.showErrorWithStatus(getContext().getString(R.string.toast_invite_send_failed));
                            break;
                        // "limit" is treated as a lapsed login. A long toast is shown, the user is
                        // logged out, and the login screen is started.
                        case "limit":
                            Toast.makeText(getContext(), R.string.toast_status_logon_failure, Toast.LENGTH_LONG).show();
                            Action.logout();
                            getContext().startActivity(new Intent(getContext(), Login.class));
                            break;
                        case "self":
                            svProgressHUD.showInfoWithStatus(getString(R.string.toast_no_invite_self));
                            break;
                        default:
                            svProgressHUD.showErrorWithStatus(getContext().getString(R.string.toast_unknown_error));
                            break;
                    }
                    break;

                // The HUD is dismissed before parsing, so it goes away even when parsing throws. A
                // JSONException is only printed.
                case 101:
                    svProgressHUD.dismiss();
                    try {
                        final String json = (String) msg.obj;
                        if (json == null) {
                            svProgressHUD.showErrorWithStatus(getString(R.string.toast_unknown_error));
                            break;
                        }
                        /**
                         * {"posts":[{"id":..,"name":"..","logoUrl":"..","count":..,"avgAge":"..","isCaptain":1,"captain":".."}],"status":"ok"}
                         */
                        JSONObject jsonRoot = new JSONObject(json);
                        // getString throws if "status" is missing, which lands in the catch. Any
                        // status other than "ok" ends the branch with no message.
                        String status = jsonRoot.getString("status");

                        if (status.equals("ok")) {
                            datas1.clear();
                            // Reparses the same text to reach the posts array. Any field missing
                            // in an entry throws, which stops the loop.
                            JSONArray jsarr = new JSONObject(json).getJSONArray("posts");
                            JSONObject js = null;
                            for (int i = 0; i < jsarr.length(); i++) {
                                js = jsarr.getJSONObject(i);
                                Team team = new Team();
                                team.setId(js.getInt("id"));
                                team.setName(js.getString("name"));
                                team.setLogoUrl(js.getString("logoUrl"));
                                team.setCount(js.getInt("count"));
                                team.setAvgAge(js.getString("avgAge"));
                                // Only teams the current user captains are kept. For example,
                                // posts with isCaptain 1, 0, 1 leave two teams and lead to the
                                // picker dialog.
                                if (js.getInt("isCaptain") == 1) {
                                    datas1.add(team);
                                }
                            }
                            // Zero captained teams shows a prompt, exactly one is invited straight
                            // away without asking, and two or more open the picker.
                            if (datas1.size() == 0) {
                                svProgressHUD.showErrorWithStatus("您还没有球队，赶快去创建一个吧");
                            } else if (datas1.size() == 1) {
                                // The int id becomes a string by concatenation, so id 15 is sent
                                // as "15".
                                inviteFootballTeam(datas1.get(0).getId() + "");
                            } else {
                                showMyDialog();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Same flow as case 101, for clubs: dismiss, check for null, parse, filter, then
                // choose the next step.
                case 102:
                    svProgressHUD.dismiss();
                    try {
                        final String json = (String) msg.obj;
                        if (json == null) {
                            svProgressHUD.showErrorWithStatus(getString(R.string.toast_unknown_error));
                            break;
                        }

                        JSONObject jsonRoot = new JSONObject(json);
                        String status = jsonRoot.getString("status");
                        /**
                         * {"status":"ok","posts":[
                         * {"name":"..","logoUrl":"..","clubId":..,"subjectiveName":"..","subjectiveLogoUrl":"..","city":"..","area":"..","place":"..","uid":..,"createdYear":"..","score":..,"count":..,"avgAge":..,"subjectiveId":..,"vip":..,"isAdmin":..,"isCaptain":1}]}
                         */
                        if (status.equals("ok")) {
                            dataClub.clear();
                            JSONArray jsarr = new JSONObject(json).getJSONArray("posts");
                            JSONObject js = null;
                            for (int i = 0; i < jsarr.length(); i++) {
                                js = jsarr.getJSONObject(i);
                                Club club = new Club();
                                // Fields are read with opt methods, so a missing one becomes "" or
                                // 0 instead of throwing.
                                club.setName(js.optString("name"));
                                club.setLogoUrl(js.optString("logoUrl"));
                                // The club id stays a string and is passed unchanged to
                                // inviteFootballClub.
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
                                // isCaptain is read again with getInt, which throws if the key is
                                // absent. The catch then ends the branch.
                                if (js.getInt("isCaptain") == 1) {
                                    dataClub.add(club);
                                }
                            }
                            // As with teams: zero gives a prompt, one is invited directly, and
                            // more open showMyClubDialog.
                            if (dataClub.size() == 0) {
                                svProgressHUD.showErrorWithStatus("您还没有球迷会，赶快去创建一个吧");
                            } else if (dataClub.size() == 1) {
                                inviteFootballClub(dataClub.get(0).getClubId());
                            } else {
                                showMyClubDialog();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Receives both team and club invitation results. The payload is always a
                // JSONObject, because both invite methods post an empty one on failure, and an
                // empty object ends in the default branch.
                case INVITE_FOOTBALLER://邀请好友
                    svProgressHUD.dismiss();
                    JSONObject json = (JSONObject) msg.obj;
                    String inviteStatus = json.optString("status");
                    switch (inviteStatus) {
                        case "ok":
                            svProgressHUD.showSuccessWithStatus(getContext().getString(R.string.toast_invite_send_success));
                            break;
                        case "joined":
                            svProgressHUD.showSuccessWithStatus(getContext().getString(R.string.toast_joined_football_team));
                            break;
                        case "already":
                            svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_invite_send_already));
                            break;
                        case "error":
                            svProgressHUD.showErrorWithStatus(getContext().getString(R.string.toast_invite_send_failed));
                            break;
                        // Same lapsed-login handling as in case 2: toast, logout, then the login
                        // screen.
                        case "limit":
                            Toast.makeText(getContext(), R.string.toast_status_logon_failure, Toast.LENGTH_LONG).show();
                            Action.logout();
                            getContext().startActivity(new Intent(getContext(), Login.class));
                            break;
                        case "maxLimit":
                            svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_invite_max_limit));
                            break;
                        case "overflow":
                            svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_footballer_team_overflow));
                            break;
                        case "self":
                            svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_no_invite_self));
                            break;
                        default:
                            svProgressHUD.showErrorWithStatus(getContext().getString(R.string.toast_unknown_error));
                            break;
                    }

                    break;
            }
        }
    };

    /**
     * Called only when datas1 holds at least two teams, so index 1 is in range. It reuses the
     * dialog_onekey layout, hides rows three to five and fills the first two rows with team names.
     */
    private void showMyDialog() {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_onekey, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is stored in the field so the item listeners can dismiss it.
        alertDialog = builder.setView(dialogView).create();
        alertDialog.show();


        TextView textType = (TextView) dialogView.findViewById(R.id.tv_dialog_onekey_type);
        textType.setText("请选择邀请的球队");
        final TextView tvOne = (TextView) dialogView.findViewById(R.id.tv_onekey_one);
        final TextView tvTwo = (TextView) dialogView.findViewById(R.id.tv_onekey_two);
        // The text order matches the listeners below: tvOne invites datas1 item 0 and tvTwo
        // invites item 1.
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
                // The dialog is closed before the invitation shows its own HUD.
                alertDialog.dismiss();
                //邀请好友
                inviteFootballTeam(datas1.get(0).getId() + "");
            }
        });
        tvTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                //邀请好友
                inviteFootballTeam(datas1.get(1).getId() + "");
            }
        });

    }

    /**
     * Club version of showMyDialog. It is called only when dataClub holds at least two clubs, and
     * it fills two rows with club names.
     */
    private void showMyClubDialog() {

        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_onekey, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        alertDialog = builder.setView(dialogView).create();
        alertDialog.show();
        TextView textType = (TextView) dialogView.findViewById(R.id.tv_dialog_onekey_type);
        textType.setText("请选择邀请的球迷会");
        final TextView tvOne = (TextView) dialogView.findViewById(R.id.tv_onekey_one);
        final TextView tvTwo = (TextView) dialogView.findViewById(R.id.tv_onekey_two);
        LinearLayout ll3 = (LinearLayout) dialogView.findViewById(R.id.ll_onekey_three);
        LinearLayout ll4 = (LinearLayout) dialogView.findViewById(R.id.ll_onekey_four);
        LinearLayout ll5 = (LinearLayout) dialogView.findViewById(R.id.ll_onekey_five);
        ll3.setVisibility(View.GONE);
        ll4.setVisibility(View.GONE);
        ll5.setVisibility(View.GONE);
        // Names are set after the extra rows are hidden, from dataClub items 0 and 1, which match
        // the listeners below.
        tvOne.setText(dataClub.get(0).getName());
        tvTwo.setText(dataClub.get(1).getName());
        tvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, then inviteFootballClub sends the chosen club's id
                // string.
                alertDialog.dismiss();
                //邀请好友
                inviteFootballClub(dataClub.get(0).getClubId());
            }
        });
        tvTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                //邀请好友
                inviteFootballClub(dataClub.get(1).getClubId());
            }
        });

    }

}
