/*
 * Lists the comments the current user has written in a pull-to-refresh ListView, filled one server
 * page at a time, and lets the user open or delete each one. initData and onRefresh reset the
 * state and call downloadData, whose thread sends what=1 with the page, or what=0 on failure,
 * tagged with the generation in arg2. The handler drops load replies from an older generation,
 * reads pageCurrent and pages, and appends rows only when status is ok. Reaching the last row
 * schedules the next page after two seconds under the listView token, which resetData cancels.
 */
package com.solrovo.hexin.mine.mineMenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.hot.HotCommentContent;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MyCommented extends TitleBarActivity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    private ListView listView;
    private ListData dataItem;
    private MyCommentAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AlertView alertView;
    private int positionId;

    protected final int LOAD_MORE = 10;
    protected final int REFRESH = 11;
    /**
     * REFRESH after resetData and LOAD_MORE after moreData; the handler uses it to choose between
     * setting the adapter again and notifying it.
     */
    protected int control = REFRESH;

    /**
     * Page to request next; moreData raises it and each reply with a page object overwrites it
     * with the server's value.
     */
    protected int pageCurrent = 1;
    /**
     * Total page count from the server, 0 until a reply carries a page object; loading more stops
     * once pageCurrent equals it.
     */
    protected int pages = 0;
    /** Raised on every reload from page 1; replies asked for before it are dropped. */
    private int generation = 0;

    private HUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_my_comment);
        setTitle("我评论的");
        listView = (ListView) findViewById(R.id.list_content);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        // MyCommentAdapter is an ArrayAdapter that keeps listData as its backing list, so
        // adapter.clear and adapter.remove also change listData, and list positions index listData
        // directly.
        adapter = new MyCommentAdapter(getContext(), R.layout.activity_my_comment_item, listData);
        listView.setAdapter(adapter);
        // hud and the adapter exist before initData, which clears the adapter and may show the
        // HUD.
        hud = new HUD(this);
        initData();
        listView.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private void resetData() {
        generation++;
        // Cancels a load-more still waiting its two seconds. onScrollStateChanged posts it with
        // the scrolled view as token, and the scroll listener is set only on listView, so both
        // name the same object.
        handler.removeCallbacksAndMessages(listView);
        control = REFRESH;
        pageCurrent = 1;
        adapter.clear();
    }

    /**
     * Only prepares the state; downloadData must follow, and its request reads the raised
     * pageCurrent when it runs.
     */
    private void moreData() {
        control = LOAD_MORE;
        pageCurrent++;
    }

    private void initData() {
        // Without a connection nothing is reset, so the current rows stay; only the spinner is
        // stopped and a notice shown.
        if (CheckUtil.isNetworkConnected()) {
            resetData();
            downloadData();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    private List<ListData> listData = new ArrayList<>();

    /**
     * Fetches one page of comments off the main thread and posts it as what=1. uid and token are
     * taken when the Runnable is built. On any exception a what=0 message is posted so the
     * spinner stops.
     */
    private void downloadData() {
        // Captured before the thread starts, so every reply carries the generation of the load
        // that asked for it.
        final int gen = generation;
        new Thread(new Runnable() {
            String uid = App.currentUser.getUid();
            String token = App.currentUser.getToken();

            @Override
            public void run() {
                try {
                    String json = HttpApi.readJson("action=getData&type=myComment&uid=" + uid + "&token=" + token + "&page=" + pageCurrent);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 1;
                    msg.arg2 = gen;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    // obtainMessage(what, arg1, arg2) gives what=0 with the generation in arg2, so
                    // a stale failure is dropped just like a stale page.
                    handler.sendMessage(handler.obtainMessage(0, 0, gen));
                }
            }
        }).start();
    }

    /**
     * Sends a remove request for the comment whose id is aid and posts the reply as what=2 with
     * aid in its data bundle. On failure the stack trace and the raw reply text, or null if none
     * arrived, are only logged and no message is sent.
     */
    private void DeleteData(final String aid) {
        new Thread(new Runnable() {
            String jsonText;
            String uid = App.currentUser.getUid();
            String token = App.currentUser.getToken();

            @Override
            public void run() {
                try {
                    // aid is the row id, which the handler filled from the comment's pid.
                    jsonText = HttpApi.readJson("action=remove&type=comment&aid=" + aid + "&uid=" + uid + "&token=" + token);
                    JSONTokener jsonTokener = new JSONTokener(jsonText);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 2;
                    msg.getData().putString("aid", aid);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("json", String.valueOf(jsonText));
                }
            }
        }).start();
    }

    /**
     * Created with the looper of the thread that builds the activity; handles failed loads (0),
     * pages (1) and delete replies (2).
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Load results, what 0 and 1, from before the last reset return here; delete replies
            // always pass because they find their row by id.
            if (msg.what != 2 && msg.arg2 != generation) {
                return;
            }
            switch (msg.what) {
                case 0:
                    hud.showErrorWithStatus(getString(R.string.toast_error));
                    break;
                case 1:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {

                        // The page object is optional; without it pageCurrent and pages keep their
                        // values. A missing or non-numeric field makes parseInt throw, and the
                        // catch below ends handling of this reply.
                        if (jsonObject.optJSONObject("page") != null) {
                            JSONObject page = jsonObject.getJSONObject("page");
                            pageCurrent = Integer.parseInt(page.optString("pageCurrent"));
                            pages = Integer.parseInt(page.optString("pages"));
                        }

                        // Rows are added only when status is ok, while the page numbers above are
                        // taken whatever the status.
                        if (jsonObject.optString("status").equals("ok")) {
                            // Any exception here, such as a missing posts array, is caught below
                            // and ends handling of this reply; the spinner is still stopped after
                            // the switch.
                            for (int i = 0; i < jsonObject.getJSONArray("posts").length(); i++) {
                                JSONObject data = (JSONObject) jsonObject.getJSONArray("posts").get(i);
                                dataItem = new ListData();
                                Log.i("123", data.toString());
                                Log.i("123", "123");
                                dataItem.setName(data.optString("username"));
                                dataItem.setDate(data.optString("dateline"));
                                dataItem.setContent(data.optString("content"));
                                // The comment's pid becomes the row id, used both to open the
                                // comment and to delete it.
                                dataItem.setId(data.optString("pid"));
                                listData.add(dataItem);
                            }
                            // After a reset the adapter is set again for the new first page; later
                            // pages only notify, keeping the scroll position.
                            if (control == REFRESH) {
                                listView.setAdapter(adapter);
                            } else {
                                control = LOAD_MORE;
                                adapter.notifyDataSetChanged();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Only status "ok" removes the row, which is located through the comment id
                    // sent with the request.
                    if (((JSONObject) msg.obj).optString("status").equals("ok")) {
                        hud.showSuccessWithStatus(getString(R.string.toast_remove_successful));
                        String aid = msg.getData().getString("aid");
                        // If a refresh has replaced the rows since the request, no id may match
                        // and nothing is removed; only the first match is taken out.
                        for (ListData item : listData) {
                            if (aid.equals(item.getId())) {
                                adapter.remove(item);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        hud.showErrorWithStatus(getString(R.string.toast_remove_failed));
                    }
                    break;
            }
            // Runs for every message kind not dropped above.
            swipeRefreshLayout.setRefreshing(false);
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        alertView = new AlertView("是否删除此项", null, "取消", null, new String[]{"确定"}, getContext(), AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object object, int which) {
                // which 0 is the first entry of the others array, the single confirm button; the
                // row goes only when the delete reply arrives.
                switch (which) {
                    case 0:
                        // Position of the row chosen for deletion.
                        positionId = position;
                        DeleteData(listData.get(positionId).getId());
                        break;
                }
            }
        });
        alertView.show();
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("123", listData.get(position).getId());
        // HotCommentContent receives the row id, the comment's pid, under the key aid.
        startActivity(new Intent(getContext(), HotCommentContent.class)
                .putExtra("aid", listData.get(position).getId()));
    }

    @Override
    public void onRefresh() {
        if (CheckUtil.isNetworkConnected()) {
            resetData();
            downloadData();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Acts only when scrolling stops with the last row on screen, e.g. 20 rows and
                // last visible position 19.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Before the first reply pages is 0, so this passes; afterwards it stops once
                    // the current page equals the page count.
                    if (pages != pageCurrent) {
                        // Removing before posting keeps at most one load-more pending: each idle
                        // stop at the bottom restarts the two second wait instead of queueing
                        // another.
                        handler.removeCallbacksAndMessages(view);
                        handler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                moreData();
                                downloadData();
                            }
                        }, view, SystemClock.uptimeMillis() + 2000);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Shows each ListData as a comment row with name, date and content, recycling row views
     * through a ViewHold kept in each row's tag.
     */
    class MyCommentAdapter extends ArrayAdapter<ListData> {
        private ListData dataItem;
        private int resourceId;
        private ViewHold viewHold;


        public MyCommentAdapter(Context context, int resource, List<ListData> objects) {
            super(context, resource, objects);
            this.resourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getItem reads from listData, the list given to the constructor.
            dataItem = getItem(position);
            // A new row is inflated and its child views looked up once; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
                viewHold = new ViewHold();
                viewHold.cex = (CheckBox) convertView.findViewById(R.id.check);
                viewHold.avatar = (RoundedImageView) convertView.findViewById(R.id.avatar);
                viewHold.tvName = (TextView) convertView.findViewById(R.id.username);
                viewHold.tvDate = (TextView) convertView.findViewById(R.id.dateline);
                viewHold.tvContent = (TextView) convertView.findViewById(R.id.content);
                viewHold.layoutView = (LinearLayout) convertView.findViewById(R.id.view);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            viewHold.tvName.setText(dataItem.getName());
            viewHold.tvDate.setText(dataItem.getDate());
            viewHold.tvContent.setText(dataItem.getContent());
            return convertView;
        }

        /**
         * Holds the looked-up child views of one row so getView skips findViewById on recycled
         * rows.
         */
        class ViewHold {
            CheckBox cex;
            RoundedImageView avatar;
            TextView tvName, tvContent, tvDate;
            LinearLayout layoutView;
        }
    }
}
