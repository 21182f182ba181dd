/*
 * Binds each post in a list to a recycled row: the poster's avatar, text, images, profile tags,
 * team logos, like and comment counts, and an optional quoted user, team or match with two action
 * buttons. Taps start worker threads that call HttpApi.readJson and post the replies as Messages.
 * mHandlers tells team-list, invite and join replies apart by arg1, while handler receives like
 * replies by what. An invite runs in order: the tapped row sets inviteTuid, the user's teams are
 * fetched, captain or admin teams are offered in an action sheet, and the chosen team is sent as
 * an invite. Sharing loads the poster's avatar bitmap, saves it to storage and opens a popup whose
 * buttons hand the title, text and image path to OnekeyShare. Fields such as tuid, inviteTuid,
 * datas1, shareAnchor and the popup are shared by all rows, so the latest tap overwrites them.
 */
package com.solrovo.hexin.hot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.activity.ActivityMatchContent;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.footballTeam.FootballTeamInfo;
import com.solrovo.hexin.mine.entity.Team;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.search.FriendActivity;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;
import com.solrovo.hexin.util.NineGridView;
import com.solrovo.hexin.util.Time;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Lint suppression for the hard-coded /sdcard path that showSharePop builds.
 */
@SuppressLint("SdCardPath")
public class HotCommentListAdapter extends ArrayAdapter<ListData> {

    /**
     * Holder of the row being bound. getView reassigns it on every call, so it refers to the right
     * row only during that call.
     */
    private ViewHolder viewHolder;

    /**
     * Share popup content, inflated on the first share and reused for every later one.
     */
    private View mRootView;

    /**
     * Created once around mRootView and reused. ShareOnClickListener dismisses it before sharing.
     */
    private PopupWindow popupWindow;

    /**
     * Teams where the current user is captain or admin. The arg1 1 reply rebuilds it and the
     * action-sheet callback reads it later, so sheet indexes match indexes here.
     */
    private ArrayList<Team> datas1 = new ArrayList<Team>();

    /**
     * Layout inflated for each new row.
     */
    private int resourceId;
    private Context context;
    /**
     * Same list handed to ArrayAdapter, so changes made through it, such as the like flag, show up
     * in getItem.
     */
    private List<ListData> listData;
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * adapter's context here.
     */
    private HUD hud = new HUD(getContext());

