/*
 * Lists the signed-in user's friends, opens a private chat on click and offers friend removal on
 * long press. Downloads and removals run on background threads and report to one handler. Code
 * DOWNLOAD_DATA carries the parsed friend list, or null on failure, and code 9 carries the raw
 * removal response text. The handler appends friends to listData, which backs the adapter, and
 * shows a HUD notice for removal results. Every handled message ends by stopping the spinner, and
 * pull-to-refresh empties the list first because loading only appends.
 */
package com.solrovo.hexin.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.search.SearchActivity;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MessageFriendship extends Fragment implements View.OnClickListener {
    private ListView listView;
    /**
     * This list backs the adapter directly, so adapter.clear() and the handler's appends both act
     * on it.
     */
    private List<ListData> listData = new ArrayList();
    private MessageFriendshipAdapter adapter;
    private ListData listItem;
    private AlertView alertView;
    private HUD hud;
    private SwipeRefreshLayout refreshLayout;

    public MessageFriendship() {
    }

    public static MessageFriendship newInstance() {
        return new MessageFriendship();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_list_friendship, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_content);
        adapter = new MessageFriendshipAdapter(getContext(), R.layout.message_list_friendship_layout, listData);
        rootView.findViewById(R.id.search).setOnClickListener(this);
        hud = new HUD(getContext());
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // ArrayAdapter.clear empties this backing list; without it, a reload would add
                // each friend a second time.
                adapter.clear();
                downloadData();
            }
        });
        // The footer is not selectable, so neither click listener receives its position and every
        // position indexes listData.
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null), null, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listItem = new ListData();
                listItem = listData.get(position);
                if (RongIM.getInstance() != null) {
                    // The friend's id, name and avatar go into the IM user cache before the chat
                    // opens, with the id turned into a string for both calls.
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(String.valueOf(listItem.getId()), listItem.getName(), Uri.parse(listItem.getAvatarUrl())));
                    RongIM.getInstance().startPrivateChat(getContext(), String.valueOf(listItem.getId()), listItem.getName());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int itemPosition, long id) {
                // Dialog with a title, a cancel label and a one-entry button array; only position
                // 0, that entry, starts the removal.
                alertView = new AlertView("是否删除好友？", null, "取消", null,
                        new String[]{"确定"},
                        getContext(),
                        AlertView.Style.Alert,
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, final int position) {
                                switch (position) {
                                    case 0:
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                super.run();
                                                try {
                                                    // The request carries the current user's uid and
                                                    // token, plus the friend's id as targetUid.
                                                    final String postParam = "action=remove&type=friend&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken() + "&targetUid=" + listData.get(itemPosition).getId();
                                                    String json = HttpApi.readJson(postParam);
                                                    Message mes = new Message();
                                                    // The removal branch in the handler handles code 9.
                                                    // If the request throws, a failure notice is shown.
                                                    mes.what = 9;
                                                    mes.obj = json;
                                                    // listData itself is not changed here, so the
                                                    // removed friend leaves the list only after the next
                                                    // download.
                                                    handler.sendMessage(mes);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    // post runs the notice on the handler's thread
                                                    // rather than on this worker thread, because views
                                                    // must not be touched from a worker thread.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            hud.showErrorWithStatus("删除好友失败");
                                                        }
                                                    });
                                                }
                                            }
                                        }.start();
                                        break;
                                }
                            }
                        });
                alertView.show();
                return true;
            }
        });
        listView.setAdapter(adapter);
        initListData();
        return rootView;
    }

    private void initListData() {
        // When no user is logged in nothing is loaded and no notice appears; when offline only a
        // toast is shown.
        if (CheckUtil.isLogin()) {
            if (CheckUtil.isNetworkConnected()) {
                downloadData();
            } else {
                Toast.makeText(getContext(), getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private final int DOWNLOAD_DATA = 1;
    /**
     * Bound to the looper of the thread that constructs the fragment, so both message codes are
     * handled there and may update views.
     */
    private Handler handler = new Handler() {
        private JSONObject jsonObject;
        private JSONArray posts;
        private JSONObject jsonItem;
        private ListData dataItem;

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case DOWNLOAD_DATA:
                    jsonObject = (JSONObject) msg.obj;
                    // A null object means the download or parse failed; breaking out still reaches
                    // the spinner stop below.
                    if (jsonObject == null) {
                        break;
                    }
                    try {
                        // Only "ok" adds rows; "empty" and any other status leave the list as it
                        // was.
                        switch (jsonObject.optString("status")) {
                            case "ok":
                                posts = jsonObject.getJSONArray("posts");
                                for (int i = 0; i < posts.length(); i++) {
                                    jsonItem = (JSONObject) posts.get(i);
                                    // Fields are renamed on the way in, username to name and uid
                                    // to id; absent fields become "".
                                    dataItem = new ListData();
                                    dataItem.setName(jsonItem.optString("username"));
                                    dataItem.setAvatarUrl(jsonItem.optString("avatarUrl"));
                                    dataItem.setSummary(jsonItem.optString("summary"));
                                    dataItem.setId(jsonItem.optString("uid"));
                                    listData.add(dataItem);
                                }
                                adapter.notifyDataSetChanged();
                                listView.setAdapter(adapter);
                                break;
                            case "empty":
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 9:
                    try {
                        // msg.obj is the raw response text; text that is not a JSON object throws
                        // here and is only logged, so no notice appears.
                        JSONObject js = new JSONObject((String) msg.obj);
                        Log.i("123",js.toString());
                        // Status ok shows a success notice, empty and limit show error notices,
                        // and any other status shows nothing.
                        if (js.optString("status").equals("ok")) {
                            hud.showInfoWithStatus("删除好友成功。 积分 -3");
                        } else if (js.optString("status").equals("empty")) {
                            hud.showErrorWithStatus("删除好友失败");
                        } else if (js.optString("status").equals("empty")) {
                            hud.showErrorWithStatus("好友不存在");
                        } else if (js.optString("status").equals("limit")) {
                            hud.showErrorWithStatus("登录超时,请重新登录");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // This also runs after a removal result, so the spinner is stopped even when no
            // refresh was in progress.
            refreshLayout.setRefreshing(false);
        }
    };

    private void downloadData() {
        new Thread(new Runnable() {
            // The request is built on the calling thread when the Runnable is created and, unlike
            // the club list request, also sends the user's token.
            final String postParam = "action=getData&type=userFriendList&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken();
            JSONObject jsonData;
            @Override
            public void run() {
                try {
                    String jsonString = HttpApi.readJson(postParam);
                    JSONTokener jsonTokener = new JSONTokener(jsonString);
                    // A non-object response fails the cast and is caught by the generic handler,
                    // which leaves jsonData null just as a network error does.
                    jsonData = (JSONObject) jsonTokener.nextValue();
                } catch ( JSONException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The message is sent even after a failure, so the handler still stops the
                // spinner.
                Message msg = new Message();
                msg.what = DOWNLOAD_DATA;
                msg.obj = jsonData;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // The search view is the only view given this listener in onCreateView.
        switch (v.getId()) {
            case R.id.search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
        }
    }
}
