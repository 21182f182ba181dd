/*
 * Shows one hot comment, chosen by the "aid" intent extra, as a list header with its replies as
 * paged list rows, and lets the user reply, like it, share it to WeChat targets and act on a
 * quoted user, match or team. Each network call runs on its own Thread through HttpApi.readJson
 * and hands its result to mHandler, whose switch on Message.what updates views on the main thread
 * and then stops the refresh spinner. The scroll listener, getData and the handler share the
 * paging state: each page reply sets pageCurrent and pages, loadingMore stops a second load from
 * being queued, and generation tags each comment request so replies from before a reload are
 * discarded. The quote buttons store the target id in tuid before starting the invite or join
 * request that reads it.
 */
package com.solrovo.hexin.hot;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.AlertView.Style;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD.SVProgressHUDMaskType;
import com.squareup.picasso.Picasso;
import com.solrovo.hexin.App;
import com.solrovo.hexin.PersonalInfoActivity;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.activity.ActivityMatchContent;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.footballTeam.FootballTeamInfo;
import com.solrovo.hexin.mine.entity.Team;
import com.solrovo.hexin.models.Comment;
import com.solrovo.hexin.models.FootballTeam;
import com.solrovo.hexin.models.Image;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.search.FriendActivity;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;
import com.solrovo.hexin.util.NineGridView;
import com.solrovo.hexin.util.Time;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HotCommentContent extends TitleBarActivity implements OnRefreshListener,
        OnScrollListener {
    //发帖
    private final int RELEASE_COMMENT = 2;
    /**
     * Message codes that worker threads put in Message.what and mHandler switches on. LOAD_MORE
     * (10) and REFRESH (11) below have the same values as the handler's case 10 (team-list reply)
     * and case 11 (invite reply), and downloadTeamData and sendTeamInvite post with those
     * constants. The join-request reply uses the literal 13.
     */
    private final int DOWNLOAD_DATA = 1;
    private final int LIKE_COMMENT = 3;
    private final int JOIN_TEAM = 4;
    private ImageView tAvatar;
    private TextView tvUsername;
    private TextView tContent;
    private TextView tDateline;
    private Button btnLikes;
    private TextView btnComments;
    private ImageButton btnShare;
    /**
     * Status overlay shared by every path. The team join request shows it with a black mask before
     * starting, and case 13 dismisses it. When a page reply is not ok, a dismiss listener set on
     * it finishes the activity.
     */
    private HUD hud;
    private ImageView ivVip;
    private TextView tvIdentity;
    private TextView tvSex;
    private TextView tvAge;
    private TextView tvPosition;
    private TextView tvArea;
    private TextView tvType;
    private TextView tvOne;
    private TextView tvtwo;
    //    nine_view
    private NineGridView nineGridView;
    /**
     * Row under the header that shows the quoted item's type label and two action texts. The
     * handler shows it and rebinds its texts and listeners on each accepted reply, and hides it
     * when the quote id is null or "0".
     */
    private LinearLayout quoteArea;
    private Button btnRelease;
    private PopupWindow popupWindow;
    private View mRootView;
    //    评论内容
    private EditText releaseContent;
    /**
     * Trimmed input text. The release click sets it just before releaseComment starts its thread,
     * which URL-encodes it.
     */
    private String content;
    //  热论数据
    private ListData listItem;
    /**
     * Rows below the header. The same list backs the adapter, so rows the handler adds appear
     * after notifyDataSetChanged. A reply reporting page 1 clears it, and later pages are
     * appended.
     */
    private List<Comment> listComment = new ArrayList<Comment>();
    private HotCommentContentAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private InputMethodManager input;
    /**
     * Id from the "aid" extra. It goes unencoded into every hot comment request, and it is the id
     * sent with a like.
     */
    private String aId;
    // 上拉下拉
    protected final int LOAD_MORE = 10;
    protected final int REFRESH = 11;
    /**
     * Starts as REFRESH, and moreData switches it to LOAD_MORE. No code shown here switches it
     * back.
     */
    protected int control = REFRESH;
    private ListView listView;
    /**
     * Page that the next getData asks for. moreData raises it by one, resetData sets it back to 1,
     * and each accepted reply overwrites it with the server's pageCurrent.
     */
    protected int pageCurrent = 1;
    /**
     * The total page count from the server. Scrolling loads another page only while pageCurrent
     * is below this value.
     */
    protected int pages = 0;
    /**
     * Set true when onScrollStateChanged queues a delayed load. It is cleared by an accepted
     * DOWNLOAD_DATA reply, by postLoadFailed for the current generation, and by resetData.
     */
    private boolean loadingMore = false;
    /** Raised on every reload from page 1; replies asked for before it are dropped. */
    private int generation = 0;
    private GridView view_list_teamLogo;
    private List<Image> imageUrls;
    /**
     * Target id for sendTeamInvite and requestJoinTeam. The quote buttons assign it on the main
     * thread before the request thread starts, and the thread reads it when it runs.
     */
    private String tuid;

    private AlertView alertView;
    /**
     * Teams the current user may invite from: those where the user is captain or admin. Case 10
     * rebuilds it, and the action sheet's positions index into it in the same order.
     */
    private ArrayList<Team> datas1 = new ArrayList<Team>();
    /**
     * Content view of the share popup. It is inflated on the first showSharePop and reused
     * afterwards.
     */
    private View mView;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // All view binding below happens only on a first creation with a network connection.
        // Otherwise nothing is bound, and only the failure status is shown.
        super.onCreate(saveInstanceState);
        setView(R.layout.hot_comment_content);
        setTitle("热论");
        hud = new HUD(this);
        aId = getIntent().getStringExtra("aid");
        // This page-1 fetch starts before the views are bound. Its reply is handled by mHandler on
        // the main thread after onCreate returns, when the views below exist.
        if (saveInstanceState == null && CheckUtil.isNetworkConnected()) {
            getContentData();
        }
        input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (saveInstanceState == null) {
            if (CheckUtil.isNetworkConnected()) {
                // The header layout holds the comment's own views, while the input box, release
                // button, swipe layout and list come from the activity layout. That is why the
                // lookups switch between mRootView and the activity.
                mRootView = View.inflate(getContext(), R.layout.hot_list_comment_layout, null); // 调入头部布局文件
                btnRelease = (Button) findViewById(R.id.release);
                releaseContent = (EditText) findViewById(R.id.commenter_content);
                swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
                nineGridView = (NineGridView) mRootView.findViewById(R.id.nine_view);
                tAvatar = (ImageView) mRootView.findViewById(R.id.avatar);
                tvUsername = (TextView) mRootView.findViewById(R.id.username);
                tContent = (TextView) mRootView.findViewById(R.id.content);
                tDateline = (TextView) mRootView.findViewById(R.id.dateline);
                btnLikes = (Button) mRootView.findViewById(R.id.likes);
                btnShare = (ImageButton) mRootView.findViewById(R.id.share);
                btnComments = (TextView) mRootView.findViewById(R.id.comments);
                tvIdentity = (TextView) mRootView.findViewById(R.id.identity);
                tvSex = (TextView) mRootView.findViewById(R.id.sex);
                tvAge = (TextView) mRootView.findViewById(R.id.age);
                tvPosition = (TextView) mRootView.findViewById(R.id.position);
                tvArea = (TextView) mRootView.findViewById(R.id.area);
                tvType = (TextView) mRootView.findViewById(R.id.tv_hot_fabu_type);
                tvOne = (TextView) mRootView.findViewById(R.id.tv_hot_fabu_one);
                tvtwo = (TextView) mRootView.findViewById(R.id.tv_hot_fabu_two);
                ivVip = (ImageView) mRootView.findViewById(R.id.iv_vip_connent);
                quoteArea = (LinearLayout) mRootView.findViewById(R.id.quote_area);
                view_list_teamLogo = (GridView) mRootView.findViewById(R.id.teamLogos);
                listView = (ListView) findViewById(R.id.list_content);
                // Adding the header before setAdapter makes it list row 0, so the comment rows
                // start at position 1 and getCount is one more than listComment's size.
                listView.addHeaderView(mRootView, null, true);
                adapter = new HotCommentContentAdapter(getContext(), R.layout.hot_comment_content_item, listComment);
                listView.setAdapter(adapter);
                // pageCurrent is still 1 here, so this is a second page-1 request with the same
                // generation as getContentData. This one carries token and uid when logged in, and
                // each reply is handled in full.
                getData();
                //按钮监听
                btnLikes.setOnClickListener(new MyClickListener());
                btnShare.setOnClickListener(new MyClickListener());
                btnRelease.setOnClickListener(new MyClickListener());
                quoteArea.setOnClickListener(new MyClickListener());
                listView.setOnScrollListener(this);
                // A pull calls onRefresh, and every handled message and postLoadFailed stops the
                // spinner again.
                swipeRefreshLayout.setOnRefreshListener(this);
            } else {
                hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
            }
        }
    }

    /**
     * Fills the header from listItem and is called after each accepted DOWNLOAD_DATA reply. It
     * needs listItem and its User set by a reply that had a "head" object. Each view is set to
     * VISIBLE or GONE on every call, so stale values from an earlier reply do not stay visible.
     */
    private void addHeadView() {
        // This first identity check is overridden by the one at "特征" below. The later block sets
        // the same view from the user's identity, so its result is what shows.
        if (listItem.getUser().getIdentity().length() != 0) {
            tvIdentity.setVisibility(View.VISIBLE);
            tvIdentity.setText(listItem.getIdentity());
        } else {
            tvIdentity.setVisibility(View.GONE);
        }
//       性别判断
        if (listItem.getUser().getSexCode() != null && listItem.getUser().getSexCode().length() > 0) {
            switch (listItem.getUser().getSexCode()) {
                case "1":
                    tvSex.setText("♂");
                    tvSex.setBackgroundResource(R.drawable.border_radius_5);
                    tvSex.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    tvSex.setText("♀");
                    tvSex.setBackgroundResource(R.drawable.border_radius_3);
                    tvSex.setVisibility(View.VISIBLE);
                    break;
                default:
                    tvSex.setVisibility(View.GONE);
                    break;
            }
        } else {
            tvSex.setVisibility(View.GONE);
        }
        //       年龄
        if (listItem.getAge() != null && listItem.getAge().length() > 0) {
            tvAge.setText(listItem.getAge());
            tvAge.setVisibility(View.VISIBLE);
        } else {
            tvAge.setVisibility(View.GONE);
        }
        //       特征
        if (listItem.getUser().getIdentity() != null && listItem.getUser().getIdentity().length() > 0) {
            tvIdentity.setVisibility(View.VISIBLE);
            tvIdentity.setText(listItem.getUser().getIdentity());
        } else {
            tvIdentity.setVisibility(View.GONE);
        }
        //       位置
        if (listItem.getUser().getPosition() != null && listItem.getUser().getPosition().length() > 0) {
            tvPosition.setVisibility(View.VISIBLE);
            tvPosition.setText(listItem.getUser().getPosition());
        } else {
            tvPosition.setVisibility(View.GONE);
        }
        tContent.setText(listItem.getContent());
        // The handler stores vip as the string form of an int, so only the value 1 gives the red
        // name and the badge.
        if (listItem.getUser().getVip().equals("1")) {
            tvUsername.setTextColor(Color.RED);
            ivVip.setVisibility(View.VISIBLE);
        } else {
            ivVip.setVisibility(View.GONE);
            tvUsername.setTextColor(Color.BLACK);
        }
        tvUsername.setText(listItem.getUser().getUsername());
        // The server's dateline is parsed with the "yyyy-MM-dd HH:mm:ss" pattern into a timestamp,
        // which Time.getStandardDate then formats for display.
        tDateline.setText(Time.getStandardDate(Time.getTimestamp(listItem.getDate(), "yyyy-MM-dd HH:mm:ss")));

        btnLikes.setText(String.valueOf(listItem.getLikes()));
        // liked is kept as the server's string. Only the exact text "false" gets the normal
        // colour, and any other value gets the like colour.
        if (listItem.getLiked().equals("false")) {
            btnLikes.setTextColor(getContext()
                    .getResources().getColor(R.color.listFontPrimary));
        } else {
            btnLikes.setTextColor(getContext()
                    .getResources().getColor(R.color.likeColor));
        }
        btnComments.setText(String.valueOf(listItem.getComments()));
        tvArea.setText(listItem.getArea());
        // Picasso loads the avatar only when the URL is non-empty. Otherwise the image view is
        // left as it was.
        if (listItem.getUser().getAvatarUrl()
                .length() > 0) {
            Picasso.with(getContext()).load(listItem.getUser().getAvatarUrl()).into(tAvatar);
        }
        // The listener is replaced on each redraw and reads listItem when clicked, so it opens the
        // profile of the comment's author from the latest reply. Logged-out users are sent to
        // login.
        tAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CheckUtil.isLogin()) {
                    startActivity(new Intent(HotCommentContent.this,
                            PersonalInfoActivity.class).putExtra(
                            "uid", listItem.getUser().getUid()));
                } else {
                    Action.startLogin(getContext());
                }
            }
        });
        // The logo grid gets a new adapter over listItem's logo list on each call. It is hidden
        // when the list is null or empty.
        if (listItem.getTeamLogo() != null && listItem.getTeamLogo().size() > 0) {
            view_list_teamLogo.setVisibility(View.VISIBLE);
            HotCommentListLogoAdapter adapter = new HotCommentListLogoAdapter(getContext(), R.layout.hot_list_comment_layout_item, listItem.getTeamLogo());
            view_list_teamLogo.setAdapter(adapter);
        } else {
            view_list_teamLogo.setVisibility(View.GONE);
        }
        // The nine-image grid receives the whole ListData and is shown only when the image URL
        // list is non-empty.
        if (listItem.getImagesUrl() != null && listItem.getImagesUrl().size() >
                0) {
            nineGridView.setVisibility(View.VISIBLE);
            nineGridView.setImagesData(listItem);
        } else {
            nineGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Requests page 1 without token or uid and tags the reply with the generation at call time, so
     * a reload before the reply arrives makes the handler drop it. A failure is only printed:
     * nothing is posted, so the spinner and loadingMore stay as they were.
     */
    private void getContentData() {
        final int gen = generation;
        new Thread(new Runnable() {
            JSONObject myJson;
            String json = null;
            String param;
            @Override
            public void run() {
                try {
                    // The page is fixed at 1 here, unlike getData, which reads pageCurrent.
                    param = "action=getData&type=hotComment&aid=" + aId + "&page=1" ;
                    json = HttpApi.readJson(param);
                    JSONTokener jsonParser = new JSONTokener(json);
                    myJson = (JSONObject) jsonParser.nextValue();
                    Message msg = new Message();
                    msg.obj = myJson;
                    msg.what = DOWNLOAD_DATA;
                    msg.arg2 = gen;
                    mHandler.sendMessage(msg);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 上拉下拉
    private void resetData() {
        if (CheckUtil.isNetworkConnected()) {
            // Raising generation makes any reply requested earlier fail the handler's generation
            // check. For example, with generation 0 and a page-2 request in flight, a refresh
            // makes it 1, and the page-2 reply carrying arg2 0 is ignored.
            generation++;
            loadingMore = false;
            // The token here is listView. onScrollStateChanged passes the same list as the token
            // to postAtTime, since it is the only view with this scroll listener, so a delayed
            // load-more that has not run yet is removed.
            mHandler.removeCallbacksAndMessages(listView);
            pageCurrent = 1;
            adapter.clear();
        }
    }

    /**
     * Only advances the page number. The caller issues the fetch.
     */
    private void moreData() {
        // Runs inside the delayed runnable just before getData, so the worker thread reads the
        // raised page. From page 2 the next request asks for page 3.
        control = LOAD_MORE;
        pageCurrent = pageCurrent + 1;
    }

    /**
     * Scratch fields for the handler that are overwritten by each message. page, data and quoteObj
     * keep the last reply's objects.
     */
    private JSONObject json, page, data, quoteObj;

    /**
     * Created on the main thread during field initialisation with no looper argument, so
     * handleMessage runs on the main thread. Every case exits the switch to the final
     * setRefreshing(false), including a stale DOWNLOAD_DATA reply that is skipped.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_DATA:
                    // arg2 holds the generation captured when the request started. A reply from
                    // before the latest resetData is ignored, and it neither changes the list nor
                    // clears loadingMore.
                    if (msg.arg2 != generation) {
                        break;
                    }
                    // loadingMore is cleared before parsing, so a reply that fails to parse still
                    // lets the next idle scroll queue a load.
                    loadingMore = false;
                    try {
                        json = (JSONObject) msg.obj;
                        // Only status "ok" is used. Any other status shows the empty-data message,
                        // and the activity finishes once that status is dismissed.
                        if (json.optString("status").equals("ok")) {
                            if (json.optJSONObject("page") != null) {
                                page = json.optJSONObject("page");
                                // Both values arrive as strings and are parsed to ints. For
                                // example, {"pageCurrent":"2","pages":"5"} gives pageCurrent 2 and
                                // pages 5, so scrolling may still load pages 3, 4 and 5.
                                pageCurrent = Integer.parseInt(page.optString("pageCurrent"));
                                pages = Integer.parseInt(page.optString("pages"));
                            }

                            // A reply with "head" replaces listItem entirely. Without it, listItem
                            // from the earlier reply stays and addHeadView redraws that.
                            if (json.optJSONObject("head") != null) {
                                data = json.optJSONObject("head");
                                // Fields read with get* throw JSONException when absent. The catch
                                // at the end of this case then skips everything after that point,
                                // including the row update and the header redraw.
                                JSONObject userjson = data.getJSONObject("user");
                                listItem = new ListData();
//                                       是否点赞
                                listItem.setLiked(data.getJSONObject("object").getString("liked"));
//                                        点赞数
                                listItem.setLikes(Integer.parseInt(data.optString("likes")));
                                listItem.setContent(data.getString("content"));
                                User user = new User();

                                listItem.setDate(data.optString("dateline"));
                                listItem.setComments(data.optInt("comments"));
                                user.setUid(userjson.getString("uid"));
                                user.setVip(userjson.getInt("vip")+"");
                                user.setUsername(userjson.getString("username"));
                                user.setIdentity(userjson.getString("identity"));
                                user.setPosition(userjson.getString("position"));
                                user.setSex(userjson.getString("sex"));
                                user.setBirthYear(userjson.getString("birthYear"));
                                user.setAvatarUrl(userjson.getString("avatarUrl"));
//                                  足球队的logo
                                if (userjson.getJSONArray("joinedTeams").length() > 0) {
                                    JSONArray teams = userjson.getJSONArray("joinedTeams");
                                    List<FootballTeam> footballTeams = new ArrayList<>();
                                    ArrayList<String>  teamLogos = new ArrayList<>();
                                    for (int j = 0; j < teams.length(); j++) {
                                        FootballTeam footballTeam = new FootballTeam();
                                        footballTeam.setName(teams.getJSONObject(j).getString("name"));
                                        footballTeam.setLogoUrl(teams.getJSONObject(j).getString("logoUrl"));
                                        teamLogos.add(teams.getJSONObject(j).getString("logoUrl"));
                                        footballTeams.add(footballTeam);
                                    }
                                    listItem.setTeamLogo(teamLogos);
                                    user.setFootballTeams(footballTeams);
                                }

                                listItem.setUser(user);
                                Calendar now = Calendar.getInstance();
                                // Age is the current calendar year minus birthYear. A birth year
                                // 30 below the current year gives "30", and "0" leaves age unset.
                                if (!userjson.getString("birthYear").equals("0")) {
                                    listItem.setAge(String.valueOf(now.get(Calendar.YEAR) - Integer.parseInt(userjson.optString("birthYear"))));
                                }

//                                引用处理
                                if (!data.optString("withQuote").equals("0")) {
                                    quoteObj = data.optJSONObject("quote");
                                    // isMatch becomes 1 only when appliedName is non-empty. A
                                    // missing name reads as "" through optString and gives 0,
                                    // which later selects the waiting label.
                                    if (quoteObj.optString("appliedName")
                                            .equals("") == true
                                            || quoteObj.optString("appliedName")
                                            .length() <= 0) {
                                        listItem.setIsMatch(0);
                                    } else {
                                        listItem.setIsMatch(1);
                                    }
                                    listItem.setQuoteId(quoteObj.optString("quoteId"));
                                    listItem.setQuoteTitle(quoteObj.optString("title"));
                                    listItem.setQuoteType(quoteObj.optString("quoteType"));
                                    // The quote image comes from avatarUrl for a user quote and
                                    // from logoUrl for a team quote. Other quote types leave it
                                    // unset.
                                    if (quoteObj.optString("quoteType").equals("user")) {
                                        listItem.setQuoteImageUrl(quoteObj.optString("avatarUrl"));
                                    } else if (quoteObj.optString("quoteType").equals("team")) {
                                        listItem.setQuoteImageUrl(quoteObj.optString("logoUrl"));
                                    }
                                }
//                         图片
                                if (data.getInt("withImg") == 1) {
                                    ArrayList<String> listImage = new ArrayList<>();
                                    for (int j = 0; j < data.optJSONObject("imageUrls").getJSONArray("images").length(); j++) {
                                        String image = data.optJSONObject("imageUrls").getJSONArray("images").getString(j).toString();
                                        listImage.add(image);
                                    }
                                    listItem.setImagesUrl(listImage);
                                }

                            }
                            // Page 1 replaces the rows; a further page is added after them.
                            if (pageCurrent == 1) {
                                listComment.clear();
                            }
//                            评论
                            if (json.optJSONArray("posts") != null) {
                                for (int i = 0; i < json.optJSONArray("posts").length(); i++) {
                                    JSONObject jsonObject = (JSONObject) json.optJSONArray("posts").get(i);
                                    Comment comment = new Comment();
                                    comment.setUsername(jsonObject.optString("username"));
                                    comment.setContent(jsonObject.optString("content"));
                                    comment.setAvatarUrl(jsonObject.optString("avatarUrl"));
                                    comment.setDate(jsonObject.optString("dateline"));
                                    listComment.add(comment);
                                }
                            }
                            // The header is redrawn on every accepted reply, later pages included,
                            // from whatever listItem now holds.
                            addHeadView();
                            adapter.notifyDataSetChanged();
                            // The quote row is configured after the header. A null or "0" quote id
                            // hides it, and each type below rebinds the labels and listeners on
                            // every accepted reply.
                            if (listItem.getQuoteId() != null && !listItem.getQuoteId()
                                    .equals("0")) {
                                switch (listItem.getQuoteType()) {
                                    case "user":
//                                       找人
                                        quoteArea.setVisibility(View.VISIBLE);
                                        tvType.setText("找");
                                        tvOne.setText("查看详情");
                                        tvtwo.setText("来我战队");
                                        tvOne.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (CheckUtil.isLogin()) {
                                                    Intent intent = new Intent(
                                                            getContext(),
                                                            FriendActivity.class);
                                                    intent.putExtra("uid",
                                                            listItem.getQuoteId());
                                                    getContext()
                                                            .startActivity(intent);
                                                } else {
                                                    Action.startLogin(HotCommentContent.this);
                                                }
                                            }
                                        });
                                        tvType.setBackgroundColor(getResources().getColor(R.color.blue));
                                        tvtwo.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (CheckUtil.isLogin()) {
                                                    // The second assignment wins, so tuid holds the
                                                    // quoted user's id. downloadTeamData then fetches
                                                    // the current user's teams, case 10 lists them, and
                                                    // sendTeamInvite sends tuid as the target user.
                                                    tuid= App.currentUser.getUid();
                                                    tuid = listItem.getQuoteId();
                                                    downloadTeamData();

                                                } else {
                                                    Action.startLogin(HotCommentContent.this);
                                                }
                                            }

                                        });

                                        break;
                                    case "match":
                                        quoteArea.setVisibility(View.VISIBLE);
                                        tvType.setText("约");
                                        tvOne.setText("查看详情");

                                        // The second label comes from isMatch, set from
                                        // appliedName during parsing: 0 shows the waiting text and
                                        // 1 the answered text.
                                        if(listItem.getIsMatch()== 0) {
                                            tvtwo.setText("等待应战");
                                        }else {
                                            tvtwo.setText("已有应战");
                                        }
                                        tvType.setBackgroundColor(getContext().getResources().getColor(R.color.dialog_button_text_color));

                                        // Opening the match detail needs no login check, unlike
                                        // the user and team actions.
                                        tvOne.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(
                                                        getContext(),
                                                        ActivityMatchContent.class);
                                                intent.putExtra("id",
                                                        listItem.getQuoteId());
                                                getContext()
                                                        .startActivity(intent);
                                            }
                                        });

                                        tvtwo.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }

                                        });

                                        break;
                                    case "team":
                                        quoteArea.setVisibility(View.VISIBLE);
                                        tvType.setText("招");
                                        tvOne.setText("查看详情");
                                        tvtwo.setText("我来加入");
                                        tvType.setBackgroundColor(getContext().getResources().getColor(R.color.oranges));
                                        tvOne.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (CheckUtil.isLogin()) {
                                                    Intent intent = new Intent(
                                                            getContext(),
                                                            FootballTeamInfo.class);
                                                    intent.putExtra("tid",
                                                            listItem.getQuoteId());
                                                    getContext()
                                                            .startActivity(intent);
                                                } else {
                                                    Action.startLogin(HotCommentContent.this);
                                                }
                                            }
                                        });
                                        // Team quote: tuid becomes the quoted team id, the masked
                                        // overlay is shown, and requestJoinTeam's reply arrives as
                                        // case 13, which dismisses it.
                                        tvtwo.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (CheckUtil.isLogin()) {
                                                    // 申请加入所引用的球队
                                                    tuid = listItem.getQuoteId();
                                                    hud.showWithMaskType(SVProgressHUDMaskType.Black);
                                                    requestJoinTeam();
                                                } else {
                                                    Action.startLogin(HotCommentContent.this);
                                                }
                                            }

                                        });


                                        break;

                                    case "video":
                                        break;
                                    case "news":
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                quoteArea.setVisibility(View.GONE);
                            }
                        } else {
                            // The dismiss listener is set on the shared overlay before the status
                            // is shown, so closing this status ends the activity.
                            hud.setOnDismissListener(new HUD.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    finish();
                                }
                            });
                            hud.showInfoWithStatus(getString(R.string.toast_data_empty));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
//                发表评论
                case RELEASE_COMMENT:
                    // The button is re-enabled as soon as any reply arrives, whatever its status.
                    // releaseComment disabled it before sending.
                    btnRelease.setEnabled(true);
                    json = (JSONObject) msg.obj;
                    System.out.printf("json" + json);
                    String status = json.optString("status");
                    if (status.equals("ok")) {
                        //隐藏键盘
                        input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        releaseContent.setText("");
                        Toast.makeText(App.getContext(), getString(R.string.release_success),
                                Toast.LENGTH_SHORT).show();
                        // The count is parsed from the button's current text, so "7" becomes "8".
                        // The reload that follows then redraws it from the server's comments
                        // value.
                        btnComments.setText(String.valueOf(Integer.parseInt(btnComments.getText().toString()) + 1));
                   // The comments are refetched from page 1, and its DOWNLOAD_DATA reply
                   // rebuilds the header and list.
                   resetData();
                        getData();
                    }
                    break;
//                点赞
                case LIKE_COMMENT:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        if (jsonObject.optString("status").equals("liked")) {
                            hud.showInfoWithStatus(getString(R.string.toast_liked));
                        } else {
                            btnLikes.setTextColor(getContext()
                                    .getResources().getColor(R.color.likeColor));
                            // The count shown is listItem's likes plus one, so 5 becomes 6.
                            // listItem itself is not changed here.
                            btnLikes.setText(String.valueOf(listItem.getLikes() + 1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 申请加入球队
                case JOIN_TEAM:
                    JSONObject json = (JSONObject) msg.obj;
                    switch (json.optString("status")) {
                        case "ok":
                            App.currentUser.setMyFootballTeam(null);
                            hud.showSuccessWithStatus(getContext().getString(R.string.toast_request_send_success));
                            break;
                        case "joined":
                            hud.showSuccessWithStatus(getContext().getString(R.string.toast_joined_football_team));
                            break;
                        case "already":
                            hud.showInfoWithStatus(getContext().getString(R.string.toast_request_send_already));
                            break;
                        case "error":
                            hud.showErrorWithStatus(getContext().getString(R.string.toast_request_send_failed));
                            break;
                        default:
                            hud.showErrorWithStatus(getContext().getString(R.string.toast_unknown_error));
                            break;
                    }
                    break;
//                获取用户所有球队信息
                case 10:
                    try {
                        String json1 = (String) msg.obj;
                        if (new JSONObject(json1).getString("status").equals("ok")) {
                            // The list is cleared on each reply, so the action sheet indexes only
                            // the teams from this reply.
                            datas1.clear();
                            JSONArray jsarr = new JSONObject(json1)
                                    .getJSONArray("posts");
                            for (int i = 0; i < jsarr.length(); i++) {
                                JSONObject js = jsarr.getJSONObject(i);
                                Team team = new Team();
                                team.setId(js.getInt("id"));
                                team.setName(js.getString("name"));
                                team.setLogoUrl(js.getString("logoUrl"));
                                team.setCount(js.getInt("count"));
                                team.setAvgAge(js.getString("avgAge"));
                                // A team is collected once when its captain or admin flag
                                // equals 1.
                                if (js.getInt("isCaptain") == 1) {
                                    team.setIsCaptain(1);
                                    datas1.add(team);
                                }
                                if (js.getInt("isAdmin") == 1) {
                                    team.setIsAdmin(1);
                                    if (js.getInt("isCaptain") != 1) {
                                        datas1.add(team);
                                    }
                                }
                            }
                            String[] teamss;
                            // The sheet lists every collected team. With none, the "no team
                            // created" error is shown, and the break leaves the outer switch, so
                            // the refresh spinner still stops.
                            if (datas1.size() > 0) {
                                teamss = new String[datas1.size()];
                                for (int i = 0; i < datas1.size(); i++) {
                                    teamss[i] = datas1.get(i).getName();
                                }
                            } else {
                                hud.showErrorWithStatus("您还没有创建球队");
                                break;
                            }
                            // Titles come from datas1 in its order, so the position an item
                            // reports is its index in datas1.
                            alertView = new AlertView("请选择邀请加入的球队", null,
                                    "取消", null, teamss, getContext(),
                                    Style.ActionSheet, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    // Each numbered case does the same thing as
                                    // datas1.get(position). The default case handles positions
                                    // above 5 and ignores any position outside 0 to size - 1.
                                    switch (position) {
                                        case 0:
                                            sendTeamInvite(datas1.get(0));
                                            break;
                                        case 1:
                                            sendTeamInvite(datas1.get(1));
                                            break;
                                        case 2:
                                            sendTeamInvite(datas1.get(2));
                                            break;
                                        case 3:
                                            sendTeamInvite(datas1.get(3));
                                            break;
                                        case 4:
                                            sendTeamInvite(datas1.get(4));
                                            break;
                                        case 5:
                                            sendTeamInvite(datas1.get(5));
                                            break;
                                        default:
                                            if (position >= 0 && position < datas1.size()) {
                                                sendTeamInvite(datas1.get(position));
                                            }
                                            break;
                                    }
                                }
                            });
                            alertView.show();
                        } else {
                            hud.showErrorWithStatus("您还没有创建球队");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply to sendTeamInvite, posted with code REFRESH (11). Each known status maps to
                // its own message, and an unknown status shows nothing.
                case 11:
                    String json2 = (String) msg.obj;
                    try {
                        String status2 = new JSONObject(json2)
                                .getString("status");
                        if (status2.equals("ok")) {
                            hud.showInfoWithStatus("发送邀请成功");
                        } else if (status2.equals("already")) {
                            hud.showErrorWithStatus("24小时内已经发送过邀请");
                        } else if (status2.equals("forbidden")) {
                            hud.showErrorWithStatus("权限限制");
                        } else if (status2.equals("overflow")) {
                            hud.showErrorWithStatus("对方可加入球队超出限制");
                        } else if (status2.equals("joined")) {
                            hud.showErrorWithStatus("已经是此球队成员");
                        } else if (status2.equals("self")) {
                            hud.showErrorWithStatus("不可邀请自己");
                        } else if (status2.equals("limit")) {
                            hud.showErrorWithStatus("请重新登录");
                        } else if (status2.equals("maxLimit")) {
                            hud.showErrorWithStatus("已达当日操作上限");
                        } else if (status2.equals("error")) {
                            hud.showErrorWithStatus("发送邀请失败");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
//                发送申请
                case 13:
                    // Dismisses the masked overlay shown before requestJoinTeam, then shows the
                    // status. A status not listed below leaves nothing shown.
                    hud.dismiss();
                    String json3 = (String) msg.obj;
                    try {
                        String statuss = new JSONObject(json3).getString("status");
                        if (statuss.equals("ok")) {
                            hud.showInfoWithStatus("发送申请成功");
                        } else if (statuss.equals("already")) {
                            hud.showErrorWithStatus("24小时内已经发送过邀请");
                        } else if (statuss.equals("overflow")) {
                            hud.showErrorWithStatus("对方可加入球队超出限制");
                        } else if (statuss.equals("joined")) {
                            hud.showErrorWithStatus("已经是此球队成员");
                        } else if (statuss.equals("limit")) {
                            hud.showErrorWithStatus("请重新登录");
                        } else if (statuss.equals("error")) {
                            hud.showErrorWithStatus("发送申请失败");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Runs after every case, so any reply stops the pull-to-refresh spinner, including one
            // that was skipped as stale.
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * uid, token and the team id are read on the main thread, but tuid is read by the worker
     * thread when it builds the request. The message is posted even when the request throws, with
     * a null obj.
     */
    private void sendTeamInvite(final Team team) {
        final String uid = App.currentUser.getUid();
        final String token = App.currentUser.getToken();
        final String targetTeamId = team.getId() + "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                String identity;
                // The admin flag takes precedence: a team flagged as both captain and admin is
                // sent with identity "admin", and only a captain-only team sends "captain".
                if (team.getIsAdmin() == 1) {
                    identity = "admin";
                } else {
                    identity = "captain";
                }
                String json = null;
                try {
                    json = HttpApi.readJson("action=invite&type=toTeam&uid=" + uid
                            + "&token=" + token + "&targetUserId=" + tuid + "&targetTeamId="
                            + targetTeamId + "&identity=" + identity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.obj = json;
                msg.what = REFRESH;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Fetches every team of the current user and posts the raw string with code LOAD_MORE (10),
     * which the handler's case 10 turns into the invite sheet.
     */
    private void downloadTeamData() {//获取我的所有球队
        final String uid = App.currentUser.getUid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    json = HttpApi.readJson("action=getData&type=userAllTeamList&uid="
                            + uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.obj = json;
                msg.what = LOAD_MORE;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Asks to join the team whose id is in tuid and posts the raw reply with code 13. A failed
     * request still posts, with a null obj.
     */
    private void requestJoinTeam() {
        final String uid = App.currentUser.getUid();
        final String token = App.currentUser.getToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    json = HttpApi.readJson("action=join&type=team&uid=" + uid
                            + "&token=" + token + "&targetTeamId=" + tuid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.obj = json;
                msg.what = 13;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    //  获取热论
    private void getData() {
        final int gen = generation;
        new Thread(new Runnable() {
            JSONObject myJson;
            String json = null;
            String param;

            @Override
            public void run() {
                try {
                    //是否登陆
                    if (CheckUtil.isLogin()) {
                        String token = App.currentUser.getToken();
                        String uid = App.currentUser.getUid();
                        param = "action=getData&type=hotComment&aid=" + aId + "&page=" + pageCurrent + "&token=" + token + "&uid=" + uid;
                    } else {
                        param = "action=getData&type=hotComment&aid=" + aId + "&page=" + pageCurrent;
                    }
                    json = HttpApi.readJson(param);
                    JSONTokener jsonParser = new JSONTokener(json);
                    myJson = (JSONObject) jsonParser.nextValue();
                    Message msg = new Message();
                    msg.obj = myJson;
                    msg.what = DOWNLOAD_DATA;
                    msg.arg2 = gen;
                    mHandler.sendMessage(msg);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // A failed request or parse reports through postLoadFailed with the captured
                    // generation, so a failure from before a reload is ignored as well.
                    postLoadFailed(gen);
                } catch (Exception e) {
                    e.printStackTrace();
                    postLoadFailed(gen);
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread through mHandler.post. For the current generation it clears
     * loadingMore, stops the spinner and shows the unknown-error toast, so another scroll can
     * queue a load.
     */
    private void postLoadFailed(final int gen) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation) {
                    return;
                }
                loadingMore = false;
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getContext(), getString(R.string.toast_unknown_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }


    //    发表评论
    private void releaseComment() {
        //快速多次点击
        btnRelease.setEnabled(false);
        // The release button is disabled before this thread starts so repeated taps cannot send
        // duplicates. If the request or parsing throws, the button is enabled again on the main
        // thread.
        new Thread(new Runnable() {
            JSONObject myJson;
            String json = null;

            @Override
            public void run() {
                try {
                    String uid = App.currentUser.getUid();
                    String token = App.currentUser.getToken();
                    // Only the comment text is URL-encoded as UTF-8. aId, uid and token are added
                    // unencoded.
                    String mContent = URLEncoder.encode(content, "utf-8");
                    json = HttpApi.readJson("action=setData&type=subComment&aid=" + aId +
                            "&uid=" + uid + "&content=" + mContent + "&token=" + token);
                    JSONTokener jsonParser = new JSONTokener(json);
                    myJson = (JSONObject) jsonParser.nextValue();
                    Message msg = new Message();
                    msg.obj = myJson;
                    msg.what = RELEASE_COMMENT;//发贴事件
                    mHandler.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            btnRelease.setEnabled(true);
                            Toast.makeText(getContext(), getString(R.string.toast_unknown_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows the masked overlay, then sends a football-team join for tid. Its reply is case
     * JOIN_TEAM, and on an exception nothing is posted, so the overlay stays up.
     */
    private void joinTeam(final String tid) {
        hud.showWithMaskType(SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            JSONObject jsonObject;
            String json;

            @Override
            public void run() {
                try {
                    json = HttpApi.readJson("action=join&type=footballTeam&uid=" + App.currentUser.getUid() + "&tid=" + tid + "&token=" + App.currentUser.getToken());
                    JSONTokener jsonTokener = new JSONTokener(json);
                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = JOIN_TEAM;//加入足球队
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //点赞
    public void like(final String aid) {
        // The reply is handled by case LIKE_COMMENT, which updates only the like button.
        new Thread(new Runnable() {
            String json;

            @Override
            public void run() {
                try {
                    // On an exception nothing is posted, so the like button keeps its state.
                    json = HttpApi.readJson("action=setData&type=likeHotComment&aid=" + aid + "&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken());
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = LIKE_COMMENT;//点赞
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //    下拉刷新
    @Override
    public void onRefresh() {
        // With a connection, the rows are cleared, the generation is raised and the page reset,
        // then page 1 is fetched. Without one, the spinner stops and a toast is shown.
        if (CheckUtil.isNetworkConnected()) {
            adapter.clear();
            resetData();
            getData();
        } else {
            // 停止加载
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getContext(), getString(R.string.toast_network_connection_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
            // getCount counts the header row. With the header and 20 rows it is 21, so the last
            // visible position must be 20. With pageCurrent 2 and pages 5, page 3 is then queued.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                // getCount includes the header row, so this tests that the last row is visible. A
                // further page is requested only while pageCurrent is below pages and no load is
                // pending.
                if ((view.getLastVisiblePosition() == view.getCount() - 1)
                        && !loadingMore && (pageCurrent < pages)) {
                    // The load starts after 2000 ms on the handler. Only one delayed load is
                    // queued until its reply arrives.
                    loadingMore = true;
                    // The list view is the token for postAtTime, which lets resetData remove this
                    // runnable by that token if a reload comes first.
                    mHandler.postAtTime(new Runnable() {

                        @Override
                        public void run() {
                            // moreData runs first so that getData's thread reads the raised
                            // pageCurrent, and getData captures the generation current at this
                            // moment.
                            moreData();
                            getData();
                        }
                    }, view, SystemClock.uptimeMillis() + 2000);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            default:
                break;
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * One stateless listener class serves several views and branches on the clicked view's id. A
     * new instance is made for each view.
     */
    private class MyClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.commenter_content:
                    if (!CheckUtil.isLogin()) {
                        Action.startLogin(getContext());
                    }
                    break;
                // 发表评论
                case R.id.release:
                    // A logged-in user's text is trimmed, and only non-empty text is sent.
                    // Logged-out users go to login without the text being read.
                    if (CheckUtil.isLogin()) {
                        content = releaseContent.getText()
                                .toString().trim();
                        if (content.length() > 0) {
                            releaseComment();
                        } else {
                            Toast.makeText(getContext(), getString(R.string.toast_comment_empty),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Action.startLogin(getContext());
                    }
                    break;
                // APP中分享
                case R.id.share:
                    showSharePop();
                    break;
                // 点赞
                case R.id.likes:
                    if (CheckUtil.isLogin()) {
                        if (CheckUtil.isNetworkConnected()) {
                            // A like is sent only when listItem's liked string is exactly "false".
                            // Otherwise the already-liked message is shown.
                            if (listItem.getLiked().equals("false")) {
                                like(aId);
                            } else {
                                hud.showInfoWithStatus(getString(R.string.toast_liked));
                            }
                        } else {
                            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
                        }
                    } else {
                        Action.startLogin(getContext());
                    }
                    break;
                case R.id.quote_area:
                    // The quote type picks the screen, and each uses its own extra key: "aid" for
                    // news and video, "id" for a match, "uid" for a user and "tid" for a team. Any
                    // other type does nothing.
                    switch (listItem.getQuoteType()) {
                        case "news":
                            Intent intent = new Intent(getContext(),
                                    HotNewsContent.class);
                            intent.putExtra("aid",
                                    listItem.getQuoteId());
                            getContext().startActivity(intent);
                            break;
                        case "video":
                            Intent intent1 = new Intent(getContext(),
                                    HotVideoContent.class);
                            intent1.putExtra("aid",
                                    listItem.getQuoteId());
                            getContext().startActivity(intent1);
                            break;
                        case "match":
                            Intent intent2 = new Intent(getContext(),
                                    ActivityMatchContent.class);
                            intent2.putExtra("id", listItem.getQuoteId());
                            getContext().startActivity(intent2);
                            break;
                        case "user":
                            Intent intent3 = new Intent(getContext(),
                                    FriendActivity.class);
                            intent3.putExtra("uid",
                                    listItem.getQuoteId());
                            getContext().startActivity(intent3);
                            break;
                        case "team":
                            Intent intent4 = new Intent(getContext(),
                                    FootballTeamInfo.class);
                            intent4.putExtra("tid",
                                    listItem.getQuoteId());
                            getContext()
                                    .startActivity(intent4);
                            break;
                    }
                    break;
            }
        }

    }

    /**
     * 在平台上分享
     *
     * @param platform 平台名称
     */
    private void share(String platform, String text, String url) {
        ShareSDK.initSDK(getContext());
        OnekeyShare oks = new OnekeyShare();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setSilent(false);
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle("足球核心");
        // text是分享文本，所有平台都需要这个字段
        oks.setText(text);
        oks.setImagePath(url);
        oks.setUrl("http://www.sample-sports.example");

        // 启动分享GUI
        oks.show(getContext());
    }

    /**
     * 分享弹出框
     */
    private void showSharePop() {
        if (mView == null) {
            // 一个自定义的布局，作为显示的内容
            mView = LayoutInflater.from(getContext()).inflate(
                    R.layout.popup_share_layout, null);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        // The popup is configured first and shown afterwards. The drawable, animation, focus and
        // touch settings are applied on each call.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(mView, Gravity.BOTTOM | Gravity.CLIP_HORIZONTAL, 0, 0);
        // Any touch on the popup's content dismisses it. Returning false lets the touched child
        // handle the event too, so the share buttons still get their clicks.
        mView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        // The three share areas are looked up and bound to myListener on each show.
        LinearLayout btnWechat = (LinearLayout) mView.findViewById(R.id.wx_area);
        LinearLayout btnWechatFirend = (LinearLayout) mView.findViewById(R.id.wx_friend_area);
        LinearLayout btnWechatFavorite = (LinearLayout) mView.findViewById(R.id.wx_favorite);
        btnWechat.setOnClickListener(myListener);
        btnWechatFirend.setOnClickListener(myListener);
        btnWechatFavorite.setOnClickListener(myListener);
    }

    /**
     * Each share option first dismisses the popup, then shares the header's current content text
     * to its WeChat target: chat, Moments or Favorites. All three use the same image path.
     */
    private OnClickListener myListener = new OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wx_area:
                    popupWindow.dismiss();
                    share(Wechat.NAME, tContent.getText().toString(), "http://app.sample-sports.example/upload/201602141320024.jpeg");
                    break;

                case R.id.wx_friend_area:
                    popupWindow.dismiss();
                    share(WechatMoments.NAME, tContent.getText().toString(), "http://app.sample-sports.example/upload/201602141320024.jpeg");
                    break;
                case R.id.wx_favorite:
                    popupWindow.dismiss();
                    share(WechatFavorite.NAME, tContent.getText().toString(), "http://app.sample-sports.example/upload/201602141320024.jpeg");
                    break;
                default:
                    break;
            }
        }
    };

}
