/*
 * Shows the user's match notices as a paged list with pull-to-refresh and load-more on scroll; the
 * fragment is itself the refresh listener and keeps no loading flag. A delayed next-page load is
 * posted with the list view as its token, so a refresh or a new scroll can cancel it by that
 * token. Each load runs download on a fresh thread, which tags its reply with the generation read
 * when it started; the handler drops replies from an older generation and appends the rest.
 * Tapping a row opens ActivityMatchContent for that match notice, with no result expected.
 */
package com.solrovo.hexin.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solrovo.hexin.App;
import com.solrovo.hexin.ListFragment;
import com.solrovo.hexin.R;
import com.solrovo.hexin.activity.ActivityMatchContent;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.models.NoticeMatch;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NoticeMatchFragment extends ListFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener{
    private HUD hud;
    private Intent intent;
    private NoticeMatchAdapter adapter;
    /**
     * Backing list for the adapter; positions from onItemClick index straight into it.
     */
    private List<NoticeMatch> noticeMatchList = new ArrayList<>();
    /** Raised on every reload from page 1; replies asked for before it are dropped. */
    private int generation = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notice_fragment, container, false);
        hud = new HUD(getContext());
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        adapter = new NoticeMatchAdapter(getContext(), R.layout.notice_list_item, noticeMatchList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        if (CheckUtil.isNetworkConnected()) {
            // The first load, refresh and paging each run download on a new Thread.
            new Thread(download).start();
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent(getContext(), ActivityMatchContent.class);
        // The item's aid is passed under the key "id".
        intent.putExtra("id", noticeMatchList.get(position).getAid());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        if (CheckUtil.isNetworkConnected()) {
            // Raising generation makes replies from loads started earlier fail the check in the
            // handler.
            generation++;
            // Removes only callbacks and messages whose token is listView, the same view passed to
            // onScrollStateChanged. A pending next-page load is therefore cancelled, while
            // download replies, posted without a token, stay queued and are dropped by the
            // generation check.
            mHandler.removeCallbacksAndMessages(listView);
            adapter.clear();
            noticeMatchList.clear();
            pageCurrent = 1;
            new Thread(download).start();
        } else {
            // No load will reach the handler, so the pull's spinner is stopped here.
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getContext(), getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // With pages=4 and pageCurrent=2, stopping at the last row asks for page 3 two
                // seconds later.
                if (view.getLastVisiblePosition() == view.getCount()-1 && pages>pageCurrent) {
                    // Cancelling the earlier pending load first means several stops at the bottom
                    // within the delay end in a single request, timed from the last stop.
                    mHandler.removeCallbacksAndMessages(view);
                    // postAtTime takes a token, so this runnable can be removed by the view; it
                    // fires at the current uptime plus 2000 ms.
                    mHandler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            // Raised only when the delay ends, so a cancelled runnable leaves
                            // pageCurrent unchanged.
                            pageCurrent += 1;
                            new Thread(download).start();
                        }
                    }, view, SystemClock.uptimeMillis() + 2000);
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Its fields are scratch space reused by successive messages on the handler's thread.
     */
    private Handler mHandler = new Handler() {
        JSONObject json, item, page;
        String jsonText;
        NoticeMatch noticeMatch;
        JSONTokener jsonTokener;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply from before the latest refresh would otherwise append old rows to the
            // cleared list.
            if (msg.arg2 != generation)
                return;

            // Null for the failure message, whose data bundle is empty, and for a null body from
            // readJson.
            jsonText = msg.getData().getString("json");

            if (jsonText == null) {
                // A failed next page is asked for again at the next scroll.
                if (pageCurrent > 1)
                    pageCurrent--;
                swipeRefreshLayout.setRefreshing(false);
                // isAdded guards getContext and getString for a reply that arrives after the
                // fragment is detached.
                if (isAdded())
                    Toast.makeText(getContext(), getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                jsonTokener = new JSONTokener(jsonText);
                json = (JSONObject) jsonTokener.nextValue();

                // Only ok, empty and limit are handled; other statuses leave the list unchanged.
                switch (json.optString("status")) {
                    case "ok":
                        if (json.optJSONObject("page") != null) {
                            page = json.getJSONObject("page");
                            // The server's counters replace the local ones, so later scrolls page
                            // by its numbers.
                            pageCurrent = Integer.parseInt(page.optString("pageCurrent"));
                            pages = Integer.parseInt(page.optString("pages"));
                        }

                        // Each post becomes a NoticeMatch appended after the rows already loaded.
                        for (int i=0; i<json.optJSONArray("posts").length(); i++) {
                            item = (JSONObject) json.optJSONArray("posts").get(i);
                            noticeMatch = new NoticeMatch();

                            noticeMatch.setId(item.optString("id"));
                            noticeMatch.setAid(item.optString("aid"));
                            noticeMatch.setUid(item.optString("uid"));
                            noticeMatch.setAppliedTid(item.optString("appliedTid"));
                            noticeMatch.setAppliedUid(item.optString("appliedUid"));
                            noticeMatch.setTitle(item.optString("title"));
                            noticeMatch.setContent(item.optString("content"));
                            noticeMatch.setDateline(item.optString("dateline"));
                            noticeMatch.setType(item.optString("type"));
                            noticeMatch.setRead(item.optString("read"));
                            noticeMatch.setTypeName(item.optString("typeName"));

                            noticeMatchList.add(noticeMatch);

                        }

                        adapter.notifyDataSetChanged();
                        break;
                    case "empty":
                        break;
                    case "limit":
                        Action.reLogin();
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Logs the reply text that failed to parse.
                Log.e("json", jsonText);
            }

            // Reached after ok, empty, limit and a JSONException, ending any pull-to-refresh
            // spinner.
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    private Runnable download = new Runnable() {
        // uid and token are read once, when the fragment is constructed, and reused by every load.
        final String uid = App.currentUser.getUid();
        final String token = App.currentUser.getToken();
        String page;
        String jsonText;
        Bundle bundle;
        Message msg;

        @Override
        public void run() {
            // Read before the request, so a refresh during the network call marks this reply as
            // stale.
            final int gen = generation;
            // read the current page on every run, so refresh and paging take effect
            page = String.valueOf(pageCurrent);
            try {
                jsonText = HttpApi.readJson("action=getData&type=noticeMatch&uid="+uid+"&token="+token+"&page="+page);

                bundle = new Bundle();
                bundle.putString("json", jsonText);
                msg = new Message();
                msg.setData(bundle);
                msg.arg2 = gen;

                mHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                // String.valueOf prints a null jsonText as "null".
                Log.e("json", String.valueOf(jsonText));
                // The failure message keeps the generation in arg2, so a stale failure is dropped
                // like a stale success.
                mHandler.sendMessage(mHandler.obtainMessage(0, 0, gen));
            }
        }
    };


}
