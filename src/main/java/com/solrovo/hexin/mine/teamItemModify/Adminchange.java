/*
 * Shows the members of one team, identified by the "tid" intent extra, in a pull-to-refresh list,
 * and lets the user grant or revoke a member's team admin role. downloadPlayer and toggleAdmin
 * make HttpApi calls on background threads and send the parsed JSON to mHandler on the main
 * thread, so the list and the HUD are only changed there. Tapping a row opens a confirmation
 * dialog, and confirming starts toggleAdmin. A successful change triggers downloadPlayer again, so
 * the rows show the server's current admin flags. PlayerChangeAdapter draws each row from the list
 * that the activity fills.
 */
package com.solrovo.hexin.mine.teamItemModify;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Adminchange extends TitleBarActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener {
    private HUD hud;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private PlayerChangeAdapter adapter;
    private User user;
    /**
     * The adapter is built on this same list object, so anything added or cleared here is what the
     * ListView shows after notifyDataSetChanged.
     */
    private List<User> listData=new ArrayList<>();
    /**
     * Kept as a field because the button listeners created in showMyDialog dismiss it. Each tap
     * replaces it with a new dialog.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_player_change);
        setTitle("球队管理员");
        hud = new HUD(this);
        setActionEnable(true);
        setActionType(ActionType.edit);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        listView = (ListView) findViewById(R.id.list_player);
        // ArrayAdapter keeps a reference to listData instead of copying it, so adapter.clear()
        // also empties the activity's list.
        adapter = new PlayerChangeAdapter(getContext(), R.layout.activity_admin_change_item, listData);
        listView.setAdapter(adapter);
        // Without a connection the list stays empty until the user pulls to refresh.
        if (CheckUtil.isNetworkConnected()) {
            downloadPlayer();
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onAction() {
    }

    @Override
    public void onRefresh() {
        downloadPlayer();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 opens no dialog. Every other position opens the grant or revoke confirmation
        // for that member.
        if (position==0){

        }else {
            showMyDialog(position);
       }
    }

    /**
     * The dialog's own tv_no and tv_ok buttons close it, and only tv_ok goes on to call
     * toggleAdmin with the same position.
     */
    private void showMyDialog(final int position) {
        View dialogView= LayoutInflater.from(this).inflate(R.layout.dialog_admin,null);
        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        alertDialog= builder.setView(dialogView).create();
        alertDialog.show();

        Button tvNo= (Button) dialogView.findViewById(R.id.tv_no);
        Button tvOk= (Button) dialogView.findViewById(R.id.tv_ok);
        TextView tvPrompt= (TextView) dialogView.findViewById(R.id.tv_dialog_admin_type);
        // Only an isTeamAdmin value of exactly 1 gives the revoke prompt. Any other value gives
        // the grant prompt.
        if (listData.get(position).getIsTeamAdmin()==1){
            tvPrompt.setText("确定解除"+listData.get(position).getUsername()+"的管理员职务");
        }else {
            tvPrompt.setText("确定给"+listData.get(position).getUsername()+"添加管理员职务");
        }
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts. The HUD shown by toggleAdmin
                // then covers the screen until case 2 dismisses it.
                alertDialog.dismiss();
                toggleAdmin(position);
            }
        });

    }

    /**
     * The black-mask HUD blocks input while the request runs. It is dismissed either by case 2 in
     * mHandler or by the failure runnable below.
     */
    private void toggleAdmin(final int position) {
        if (CheckUtil.isNetworkConnected()) {
            hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String json="";
                        // The member's current flag picks the request. For example, a member
                        // parsed with isAdmin 0 gets action=setData, and a member with isAdmin 1
                        // gets action=remove with identity=captain. The request carries the
                        // current user's uid and token.
                        if (listData.get(position).getIsTeamAdmin()==0){
                            json = HttpApi.readJson("action=setData&type=teamAdmin" + "&targetTeamId=" + getIntent().getStringExtra("tid")+"&uid="+App.currentUser.getUid()+"&token="+App.currentUser.getToken()+"&targetUserId="+listData.get(position).getUid());
                            Log.i("123",json+"admin");
                        }else {
                            json = HttpApi.readJson("action=remove&type=teamAdmin" + "&targetTeamId=" + getIntent().getStringExtra("tid")+"&uid="+App.currentUser.getUid()+"&token="+App.currentUser.getToken()+"&targetUserId="+listData.get(position).getUid()+"&identity=captain");
                            Log.i("123",json);

                        }
                        JSONTokener jsonTokener = new JSONTokener(json);
                        // If the response is not a JSON object, the cast throws and the catch
                        // block reports failure instead of sending a message.
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        Message msg = new Message();
                        msg.obj = jsonObject;
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The failure feedback is posted to mHandler because the HUD must be
                        // changed on the main thread, not on this worker thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hud.dismiss();
                                hud.showInfoWithStatus("操作失败");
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
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so the row's click listener does not also fire
        // and no dialog opens.
        return true;
    }

    /**
     * Used for the first load, for pull-to-refresh, and after each successful admin change.
     * Results arrive in mHandler as what 1.
     */
    private void downloadPlayer() {
        if (CheckUtil.isNetworkConnected()) {
            // Empties the shared list at once, so the old rows disappear before the new data
            // arrives.
            adapter.clear();
            listData.remove(listData);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Requests all members of the team given by the "tid" extra. This call
                        // needs no uid or token, unlike the admin change.
                        String json = HttpApi.readJson("action=getData&type=footballTeamUsers" + "&tid=" + getIntent().getStringExtra("tid"));
                        JSONTokener jsonTokener = new JSONTokener(json);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        Message msg = new Message();
                        msg.obj = jsonObject;
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                hud.showInfoWithStatus("加载失败");
                            }
                        });
                    }

                }
            }).start();
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
            // Stops the pull-to-refresh spinner, which would otherwise keep spinning because no
            // message will arrive.
            swipeRefreshLayout.setRefreshing(false);

        }

    }

    // what == 1: team member list loaded; what == 2: result of an admin change
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    JSONObject data = (JSONObject) msg.obj;
                    try {
                        // The list is rebuilt only when "posts" is an array. Otherwise it stays as
                        // downloadPlayer left it, and the spinner still stops below.
                        if (data.get("posts") instanceof JSONArray) {
                            listData.clear();
                            //将Json格式的数据解析到对象中
                            for (int i = 0; i < data.getJSONArray("posts").length(); i++) {
                                JSONObject json = (JSONObject) data.getJSONArray("posts").get(i);
                                Log.i("123", json.toString());
                                // A new User is created for each entry. The field only holds the
                                // most recent one.
                                user = new User();
                                user.setAvatarUrl(json.optString("avatarUrl"));
                                user.setUsername(json.optString("username"));
                                user.setSummary(json.optString("summary"));
                                user.setUid(json.optString("uid"));
                                // optInt returns 0 for a missing key, so a member without these
                                // keys counts as neither captain nor admin.
                                user.setIsTeamCaptain(json.optInt("isCaptain"));
                                user.setIsTeamAdmin(json.optInt("isAdmin"));
                                listData.add(user);
                            }
                            adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after both successful and failed parsing, so the spinner stops in
                    // either case.
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 2:

                    // Dismisses the progress HUD from toggleAdmin before the result status is
                    // shown.
                    hud.dismiss();
                    if (((JSONObject) msg.obj).optString("status").equals("ok")) {
                        hud.showInfoWithStatus("操作成功");
                        // Reloads the members so the changed flag and row icon come from the
                        // server and not from a local edit.
                        downloadPlayer();
                    } else {

                        hud.showInfoWithStatus("操作失败");
                    }
                    break;


            }
        }
    };

    /**
     * Binds each User to the activity_admin_change_item row layout and reuses recycled rows
     * through the ViewHold tag.
     */
    class PlayerChangeAdapter extends ArrayAdapter<User> {
        private Context context;
        private int resourceId;
        private List<User> listData=new ArrayList<>();
        private ViewHold viewHold;
        private User user;


        public PlayerChangeAdapter(Context context, int textResId, List<User> objects) {
            super(context, textResId, objects);
            this.context = context;
            this.resourceId = textResId;
            this.listData = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reads from the same list the activity fills, so the position matches the position
            // handled by onItemClick.
            user = listData.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(resourceId, null);
                viewHold = new ViewHold();
                viewHold.ivLogo = (RoundedImageView) convertView.findViewById(R.id.logo);
                viewHold.tvName = (TextView) convertView.findViewById(R.id.name);
                viewHold.tvSummary = (TextView) convertView.findViewById(R.id.summary);
                viewHold.ivIdentity = (ImageView) convertView.findViewById(R.id.iv_identity);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            // A recycled row may have been hidden by an earlier member's GONE, so the icon is made
            // visible again before it is chosen.
            viewHold.ivIdentity.setVisibility(View.VISIBLE);
            viewHold.tvName.setText(user.getUsername());
            viewHold.tvSummary.setText(user.getSummary());
            // The captain check comes first, so a member flagged as both captain and admin shows
            // only the captain icon.
            if (user.getIsTeamCaptain() == 1) {
                Picasso.with(getContext()).load(R.drawable.ic_admin_12dp).into(viewHold.ivIdentity);
            } else if (user.getIsTeamAdmin() == 1) {
                Picasso.with(getContext()).load(R.drawable.ic_admin_su_12dp).into(viewHold.ivIdentity);
            } else {
                viewHold.ivIdentity.setVisibility(View.GONE);
            }
            String avatarUrl = user.getAvatarUrl();
            // A blank URL is turned into null because Picasso throws on an empty path. With null,
            // the avatar view just gets no downloaded image.
            Picasso.with(getContext()).load(avatarUrl == null || avatarUrl.trim().isEmpty() ? null : avatarUrl).into(viewHold.ivLogo);
            return convertView;

        }

        class ViewHold {
            ImageView ivIdentity;
            RoundedImageView ivLogo;
            TextView tvName;
            TextView tvSummary;


        }
    }
}
