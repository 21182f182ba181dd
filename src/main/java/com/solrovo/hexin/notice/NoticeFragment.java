/*
 * Shows the user's notices as a paged list with pull-to-refresh and load-more on scroll. Each load
 * runs the download runnable on a fresh thread. That runnable fetches the page held in the
 * inherited pageCurrent and posts the JSON text to mHandler, tagged with the generation read when
 * the load began. The handler drops replies from an older generation; otherwise it appends the
 * posts to listNotice, updates pageCurrent and pages, and stops the refresh spinner. Tapping a row
 * opens ProcessNotification for that notice, and a result code of 1 from it removes the notice by
 * aid.
 */
package com.solrovo.hexin.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.models.Notice;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NoticeFragment extends ListFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
    HUD hud;
    NoticeAdapter adapter;
    View rootView;
    Notice noticeItem;
    /**
     * Backing list handed to the adapter; the handler appends rows and onActivityResult removes
     * them, so positions from onItemClick index straight into it.
     */
    List<Notice> listNotice = new ArrayList<Notice>();
    /** Set while a next page is scheduled or loading; cleared by its reply or by a refresh. */
    private boolean loadingMore;
    /** Raised on every reload from page 1; replies asked for before it are dropped. */
    private int generation = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notice_fragment, container, false);
        hud = new HUD(getContext());
        listView = (ListView) rootView.findViewById(R.id.list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        adapter = new NoticeAdapter(getContext(), R.layout.notice_list_item, listNotice);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (CheckUtil.isNetworkConnected()) {
                    // Raising generation makes every reply from a load started before now fail the
                    // arg2 check in the handler.
                    generation++;
                    // A null token drops every queued message and callback, including a next-page
                    // runnable still waiting out its 2-second delay, which would otherwise raise
                    // pageCurrent after the reset.
                    mHandler.removeCallbacksAndMessages(null);
                    // Cleared here because the dropped callback or stale reply that would have
                    // cleared it will no longer reach the handler.
                    loadingMore = false;
                    adapter.clear();
                    listNotice.clear();
                    pageCurrent = 1;
                    // Every load runs download on a new Thread.
                    new Thread(download).start();
                } else {
                    // No load will reach the handler, so the spinner started by the pull must be
                    // stopped here.
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getContext(), getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (CheckUtil.isNetworkConnected()) {
            new Thread(download).start();
        } else {
            // While offline nothing is loaded until a later pull-to-refresh finds a connection.
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        noticeItem = listNotice.get(position);
        Intent intent = new Intent(getContext(), ProcessNotification.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("notice", noticeItem);
        intent.putExtras(bundle);
        // Request code 1; onActivityResult checks only the result code.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ProcessNotification sets result 1 with an "aid" extra once a request is processed; any
        // other result, such as RESULT_CANCELED from backing out, leaves the list as is.
        if (resultCode == 1) {
            String aid = data.getStringExtra("aid");
            // Removes every notice whose aid matches the returned one, counting down so that no
            // row is skipped, and redraws the list after each removal.
            for (int i=listNotice.size()-1; i>=0; i--) {
                if (listNotice.get(i).getAid().equals(aid)) {
                    listNotice.remove(i);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // Loads more only when scrolling stops with the last row visible, the server
                // reported more pages than the current one, and no next page is pending; with
                // pages=3 and pageCurrent=1, page 2 is asked for two seconds later.
                if (view.getLastVisiblePosition() == view.getCount()-1 && pages>pageCurrent && !loadingMore) {
                    loadingMore = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // pageCurrent is raised when the delay ends, not when scheduling, so a
                            // refresh that removes this callback first leaves page 1 in place.
                            pageCurrent += 1;
                            new Thread(download).start();
                        }
                    }, 2000);
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that constructs the
     * fragment; its fields are scratch space reused by each message.
     */
    private Handler mHandler = new Handler() {
        JSONObject json, item, page;
        String jsonText;
        Notice notice;
        JSONTokener jsonTokener;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg2 holds the generation the load started with; a mismatch means a refresh came in
            // since, and the old page must not be appended to the cleared list.
            if (msg.arg2 != generation)
                return;

            jsonText = msg.getData().getString("json");
            // The pending page has answered, whether it worked or not, so another may now be
            // scheduled.
            loadingMore = false;

            // Null both for the failure message, whose data bundle is empty, and for a null body
            // from HttpApi.readJson; a failed page 3 puts pageCurrent back to 2.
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

                // Only ok, empty and limit are handled; any other status just stops the spinner
                // with the list unchanged.
                switch (json.optString("status")) {
                    case "ok":
                        if (json.optJSONObject("page") != null) {
                            page = json.getJSONObject("page");
                            // The server's page block overwrites both counters, so paging follows
                            // its numbers rather than the local increment.
                            pageCurrent = Integer.parseInt(page.optString("pageCurrent"));
                            pages = Integer.parseInt(page.optString("pages"));
                        }

                        // Posts are appended after the existing rows, so pages build up in the
                        // order their replies arrive.
                        for (int i=0; i<json.optJSONArray("posts").length(); i++) {
                            item = (JSONObject) json.optJSONArray("posts").get(i);
                            Log.i("123", item.toString());
                            notice = new Notice();
                            notice.setAid(item.optString("aid"));
                            notice.setUid(item.optString("uid"));
                            notice.setTitle(item.optString("title"));
                            notice.setContent(item.optString("content"));
                            notice.setDateline(item.optString("dateline"));
                            notice.setType(item.optString("type"));
                            notice.setRead(item.optString("read"));
                            notice.setLink(item.optString("link"));

                            notice.setTid(item.optString("tid"));
                            notice.setTypeName(item.optString("typeName"));

                            listNotice.add(notice);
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
            }

            // Reached after ok, empty, limit and a JSONException alike, so each of these ends a
            // pull-to-refresh spinner.
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    private Runnable download = new Runnable() {
        // uid and token are read once, when the fragment is constructed, and reused by every later
        // load.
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
                // Blocking network call, kept off the handler's thread because each load starts on
                // its own Thread.
                jsonText = HttpApi.readJson("action=getData&type=notice&uid="+uid+"&token="+token+"&page="+page);

                bundle = new Bundle();
                bundle.putString("json", jsonText);
                msg = new Message();
                msg.setData(bundle);
                // arg2 is the tag the handler checks before it uses the reply.
                msg.arg2 = gen;

                mHandler.sendMessage(msg);

            } catch (Exception e) {
                // On failure a message without "json" is posted to the handler.
                e.printStackTrace();
                // obtainMessage(what 0, arg1 0, arg2 gen) keeps the generation tag, so a stale
                // failure is dropped just like a stale success.
                mHandler.sendMessage(mHandler.obtainMessage(0, 0, gen));
            }
        }
    };
}
