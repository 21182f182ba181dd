/*
 * Exercises the hot feed, post detail, posting and sharing screens of MainActivity's hot tab under
 * Robolectric, using the server, app and waiting and typing steps it inherits from TestServer.
 * Each test seeds posts, teams or replies in the server store, opens a screen, acts on it and
 * checks the screen and the stored records. Static helpers at the end find tab fragments, feed
 * rows and dialog text, force scroll and refresh events through private listeners and read
 * recorded shares; HotNewsTest uses them too. Bimp's static picture lists and OnekeyShare's
 * recorded shares are shared across screens and tests, so tests that depend on them reset or count
 * relative to their current size.
 */
package com.solrovo.hexin.hot;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovo.hexin.App;
import com.solrovo.hexin.MainActivity;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.activityRelease.MatchRelease;
import com.solrovo.hexin.footballTeam.FootballTeamInfo;
import com.solrovo.hexin.hotRelease.Bimp;
import com.solrovo.hexin.hotRelease.HotCommentRelease;
import com.solrovo.hexin.hotRelease.PhotoActivity;
import com.solrovo.hexin.login.Login;
import com.solrovo.hexin.mine.PointActivity;
import com.solrovo.hexin.models.Comment;
import com.solrovo.hexin.mine.fansItemModify.MyFansActivity;
import com.solrovo.hexin.search.FriendActivity;
import com.solrovo.hexin.shop.GuessActivity;
import com.solrovo.hexin.shop.ShopActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hot feed and its posts, from the hot tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HotTest extends TestServer {

    /**
     * City and area give screens a known place; storage and camera permissions let posting screens
     * read and write pictures without a prompt.
     */
    @Before
    public void setUp() {
        App.setCity("深圳市");
        App.setArea("南山区");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Clears the properties the feed test sets so they do not carry into later tests.
        System.clearProperty("hexin.city");
        System.clearProperty("hexin.district");
    }

    @Test
    public void hotTabLoadsTheCitysFeedMoreAtTheEndAndAgainOnPull() throws Exception {
        // With no city in App, the feed has to find its city; the properties name the city and
        // district this test expects it to end up with.
        App.setCity(null);
        System.setProperty("hexin.city", "珠海市");
        System.setProperty("hexin.district", "香洲区");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CONTROL_LOCATION_UPDATES, Manifest.permission.LOCATION_HARDWARE);
        for (int i = 1; i <= 12; i++) {
            // Twelve posts in that city, two more than one page.
            post("50003", "珠海市", "珠海约球" + i);
        }
        final HotComment feed = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), HotComment.class);
        // First page of 10, newest first.
        waitFor(() -> feed.adapter.getCount() == 10);
        assertEquals("珠海约球12", feed.adapter.getItem(0).getContent());
        scrollToEnd(feed.listView);
        waitFor(() -> feed.adapter.getCount() == 12);
        post("50004", "珠海市", "珠海约球13");
        // Pulling to refresh has no public trigger, so the listener is read from
        // SwipeRefreshLayout's private field and called directly; the refreshed list is back to
        // one page of 10 with the new post on top.
        listener(HotComment.swipeRefreshLayout, SwipeRefreshLayout.class, "mListener", SwipeRefreshLayout.OnRefreshListener.class).onRefresh();
        waitFor(() -> feed.adapter.getCount() == 10 && feed.adapter.getItem(0).getContent().equals("珠海约球13"));
    }

    @Test
    public void bannerAdOpensItsPageWithTheLoginAndSharesIt() throws Exception {
        JSONObject me = logIn("adreader", "13900005003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager banner = (ViewPager) ((ViewGroup) tab(main, HotComment.class).getView().findViewById(R.id.list_head_viewpager)).getChildAt(0);
        // The banner is ready once both ads are its children; child 1 is the second ad.
        waitFor(() -> banner.getChildCount() == 2);
        banner.getChildAt(1).performClick();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals("http://app.example/mobile/ad/vote.html", ad.getStringExtra("url"));
        AD page = Robolectric.buildActivity(AD.class, ad).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
        // The ad page appends the logged-in user's uid and token to the ad's URL as query
        // parameters.
        assertEquals("http://app.example/mobile/ad/vote.html?uid=" + me.getString("uid") + "&token=" + me.getString("token"),
                shadowOf(web).getLastLoadedUrl());
        // A URL on another host is loaded as given, without the login appended.
        AD other = Robolectric.buildActivity(AD.class, new Intent(ad).putExtra("url", "http://shop.example/sale.html")).setup().get();
        assertEquals("http://shop.example/sale.html",
                shadowOf((WebView) ((ViewGroup) other.findViewById(R.id.container)).getChildAt(0)).getLastLoadedUrl());
        page.findViewById(R.id.nav_action).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.wx_friend_area).performClick();
        // The share from the ad page is recorded with the ad's author and title.
        assertTrue(lastShare().startsWith("WechatMoments|足球核心|最佳球队投票|"));
    }

    @Test
    public void headerShortcutsOpenTheirScreensAndLoginWhenLoggedOut() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View header = tab(controller.get(), HotComment.class).getView();
        int[] shortcuts = {R.id.ll_comment_guess, R.id.ll_comment_point, R.id.ll_comment_jifen, R.id.ll_comment_fans};
        Class<?>[] screens = {GuessActivity.class, PointActivity.class, ShopActivity.class, MyFansActivity.class};
        // Logged out, each of the four shortcuts sends the user to Login instead of its screen.
        for (int id : shortcuts) {
            header.findViewById(id).performClick();
            assertEquals(Login.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        }
        logIn("shortcut", "13900005004");
        // Pausing and resuming lets the screen pick up the login made meanwhile.
        controller.pause().resume();
        // Shortcuts and screens are parallel arrays: shortcut i must open screen i.
        for (int i = 0; i < shortcuts.length; i++) {
            header.findViewById(shortcuts[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void likesAPostInTheFeedAndInItsDetailOnce() throws Exception {
        String uid = logIn("liker", "13900005005").getString("uid");
        String inDetail = post("50003", "深圳市", "详情里点赞");
        String inFeed = post("50003", "深圳市", "列表里点赞");
        final HotComment feed = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), HotComment.class);
        final Button likes = (Button) row(feed, 0, "列表里点赞").findViewById(R.id.likes);
        likes.performClick();
        // Waits for both the stored like count and the button text to reach 1.
        waitFor(() -> server.store.find("hotComments", "aid", inFeed).getInt("likes") == 1 && likes.getText().toString().equals("1"));
        likes.performClick();
        // A second like is refused with a HUD and no request result changes.
        assertTrue(hud("您已经赞过了"));

        final HotCommentContent detail = detail(inDetail);
        detail.findViewById(R.id.likes).performClick();
        waitFor(() -> text(detail, R.id.likes).equals("1"));
        // The like is recorded in hotLikes under the logged-in user's uid.
        assertEquals(uid, server.store.table("hotLikes").get(server.store.table("hotLikes").size() - 1).getString("uid"));
        detail.findViewById(R.id.likes).performClick();
        waitFor(() -> hud("您已经赞过了"));
        // After the refused second like the stored count is still 1.
        assertEquals(1, server.store.find("hotComments", "aid", inDetail).getInt("likes"));
    }

    @Test
    public void aRowSharesToTheThreeWechatTargetsAndOpensThePostersProfile() throws Exception {
        logIn("sharer", "13900005006");
        post("50004", "深圳市", "分享这条热论");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View row = row(tab(main, HotComment.class), 0, "分享这条热论");
        for (int target : new int[]{R.id.wx_area, R.id.wx_friend_area, R.id.wx_favorite}) {
            // Each target is measured against the share count just before its click, so exactly
            // one share is recorded per target.
            final int shown = OnekeyShare.shared.size();
            row.findViewById(R.id.share).performClick();
            waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(target).performClick();
            assertEquals(shown + 1, OnekeyShare.shared.size());
        }
        // Three shares were recorded in order, so size minus 3 is the first one, from the first
        // target.
        assertTrue(OnekeyShare.shared.get(OnekeyShare.shared.size() - 3).startsWith("Wechat|晓雯|分享这条热论|"));
        assertTrue(lastShare().startsWith("WechatFavorite|晓雯|分享这条热论|"));
        row.findViewById(R.id.avatar).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendActivity.class.getName(), profile.getComponent().getClassName());
        // The avatar opens the poster's profile with the poster's uid.
        assertEquals("50004", profile.getStringExtra("uid"));
    }

    @Test
    public void quoteActionsInviteThePosterIntoMyTeamAndJoinTheQuotedTeam() throws Exception {
        String me = logIn("inviter", "13900005007").getString("uid");
        String myTeam = team(me, "珠江猛虎");
        String seeker = server.store.addUser("求队", "13900005008", "pw").getString("uid");
        // A recruiting post quoting an existing team, and a seeker post quoting the seeker's own
        // user id.
        String recruit = post("50002", "深圳市", "福田联队招人", "team", "50102");
        post(seeker, "深圳市", "找个球队踢球", "user", seeker);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The seeker's post was stored last, so it is row 0.
        View row = row(tab(main, HotComment.class), 0, "找个球队踢球");
        row.findViewById(R.id.tv_hot_fabu_one).performClick();
        assertEquals(seeker, shadowOf(main).getNextStartedActivity().getStringExtra("uid"));
        // The invite action shows a dialog listing the logged-in user's teams; clicking the team
        // name sends the invite.
        row.findViewById(R.id.tv_hot_fabu_two).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "珠江猛虎"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "珠江猛虎");
        waitFor(() -> hud("发送邀请成功"));
        JSONObject invite = last("notice");
        // The invite notice goes to the seeker and names the inviter's team.
        assertEquals("inviteToTeam|" + seeker + "|" + myTeam, invite.getString("typeName") + "|" + invite.getString("to") + "|" + invite.getString("tid"));

        HotCommentContent detail = detail(recruit);
        // On a post quoting a team, the second action reads as a join button.
        assertEquals("我来加入", text(detail, R.id.tv_hot_fabu_two));
        detail.findViewById(R.id.tv_hot_fabu_one).performClick();
        Intent team = shadowOf(detail).getNextStartedActivity();
        assertEquals(FootballTeamInfo.class.getName() + " 50102", team.getComponent().getClassName() + " " + team.getStringExtra("tid"));
        detail.findViewById(R.id.tv_hot_fabu_two).performClick();
        waitFor(() -> hud("发送申请成功"));
        JSONObject join = last("notice");
        // The join request goes to the recruit post's author, with the applicant's uid stored in
        // the notice's aid field.
        assertEquals("joinTeam|50002|" + me, join.getString("typeName") + "|" + join.getString("to") + "|" + join.getString("aid"));
    }

    @Test
    public void detailShowsThePostAndItsRepliesPageByPage() throws Exception {
        String aid = post("50001", "深圳市", "回复分页");
        // Twelve replies with the same timestamp, one page plus two.
        for (int i = 1; i <= 12; i++) {
            server.store.table("hotReplies").add(new JSONObject().put("aid", aid).put("id", server.store.newId())
                    .put("uid", "50002").put("content", "回复" + i).put("dateline", "2016-05-01 11:00:00"));
        }
        HotCommentContent detail = detail(aid);
        final ListView list = (ListView) detail.findViewById(R.id.list_content);
        // 11 items are the post's own item at index 0 plus the first 10 replies, while the
        // comments label shows all 12.
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals("12", text(detail, R.id.comments));
        // Index 1 is the newest reply, the last one added.
        assertEquals("回复12", ((Comment) list.getAdapter().getItem(1)).getContent());
        scrollToEnd(list);
        // After the next page the list holds 13 items and ends with the two oldest replies, for
        // example index 11 is the second reply added.
        waitFor(() -> list.getAdapter().getCount() == 13 && ((Comment) list.getAdapter().getItem(11)).getContent().equals("回复2"));
        assertEquals("回复12", ((Comment) list.getAdapter().getItem(1)).getContent());
    }

    @Test
    public void replyToAPostShowsAndCounts() throws Exception {
        String uid = logIn("replier", "13900005009").getString("uid");
        String aid = post("50003", "深圳市", "求回复");
        final HotCommentContent detail = detail(aid);
        EditText box = (EditText) detail.findViewById(R.id.commenter_content);
        // the tap that focuses the box (Robolectric's activity reports the focus it is told)
        box.requestFocus();
        shadowOf(detail).setCurrentFocus(box);
        box.setText("好球！");
        detail.findViewById(R.id.release).performClick();
        final ListView list = (ListView) detail.findViewById(R.id.list_content);
        // The new reply appears as item 1, right after the post, and the comment count goes from 0
        // to 1.
        waitFor(() -> list.getAdapter().getCount() == 2 && ((Comment) list.getAdapter().getItem(1)).getContent().equals("好球！"));
        assertEquals("1", text(detail, R.id.comments));
        // The input box is cleared after a successful reply.
        assertEquals("", text(detail, R.id.commenter_content));
        assertEquals(aid + "|" + uid, last("hotReplies").getString("aid") + "|" + last("hotReplies").getString("uid"));
    }

    @Test
    public void aPostWrittenFromTheFeedShowsThereAfterwards() throws Exception {
        String me = logIn("seeker", "13900005010").getString("uid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final HotComment feed = tab(main, HotComment.class);
        feed.getView().findViewById(R.id.list_hot_comment_release).performClick();
        final HotCommentRelease release = Robolectric.buildActivity(HotCommentRelease.class, shadowOf(main).getNextStartedActivity()).setup().get();
        type(release, R.id.release_content, "寻找周末球队");
        // Choosing this kind makes the post quote the poster's own user id.
        oneKey(release, "寻组织");
        release.findViewById(R.id.nav_action).performClick();
        waitFor(release::isFinishing);
        assertEquals("user|" + me, last("hotComments").getString("quoteType") + "|" + last("hotComments").getString("quoteId"));
        // The feed, updated after posting, shows the post's type mark on row 0.
        assertEquals("找", ((TextView) row(feed, 0, "寻找周末球队").findViewById(R.id.tv_hot_fabu_type)).getText().toString());
    }

    @Test
    public void postWithAPictureUploadsIt() throws Exception {
        logIn("picPoster", "13900005001");
        final HotCommentRelease release = Robolectric.buildActivity(HotCommentRelease.class,
                new Intent(app, HotCommentRelease.class)).setup().get();
        type(release, R.id.release_content, "周日约球");
        // photo() starts the camera for a result with an output URI; the test writes the picture
        // there itself and then returns RESULT_OK.
        release.photo();
        Intent camera = shadowOf(release).getNextStartedActivityForResult().intent;
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(release).receiveResult(camera, Activity.RESULT_OK, null);
        release.findViewById(R.id.nav_action).performClick();
        waitFor(release::isFinishing);
        JSONObject post = last("hotComments");
        assertEquals("周日约球", post.getString("content"));
        // One picture taken gives one image in the stored post.
        assertEquals(1, post.getJSONObject("imageUrls").getJSONArray("images").length());
        boolean sent = false;
        // The posting screen broadcasts updateHotComment after success; any broadcast with that
        // action counts.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent |= "updateHotComment".equals(i.getAction());
        }
        assertTrue(sent);
        // Bimp.drr is static, so this path is picked up by the next posting screen; a picture path
        // with no file makes the post fail.
        Bimp.drr.add("/gone/picture.jpg");
        HotCommentRelease again = release("图片已删");
        again.findViewById(R.id.nav_action).performClick();
        waitFor(() -> hud(app.getString(R.string.release_failed)));
    }

    @Test
    public void oneKeyRecruitsForMyTeamOncePerDayAndChallengesThroughMatchRelease() throws Exception {
        String tid = team(logIn("recruiter", "13900005011").getString("uid"), "宝安雄鹰");
        HotCommentRelease release = release("宝安雄鹰招人");
        oneKey(release, "招队员");
        release.findViewById(R.id.nav_action).performClick();
        waitFor(release::isFinishing);
        // The recruit post quotes the captain's team.
        assertEquals("team|" + tid, last("hotComments").getString("quoteType") + "|" + last("hotComments").getString("quoteId"));
        // A second recruit post the same day is refused by the server check run when the kind is
        // chosen.
        oneKey(release("再招一次"), "招队员");
        assertTrue(hud("一天只能发布一条"));

        release = release("周六约战");
        oneKey(release, "约战");
        // Choosing a challenge starts MatchRelease for a result; the match created there is passed
        // back to the posting screen.
        ShadowActivity.IntentForResult started = shadowOf(release).getNextStartedActivityForResult();
        final MatchRelease match = Robolectric.buildActivity(MatchRelease.class, started.intent).setup().get();
        match.findViewById(R.id.location).performClick();
        type(match, R.id.address, "宝安体育场");
        type(match, R.id.beginTime, "2030-5-1 9:30");
        match.findViewById(R.id.five).performClick();
        match.findViewById(R.id.free_cost).performClick();
        match.findViewById(R.id.nav_action).performClick();
        waitFor(match::isFinishing);
        // Hands MatchRelease's result back to the posting screen as the platform would on finish.
        shadowOf(release).receiveResult(started.intent, shadowOf(match).getResultCode(), shadowOf(match).getResultIntent());
        // With a match attached, the second action reads as an accept-challenge button.
        assertEquals("我来应战", text(release, R.id.tv_hot_fabu_two));
        release.findViewById(R.id.nav_action).performClick();
        waitFor(release::isFinishing);
        // The challenge post quotes the id of the match just stored.
        assertEquals("match|" + last("matches").getString("id"), last("hotComments").getString("quoteType") + "|" + last("hotComments").getString("quoteId"));
    }

    @Test
    public void emptyPostsAndRepliesAndJoiningMyOwnTeamAreRefused() throws Exception {
        String me = logIn("emptyPoster", "13900005012").getString("uid");
        HotCommentRelease release = release("");
        release.findViewById(R.id.nav_action).performClick();
        // An empty post is refused locally with a HUD.
        assertTrue(hud("您好像没有写内容"));
        type(release, R.id.release_content, "断网时发");
        // Port 1 for the HTTP proxy makes this send fail, so the error HUD shows; useAsProxy is
        // called on the server before the detail screen loads.
        System.setProperty("http.proxyPort", "1");
        release.findViewById(R.id.nav_action).performClick();
        waitFor(() -> hud(app.getString(R.string.toast_error)));
        server.useAsProxy();
        HotCommentContent detail = detail(post(me, "深圳市", "我的球队招人", "team", team(me, "龙岗飞虎")));
        detail.findViewById(R.id.release).performClick();
        // An empty reply is refused with a toast before anything is sent.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.tv_hot_fabu_two).performClick();
        // Joining a team the user captains is refused.
        waitFor(() -> hud("已经是此球队成员"));
    }

    @Test
    public void photoPreviewDeletesThePictureShown() {
        // Bimp's lists are static and may hold entries from other tests, so they are emptied
        // first.
        Bimp.bmp.clear();
        Bimp.drr.clear();
        for (String path : new String[]{"/a/1.jpg", "/a/2.jpg"}) {
            Bimp.drr.add(path);
            Bimp.bmp.add(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        }
        // max is set to the number of pictures so the deletion can be seen to lower it.
        Bimp.max = 2;
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class,
                new Intent(app, PhotoActivity.class).putExtra("ID", 1)).setup().get();
        photo.findViewById(R.id.hot_photo_delete).performClick();
        photo.findViewById(R.id.nav_action).performClick();
        // The first path remains, so the picture at index 1 was removed from both lists and max
        // dropped to 1.
        assertEquals("/a/1.jpg", Bimp.drr.get(0));
        assertEquals(1, Bimp.bmp.size());
        assertEquals(1, Bimp.max);
    }

    // ---- shared steps (also used by HotNewsTest) ----

    /** A page of MainActivity's hot tab (HotComment, HotNews, ...): the pager keeps all five alive. */
    static <T extends Fragment> T tab(MainActivity main, Class<T> page) {
        // Looks through each HotFragment's child fragments and returns the first of the requested
        // class; other top-level fragments contribute an empty list.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f instanceof HotFragment ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                if (page.isInstance(child)) {
                    return page.cast(child);
                }
            }
        }
        // Fails the test when no such page is attached.
        throw new AssertionError("no " + page.getSimpleName());
    }

    /** The row view of feed row index once it shows this content (the header is list position 0). */
    static View row(final HotComment feed, final int index, final String content) throws Exception {
        // Waits until the adapter has the row with this content and the ListView has laid out a
        // child for it; the + 1 skips the header at position 0.
        waitFor(() -> feed.adapter.getCount() > index && feed.adapter.getItem(index).getContent().equals(content)
                && feed.listView.getChildCount() > index + 1);
        // ListView children are only the visible rows, so the child index is the list position
        // minus the first visible position.
        return feed.listView.getChildAt(index + 1 - feed.listView.getFirstVisiblePosition());
    }

    /** What the user does to reach the end of a list: it shows its last row and comes to rest. */
    static void scrollToEnd(AbsListView list) throws Exception {
        // Selects positions from the last one backwards, idling the main looper 100 ms after each
        // so layout runs, until the last row is visible; with an empty list the condition is
        // already false and nothing is selected.
        for (int p = list.getCount() - 1; list.getLastVisiblePosition() < list.getCount() - 1; p--) {
            list.setSelection(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // setSelection reports no scroll state, so the list's private scroll listener is called
        // with SCROLL_STATE_IDLE, which is what makes screens load their next page.
        listener(list, AbsListView.class, "mOnScrollListener", AbsListView.OnScrollListener.class)
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The listener the screen set on a view (a swipe or a scroll has no public trigger). */
    static <T> T listener(Object view, Class<?> owner, String field, Class<T> type) throws Exception {
        // getDeclaredField only looks in the given class, so owner must be the class that declares
        // the field, not necessarily the view's own class.
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        // Returns null when the screen set no listener; a listener of another type fails the cast.
        return type.cast(f.get(view));
    }

    /** Whether the latest dialog (the HUD) shows this text. */
    static boolean hud(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // True only if the latest dialog is still showing and some TextView in it has exactly this
        // text.
        return d != null && d.isShowing() && hasText(d.getWindow().getDecorView(), text);
    }

    static String lastShare() {
        // The share recorded last; at least one share must have been recorded.
        return OnekeyShare.shared.get(OnekeyShare.shared.size() - 1);
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text; stops at the first
     * match.
     */
    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike hasText, clicks every matching TextView in the tree, not just the first.
     */
    static void click(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            click(((ViewGroup) v).getChildAt(i), text);
        }
    }

    /** The post screen, as the feed's release button opens it, with the text typed and its team list in. */
    private HotCommentRelease release(String text) throws Exception {
        HotCommentRelease release = Robolectric.buildActivity(HotCommentRelease.class, new Intent(app, HotCommentRelease.class)).setup().get();
        type(release, R.id.release_content, text);
        // Sleeps in real time, then runs the main looper's queued work so results from the
        // screen's background loads are applied before the test acts.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return release;
    }

    /** 一键发布 and one of its types, until the server's check has answered. */
    private static void oneKey(HotCommentRelease release, String kind) throws Exception {
        release.findViewById(R.id.oneKey).performClick();
        // The choice dialog is the latest dialog; after the click, the latest dialog is the HUD
        // shown while the server checks.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), kind);
        final Dialog checking = ShadowDialog.getLatestDialog();
        // Done once that HUD is hidden or another dialog, such as a refusal HUD, has replaced it.
        waitFor(() -> !checking.isShowing() || ShadowDialog.getLatestDialog() != checking);
    }

    /** Writes a picture where the camera was asked to, as a camera does: into the folder given. */
    private static void picture(File picture) throws Exception {
        // A 20 by 20 PNG written to the path the camera was given; try-with-resources closes the
        // file.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private HotCommentContent detail(String aid) throws Exception {
        final HotCommentContent detail = Robolectric.buildActivity(HotCommentContent.class,
                new Intent(app, HotCommentContent.class).putExtra("aid", aid)).setup().get();
        // The screen is ready once it shows the stored content of the post.
        final String content = server.store.find("hotComments", "aid", aid).getString("content");
        waitFor(() -> text(detail, R.id.content).equals(content));
        settle(); // the screen loads its head twice, without and with the login
        return detail;
    }

    /** A post in the store; the newest is the first row of its city's feed. */
    private String post(String uid, String city, String content, String... quote) throws Exception {
        String aid = server.store.newId();
        JSONObject h = new JSONObject().put("aid", aid).put("uid", uid).put("content", content).put("city", city)
                .put("area", "南山区").put("dateline", "2016-05-01 10:00:00").put("likes", 0).put("withImg", 0);
        // Quote, when given, is type then id, so two values are needed; otherwise the post has no
        // quote fields.
        server.store.table("hotComments").add(quote.length == 0 ? h : h.put("quoteType", quote[0]).put("quoteId", quote[1]));
        return aid;
    }

    /** A team in the store with uid as its captain. */
    private String team(String uid, String name) throws Exception {
        String tid = server.store.newId();
        // Stores the team and a membership row marking uid as its captain, so team screens treat
        // the user as a member.
        server.store.table("teams").add(new JSONObject().put("tid", tid).put("name", name).put("captainUid", uid)
                .put("city", "深圳市").put("area", "南山区").put("logoUrl", "").put("createdYear", "2015"));
        server.store.table("teamMembers").add(new JSONObject().put("tid", tid).put("uid", uid).put("isCaptain", "1").put("isAdmin", "0"));
        return tid;
    }

    /**
     * The most recently added record of a table; the table must not be empty.
     */
    private JSONObject last(String table) {
        return server.store.table(table).get(server.store.table(table).size() - 1);
    }
}
