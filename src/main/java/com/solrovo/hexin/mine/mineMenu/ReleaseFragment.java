/*
 * Shows the signed-in user's own hot comments in a paged list with pull-to-refresh, where a tap
 * opens a post and a confirmed long press deletes it. Page loads and deletes run on worker threads
 * that parse the server reply into a JSONObject and post it to the handler. The handler builds
 * rows or removes the deleted row on the UI thread. A shared generation counter ties each page
 * reply to the reload that asked for it. resetData raises the counter, each download captures it,
 * and replies or delayed loads carrying an older value are dropped; loadingMore keeps scrolling
 * from starting a second load while one is pending.
 */
package com.solrovo.hexin.mine.mineMenu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.ListFragment;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.hot.HotCommentContent;
import com.solrovo.hexin.hot.HotCommentListAdapter;
import com.solrovo.hexin.models.FootballTeam;
import com.solrovo.hexin.models.HotCommentImage;
import com.solrovo.hexin.models.HotCommentQuote;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ReleaseFragment extends ListFragment implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener {


    /**
     * Renders listData; the handler appends rows to that list and then calls notifyDataSetChanged,
     * so the adapter only redraws once per page.
     */
    private HotCommentListAdapter adapter;
    /**
     * Row positions reported by the list view index straight into this list in onItemClick and
     * onItemLongClick, so it is only changed on the UI thread, inside the handler.
     */
    private List<ListData> listData = new ArrayList<>();
    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private HUD hud;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created before initData so that a failed first download can already show its notice
        // through it.
        hud = new HUD(getContext());
//        指定我的发布显示的布局区域
        view = inflater.inflate(R.layout.activity_release_fragment,container,false);

        listView = (ListView)view.findViewById(R.id.list_content);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        adapter = new HotCommentListAdapter(getContext(),R.layout.hot_list_comment_layout,listData);
        listView.setAdapter(adapter);
        // Runs before the listeners are set, but replies reach the handler through the main
        // message queue, so they are processed only after onCreateView has returned.
        initData();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }


    /**
     * Starts a fresh load from page 1: empties the rows, invalidates every reply and pending
     * load-more task of the previous generation, and reopens scrolling for load-more.
     */
    private void resetData(){

        setPageCurrent(1);

        adapter.clear();
        // Example: a download captured generation 3, then a pull-to-refresh raises it to 4; when
        // the old reply arrives with arg2 = 3 the handler returns without adding its rows.
        generation++;
        loadingMore = false;

    }


    /**
     * Only advances the page counter; downloadData reads pageCurrent when its worker thread builds
     * the query, so this must be called before it.
     */
    private void moreData(){

        setPageCurrent(getPageCurrent() +1);

    }

    /**
     * Loads the first page when a network is present; otherwise it stops the spinner and shows the
     * connection notice without touching existing rows.
     */
    private void initData(){

        if (CheckUtil.isNetworkConnected()){

            resetData();
            downloadData();

        }else {
            swipeRefreshLayout.setRefreshing(false);
            new SVProgressHUD(getContext()).showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }


    }

    /**
     * Fetches the current page for the current user on a new thread and hands the parsed reply to
     * the handler as a DOWNLOAD_DATA message whose arg2 carries the captured generation.
     */
    private void downloadData(){
        final int gen = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Any exception here, including one from reading the current user, goes to the
                    // catch below rather than reaching the handler.
                    String params = "action=getData&type=myHotComment&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken() + "&page=" + pageCurrent;
                    String json = HttpApi.readJson(params);

                    JSONTokener jsonTokener = new JSONTokener(json);

                    // nextValue yields a JSONObject only when the reply starts with an object; any
                    // other reply fails the cast and is handled by the catch.
                    JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();

                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = DOWNLOAD_DATA;
                    msg.arg2 = gen;
                    handler.sendMessage(msg);

                }catch (Exception e){
                    // On any failure the refresh indicator is cleared and a notice is shown on
                    // the UI thread.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A stale failure is ignored so it cannot clear loadingMore or the
                            // spinner belonging to a newer load.
                            if (gen != generation) return;
                            loadingMore = false;
                            swipeRefreshLayout.setRefreshing(false);
                            // getString needs the fragment to be attached, so the notice is
                            // skipped once it has been detached.
                            if (isAdded())
                                hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
                        }
                    });
                }
            }
        }).start();


    }

    /**
     * Position of the row whose deletion was last confirmed.
     */
    private int positionId;

    /**
     * Asks the server to remove the post with this aid and sends the reply as message 2 with the
     * aid in its data bundle. The handler then deletes by id rather than by position, which may
     * have shifted meanwhile. On failure the error is only printed and no message is sent.
     */
    private void DeleteItem(final String aid){

        new Thread(new Runnable() {
            // These initializers run when the Runnable is constructed, on the calling thread, so
            // the credentials are read before the worker starts.
            String uid = App.currentUser.getUid();
            String token = App.currentUser.getToken();

            @Override
            public void run() {
                try{
                    String params = "action=remove&type=hotComment&aid=" + aid + "&uid=" + uid + "&token=" + token;

                    String answerJson = HttpApi.readJson(params);

                    JSONTokener jsonTokener = new JSONTokener(answerJson);

                    JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();

                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 2;
                    msg.getData().putString("aid", aid);
                    handler.sendMessage(msg);


                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Shows an action sheet whose only option, index 0, confirms deletion; returning true consumes
     * the long press so onItemClick does not also fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        alertView = new AlertView("是否删除此项", null, "取消", null,
                new String[]{"确定"},
                getContext(), AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object item, int index) {
                        switch (index){
                            case 0:
                                positionId = position;

                                // The id is looked up from the position captured at long-press
                                // time, when the user confirms.
                                DeleteItem(listData.get(positionId).getId());

                                break;
                            default:
                                break;
                        }
                    }
                });
        alertView.show();

        return true;
    }

    /**
     * Opens the full post, passing its aid under the "aid" extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ListData listItem = listData.get(position);
        Intent intent = new Intent(getContext(),HotCommentContent.class);
        intent.putExtra("aid",listItem.getId());
        getContext().startActivity(intent);
    }

    /**
     * Same path as initData, but the no-network notice uses the fragment's HUD with a cancellable
     * black mask.
     */
    @Override
    public void onRefresh() {
        if(CheckUtil.isNetworkConnected()){

            resetData();
            downloadData();

        }else {

            swipeRefreshLayout.setRefreshing(false);

            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed),
                    SVProgressHUD.SVProgressHUDMaskType.BlackCancel);

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState){

            case SCROLL_STATE_IDLE:

                // Example: with pages = 5 and pageCurrent = 2, stopping on the last row schedules
                // page 3; once pageCurrent equals pages no further load starts. loadingMore is set
                // at once so repeated idle events during the delay and download do not queue
                // duplicates.
                if (!loadingMore && view.getLastVisiblePosition() == view.getCount() - 1 && (pages != pageCurrent)){
                    loadingMore = true;
                    final int gen = generation;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A refresh during the two-second wait raises generation, so this task
                            // drops itself instead of loading a page on top of the reset list.
                            if (gen != generation) return;
                            moreData();
                            downloadData();
                        }
                    }, 2000);

                }
                break;

        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private AlertView alertView;

    /**
     * Cleared when a current page reply arrives, when a current download fails, or by resetData.
     */
    private boolean loadingMore;
    /** Raised on every reload from page 1; replies asked for before it are dropped. */
    private int generation = 0;

    /**
     * Created with no looper argument, so it runs on the thread that builds the fragment. The
     * scratch fields below are reused for every message and are only touched on that thread.
     */
    private Handler handler = new Handler(){
        private JSONObject data, json,page,quoteObj,teamObj;
        private ListData item;
        private User user;
        private HotCommentQuote quote;
        private HotCommentImage image;

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){

                case DOWNLOAD_DATA:
                    // Returning here also skips the setRefreshing call at the end, so a stale
                    // reply cannot end the spinner of the newer load.
                    if (msg.arg2 != generation) return;
                    loadingMore = false;
                    json = (JSONObject)msg.obj;

                    // When present, the server's page numbers overwrite the local counters that
                    // the scroll check compares.
                    if (json.optJSONObject("page") != null){
                        page = json.optJSONObject("page");
                        setPageCurrent(Integer.parseInt(page.optString("pageCurrent")));
                        setPages(Integer.parseInt(page.optString("pages")));
                    }

                    // Any status other than "ok" is treated as having no posts, and the user is
                    // told they have not posted yet.
                    if(json.optString("status").equals("ok")){

                        for (int i = 0; i<json.optJSONArray("posts").length();i++){

                            data = (JSONObject)json.optJSONArray("posts").opt(i);

                            item = new ListData();

                            item.setId(data.optString("aid"));/*  item来自 ListData类  */
                            item.setContent(data.optString("content"));
                            item.setDate(data.optString("dateline"));
                            item.setLikes(data.optInt("likes"));
                            // The liked flag is read from the nested "object" entry rather than
                            // the post itself.
                            item.setLiked(data.optJSONObject("object").optString("liked"));
                            item.setComments(data.optInt("comments"));
                            item.setArea(data.optString("area"));

                            user = new User();

                            user.setPosition(data.optJSONObject("user").optString("position"));
                            user.setIdentity(data.optJSONObject("user").optString("identity"));
                            user.setSexCode(data.optJSONObject("user").optString("sex"));
                            user.setAvatarUrl(data.optJSONObject("user").optString("avatarUrl"));
                            user.setUsername(data.optJSONObject("user").optString("username"));
                            user.setVip(data.optJSONObject("user").optString("vip"));


                            // A birth year of "0" is not stored; the age is set to "0" instead.
                            if (!data.optJSONObject("user").optString("birthYear").equals("0")){
                                user.setBirthYear(data.optJSONObject("user").optString("birthYear"));
                            }else {
                                user.setAge("0");
                            }

                            // Teams are attached only when the array exists and has at least one
                            // entry, so a user without teams keeps whatever default User holds.
                            if (data.optJSONObject("user").optJSONArray("joinedTeams") != null && data.optJSONObject("user").optJSONArray("joinedTeams").length() > 0){

                                List<FootballTeam> teams = new ArrayList<>();

                                for (int j = 0; j<data.optJSONObject("user").optJSONArray("joinedTeams").length();j++){

                                    FootballTeam team = new FootballTeam();

                                    teamObj = (JSONObject)data.optJSONObject("user").optJSONArray("joinedTeams").opt(j);

                                    team.setLogoUrl(teamObj.optString("logoUrl"));
                                    team.setName(teamObj.optString("name"));
                                    teams.add(team);
                                }
                                user.setFootballTeams(teams);

                            }


                            item.setUser(user);


                            // Example: appliedName "Lions" gives isMatch 1, while an empty
                            // appliedName gives 0.
                            if (!data.optString("withQuote").equals("0")){

                                quoteObj = data.optJSONObject("quote");

                                quote = new HotCommentQuote();

                                quote.setAppliedTeamLogoUrl(quoteObj.optString("appliedLogoUrl"));
                                quote.setAppliedTeamName(quoteObj.optString("appliedName"));
                                quote.setTeamName(quoteObj.optString("name"));
                                quote.setTeamLogoUrl(quoteObj.optString("logoUrl"));
                                quote.setPlaceType(quoteObj.optString("placeType"));
                                quote.setTitle(quoteObj.optString("title"));
                                quote.setSummary(quoteObj.optString("summary"));
                                quote.setImageUrl(quoteObj.optString("imageUrl"));
                                quote.setType(quoteObj.optString("quoteType"));
                                // The list row reads the quote from the item itself.
                                item.setQuoteId(quoteObj.optString("quoteId")).setQuoteTitle(quoteObj.optString("title"))
                                        .setQuoteType(quoteObj.optString("quoteType")).setIsMatch(quoteObj.optString("appliedName").length() > 0 ? 1 : 0);


                            }


                            // Each entry of imageUrls.images is stored as its string form on the
                            // item.
                            if (data.optInt("withImg") == 1){

                                image = new HotCommentImage();

                                ArrayList<String> images = new ArrayList<>();
                                for (int j = 0;j < data.optJSONObject("imageUrls").optJSONArray("images").length(); j++){

                                    images.add(data.optJSONObject("imageUrls").optJSONArray("images").opt(j).toString());

                                }
                                item.setImagesUrl(images);

                            }

                            listData.add(item);

                            // Makes the list visible once it holds at least one row.
                            if (listData.size() != 0){
                                listView.setVisibility(View.VISIBLE);
                            }


                        }

                    }else {
                        hud.showInfoWithStatus("亲，您还没有发过热论");
                    }
                    adapter.notifyDataSetChanged();
                    break;

                // Reply to DeleteItem; on success the HUD confirms and the matching row is
                // removed, otherwise an error notice is shown and the list is unchanged.
                case 2:
                    json = (JSONObject)msg.obj;

                    if (json.optString("status").equals("ok")){

                        hud.showSuccessWithStatus(getString(R.string.toast_remove_successful));

                        // Removes the item whose id matches the deleted one when the reply arrives.
                        String aid = msg.getData().getString("aid");
                        // Stops at the first row with the deleted aid, so only one row is removed
                        // even if ids repeat.
                        for (ListData d : listData){
                            if (d.getId().equals(aid)){
                                adapter.remove(d);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();

                    }else {

                        hud.showErrorWithStatus(getString(R.string.toast_remove_failed));

                    }
                default:
                    break;
            }
            // Runs after every handled message but a stale page, ending a pull-to-refresh spinner
            // whether the reply was a page load or a delete.
            swipeRefreshLayout.setRefreshing(false);
            super.handleMessage(msg);
        }
    };
}
