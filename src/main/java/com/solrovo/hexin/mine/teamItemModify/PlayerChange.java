/*
 * Lists a team's members and lets the user open a member's page, or pick several members and
 * remove them from the team. A background thread fetches the members for the team id passed in the
 * launching intent, and the handler refills the list on the main thread. A long press or the
 * title-bar action switches to a selection mode, in which taps toggle entries in a map keyed by
 * row position. The delete button joins the selected uids into one request, and the handler's
 * reply then drops the selected rows locally, except the current user's own. The adapter and the
 * handler both read the activity's shared list and selection map.
 */
package com.solrovo.hexin.mine.teamItemModify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.solrovo.hexin.search.FriendActivity;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 球队成员管理
 */


public class PlayerChange extends TitleBarActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Scratch slot reused by the handler while it parses each downloaded member, so after a load
     * it holds the last member parsed.
     */
    private User user;
    private ListView listView;
    /**
     * Comma-separated uids of the selected rows, built by the delete click and read later by the
     * background thread in remove().
     */
    private String uids;
    private Button btnDelete, btnCancel;
    private HUD hud;
    /**
     * True while selection mode is on; only setMultiple changes it, and that also shows or hides
     * the delete/cancel bar.
     */
    private Boolean isMultiple=false;
    /**
     * Keys are row positions, not uids, so the map only matches the list while listData keeps the
     * same order; every row is seeded with false when selection mode starts.
     */
    private HashMap<Integer, Boolean> isSelected;//储存每个子项是否被选中
    private PlayerChangeAdapter adapter;
    /**
     * The same list object is handed to the adapter, so adapter clear/remove and the handler's
     * direct adds all change this one list.
     */
    private List<User> listData = new ArrayList<>();
    private LinearLayout layout_relative;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * worker threads are handled on the UI thread.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_player_change);
        setTitle("球队成员管理");
        hud = new HUD(this);
        setActionEnable(true);
        setActionType(ActionType.edit);
        isSelected = new HashMap<>();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        layout_relative = (LinearLayout) findViewById(R.id.operation);
        listView = (ListView) findViewById(R.id.list_player);
        btnDelete = (Button) findViewById(R.id.delete);
        btnCancel = (Button) findViewById(R.id.cancel);
        adapter = new PlayerChangeAdapter(getContext(), R.layout.activity_player_change_item, listData);
        listView.setAdapter(adapter);
        // The first load starts only when a network is available; otherwise a notice is shown and
        // the list stays empty until a pull-to-refresh.
        if (CheckUtil.isNetworkConnected()) {
            downloadPlayer();
        }else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The activity itself is the click listener for both buttons; onClick tells them apart by
        // view id.
        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class runs first so it can handle its own title-bar clicks before the ids here
        // are checked.
        super.onClick(v);
        switch (v.getId()){
            case R.id.cancel:
                cancel();
                break;
            case R.id.delete:
                uids = "";
                // Walks positions from last to first, so uids come out in reverse list order; for
                // example, rows 0 and 2 selected with uids a and c give "c,a," before trimming.
                for (int i=isSelected.size()-1; i>=0; i--){
                    if (isSelected.get(i).equals(true)){
                        uids = uids + listData.get(i).getUid() +",";
                    }
                }
                // Drops the trailing comma, so "c,a," becomes "c,a"; an empty string means nothing
                // was selected and no request is sent.
                if (uids.length()>1) {
                    uids = uids.substring(0,uids.length()-1);
                }
                if (uids.length()>0){
                    remove();
                }else {
                    hud.showInfoWithStatus("您未选择需要删除的队员");
                }
                break;
        }
    }

    /**
     * Leaves selection mode and forgets every choice; setting the adapter again makes the list
     * rebuild its rows so no selector icon stays visible.
     */
    private void cancel(){
        setMultiple(false);
        isSelected.clear();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setMultiple(Boolean b){
        this.isMultiple = b;
        if (isMultiple){
            layout_relative.setVisibility(View.VISIBLE);
        }else {
            layout_relative.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRefresh() {
        downloadPlayer();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode a tap toggles the row's map entry and flips that row's icon directly;
        // this relies on the entry having been seeded when the mode started.
        if (getMultiple()){
            ImageView ivSelector = (ImageView) view.findViewById(R.id.multiple);
            //判断是否被选择
            if (isSelected.get(position)){
                isSelected.put(position, false);
                ivSelector.setVisibility(View.GONE);
            }else {
                isSelected.put(position, true);
                ivSelector.setVisibility(View.VISIBLE);
            }
        }else {
            // Outside selection mode a tap opens the tapped member's page, passing that member's
            // uid.
            startActivity(new Intent(getContext(), FriendActivity.class).putExtra("uid", listData.get(position).getUid()));
        }
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Entering the mode marks every current row unselected; a long press while already in the
        // mode changes nothing.
        if (!getMultiple()){
            setMultiple(true);
            for (int i=0; i<listData.size(); i++){
                isSelected.put(i,false);
            }
        }
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }

    @Override
    public void onAction() {
        // The title-bar action enters selection mode the same way a long press does.
        if (!getMultiple()){
            setMultiple(true);
            for (int i=0; i<listData.size(); i++){
                isSelected.put(i,false);
            }
        }
    }

    private Boolean getMultiple(){
        return this.isMultiple;
    }

    /**
     * Stops the refresh spinner on every path: here when there is no network, in the failure
     * callback, or in the handler after a reply.
     */
    private void downloadPlayer() {
        if (CheckUtil.isNetworkConnected()){
            // The request runs off the main thread, and the parsed result goes back through the
            // handler as message 1. If any exception occurs, the spinner is stopped and an error shown.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The team id comes from the launching intent's "tid" extra and goes into
                        // the query as is.
                        String json = HttpApi.readJson("action=getData&type=footballTeamUsers&tid="+getIntent().getStringExtra("tid"));
                        JSONTokener jsonTokener = new JSONTokener(json);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        Message msg = new Message();
                        msg.obj = jsonObject;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                hud.showErrorWithStatus("加载失败");
                            }
                        });
                    }
                }
            }).start();
        }else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Sends the uids built by the delete click; the black mask HUD stays up until the handler's
     * reply or the failure notice replaces it.
     */
    private void remove(){
        if (CheckUtil.isNetworkConnected()) {
            hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
            new Thread(new Runnable() {
                String json;

                @Override
                public void run() {
                    try {
                        // The request carries identity=captain, the current user's uid and token,
                        // the joined target uids and the team id from the intent.
                        json = HttpApi.readJson("action=remove&type=teamUser&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken() + "&targetUserIds=" + uids + "&targetTeamId=" + getIntent().getStringExtra("tid") + "&identity=captain");
                        JSONTokener jsonTokener = new JSONTokener(json);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        Message msg = new Message();
                        msg.obj = jsonObject;
                        // Message 2 marks a removal reply for the handler.
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hud.showErrorWithStatus("删除失败");
                            }
                        });
                    }
                }
            }).start();
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    /**
     * Inner class, so getView can read the activity's selection map; its listData points at the
     * activity's list.
     */
    class PlayerChangeAdapter extends ArrayAdapter<User> {

        private Context context;
        private User user;
        private int resourceId;
        private List<User> listData = new ArrayList<>();
        private ViewHold viewHold;

        public PlayerChangeAdapter(Context context, int resource, List<User> listData) {
            super(context, resource, listData);
            this.context = context;
            this.resourceId = resource;
            this.listData = listData;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The adapter's user field is overwritten on every call and only holds the row being
            // bound.
            user = listData.get(position);
            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(resourceId, null);
                viewHold = new ViewHold();
                viewHold.ivLogo = (RoundedImageView) convertView.findViewById(R.id.logo);
                viewHold.tvName = (TextView) convertView.findViewById(R.id.name);
                viewHold.tvSummary = (TextView) convertView.findViewById(R.id.summary);
                viewHold.ivSelector = (ImageView) convertView.findViewById(R.id.multiple);
                convertView.setTag(viewHold);
                // Rows are recycled, so the holder is stored on the view, and the selector tag is
                // updated to the current position on both paths.
                viewHold.ivSelector.setTag(position);
            }else {
                viewHold = (ViewHold) convertView.getTag();
                viewHold.ivSelector.setTag(position);
            }
            viewHold.tvName.setText(user.getUsername());
            viewHold.tvSummary.setText(user.getSummary());
            // A missing entry, as after cancel clears the map, counts as unselected.
            Boolean selected = isSelected.get(position);
            viewHold.ivSelector.setVisibility(selected != null && selected ? View.VISIBLE : View.GONE);
            String avatarUrl = user.getAvatarUrl();
            // A blank or whitespace-only URL is passed to Picasso as null rather than as an empty
            // path.
            Picasso.with(getContext()).load(avatarUrl == null || avatarUrl.trim().isEmpty() ? null : avatarUrl).into(viewHold.ivLogo);
            return convertView;
        }

        class ViewHold{
            RoundedImageView ivLogo;
            TextView tvName;
            TextView tvSummary;
            ImageView ivSelector;
        }

    }

    /**
     * Static, with only a weak reference to the activity, so a pending message does not keep a
     * closed screen in memory; messages that arrive after it is collected are ignored.
     */
    private static class MyHandler extends Handler{
        private WeakReference<PlayerChange> weakReference;

        private MyHandler(PlayerChange playerChange){
            weakReference = new WeakReference<>(playerChange);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerChange playerChange = weakReference.get();
            super.handleMessage(msg);
            if (playerChange != null){
                switch (msg.what){
                    case 1:
                        JSONObject data = (JSONObject) msg.obj;
                        try {
                            // If posts is not an array, the current rows are left as they are, but
                            // the spinner is still stopped below.
                            if (data.get("posts") instanceof JSONArray) {
                                // Replaces the current rows with the downloaded members.
                                playerChange.adapter.clear();
                                for (int i = 0; i < data.getJSONArray("posts").length(); i++) {
                                    JSONObject json = (JSONObject) data.getJSONArray("posts").get(i);
                                    playerChange.user = new User();
                                    playerChange.user.setAvatarUrl(json.optString("avatarUrl"));
                                    playerChange.user.setUsername(json.optString("username"));
                                    playerChange.user.setSummary(json.optString("summary"));
                                    playerChange.user.setUid(json.optString("uid"));
                                    // Adding to the activity's list adds straight to the adapter,
                                    // since both share the list that clear just emptied.
                                    playerChange.listData.add(playerChange.user);
                                }
                                playerChange.adapter.notifyDataSetChanged();
                                // Positions may now point at different members, so any selection
                                // in progress is dropped.
                                if (playerChange.getMultiple()) {
                                    playerChange.cancel();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        playerChange.swipeRefreshLayout.setRefreshing(false);
                        break;
                    case 2:
                        JSONObject reply = (JSONObject) msg.obj;
                        if (reply.optString("status").equals("ok")) {
                            playerChange.hud.dismiss();
                            Boolean isSelf = false;
                            // Goes from the last position down, so removing row i does not shift
                            // the lower positions still to be checked.
                            for (int i=playerChange.isSelected.size()-1;i>=0; i--){
                                if (playerChange.isSelected.get(i).equals(true)){
                                    // The current user's own row is never removed locally, and
                                    // the warning below is shown instead of success.
                                    if (!playerChange.listData.get(i).getUid().equals(App.currentUser.getUid())){//不能是自己
                                        playerChange.adapter.remove(playerChange.listData.get(i));
                                        playerChange.adapter.notifyDataSetChanged();
                                        playerChange.isSelected.remove(i);
                                    }else{
                                        isSelf = true;
                                    }
                                }
                            }
                            // Clears the rest of the selection, including the current user's
                            // entry, and leaves selection mode.
                            playerChange.cancel();
                            if (isSelf){
                                playerChange.hud.showInfoWithStatus("亲，不能删除自己哟~");
                            }else {
                                playerChange.setMultiple(false);
                                playerChange.hud.showInfoWithStatus("删除成功");
                            }
                        } else if (reply.optString("status").equals("limit")) {
                            // A "limit" status hands off to the app's re-login flow.
                            Action.reLogin();
                        } else if (reply.optString("status").equals("error")) {
                            playerChange.hud.showErrorWithStatus("删除失败");
                        }
                        break;
                }
            }
        }
    }
}
