/*
 * Shows the signed-in user's teams as a pull-to-refresh list of group chats. downloadData fetches
 * the team list on a worker thread and hands the parsed JSON to handler, which runs on the thread
 * that created the fragment. handler turns each entry into a FootballTeam for the list and a Group
 * for the chat client, syncs the groups and redraws. Tapping a row opens a group chat for that
 * team's id and name.
 */
package com.solrovo.hexin.message;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solrovo.hexin.App;
import com.solrovo.hexin.ListFragment;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.models.FootballTeam;
import com.solrovo.hexin.util.CheckUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MessageGroup extends ListFragment {

    /**
     * Rows shown by the adapter; the click listener indexes into this list by position, so it must
     * stay in the same order as the rows.
     */
    private List<FootballTeam> groupData = new ArrayList<>();
    private MessageGroupAdapter adapter;
    /**
     * Chat groups built alongside groupData from the same JSON entries, passed as a whole to
     * syncGroup after each load.
     */
    ArrayList<Group> groups = new ArrayList<>();
    /**
     * Message code for a finished download; final with a constant value, so handleMessage can use
     * it as a case label.
     */
    private final int DOWNLOAD_DATA = 1;

    public static MessageGroup newInstance() {
        return new MessageGroup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void syncGroupInfo(){
        // Sends every collected group to the chat client; both the success and the error outcome
        // are ignored.
        RongIM.getInstance().getRongIMClient().syncGroup(groups, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.message_list_friendship, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_content);
        adapter = new MessageGroupAdapter(getContext(), R.layout.message_list_layout, groupData);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        rootView.findViewById(R.id.search).setVisibility(View.GONE);
        // The footer is added as not selectable, so item clicks arrive only for data rows and
        // position stays a valid index into groupData.
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null), null, false);
        listView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both lists are cleared before refetching so the new response is not appended to
                // the old rows.
                adapter.clear();
                groups.clear();
                downloadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FootballTeam item = groupData.get(position);
                if (RongIM.getInstance() != null)
                    RongIM.getInstance().startGroupChat(getActivity(), item.getTid(), item.getName());
            }
        });

        //加载数据
        if (CheckUtil.isLogin()) {
            // Without a login nothing is fetched here, and the list stays empty until a
            // pull-to-refresh.
            initData();
        }
        return rootView;
    }

    //加载数据
    private void initData() {
        if (CheckUtil.isNetworkConnected()) {
            downloadData();
        } else {
            // No fetch is started offline, so no message reaches handler and the refresh indicator
            // is not touched.
            Toast.makeText(getContext(), getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void downloadData() {
        new Thread(new Runnable() {
            //post参数
            final String postParam = "action=getData&type=userAllTeamList&uid=" + App.currentUser.getUid();
            JSONObject jsonData;

            @Override
            public void run() {
                try {
                    String jsonString = HttpApi.readJson(postParam);
                    JSONTokener jsonTokener = new JSONTokener(jsonString);
                    // A reply that is not a JSON object makes the cast throw; the exception is
                    // caught, jsonData stays null and the null still goes to handler.
                    jsonData = (JSONObject) jsonTokener.nextValue();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message is sent even after a failure, so handler always runs and can stop
                // the refresh spinner.
                Message msg = new Message();
                msg.what = DOWNLOAD_DATA;
                msg.obj = jsonData;
                handler.sendMessage(msg);
            }
        }).start();

    }
    private Handler handler = new Handler() {
        private FootballTeam team;
        private JSONObject jsonObject;
        private JSONObject jsonItem;
        private JSONArray posts;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_DATA:
                    // Null here means the read or parse failed; the break skips parsing but still
                    // reaches setRefreshing(false).
                    jsonObject = (JSONObject) msg.obj;
                    // download failed, nothing to show
                    if (jsonObject == null) {
                        break;
                    }
                    try {
                        // Only status "ok" changes the list; "empty", any other value or a missing
                        // status leaves it as it is.
                        switch (jsonObject.optString("status")) {
                            case "ok":
                                posts = jsonObject.getJSONArray("posts");
                                for (int i = 0; i < posts.length(); i++) {
                                    // For example an entry with id "7" and name "A" becomes a
                                    // FootballTeam with tid "7" and a Group with id "7", name "A"
                                    // and its logoUrl parsed as the portrait Uri.
                                    jsonItem = (JSONObject) posts.get(i);
                                    team = new FootballTeam();
                                    team.setName(jsonItem.optString("name"));
                                    team.setLogoUrl(jsonItem.optString("logoUrl"));
                                    team.setSummary(jsonItem.optString("summary"));
                                    team.setTid(jsonItem.optString("id"));
                                    groupData.add(team);
                                    groups.add(new Group(jsonItem.optString("id"),jsonItem.optString("name"), Uri.parse(jsonItem.optString("logoUrl"))));
                                }
                                // Runs after the loop so the chat client receives the whole list
                                // in one call.
                                syncGroupInfo();
                                adapter.notifyDataSetChanged();
                                break;
                            case "empty":
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
            // Runs for every message, so the pull-to-refresh indicator stops after success, an
            // empty reply or a failure.
            swipeRefreshLayout.setRefreshing(false);
        }
    };
}
