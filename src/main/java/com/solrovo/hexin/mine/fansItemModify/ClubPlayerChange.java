/*
 * Lists a club's members and lets the user remove some of them. downloadPlayer fetches the list
 * for the "cid" extra on a worker thread, and the handler rebuilds listData, the same list the
 * adapter shows. A long press or the title-bar action enters multi-select mode, which shows the
 * delete bar and puts false in isSelected for each row position. Taps then toggle those entries,
 * and delete sends the chosen uids. On a successful delete the handler removes the selected rows
 * locally, except the user's own, and leaves multi-select mode; a pull to refresh also leaves it
 * before reloading.
 */
package com.solrovo.hexin.mine.fansItemModify;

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

public class ClubPlayerChange extends TitleBarActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ListView listView;
    private User user;
    private Button btnDelete;
    private Button btnCancel;
    private HUD hud;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout layout_relative;
    /**
     * Shared with the adapter as its backing list, so adapter.clear() and adapter.remove() change
     * this list too.
     */
    private List<User> listData = new ArrayList<>();
    private Boolean isMultiple = false;
    private PlayerChangeAdapter adapter;
    /**
     * Comma-separated uids built by the delete button and read by the worker in remove().
     */
    private String uids;
    /**
     * Selection state keyed by row position. Entering multi-select mode puts false for every
     * position 0 to n-1, and code that unboxes get(i) relies on every key being present.
     */
    private HashMap<Integer, Boolean> isSelected;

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

        if (CheckUtil.isNetworkConnected()) {
            downloadPlayer();
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancel:
                cancel();
                break;
            case R.id.delete:
                // Walks positions from last to first, so uids come out in reverse order. With rows
                // a, b, c and rows 0 and 2 selected, the loop builds "c,a," and the trim below
                // gives "c,a". An empty string after this means nothing was selected.
                uids = "";
                for (int i = isSelected.size() - 1; i >= 0; i--) {
                    //遍历isSelected中的变量是否被选中
                    if (isSelected.get(i).equals(true)) {
                        uids += listData.get(i).getUid() + ",";
                    }
                }
                if (uids.length() > 1) {
                    uids = uids.substring(0, uids.length() - 1);
                }
                if (uids.length() > 0) {
                    remove();
                } else hud.showInfoWithStatus("您未选择需要删除的队员");
                break;
        }
    }

    /**
     * 点击取消按钮，取消删除队员操作
     */
    private void cancel() {
        setMultiple(false);
        isSelected.clear();
        // Setting the adapter again makes the ListView rebuild every row, and with isSelected
        // empty, getView hides each selection mark.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * @param is 标记是否点击多选按钮
     */
    private void setMultiple(Boolean is) {
        isMultiple = is;
        if (isMultiple) {
            layout_relative.setVisibility(View.VISIBLE);
        } else {
            layout_relative.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Leaves multi-select mode first, since the reloaded list can change which member sits at
        // each position.
        if (getMultiple()) {
            cancel();
        }
        downloadPlayer();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's mark is toggled directly, without a full adapter refresh. get(position)
        // must find a key, which entering the mode ensures.
        if (getMultiple()) {
            ImageView ivSelector = (ImageView) view.findViewById(R.id.multiple);
            // 若为选中，则取消选中
            if (isSelected.get(position)) {
                isSelected.put(position, false);
                ivSelector.setVisibility(View.GONE);
            } else {
                // 若为未选中，则选中
                isSelected.put(position, true);
                ivSelector.setVisibility(View.VISIBLE);
            }
        } else {
            // Outside multi-select mode, a tap opens that member's profile.
            startActivity(new Intent(getContext(), FriendActivity.class)
                    .putExtra("uid", listData.get(position).getUid()));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!getMultiple()) {
            setMultiple(true);
            for (int i = 0; i < listData.size(); i++) {
                isSelected.put(i, false);
            }
        }
        // Returning true consumes the long press, so it doesn't also count as a tap.
        return true;
    }

    @Override
    public void onAction() {
        // Acts like a long press; while the mode is already on, the action button does nothing.
        if (!getMultiple()) {
            setMultiple(true);
            for (int i = 0; i < listData.size(); i++) {
                isSelected.put(i, false);
            }
        }
    }

    private Boolean getMultiple() {
        return isMultiple;
    }

    /**
     * 适配器
     */
    class PlayerChangeAdapter extends ArrayAdapter<User> {
        private int resourceId;
        private List<User> listData = new ArrayList<>();
        private User user;
        private Context context;
        private ViewHold viewHold;

        public PlayerChangeAdapter(Context context, int activity_player_change_item, List<User> listData) {
            super(context, activity_player_change_item, listData);
            this.context = context;
            resourceId = activity_player_change_item;
            this.listData = listData;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            user = listData.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(resourceId, null);
                viewHold = new ViewHold();
                viewHold.ivLogo = (RoundedImageView) convertView.findViewById(R.id.logo);
                viewHold.tvName = (TextView) convertView.findViewById(R.id.name);
                viewHold.tvSummary = (TextView) convertView.findViewById(R.id.summary);
                viewHold.ivSelector = (ImageView) convertView.findViewById(R.id.multiple);
                convertView.setTag(viewHold);

                // The selector's tag records which position this view shows now, also for recycled
                // views below.
                viewHold.ivSelector.setTag(position);
            } else {
                viewHold = (ViewHold) convertView.getTag();
                viewHold.ivSelector.setTag(position);
            }
            // Boolean.TRUE.equals treats a missing key as not selected, so rows outside
            // multi-select mode show no mark.
            viewHold.ivSelector.setVisibility(Boolean.TRUE.equals(isSelected.get(position)) ? View.VISIBLE : View.GONE);
            viewHold.tvName.setText(user.getUsername());
            viewHold.tvSummary.setText(user.getSummary());

            String avatarUrl = user.getAvatarUrl();
            // Picasso rejects an empty path, so a blank URL is passed as null, which loads no
            // image.
            Picasso.with(getContext())
                    .load(avatarUrl == null || avatarUrl.trim().isEmpty() ? null : avatarUrl)
                    .into(viewHold.ivLogo);

            return convertView;
        }

        class ViewHold {
            RoundedImageView ivLogo;
            TextView tvName;
            TextView tvSummary;
            ImageView ivSelector;
        }
    }

    /**
     * Created with the activity on the main thread. Messages with what 1 carry the member list,
     * and what 2 the delete reply.
     */
    private MyHandler handler = new MyHandler(this);

    private static class MyHandler extends Handler {
        private WeakReference<ClubPlayerChange> weakReference;
        private MyHandler(ClubPlayerChange playerChange) {
            weakReference = new WeakReference<>(playerChange);
        }

        @Override
        public void handleMessage(Message msg) {
            ClubPlayerChange playerChange = weakReference.get();
            super.handleMessage(msg);
            if (playerChange != null) {
                JSONObject myJson;
                switch (msg.what) {
                    case 1:
                        myJson = (JSONObject) msg.obj;
                        try {
                            // get throws when "posts" is missing, and the catch below absorbs
                            // that. When posts is not an array, the list stays as downloadPlayer
                            // left it, already cleared.
                            if (myJson.get("posts") instanceof JSONArray) {
                                playerChange.adapter.clear();
                                playerChange.isSelected.clear();
                                for (int i = 0; i < myJson.getJSONArray("posts").length(); i++) {
                                    JSONObject json = (JSONObject) myJson.getJSONArray("posts").get(i);
                                    playerChange.user = new User();
                                    playerChange.user.setAvatarUrl(json.optString("avatarUrl"));
                                    playerChange.user.setUsername(json.optString("username"));
                                    playerChange.user.setSummary(json.optString("summary"));
                                    playerChange.user.setUid(json.optString("uid"));
                                    playerChange.listData.add(playerChange.user);
                                    // A new row gets a false entry only while multi-select mode is
                                    // on, which keeps isSelected aligned with listData.
                                    if (playerChange.getMultiple()) {
                                        playerChange.isSelected.put(playerChange.listData.size() - 1, false);
                                    }
                                }
                                playerChange.adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The refresh spinner stops whether parsing worked or not.
                        playerChange.swipeRefreshLayout.setRefreshing(false);
                        break;
                    case 2:
                        myJson = (JSONObject) msg.obj;
                        if (myJson.optString("status").equals("ok")) {
                            playerChange.hud.dismiss();
                            Boolean includeSelf=false;
                            // Going from the highest position down means removing a row never
                            // shifts the positions still to be checked. For rows me, a, b with 0
                            // and 2 selected, b is removed at 2, row 1 is skipped and row 0 is
                            // kept as the user's own.
                            for (int i = playerChange.isSelected.size() - 1; i >= 0; i--) {
                                if (playerChange.isSelected.get(i).equals(true)) {
                                    // The current user's row is never removed locally, even though
                                    // their uid was part of the request. In that case the screen
                                    // shows the "can't delete yourself" message.
                                    if(playerChange.listData.get(i).getUid().equals(App.currentUser.getUid())){
                                        includeSelf = true;
                                    }else {
                                        playerChange.adapter.remove(playerChange.listData.get(i));
                                        playerChange.adapter.notifyDataSetChanged();
                                        playerChange.isSelected.remove(i);
                                    }
                                }
                            }
                            // cancel() also clears what remains of the selection and redraws the
                            // rows.
                            playerChange.cancel();
                            if (!includeSelf){
                                playerChange.setMultiple(false);
                                playerChange.hud.showInfoWithStatus("删除成功");
                            }else {playerChange.hud.showInfoWithStatus("亲，不能删除自己哟~");}
                        } else if (myJson.optString("status").equals("limit")) {
                            Action.reLogin();
                        } else if (myJson.optString("status").equals("error")) {
                            playerChange.hud.showErrorWithStatus("删除失败");
                        }
                        break;
                }
            }
        }
    }

    /**
     * 下载俱乐部球员列表
     */
    private void downloadPlayer() {
        // The adapter is emptied before the request, so the list stays empty if the load fails.
        // This request sends only the club id, with no uid or token.
        if (CheckUtil.isNetworkConnected()) {
            adapter.clear();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String params = "action=getData&type=clubUsers&targetClubId=" + getIntent().getStringExtra("cid");
                        String json = HttpApi.readJson(params);
                        JSONTokener jsonTokener = new JSONTokener(json);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                        Message msg = new Message();
                        msg.obj = jsonObject;
                        msg.what = 1;
                        handler.sendMessage(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Posted back to the main thread, where the spinner stops and the failure
                        // is shown.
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
        } else {
            swipeRefreshLayout.setRefreshing(false);
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    /**
     * Sends the uids built by the delete button as targetUserIds, together with the user's own uid
     * and token; the reply comes back with what 2.
     */
    private void remove() {
        if (CheckUtil.isNetworkConnected()) {
            hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
            new Thread(new Runnable() {
                String json;
                @Override
                public void run() {
                    try {
                        String params = "action=remove&type=clubUser&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken() + "&targetUserIds=" + uids
                                + "&targetClubId=" + getIntent().getStringExtra("cid");
                        json = HttpApi.readJson(params);

                        JSONTokener jsonTokener = new JSONTokener(json);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                        Message msg = new Message();
                        msg.obj = jsonObject;
                        msg.what = 2;
                        handler.sendMessage(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The blocking HUD is dismissed before the failure notice is
                                // shown.
                                hud.dismiss();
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
}