    /**
     * Bound to the main looper because worker threads post here and the branches update the HUD
     * and dialogs. arg1 selects the reply: 1 is the team list, 2 an invite result, 3 a join
     * request result.
     */
    private Handler mHandlers = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            hud.dismiss();
            super.handleMessage(msg);
            // A null obj means readJson threw in the worker, so the user only sees the HUD
            // disappear.
            if (msg.obj == null) return;
            switch (msg.arg1) {
                case 1:
                    String json2 = (String) msg.obj;
                    try {
                        JSONObject js = new JSONObject(json2);
                        // getString throws JSONException when status is missing. The catch below
                        // only logs, so no sheet and no message appear.
                        String status = js.getString("status");
                        if (status.equals("ok")) {
                            datas1.clear();
                            JSONObject jso = new JSONObject(json2);
                            // posts holds one object per team.
                            JSONArray jsarr = jso.getJSONArray("posts");

                            for (int i = 0; i < jsarr.length(); i++) {
                                JSONObject jsonObject = jsarr.getJSONObject(i);
                                Team team = new Team();
                                // getInt and getString throw if a field is missing, and the catch
                                // below then aborts the whole list.
                                team.setId(jsonObject.getInt("id"));
                                team.setName(jsonObject.getString("name"));
                                team.setLogoUrl(jsonObject.getString("logoUrl"));
                                team.setCount(jsonObject.getInt("count"));
                                team.setAvgAge(jsonObject.getString("avgAge"));

                                // A team is collected once when the user is its captain, its admin
                                // or both. Teams where the user holds neither role
                                // are dropped.
                                if (jsonObject.getInt("isCaptain") == 1) {
                                    team.setIsCaptain(1);
                                }

                                if (jsonObject.getInt("isAdmin") == 1) {
                                    team.setIsAdmin(1);
                                }

                                if (jsonObject.getInt("isCaptain") == 1 || jsonObject.getInt("isAdmin") == 1) {
                                    datas1.add(team);
                                }

                            }
                            String[] teamss;
                            // Every eligible team produces a picker button. With zero
                            // teams, the error below is shown and the break leaves the switch, so
                            // no sheet appears.
                            if (datas1.size() > 0) {
                                // Button labels are the team names in datas1 order, so sheet
                                // position i maps to datas1.get(i).
                                teamss = new String[datas1.size()];
                                for (int i = 0; i < datas1.size(); i++) {
                                    teamss[i] = datas1.get(i).getName();
                                }
                            } else  {
                                hud.showErrorWithStatus("您还没有创建球队");
                                break;
                            }

                            // The sheet is rebuilt on every reply and kept in alertView. The
                            // cancel label is passed, and no destructive buttons are.
                            alertView = new AlertView("请选择邀请加入的球队", null, "取消", null, teamss,
                                    getContext(),
                                    AlertView.Style.ActionSheet, new OnItemClickListener() {

                                public void onItemClick(Object o, int position) {
                                    // Every case, default included, invites datas1.get(position).
                                    // For example, tapping the third team gives position 2 and
                                    // invites datas1.get(2). A negative position is ignored.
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
                                            if (position >= 0) {
                                                sendTeamInvite(datas1.get(position));
                                            }
                                            break;
                                    }
                                }
                            });
                            alertView.show();
                        } else {
                            // Any status other than ok shows the same no-team message as an empty
                            // list.
                            hud.showErrorWithStatus("您还没有创建球队");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    // Invite reply. Each known status maps to its own HUD message, and an unknown
                    // status shows nothing once the HUD is dismissed.
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String status = jsonObject.getString("status");
                        if (status.equals("ok")) {
                            hud.showInfoWithStatus("发送邀请成功");
                        } else if (status.equals("already")) {
                            hud.showErrorWithStatus("24小时内已经发送过邀请");
                        } else if (status.equals("forbidden")) {
                            hud.showErrorWithStatus("权限限制");
                        } else if (status.equals("overflow")) {
                            hud.showErrorWithStatus("对方可加入球队超出限制");
                        } else if (status.equals("joined")) {
                            hud.showErrorWithStatus("已经是此球队成员");
                        } else if (status.equals("self")) {
                            hud.showErrorWithStatus("不可邀请自己");
                        } else if (status.equals("limit")) {
                            hud.showErrorWithStatus("请重新登录");
                        } else if (status.equals("maxLimit")) {
                            hud.showErrorWithStatus("已达当日操作上限");
                        } else if (status.equals("error")) {
                            hud.showErrorWithStatus("发送邀请失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // Reply to requestJoinTeam, whose click handler showed a black-masked progress
                    // HUD. Statuses not listed below show nothing.
                    hud.dismiss();
                    String json1 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json1);
                        String status = jsonObject.getString("status");
                        if (status.equals("ok")) {
                            hud.showInfoWithStatus("发送申请成功");
                        } else if (status.equals("already")) {
                            hud.showErrorWithStatus("24小时内已经发送过邀请");
                        } else if (status.equals("overflow")) {
                            hud.showErrorWithStatus("您的可加入球队超出限制");
                        } else if (status.equals("joined")) {
                            hud.showErrorWithStatus("您已经是此球队成员");
                        } else if (status.equals("limit")) {
                            hud.showErrorWithStatus("请重新登录");
                        } else if (status.equals("error")) {
                            hud.showErrorWithStatus("发送申请失败");
                        }
                        // This break leaves the switch from inside the try. The break after the
                        // catch covers the exception path.
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    break;
            }

        }

    };

