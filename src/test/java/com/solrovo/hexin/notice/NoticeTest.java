/*
 * Drives the notice centre and the bell badges of the main screen under Robolectric, against the
 * test server that TestServer provides. Tests seed its store directly, or through other users'
 * calls made with the app's own HTTP client. Each test logs a user in and lets server-side actions
 * produce notices. It then opens NoticeCenter and checks the lists, the screens a tapped notice
 * starts, and the store rows left afterwards. The open helper saves in a field the intent the
 * centre started for a result, so that result can later be handed back to the centre.
 */
package com.solrovo.hexin.notice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovo.hexin.App;
import com.solrovo.hexin.MainActivity;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.activity.ActivityMatchContent;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.hot.HotCommentContent;
import com.solrovo.hexin.login.Login;
import com.solrovo.hexin.models.Notice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.solrovo.hexin.activity.ActivityTabTest.pullToRefresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The notice centre, on notices the server made when other users acted. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends TestServer {
    /** The intent of the last notice opened from the centre (its request for a result). */
    private Intent started;

    @Before
    public void setUp() {
        // Every team, club, match and post seeded below uses this same city and area.
        App.setCity("深圳市");
        App.setArea("南山区");
    }

    @After
    public void tearDown() throws InterruptedException {
        // App.noticeStatus is static, so without this reset a test that sets it would hand the
        // next test a lit badge.
        App.noticeStatus = false;
    }

    @Test
    public void bellOpensTheCentreWhenLoggedInAndItsBadgeFollowsTheNoticeStatus() throws Exception {
        // The flag is set before MainActivity is built, so the badge shows at once. The first bell
        // tap, with nobody logged in, must start Login rather than the centre.
        App.noticeStatus = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View activityTab = tabView(main, R.id.tab_activity, "activity");
        assertEquals(View.VISIBLE, activityTab.findViewById(R.id.notice_badge).getVisibility());
        activityTab.findViewById(R.id.notice).performClick();
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After logging in, the same bell opens NoticeCenter, and idling lets the badge hide.
        logIn("bell", "13900002001");
        activityTab.findViewById(R.id.notice).performClick();
        Intent centre = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeCenter.class.getName(), centre.getComponent().getClassName());
        idle();
        assertEquals(View.GONE, activityTab.findViewById(R.id.notice_badge).getVisibility());

        // With the flag set again, the updateNoticeStatus broadcast must relight the badge on
        // another tab. Destroying the centre must clear the flag and both tabs' badges.
        App.noticeStatus = true;
        main.sendBroadcast(new Intent("updateNoticeStatus"));
        View nearnessTab = tabView(main, R.id.tab_nearness, "nearness");
        assertEquals(View.VISIBLE, nearnessTab.findViewById(R.id.notice_badge).getVisibility());
        // The centre is built from the very intent the bell started and torn down at once; its
        // destroy is what the following checks depend on.
        Robolectric.buildActivity(NoticeCenter.class, centre).setup().destroy();
        idle();
        assertFalse(App.noticeStatus);
        assertEquals(View.GONE, nearnessTab.findViewById(R.id.notice_badge).getVisibility());
        assertEquals(View.GONE, activityTab.findViewById(R.id.notice_badge).getVisibility());
    }

    @Test
    public void aPushedNoticeLightsTheBellUntilTheCentreOpens() throws Exception {
        // The user is added before logging in through the real Login screen, so the device id that
        // login records can be compared with this row below.
        JSONObject me = server.store.addUser("pushed", "13900002010", "pw");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View hotTab = tabView(main, R.id.tab_hot, "hot");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText("pushed");
        ((TextView) login.findViewById(R.id.password)).setText("pw");
        login.findViewById(R.id.next).performClick();
        waitFor(login::isFinishing);
        assertEquals(App.deviceId, me.getString("deviceId"));
        // A second user's friend request, sent through the real client, must light the hot tab's
        // badge with no tap. waitFor polls because it arrives asynchronously.
        JSONObject friend = server.store.addUser("推送者", "13900002011", "pw");
        as(friend, "action=join&type=friendship&uid=" + me.getString("uid") + "&myUid=" + friend.getString("uid"));
        waitFor(() -> hotTab.findViewById(R.id.notice_badge).getVisibility() == View.VISIBLE);
        hotTab.findViewById(R.id.notice).performClick();
        Robolectric.buildActivity(NoticeCenter.class, shadowOf(main).getNextStartedActivity()).setup().destroy();
        idle();
        assertEquals(View.GONE, hotTab.findViewById(R.id.notice_badge).getVisibility());
    }

    @Test
    public void noticesArePaged() throws Exception {
        String me = logIn("noticeReader", "13900002002").getString("uid");
        // Twelve notices against pages of ten. The first load shows 10 with number 12 on top,
        // scrolling to the end fetches the last 2, and a pull to refresh goes back to the first
        // 10.
        for (int i = 1; i <= 12; i++) {
            server.store.notice("notice", me, "typeName", "sysmsg", "type", "system", "aid", "0", "uid", "0", "tid", "",
                    "link", "", "title", "系统通知" + i, "content", "第" + i + "条");
        }
        NoticeCenter centre = Robolectric.buildActivity(NoticeCenter.class).setup().get();
        final ListView list = list(centre.noticeFragment);
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("系统通知12", ((Notice) list.getAdapter().getItem(0)).getTitle());
        // Pointing the HTTP proxy at port 1 makes the next page request fail, so the end-of-list
        // load must toast the network error. useAsProxy restores the route, and the second scroll
        // reaches 12.
        System.setProperty("http.proxyPort", "1");
        scrollToEnd(list);
        String failed = app.getString(R.string.toast_network_connection_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        server.useAsProxy();
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 12);
        pullToRefresh((SwipeRefreshLayout) centre.noticeFragment.getView().findViewById(R.id.swipe_refresh));
        waitFor(() -> list.getAdapter().getCount() == 10);
    }

    @Test
    public void agreeingToAFriendRequestMakesFriendsAndTakesTheNoticeOffTheList() throws Exception {
        String me = logIn("popular", "13900002003").getString("uid");
        JSONObject friend = server.store.addUser("小王", "13900002004", "pw");
        // The friend request and a team join request give this user two notices, yet after only
        // the friend request is agreed the list must be empty.
        as(friend, "action=join&type=friendship&uid=" + me + "&myUid=" + friend.getString("uid"));
        as(friend, "action=join&type=team&targetTeamId=" + group("teams", "teamMembers", "tid", me));
        NoticeCenter centre = Robolectric.buildActivity(NoticeCenter.class).setup().get();
        ProcessNotification process = open(centre, "小王 请求加您为好友");
        waitFor(() -> text(process, R.id.name).equals("小王"));
        process.findViewById(R.id.agree).performClick();
        waitFor(process::isFinishing);
        // Robolectric does not deliver a finished child's result by itself. The code and intent
        // the process screen set are handed to the centre with the saved request intent, as on a
        // real return.
        shadowOf(centre).receiveResult(started, shadowOf(process).getResultCode(), shadowOf(process).getResultIntent());
        assertEquals(0, list(centre.noticeFragment).getAdapter().getCount());
        assertNotNull(find("friends", "uid", me, "friendUid", friend.getString("uid")));
    }

    @Test
    public void requestsAndInvitationsAreAppliedOrRefusedAndAFullPlayerIsTold() throws Exception {
        JSONObject me = logIn("noticeBoss", "13900002005");
        // uid becomes captain of a new team and a new club, which the requests below target.
        String uid = me.getString("uid"), myTeam = group("teams", "teamMembers", "tid", uid), myClub = group("clubs", "clubMembers", "clubId", uid);
        JSONObject late = server.store.addUser("小赵", "13900002006", "pw"), busy = server.store.addUser("小钱", "13900002007", "pw");
        as(late, "action=join&type=team&targetTeamId=" + myTeam);
        as(busy, "action=join&type=team&targetTeamId=" + myTeam);
        as(busy, "action=join&type=club&targetClubId=" + myClub);
        // User 50002 and team 50102 must already be in the store. That user invites this one into
        // that team.
        as(server.store.find("users", "uid", "50002"), "action=invite&type=toTeam&targetUserId=" + uid + "&targetTeamId=50102&identity=captain");
        NoticeCenter centre = Robolectric.buildActivity(NoticeCenter.class).setup().get();

        // Refusing must add no membership and send the applicant a disagreeJoinTeam notice.
        ProcessNotification refused = open(centre, "小赵 申请加入球队「" + name("teams", "tid", myTeam) + "」");
        refused.findViewById(R.id.refuse).performClick();
        waitFor(refused::isFinishing);
        assertNull(find("teamMembers", "tid", myTeam, "uid", late.getString("uid")));
        assertEquals("disagreeJoinTeam", find("notice", "to", late.getString("uid"), "typeName", "disagreeJoinTeam").getString("typeName"));

        ProcessNotification invited = open(centre, "小林 邀请您加入球队「福田联队」");
        waitFor(() -> text(invited, R.id.name).equals("福田联队"));
        invited.findViewById(R.id.agree).performClick();
        waitFor(invited::isFinishing);
        assertNotNull(find("teamMembers", "tid", "50102", "uid", uid));

        ProcessNotification club = open(centre, "小钱 申请加入球迷会「" + name("clubs", "clubId", myClub) + "」");
        club.findViewById(R.id.agree).performClick();
        waitFor(club::isFinishing);
        assertNotNull(find("clubMembers", "clubId", myClub, "uid", busy.getString("uid")));

        // Each pass calls group again, creating a new team captained by the refused applicant with
        // the busy user as a member. The busy user ends in three extra teams, so agreeing to their
        // request must show the dialog text below and add no membership.
        for (int i = 0; i < 3; i++) {
            server.store.table("teamMembers").add(new JSONObject().put("tid", group("teams", "teamMembers", "tid", late.getString("uid")))
                    .put("uid", busy.getString("uid")).put("isCaptain", "0").put("isAdmin", "0"));
        }
        ProcessNotification full = open(centre, "小钱 申请加入球队「" + name("teams", "tid", myTeam) + "」");
        full.findViewById(R.id.agree).performClick();
        // The refusal appears in a dialog, not a toast, so hud polls the latest dialog's views.
        waitFor(() -> hud("球队人数已满"));
        assertNull(find("teamMembers", "tid", myTeam, "uid", busy.getString("uid")));
    }

    @Test
    public void matchNoticeOpensTheMatchThatWasAnswered() throws Exception {
        String me = logIn("challenger", "13900002008").getString("uid");
        String match = server.store.newId();
        // An open match: no applied team and no applied user. User 50002 then applies with team
        // 50102, which makes the match notice.
        server.store.table("matches").add(new JSONObject().put("id", match).put("tid", group("teams", "teamMembers", "tid", me))
                .put("uid", me).put("city", "深圳市").put("area", "南山区").put("beginTime", "2030-06-01 10:00:00")
                .put("appliedTid", "0").put("appliedUid", ""));
        as(server.store.find("users", "uid", "50002"), "action=join&type=activityMatch&aid=" + match + "&withTeamId=50102");
        NoticeCenter centre = Robolectric.buildActivity(NoticeCenter.class).setup().get();
        // Match notices are on their own tab and fragment, separate from the main notice list.
        centre.findViewById(R.id.tab_match).performClick();
        final ListView list = list(centre.noticeMatchFragment);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(centre).getNextStartedActivity();
        assertEquals(ActivityMatchContent.class.getName() + " " + match, opened.getComponent().getClassName() + " " + opened.getStringExtra("id"));
    }

    @Test
    public void commentNoticeOpensThePostThatWasAnswered() throws Exception {
        String me = logIn("talker", "13900002009").getString("uid");
        String aid = server.store.newId();
        server.store.table("hotComments").add(new JSONObject().put("aid", aid).put("uid", me).put("content", "谁来评论")
                .put("city", "深圳市").put("area", "南山区").put("dateline", "2016-05-01 10:00:00").put("likes", 0).put("withImg", 0));
        // The comment content is percent-encoded because it travels inside the query string.
        as(server.store.find("users", "uid", "50002"), "action=setData&type=subComment&aid=" + aid + "&content=%E6%88%91%E6%9D%A5");
        NoticeCenter centre = Robolectric.buildActivity(NoticeCenter.class).setup().get();
        centre.findViewById(R.id.tab_comment).performClick();
        final ListView list = list(centre.noticeCommentFragment);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("小林 评论了您的热论", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(centre).getNextStartedActivity();
        assertEquals(HotCommentContent.class.getName() + " " + aid, opened.getComponent().getClassName() + " " + opened.getStringExtra("aid"));
    }

    /** Another user's call to the server, with the app's own client. */
    private static void as(JSONObject user, String query) throws Exception {
        // The caller's uid is appended only if the query lacks "&uid=". Friendship joins already
        // carry the target's uid and must not get a second. "action=join&type=team&targetTeamId=7"
        // becomes "...&uid=<caller uid>&token=<caller token>"; any status but ok fails the test.
        String reply = HttpApi.readJson(query + (query.contains("&uid=") ? "" : "&uid=" + user.getString("uid")) + "&token=" + user.getString("token"));
        assertEquals("ok", new JSONObject(reply).getString("status"));
    }

    /** Taps the notice with this content in the centre's list and opens the screen it starts. */
    private ProcessNotification open(NoticeCenter centre, final String content) throws Exception {
        final ListView list = list(centre.noticeFragment);
        // A one-element array lets the lambda write the index. Each poll keeps the last row whose
        // content matches, staying -1 until one loads, and waitFor retries until then.
        final int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                at[0] = ((Notice) list.getAdapter().getItem(i)).getContent().equals(content) ? i : at[0];
            }
            return at[0] >= 0;
        });
        list.performItemClick(null, at[0], 0);
        // Kept in started so receiveResult can later match the result to this request.
        started = shadowOf(centre).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ProcessNotification.class, started).setup().get();
    }

    private View tabView(MainActivity main, int tab, String tag) {
        // Idling after the click commits the fragment transaction, so the lookup by tag can find
        // the fragment.
        main.findViewById(tab).performClick();
        idle();
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f.getView();
    }

    private static ListView list(Fragment notices) {
        // Idling first lets pending loads post their rows before the list is read.
        idle();
        return (ListView) notices.getView().findViewById(R.id.list_view);
    }

    /** A team or club in the store with uid as its captain; its id. */
    private String group(String table, String members, String key, String uid) throws Exception {
        // Club ids get a trailing 0. If newId returned "57", a team gets "57" and a club "570".
        // The caller is stored as captain and as a captain member.
        String id = server.store.newId() + (key.equals("clubId") ? "0" : "");
        server.store.table(table).add(new JSONObject().put(key, id).put("name", "队" + id).put("captainUid", uid)
                .put("city", "深圳市").put("area", "南山区").put("logoUrl", ""));
        server.store.table(members).add(new JSONObject().put(key, id).put("uid", uid).put("isCaptain", "1").put("isAdmin", "0"));
        return id;
    }

    private String name(String table, String key, String id) {
        return server.store.find(table, key, id).optString("name");
    }

    /**
     * Returns the first row where both fields equal the given strings, or null. optString yields
     * "" for a missing key, so a row lacking the field never matches a non-empty value.
     */
    private JSONObject find(String table, String k1, String v1, String k2, String v2) {
        for (JSONObject o : server.store.table(table)) {
            if (o.optString(k1).equals(v1) && o.optString(k2).equals(v2)) {
                return o;
            }
        }
        return null;
    }

    private static boolean hud(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // True only while the latest dialog is still showing and some view in its tree has exactly
        // this text.
        return d != null && d.isShowing() && hasText(d.getWindow().getDecorView(), text);
    }

    private static boolean hasText(View v, String text) {
        // Depth-first over the view tree, stopping the loop at the first hit.
        boolean found = v instanceof TextView && text.contentEquals(((TextView) v).getText());
        for (int i = 0; !found && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = hasText(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /** What the user does to reach the end of a list: it shows its last row and comes to rest. */
    private static void scrollToEnd(AbsListView list) throws Exception {
        // Selects rows from the last index downward, idling after each, until the last row is laid
        // out.
        for (int p = list.getCount() - 1; list.getLastVisiblePosition() < list.getCount() - 1; p--) {
            list.setSelection(p);
            idle();
        }
        // The list's scroll listener is a private field of AbsListView, read by reflection. It is
        // told the list came to rest, as a real scroll would end.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 100 ms of the virtual clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
