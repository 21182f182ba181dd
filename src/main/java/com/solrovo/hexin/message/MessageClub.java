/*
 * Shows the signed-in user's clubs as a pull-to-refresh list whose rows open a group chat.
 * downloadData fetches the club list on a background thread and sends the parsed JSON, or null on
 * any failure, to the handler as a DOWNLOAD_DATA message. The handler rebuilds the shared
 * messageData list behind the adapter, along with the groups list, which it then passes to the IM
 * client. It stops the refresh spinner after every message, whether the load worked or not.
 */
package com.solrovo.hexin.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.solrovo.hexin.App;
import com.solrovo.hexin.ListFragment;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MessageClub extends ListFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * The adapter reads rows from this same list, so rows change only when the handler edits it
     * and appear after notifyDataSetChanged.
     */
    private ArrayList<MessageClubData> messageData = new ArrayList();
    /**
     * Holds one group per post, built in the same loop as messageData and pushed to the IM client
     * by syncGroupInfo.
     */
    ArrayList<Group> groups=new ArrayList<>();
    private MessageClubListAdapter adapter;
    public Intent intent;

    public MessageClub() {
    }

    public static MessageClub newInstance(int sectionNumber) {
        MessageClub fragment = new MessageClub();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView, listView and swipeRefreshLayout are inherited from the ListFragment base and
        // are set here before any listener or download uses them.
        rootView = inflater.inflate(R.layout.message_list_club, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_content);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        // The footer is added as not selectable, so its clicks never reach the item listener and
        // item positions stay equal to messageData indices.
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null), null, false);
        adapter = new MessageClubListAdapter(getActivity(), R.layout.message_list_club_layout, messageData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageClubData messageListItem = messageData.get(position);
                // With no IM instance the click does nothing; otherwise the club id serves as the
                // group id and the name as the chat title.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startGroupChat(getActivity(), messageListItem.getId(), messageListItem.getName());
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                downloadData();
            }
        });
        downloadData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(getContext());
    }

    private final int DOWNLOAD_DATA = 1;
    /**
     * The Handler takes the looper of the thread that constructs the fragment, so handleMessage
     * runs there and may update the adapter and spinner.
     */
    private Handler handler = new Handler() {
        private JSONArray posts;
        private JSONObject jsonItem;
        private JSONObject jsonObject;
        MessageClubData club;

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case DOWNLOAD_DATA:
                    // Old rows and groups are cleared before the status is checked, so a failed or
                    // empty response leaves an empty list.
                    messageData.removeAll(messageData);
                    groups.clear();
                    adapter.notifyDataSetChanged();
                    jsonObject = (JSONObject) msg.obj;
                    try {
                        // A null object, meaning the download or parse failed, becomes "", which
                        // matches no case and falls to default. For example, status "ok" with two
                        // posts gives two rows and two groups, while "empty" gives none.
                        switch (jsonObject == null ? "" : jsonObject.optString("status")) {
                            case "ok":
                                // getJSONArray throws if posts is missing; the catch below only
                                // logs it, after the list has already been cleared.
                                posts = jsonObject.getJSONArray("posts");
                                for (int i = 0; i < posts.length(); i++) {
                                    jsonItem = (JSONObject) posts.get(i);
                                    Log.i("123",jsonItem.toString());
                                    // Absent fields become "", never null. summary maps to text,
                                    // and clubId to id.
                                    club = new MessageClubData(
                                            jsonItem.optString("name"),
                                            jsonItem.optString("summary"),
                                            jsonItem.optString("logoUrl"),
                                            jsonItem.optString("clubId"));
                                    messageData.add(club);
                                    // The group reuses the row's id, name and logo, so the chat
                                    // and the list show matching data.
                                    groups.add(new Group(jsonItem.optString("clubId"), jsonItem.optString("name"), Uri.parse(jsonItem.optString("logoUrl"))));
                                }
                                adapter.notifyDataSetChanged();
                                syncGroupInfo();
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
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    };
    private void syncGroupInfo(){
        // Both callbacks are empty, so the outcome of the sync is neither reported nor retried.
        RongIM.getInstance().getRongIMClient().syncGroup(groups, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }
    private void downloadData() {
        new Thread(new Runnable() {
            // Built when the Runnable is created, on the calling thread, so App.currentUser is
            // read there and a null current user throws before the thread starts.
            final String postParam = "action=getData&type=userAllClubList&uid=" + App.currentUser.getUid();
            JSONObject jsonData;
            @Override
            public void run() {
                try {
                    String jsonString = HttpApi.readJson(postParam);
                    JSONTokener jsonTokener = new JSONTokener(jsonString);
                    // A response that is not a JSON object fails the cast; that failure and any
                    // network error are caught below and leave jsonData null.
                    jsonData = (JSONObject) jsonTokener.nextValue();
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message msg = new Message();
                msg.what = DOWNLOAD_DATA;
                msg.obj = jsonData;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