    /**
     * Last action sheet built for the invite flow.
     */
    private AlertView alertView;
    /**
     * Team id from the last tapped team quote. requestJoinTeam's worker reads it when the thread
     * runs, not when the method is called.
     */
    private String tuid;
    private String inviteTuid;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, which could
     * otherwise be collected before the avatar arrives.
     */
    private Target shareTarget;
    /**
     * Root view of the last tapped share button, used as the popup's anchor.
     */
    private View shareAnchor;

    /**
     * Keeps its own references to the context and list so listeners can read items by index at tap
     * time.
     */
    public HotCommentListAdapter(Context context, int resource, List<ListData> objects) {
        super(context, resource, objects);
        this.context=context;
        this.listData=objects;
        this.resourceId = resource;
    }

    /**
     * Item of the row being bound, overwritten by each getView call.
     */
    private ListData dataItem;
    /**
     * Text of the last shared post, set when share is tapped.
     */
    private String content;

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        dataItem = getItem(position);
        // Rows are recycled: a new view is inflated and its children are looked up once, then
        // later calls get the holder back from the tag. Each branch below therefore sets
        // visibility both ways, so a reused row keeps nothing from its last item.
        if (convertView == null) {
            // Inflated against the parent but not attached, since the list attaches rows itself.
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.imageContainer = (LinearLayout) convertView
                    .findViewById(R.id.image_container);

            viewHolder.avatar = (RoundedImageView) convertView.findViewById(R.id.avatar);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.dateline = (TextView) convertView.findViewById(R.id.dateline);
            viewHolder.username = (TextView) convertView.findViewById(R.id.username);
            viewHolder.btnComments = (TextView) convertView.findViewById(R.id.comments);
            viewHolder.btnLikes = (Button) convertView.findViewById(R.id.likes);
            viewHolder.nineGridView = (NineGridView) convertView.findViewById(R.id.nine_view);

            viewHolder.shareButton = (ImageButton) convertView.findViewById(R.id.share);

            viewHolder.ivVip = (ImageView) convertView.findViewById(R.id.iv_vip_connent);

            viewHolder.quoteArea = (LinearLayout) convertView
                    .findViewById(R.id.quote_area); // 引用链接区域
            viewHolder.tvZhao = (TextView) convertView.findViewById(R.id.tv_hot_fabu_type);
            viewHolder.tvOne = (TextView) convertView.findViewById(R.id.tv_hot_fabu_one);
            viewHolder.tvtwo = (TextView) convertView.findViewById(R.id.tv_hot_fabu_two);
            viewHolder.tvAge = (TextView) convertView.findViewById(R.id.age); // 年龄
            viewHolder.tvPosition = (TextView) convertView.findViewById(R.id.position); // 位置
            viewHolder.tvSex = (TextView) convertView.findViewById(R.id.sex); // 性别
            viewHolder.tvArea = (TextView) convertView.findViewById(R.id.area); // 地区
            viewHolder.tvIdentity = (TextView) convertView.findViewById(R.id.identity); // 身份
            viewHolder.view_list_teamLogo = (GridView) convertView.findViewById(R.id.teamLogos); // 队标展示的GridView
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 动态评论的图片
        if (dataItem.getImagesUrl() != null && dataItem.getImagesUrl().size() > 0) {
            viewHolder.nineGridView.setVisibility(View.VISIBLE);
            viewHolder.nineGridView.setImagesData(dataItem);
        } else {
            viewHolder.nineGridView.setVisibility(View.GONE);
        }

        viewHolder.content.setText(dataItem.getContent());
        // 区分是否VIP
        if (dataItem.getUser().getVip().equals("1")) {
            viewHolder.username.setTextColor(Color.RED);
            viewHolder.ivVip.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivVip.setVisibility(View.GONE);
            viewHolder.username.setTextColor(Color.BLACK);
        }
        viewHolder.username.setText(dataItem.getUser().getUsername());

        // The stored date string is parsed with the yyyy-MM-dd HH:mm:ss pattern into a timestamp,
        // which Time then formats for display.
        viewHolder.dateline.setText(Time.getStandardDate(Time.getTimestamp(dataItem.getDate(),"yyyy-MM-dd HH:mm:ss"))); // 设置评论的时间
        // Only the exact string "false" gets the normal color. "true" or any other value gets the
        // like color, so after a local like sets "true" the next bind recolors the button.
        if (dataItem.getLiked().equals("false")) {
            viewHolder.btnLikes.setTextColor(getContext().getResources().getColor(R.color.listFontPrimary));
        } else {
            viewHolder.btnLikes.setTextColor(getContext().getResources().getColor(R.color.likeColor));
        }

        viewHolder.btnLikes.setText(String.valueOf(dataItem.getLikes()));
        viewHolder.btnComments.setText(String.valueOf(dataItem.getComments()));

        viewHolder.tvArea.setText(dataItem.getArea()); // 设置地区

        // A new logo adapter is built on every bind, so a recycled row's grid always shows this
        // item's logos.
        if( dataItem.getTeamLogo()!=null && dataItem.getTeamLogo().size()>0){
            viewHolder.view_list_teamLogo.setVisibility(View.VISIBLE);
            HotCommentListLogoAdapter adapter = new HotCommentListLogoAdapter(getContext(), R.layout.hot_list_comment_layout_item, dataItem.getTeamLogo());
            viewHolder.view_list_teamLogo.setAdapter(adapter);
        }else

        {
            viewHolder.view_list_teamLogo.setVisibility(GridView.GONE);
        }
        // 性别
        if (dataItem.getUser().getSexCode() != null && dataItem.getUser().getSexCode().length() > 0) {
            // Code "1" shows the male sign and "2" the female sign, each with its own rounded
            // background. Any other code hides the tag.
            switch (dataItem.getUser().getSexCode()) {
                case "1":
                    viewHolder.tvSex.setText("♂");
                    viewHolder.tvSex.setBackgroundResource(R.drawable.border_radius_5); // 设置形状
                    viewHolder.tvSex.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    viewHolder.tvSex.setText("♀");
                    viewHolder.tvSex.setBackgroundResource(R.drawable.border_radius_3);
                    viewHolder.tvSex.setVisibility(View.VISIBLE);
                    break;
                default:
                    viewHolder.tvSex.setVisibility(View.GONE);
                    break;
            }
        } else {
            viewHolder.tvSex.setVisibility(View.GONE);
        }

        // 年龄
        if (dataItem.getAge() != null && dataItem.getAge().length() > 0) {
            viewHolder.tvAge.setText(dataItem.getAge());
            viewHolder.tvAge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvAge.setVisibility(View.GONE);
        }
        // 身份
        if (dataItem.getUser().getIdentity() != null && dataItem.getUser().getIdentity().length() > 0) {
            viewHolder.tvIdentity.setVisibility(View.VISIBLE);
            viewHolder.tvIdentity.setText(dataItem.getUser().getIdentity());

        } else {
            viewHolder.tvIdentity.setVisibility(View.GONE);
        }

        // 位置
        if (dataItem.getUser().getPosition() != null && dataItem.getUser().getPosition().length() > 0) {
            viewHolder.tvPosition.setVisibility(View.VISIBLE);
            viewHolder.tvPosition.setText(dataItem.getUser().getPosition());
        } else {
            viewHolder.tvPosition.setVisibility(View.GONE);
        }

        // 引用链接
        if (dataItem.getQuoteId() == null || dataItem.getQuoteId().equals("0")) {
            viewHolder.quoteArea.setVisibility(View.GONE);
        } else {
            viewHolder.quoteArea.setOnClickListener(new click(position));
            viewHolder.quoteArea.setVisibility(View.GONE);
            switch (dataItem.getQuoteType()) {

                case "user":

                    viewHolder.quoteArea.setVisibility(View.VISIBLE);
                    viewHolder.tvZhao.setText("找");
                    viewHolder.tvOne.setText("查看详情");
                    viewHolder.tvtwo.setText("来我战队");

                    // 查看详情
                    viewHolder.tvOne.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens the quoted user's profile by uid. A logged-out user is sent to
                            // login instead.
                            if (CheckUtil.isLogin()) {
                                Intent intent = new Intent(getContext(), FriendActivity.class);
                                intent.putExtra("uid", listData.get(position).getQuoteId());
                                getContext().startActivity(intent);
                            } else {
                                Action.startLogin(context);
                            }

                        }
                    });

                    // The type badge color depends on the quote type: blue here, orange for team,
                    // and the dialog button color for match.
                    viewHolder.tvZhao.setBackgroundColor(context.getResources().getColor(R.color.blue));

                    // 来我战队
                    viewHolder.tvtwo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (CheckUtil.isLogin()) {

                                // inviteTuid is a single field shared by every row. A "user" quote
                                // stores the poster's uid here as the invite target, apart from
                                // tuid, which holds the quoted team id. The worker thread reads it when
                                // it runs.
                                inviteTuid = listData.get(position).getUser().getUid();
                                // Starts the invite flow. The team list arrives at mHandlers with
                                // arg1 1.
                                downloadTeamData();

                            } else {
                                Action.startLogin(context);
                            }

                        }
                    });
                    break;

                case "team":

                    viewHolder.quoteArea.setVisibility(View.VISIBLE);
                    viewHolder.tvZhao.setText("招");
                    viewHolder.tvOne.setText("查看详情");
                    viewHolder.tvtwo.setText("我来加入");

                    // 查看详情
                    viewHolder.tvOne.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (CheckUtil.isLogin()) {
                                Intent intent = new Intent(getContext(), FootballTeamInfo.class);
                                intent.putExtra("tid", listData.get(position).getQuoteId());
                                getContext().startActivity(intent);
                            } else {
                                Action.startLogin(context);
                            }
                        }
                    });

                    viewHolder.tvZhao.setBackgroundColor(context.getResources().getColor(R.color.oranges));

                    // 加入球队
                    viewHolder.tvtwo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (CheckUtil.isLogin()) {

                                // The quoted team id goes into the shared tuid field for
                                // requestJoinTeam's worker. The progress HUD shown next is
                                // dismissed by mHandlers when the arg1 3 reply arrives.
                                tuid = listData.get(position).getQuoteId();
                                hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
                                requestJoinTeam();

                            } else {
                                Action.startLogin(context);
                            }
                        }
                    });

                    break;
                case "match":

                    viewHolder.quoteArea.setVisibility(View.VISIBLE);
                    viewHolder.tvZhao.setText("约");
                    viewHolder.tvOne.setText("查看详情");

                    // An isMatch of 0 labels the button as still waiting for a challenger. Any
                    // other value labels it as already answered.
                    if (listData.get(position).getIsMatch() == 0) {
                        viewHolder.tvtwo.setText("等待应战");
                    } else {
                        viewHolder.tvtwo.setText("已有应战");
                    }

                    // 查看详情
                    viewHolder.tvOne.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens the match by quote id without a login check, unlike the user
                            // and team detail buttons.
                            Intent intent = new Intent(getContext(), ActivityMatchContent.class);
                            intent.putExtra("id", listData.get(position).getQuoteId());
                            getContext().startActivity(intent);
                        }
                    });

                    viewHolder.tvZhao.setBackgroundColor(context.getResources().getColor(R.color.dialog_button_text_color));
                    // This empty listener replaces any listener left by a recycled user or team
                    // row, so tapping here does nothing.
                    viewHolder.tvtwo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });

                    break;

                case "news":

                    break;

                case "video":

                    break;

                default:
                    break;
            }
        }

        // Share and like use one listener class, which dispatches on the tapped view's id.
        viewHolder.shareButton.setOnClickListener(new click(position));

        viewHolder.btnLikes.setOnClickListener(new click(position));

        // With an avatar URL, Picasso loads it into the row and tags the request with the context.
        // Without one, the pending request for this view is cancelled, so a load started for an
        // earlier item cannot replace the default avatar.
        if (getItem(position).getUser().getAvatarUrl().length() > 0) {
            Picasso.with(getContext())
                    .load(getItem(position).getUser().getAvatarUrl())
                    .placeholder(R.drawable.avatar_default)
                    .error(R.drawable.avatar_default).
                    tag(context).
                    into(viewHolder.avatar);
        } else {
            Picasso.with(getContext()).cancelRequest(viewHolder.avatar);
            viewHolder.avatar.setImageResource(R.drawable.avatar_default);
        }

        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (CheckUtil.isLogin()) {
                    Log.i("123", "" + position);
                    Log.i("123", "" + listData.get(position).getUser().getUsername());
                    Log.i("123", "" + listData.get(0).getUser().getUsername());
                    // Opens the poster's profile by uid. Logged-out users go to login.
                    context.startActivity(new Intent(context, FriendActivity.class).
                            putExtra("uid", listData.get(position).getUser().getUid()));
                } else {
                    Action.startLogin(getContext());
                }

            }
        });

        return convertView;
    }

    /**
     * Remembers the row index it was created for and reads listData when tapped, so it sees
     * whichever item is at that index at tap time.
     */
    class click implements View.OnClickListener {

        public int position;

        public click(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share:

                    // Kept in the shared content field. The popup itself uses the title and text
                    // passed to showSharePop.
                    content = listData.get(position).getContent();

                    // The share popup opens only after the poster's avatar bitmap, or the default
                    // avatar when there is no URL, loads. If the
                    // load fails, onBitmapFailed does nothing and no popup appears.
                    shareAnchor = v.getRootView();
                    shareTarget = new Target() {

                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                            // Title is the poster's username and text is the post body, both read
                            // again when the bitmap arrives.
                            showSharePop(listData.get(position).getUser().getUsername(), listData.get(position).getContent(), bitmap);

                        }

                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }


                    };
                    // An empty URL falls back to the bundled default avatar, so a bitmap is still
                    // produced.
                    if (listData.get(position).getUser().getAvatarUrl().length() > 0) {
                        Picasso.with(getContext()).load(listData.get(position).getUser().getAvatarUrl()).into(shareTarget);
                    } else {
                        Picasso.with(getContext()).load(R.drawable.avatar_default).into(shareTarget);
                    }

                    break;
                case R.id.likes:
                    // A like needs login first, then a network check, before the liked flag is
                    // examined.
                    if (CheckUtil.isLogin()) {
                        if (CheckUtil.isNetworkConnected()) {
                            // An already liked post only shows a notice. "false" triggers the
                            // like, and any other value does nothing.
                            if (listData.get(position).getLiked().equals("true")) {
                                hud.showInfoWithStatus(getContext().getString(R.string.toast_liked));
                            } else if (listData.get(position).getLiked().equals("false")) {

                                // The like is applied locally right after the request starts. For
                                // example, likes 4 becomes 5 and liked becomes "true", and
                                // notifyDataSetChanged redraws the row without waiting for the
                                // server.
                                like(listData.get(position).getId());
                                listData.get(position).setLiked("true");
                                listData.get(position).setLikes(listData.get(position).getLikes() + 1);
                                notifyDataSetChanged();

                            }

                        } else {
                            // Offline taps only show a notice, so the local count is unchanged.
                            hud.showInfoWithStatus(getContext().getString(R.string.toast_network_connection_failed));
                        }
                    } else {
                        Action.startLogin(getContext());
                    }
                    break;
            }
        }
    }

    /**
     * Sends a join request for the team in tuid with the current user's uid and token. The reply,
     * or null if the call threw, goes to mHandlers with arg1 3.
     */
    private void requestJoinTeam() {

        // uid and token are read on the calling thread before the worker starts, while tuid is
        // read inside run.
        final String uid = App.currentUser.getUid();
        final String token = App.currentUser.getToken();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    json = HttpApi.readJson("action=join&type=team&uid=" + uid + "&token=" + token + "&targetTeamId=" + tuid);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message msg = new Message();
                msg.obj = json;
                msg.arg1 = 3;
                // Sent even when json is null, so the handler can still dismiss the progress HUD.
                mHandlers.sendMessage(msg);

            }
        }).start();

    }

    /**
     * Fetches every team of the current user and posts the raw reply, or null, to mHandlers with
     * arg1 1, which builds the team picker.
     */
    private void downloadTeamData() {

        final String uid = App.currentUser.getUid();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    json = HttpApi.readJson("action=getData&type=userAllTeamList&uid=" + uid);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message msg = new Message();
                msg.obj = json;
                msg.arg1 = 1;
                mHandlers.sendMessage(msg);

            }
        }).start();

    }

    /**
     * Invites the user held in inviteTuid to the given team. The result, or null on failure, is posted
     * with arg1 2.
     */
    private void sendTeamInvite(final Team team) {

        final String uid = App.currentUser.getUid();
        final String token = App.currentUser.getToken();
        final String targetTeamId = "" + team.getId();  // 本人的队伍ID

        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                String identity;
                // A team where the user is admin sends identity admin even if they are also
                // captain. Otherwise captain is sent, the only other role datas1's filter lets
                // through.
                if (team.getIsAdmin() == 1) {
                    identity = "admin";
                } else {
                    identity = "captain";
                }
                try {
                    json = HttpApi.readJson("action=invite&type=toTeam&uid=" + uid + "&token=" + token + "&targetUserId=" + inviteTuid + "&targetTeamId=" + targetTeamId + "&identity=" + identity);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message msg = new Message();
                msg.obj = json;
                msg.arg1 = 2;
                mHandlers.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that built the
     * adapter. what 1 carries a parsed like reply, and what 3 carries a join reply string under
     * the key json in the message data.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 3:
                    String json3 = msg.getData().getString("json");
                    joinTeamStatus(json3);
                    break;

                case 1:
                    // 评论点赞
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // optString returns an empty string when status is missing, so only a liked
                    // status shows the notice and every other reply is silent.
                    String status_like = jsonObject.optString("status");
                    if (status_like.equals("liked")) {
                        hud.showInfoWithStatus(getContext().getString(R.string.toast_liked));
                    }

                    break;
            }
        }
    };

    /**
     * Calls the like endpoint for the post id with the current user's credentials and parses the
     * reply on the worker thread. If the call throws or the reply is not a JSON object, the
     * exception is logged and no message is sent, so the local like stays applied.
     */
    private void like(final String aid) {
        new Thread(new Runnable() {
            public void run() {

                String json = null;
                try {
                    json = HttpApi.readJson("action=setData&type=likeHotComment&aid=" + aid + "&uid=" + App.currentUser.getUid()
                            + "&token=" + App.currentUser.getToken());
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 1;
                    // what 1 routes this to the like branch of handler, not to mHandlers.
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }

    /**
     * Shows the share sheet full-window over shareAnchor. The view and popup are created once, and
     * listeners are set again on every call so the buttons carry the latest title, text and image.
     */
    private void showSharePop(String title, String text, Bitmap bitmap) {
        if (mRootView == null)

            mRootView = LayoutInflater.from(context).inflate(R.layout.popup_share_layout, null);

        if (popupWindow == null) {
            popupWindow = new PopupWindow(mRootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        // Settings are applied again on each call because the same PopupWindow is reused.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.setOutsideTouchable(false);
        // 获得焦点
        popupWindow.setFocusable(true);
        // 可以获得触摸事件
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(shareAnchor, 88, 0, 0);
        // Any touch that reaches the root view closes the popup. Returning false leaves the event
        // unconsumed.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                return false;
            }
        });

        // The avatar bitmap is saved under the name shareImage, and the image is then referenced
        // by a fixed path built from that same name.
        Action.writeBitmapToSdcard("shareImage", bitmap);
        String imageUri = "/sdcard/Hexin/" + "shareImage" + ".png";

        LinearLayout btnWechat = (LinearLayout) mRootView.findViewById(R.id.wx_area);
        LinearLayout btnWechatFirend = (LinearLayout) mRootView.findViewById(R.id.wx_friend_area);
        LinearLayout btnWechatFavorite = (LinearLayout) mRootView.findViewById(R.id.wx_favorite);

        // All three buttons get the same title, text and image path. ShareOnClickListener picks
        // the platform from the clicked view's id.
        btnWechat.setOnClickListener(new ShareOnClickListener(title , text, imageUri));
        btnWechatFirend.setOnClickListener(new ShareOnClickListener(title , text, imageUri));
        btnWechatFavorite.setOnClickListener(new ShareOnClickListener(title , text, imageUri));

    }

    /**
     * Dismisses the popup, then shares to the platform matching the tapped area: Wechat chat,
     * moments or favorites.
     */
    class ShareOnClickListener implements View.OnClickListener {

        private String imageUri;
        private String text;
        private String title;

        public ShareOnClickListener(String title, String text, String imageUri) {
            this.imageUri = imageUri;
            this.text = text;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wx_area:
                    popupWindow.dismiss();
                    share(Wechat.NAME, title, text, imageUri);
                    break;
                case R.id.wx_friend_area:
                    popupWindow.dismiss();
                    share(WechatMoments.NAME, title, text, imageUri);
                    break;
                case R.id.wx_favorite:
                    popupWindow.dismiss();
                    share(WechatFavorite.NAME, title, text, imageUri);
                    break;
            }

        }

    }

    /**
     * Initializes ShareSDK with the adapter's context and shows a OnekeyShare dialog carrying the
     * title, text, saved image and the app share URL. A null platform leaves the platform unset.
     */
    private void share(String platform, String title, String text, String imageUri) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        if (platform != null) {
            oks.setPlatform(platform);
        }

        oks.setSilent(false);

        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle(title);

        oks.setText(text);

        oks.setImagePath(imageUri);

        oks.setUrl(AppUtil.AppShareUrl);
        oks.show(getContext());
    }

    /**
     * Child views of one row, looked up once per inflated view and stored in its tag.
     */
    private class ViewHolder {
        RoundedImageView avatar;
        TextView content;
        TextView dateline;
        TextView username;
        TextView btnComments;
        Button btnLikes;
        LinearLayout imageContainer;
        NineGridView nineGridView;
        ImageButton shareButton;

        LinearLayout quoteArea; // 引用区域
        TextView tvZhao; // 引用类型
        TextView tvOne; // 查看详情
        TextView tvtwo; // 第二个操作按钮
        TextView tvAge; // 年龄
        TextView tvPosition; // 位置
        TextView tvSex; // 性别
        TextView tvArea; // 地区
        TextView tvIdentity; // 身份
        GridView view_list_teamLogo; // 队标gridview
        ImageView ivVip;

    }

    /**
     * 加入球队请求加入返回信息
     */
    private void joinTeamStatus(String myJson) {
        // Parses the reply as a JSON object and shows a HUD message for each status. ok also
        // clears the current user's football team with setMyFootballTeam(null). An unknown or
        // missing status shows the unknown-error message, and a null or non-object reply throws
        // and is only logged.
        try {
            JSONTokener jsonTokener = new JSONTokener(myJson);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            switch (jsonObject.optString("status")) {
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


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
