/*
 * Drives the mine tab and the screens it opens under Robolectric against the server from
 * TestServer. Each test seeds rows into server.store, logs a user in, opens activities and clicks
 * their views, then asserts on both the widgets and the stored rows. Screens are chained by
 * opening the next activity from the intent the previous one started, so extras pass along as in
 * the app. Loads are asynchronous, so each assertion on fetched data waits with waitFor first. The
 * team, member and hot helpers write the teams, teamMembers and hotComments rows that the screens
 * read.
 */
package com.solrovo.hexin.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.solrovo.hexin.App;
import com.solrovo.hexin.MainActivity;
import com.solrovo.hexin.R;
import com.solrovo.hexin.login.Login;
import com.solrovo.hexin.login.UserAgreement;
import com.solrovo.hexin.mine.mineMenu.MatchFragment;
import com.solrovo.hexin.mine.mineMenu.MyCommented;
import com.solrovo.hexin.mine.mineMenu.MyReleased;
import com.solrovo.hexin.mine.mineMenu.ReleaseFragment;
import com.solrovo.hexin.mine.settingItem.AboutUs;
import com.solrovo.hexin.mine.settingItem.Business;
import com.solrovo.hexin.mine.settingItem.Feedback;
import com.solrovo.hexin.mine.settingItem.More;
import com.solrovo.hexin.models.FootballTeam;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.mine.settingItem.PushSetting;
import com.solrovo.hexin.util.AppUtil;

import java.io.File;

import cn.sharesdk.onekeyshare.OnekeyShare;
import com.baidu.android.pushservice.PushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends TestServer {
    @Test
    public void createsATeamFromMyTeams() throws Exception {
        logIn("captain", "13900007002");
        final MyTeamActivity teams = open(MyTeamActivity.class);
        // The create button only gets a click listener once the screen has wired it, and a click
        // before that would do nothing, so the test waits for the listener.
        waitFor(() -> teams.findViewById(R.id.tv_create_team).hasOnClickListeners());
        teams.findViewById(R.id.tv_create_team).performClick();
        // The activity is opened from the intent MyTeamActivity started, so it gets the same
        // extras the app would pass.
        final CreateFootballTeam create = open(CreateFootballTeam.class, shadowOf(teams).getNextStartedActivity());
        type(create, R.id.et_create_team_name, "南山飞鹰");
        type(create, R.id.et_create_team_year, "2015");
        type(create, R.id.et_create_team_city, "深圳市");
        create.findViewById(R.id.nav_action).performClick();
        // Finishing is the sign that the save went through, so the store lookup below only runs
        // after the team row exists.
        waitFor(() -> create.isFinishing());
        JSONObject team = server.store.find("teams", "name", "南山飞鹰");
        assertEquals("2015", team.getString("createdYear"));
        assertEquals("深圳市", team.getString("city"));
    }

    @Test
    public void quietHoursSwitchShowsTheTimesAndIsSavedAndApplied() throws Exception {
        PushSetting push = open(PushSetting.class);
        View times = push.findViewById(R.id.time_area);
        // The time area starts hidden, and the switch toggles both its visibility and the Flag
        // boolean in the "pushSetting" preferences.
        assertEquals(View.GONE, times.getVisibility());
        push.findViewById(R.id.swit).performClick();
        assertEquals(View.VISIBLE, times.getVisibility());
        assertTrue(app.getSharedPreferences("pushSetting", Context.MODE_PRIVATE).getBoolean("Flag", false));
        push.findViewById(R.id.swit).performClick();
        assertEquals(View.GONE, times.getVisibility());
        // The quiet hours are written straight into the preferences because the test does not
        // drive a time picker.
        app.getSharedPreferences("pushSetting", Context.MODE_PRIVATE).edit().putInt("beginHour", 22).putInt("endHour", 7).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Leaving the screen through nav_prev is what applies the setting, and it may finish
        // asynchronously, hence the wait on PushManager.noDisturb.
        push.findViewById(R.id.nav_prev).performClick();
        waitFor(() -> PushManager.noDisturb != null);
        // The expected array pairs each stored hour with a minute of 0: begin 22:00, end 7:00.
        assertArrayEquals(new int[]{22, 0, 7, 0}, PushManager.noDisturb);
    }

    @Test
    public void theHeaderShowsTheLoginThenTheUsersFigures() throws Exception {
        // With no current user, the header must show the logged-out label and gate the points row
        // behind a login prompt.
        App.currentUser = null;
        ActivityController<MainActivity> controller = mineTab();
        MainActivity main = controller.get();
        assertEquals("未登录", text(main, R.id.username));
        main.findViewById(R.id.ll_point).performClick();
        assertTrue(shows("您还没有登录，是否现在登录？"));
        main.findViewById(R.id.login_button).performClick();
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        JSONObject me = logIn("header", "13900007003");
        // me is the user's row in server.store (ProfileTest reads edits back from such a row), so
        // these puts change what the next profile fetch returns.
        me.put("funds", "88.50").put("score", 320).put("vip", "1").put("vipExpireTime", "2031-05-01 12:00:00").put("position", "前锋");
        main.sendBroadcast(new Intent("updateUserLoginStatus"));
        // The broadcast alone is not asserted on; pausing and resuming gives the tab a refresh
        // point, and funds is awaited as the last field to arrive.
        controller.pause().resume();
        waitFor(() -> "88.50".equals(text(main, R.id.tv_meoney)));
        assertEquals("header", text(main, R.id.username));
        assertEquals("320", text(main, R.id.tv_point));
        // Only the date part of vipExpireTime is shown: the time of day is dropped and 到期 is
        // appended.
        assertEquals("2031-05-01到期", text(main, R.id.tv_vip));
        assertEquals("前锋", text(main, R.id.position));
        main.findViewById(R.id.user_info_area).performClick();
        UserModifyActivity modify = open(UserModifyActivity.class, shadowOf(main).getNextStartedActivity());
        modify.findViewById(R.id.change_summary).performClick();
        Intent summary = shadowOf(modify).getNextStartedActivityForResult().intent;
        // Result code 7 is the one the summary editor uses (see ProfileTest), and receiving it
        // makes the profile send an update, which the toast confirms.
        shadowOf(modify).receiveResult(summary, 7, new Intent().putExtra("result", "左脚"));
        waitFor(() -> shows("更新用户资料"));
    }

    @Test
    public void aCaptainSeesTheTeamCard() throws Exception {
        JSONObject me = logIn("skipper", "13900007004");
        String tid = team(me, "西丽联队");
        // team() already adds the captain as a member, so adding one mate gives the team two
        // members.
        member(tid, server.store.addUser("mate", "13900007005", "pw"));
        FootballTeam mine = new FootballTeam();
        mine.setTid(tid);
        // Only the tid is set on the local team, so the name shown below must come from the server
        // fetch.
        App.currentUser.setMyFootballTeam(mine);
        MainActivity main = mineTab().get();
        waitFor(() -> "西丽联队".equals(text(main, R.id.team_name)));
        // team_more_info shows the member count: captain plus mate is 2.
        assertEquals("2", text(main, R.id.team_more_info));
    }

    @Test
    public void myTeamsListsCaptainedAndJoinedTeamsAndLeadsOn() throws Exception {
        JSONObject me = logIn("player", "13900007006");
        String mine = team(me, "桃源队");
        // Another user captains this team and me joins it, so it counts as a joined team rather
        // than a captained one.
        String joined = team(server.store.addUser("boss", "13900007007", "pw"), "大冲队");
        member(joined, me);
        MainActivity main = mineTab().get();
        main.findViewById(R.id.ll_mine_team).performClick();
        ShadowActivity.IntentForResult teamsIntent = shadowOf(main).getNextStartedActivityForResult();
        MyTeamActivity teams = open(MyTeamActivity.class, teamsIntent.intent);
        // Captained teams fill the first slots and joined teams start at slot 3, so the joined
        // team lands in team_name3.
        waitFor(() -> "大冲队".equals(text(teams, R.id.team_name3)));
        assertEquals("桃源队", text(teams, R.id.team_name));
        // The joined team has its captain and me as members, hence 2.
        assertEquals("2", text(teams, R.id.team_more_info3));
        // With one captained team and one joined team, slots 2 and 4 stay empty and must be
        // hidden.
        assertEquals(View.GONE, teams.findViewById(R.id.mine_football_area2).getVisibility());
        assertEquals(View.GONE, teams.findViewById(R.id.mine_football_area4).getVisibility());
        teams.findViewById(R.id.mine_team_info).performClick();
        assertEquals(mine, shadowOf(teams).getNextStartedActivity().getStringExtra("tid"));
        teams.findViewById(R.id.tv_message_1).performClick();
        // The first message button opens a conversation whose targetId is the joined team's tid.
        assertEquals(joined, shadowOf(teams).getNextStartedActivity().getData().getQueryParameter("targetId"));
        teams.findViewById(R.id.tv_myteam_find).performClick();
        assertTrue(teams.isFinishing());
        // Feeding the finished screen's result back to main with result code 3 makes main switch
        // to the nearness tab.
        shadowOf(main).receiveResult(teamsIntent.intent, 3, shadowOf(teams).getResultIntent());
        assertTrue(((RadioButton) main.findViewById(R.id.tab_nearness)).isChecked());
    }

    @Test
    public void aSecondTeamNeedsVipAndAThirdIsRefused() throws Exception {
        JSONObject me = logIn("founder", "13900007008");
        team(me, "一队");
        // A controller is kept so that pause and resume can make the screen reload its teams after
        // the store changes.
        ActivityController<MyTeamActivity> controller = Robolectric.buildActivity(MyTeamActivity.class, new Intent(app, MyTeamActivity.class)).setup();
        MyTeamActivity teams = controller.get();
        waitFor(() -> "一队".equals(text(teams, R.id.team_name)));
        // settle lets pending work finish so the click below sees the loaded team count.
        settle();
        teams.findViewById(R.id.tv_create_team).performClick();
        // A non-VIP user who already captains one team is refused with a toast, and no create
        // screen is started.
        assertTrue(shows("非会员只能创建一支球队"));
        assertNull(shadowOf(teams).getNextStartedActivity());
        // Proxy port 1 makes the reload on resume fail; the refusal must still hold afterwards, so
        // a failed reload must not lift the limit.
        System.setProperty("http.proxyPort", "1");
        controller.pause().resume();
        settle();
        server.useAsProxy();
        teams.findViewById(R.id.tv_create_team).performClick();
        assertTrue(shows("非会员只能创建一支球队"));
        assertNull(shadowOf(teams).getNextStartedActivity());
        // With vip set to "1", a second team is allowed and the create screen starts.
        App.currentUser.setVip("1");
        teams.findViewById(R.id.tv_create_team).performClick();
        assertEquals(CreateFootballTeam.class.getName(), shadowOf(teams).getNextStartedActivity().getComponent().getClassName());
        team(me, "二队");
        controller.pause().resume();
        waitFor(() -> "二队".equals(text(teams, R.id.team_name2)));
        settle();
        teams.findViewById(R.id.tv_create_team).performClick();
        // A VIP who captains two teams is refused, so two is the cap whatever the VIP state.
        assertTrue(shows("最多只能创建两支球队"));
        assertNull(shadowOf(teams).getNextStartedActivity());
        String[] joined = {"甲队", "乙队", "丙队", "丁队"};
        for (int i = 0; i < joined.length; i++) {
            // Each team gets its own captain with a distinct phone number built from the index,
            // and me joins it.
            member(team(server.store.addUser("boss" + i, "1390000702" + i, "pw"), joined[i]), me);
        }
        controller.pause().resume();
        waitFor(() -> "甲队".equals(text(teams, R.id.team_name3)));
        // Joined slots take teams in insertion order: 甲队 lands in slot 3 and 丙队 in slot 5.
        assertEquals("丙队", text(teams, R.id.team_name5));
    }

    @Test
    public void myPostsListDeleteAndOpenMyHotCommentsAndMatches() throws Exception {
        JSONObject me = logIn("poster", "13900007009");
        String tid = team(me, "南头队");
        String first = hot(me, "第一条热论"), second = hot(me, "第二条热论");
        // The first post is marked as quoting the team, so the list item must carry the quote type
        // and id through.
        server.store.find("hotComments", "aid", first).put("withQuote", "1").put("quote", new JSONObject().put("quoteId", tid).put("quoteType", "team"));
        String match = server.store.newId();
        // appliedTid "0" seeds a match that no team has applied to.
        server.store.table("matches").add(new JSONObject().put("id", match).put("tid", tid).put("uid", me.getString("uid"))
                .put("address", "南头体育场").put("beginTime", "2031-06-01 15:00:00").put("placeType", "11").put("cost", 200).put("appliedTid", "0"));
        MainActivity main = mineTab().get();
        main.findViewById(R.id.ll_mine_edit).performClick();
        MyReleased released = open(MyReleased.class, shadowOf(main).getNextStartedActivity());
        ListView hots = list(released, ReleaseFragment.class);
        waitFor(() -> hots.getAdapter().getCount() == 2);
        hots.performItemClick(null, 0, 0);
        // Both posts share one dateline and row 0 opens the second one, so the list runs opposite
        // to insertion order.
        assertEquals(second, shadowOf(released).getNextStartedActivity().getStringExtra("aid"));
        // A long press then 确定 deletes row 0 on the server, and the list drops to the single
        // remaining post.
        longPress(hots, 0);
        tap("确定");
        waitFor(() -> hots.getAdapter().getCount() == 1);
        assertNull(server.store.find("hotComments", "aid", second));
        assertEquals(first, ((ListData) hots.getAdapter().getItem(0)).getId());
        assertEquals("team " + tid, ((ListData) hots.getAdapter().getItem(0)).getQuoteType() + " " + ((ListData) hots.getAdapter().getItem(0)).getQuoteId());
        released.findViewById(R.id.tab_activity).performClick();
        // Idling the main looper lets the match fragment attach before its ListView is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView matches = list(released, MatchFragment.class);
        // The adapter is null until the fragment has loaded, hence the null check inside the wait.
        waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() == 1);
        matches.performItemClick(null, 0, 0);
        assertEquals(match, shadowOf(released).getNextStartedActivity().getStringExtra("id"));
        longPress(matches, 0);
        tap("确定");
        waitFor(() -> matches.getAdapter().getCount() == 0);
        assertNull(server.store.find("matches", "id", match));
    }

    @Test
    public void myCommentsListDeleteAndOpen() throws Exception {
        JSONObject me = logIn("critic", "13900007010");
        // The post belongs to another user, and only the reply below is mine, so the list must
        // show replies rather than posts.
        String post = hot(server.store.addUser("author", "13900007011", "pw"), "今晚踢球");
        server.store.table("hotReplies").add(new JSONObject().put("aid", post).put("id", server.store.newId())
                .put("uid", me.getString("uid")).put("content", "算我一个").put("dateline", "2031-01-01 10:00:00"));
        MainActivity main = mineTab().get();
        main.findViewById(R.id.ll_mine_outline).performClick();
        MyCommented comments = open(MyCommented.class, shadowOf(main).getNextStartedActivity());
        ListView list = (ListView) comments.findViewById(R.id.list_content);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("算我一个", ((ListData) list.getAdapter().getItem(0)).getContent());
        list.performItemClick(null, 0, 0);
        // Tapping a reply opens its parent post by that post's aid.
        assertEquals(post, shadowOf(comments).getNextStartedActivity().getStringExtra("aid"));
        longPress(list, 0);
        tap("确定");
        waitFor(() -> list.getAdapter().getCount() == 0);
        // No reply by this uid may remain after the confirmed delete.
        assertNull(server.store.find("hotReplies", "uid", me.getString("uid")));
        assertTrue(shows(app.getString(R.string.toast_remove_successful)));
    }

    @Test
    public void invitesFriendsThroughTheSharePopup() throws Exception {
        logIn("host", "13900007012");
        MainActivity main = mineTab().get();
        main.findViewById(R.id.ll_mine_friend).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.wx_friend_area).performClick();
        // Picking a target dismisses the popup before the share runs.
        assertFalse(popup.isShowing());
        // The last entry of OnekeyShare.shared joins the share's fields with |: platform, title,
        // text, share URL and the logo path.
        assertEquals("WechatMoments|足球核心 - 千万足球迷的约球推荐|我正在使用【足球核心】APP向您的球队发起挑战，不服？来应战!|"
                + AppUtil.AppShareUrl + "|/sdcard/Hexin/app_logo.png", OnekeyShare.shared.get(OnekeyShare.shared.size() - 1));
    }

    @Test
    public void settingsClearTheCacheAndOpenTheirPages() throws Exception {
        logIn("tidy", "13900007013");
        // Raising the server's version above the app's 1.0 makes More offer an update.
        server.store.table("appVersion").get(0).put("version", "9.9");
        MainActivity main = mineTab().get();
        // The file sits in picasso-cache under the cache directory, and clearing the cache must
        // delete it.
        File cached = new File(new File(app.getCacheDir(), "picasso-cache"), "avatar.0");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        main.findViewById(R.id.setting).performClick();
        SettingActivity setting = open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        setting.findViewById(R.id.clear).performClick();
        tap("确定");
        assertTrue(shows("清理成功"));
        assertFalse(cached.exists());
        setting.findViewById(R.id.about).performClick();
        AboutUs about = open(AboutUs.class, shadowOf(setting).getNextStartedActivity());
        assertEquals(app.getString(R.string.mine_about_us_text), text(about, R.id.setting_page_text));
        setting.findViewById(R.id.business).performClick();
        Business business = open(Business.class, shadowOf(setting).getNextStartedActivity());
        assertEquals(app.getString(R.string.mine_business_text), text(business, R.id.setting_page_text));
        setting.findViewById(R.id.help).performClick();
        More more = open(More.class, shadowOf(setting).getNextStartedActivity());
        assertEquals("当前版本:1.0", text(more, R.id.version));
        more.findViewById(R.id.user_agreement).performClick();
        assertEquals(UserAgreement.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        // The version check is asynchronous; once it reports 9.9, the 确定 below accepts the update
        // dialog and starts a view of the download address.
        waitFor(() -> "最新版本:9.9".equals(text(more, R.id.new_version)));
        tap("确定");
        assertEquals("http://app.example/download/hexin.apk", shadowOf(more).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackIsStoredOnTheServer() throws Exception {
        JSONObject me = logIn("adviser", "13900007014");
        SettingActivity setting = open(SettingActivity.class);
        setting.findViewById(R.id.feedback).performClick();
        Feedback feedback = open(Feedback.class, shadowOf(setting).getNextStartedActivity());
        feedback.findViewById(R.id.nav_action).performClick();
        // An empty description is refused with a toast and the screen stays open.
        assertTrue(shows("您好像没有填写内容"));
        type(feedback, R.id.description, "希望增加女子足球");
        // The counter shows the length of the text, which is 8 characters here.
        assertEquals("已输入8字", text(feedback, R.id.count));
        feedback.findViewById(R.id.nav_action).performClick();
        waitFor(feedback::isFinishing);
        JSONObject row = server.store.find("feedback", "uid", me.getString("uid"));
        assertEquals("希望增加女子足球", row.getString("description"));
        // softVersion is the app's own version, the same 1.0 that More shows.
        assertEquals("1.0", row.getString("softVersion"));
    }

    /** A team on the server captained by this user; its tid. */
    private String team(JSONObject captain, String name) throws Exception {
        // A team row plus a membership row with isCaptain "1", so member counts include the
        // captain.
        String tid = server.store.newId();
        server.store.table("teams").add(new JSONObject().put("tid", tid).put("name", name).put("captainUid", captain.getString("uid")));
        server.store.table("teamMembers").add(new JSONObject().put("tid", tid).put("uid", captain.getString("uid")).put("isCaptain", "1"));
        return tid;
    }

    private void member(String tid, JSONObject user) throws Exception {
        // isCaptain "0" marks an ordinary member, which is how a team shows up among the user's
        // joined teams.
        server.store.table("teamMembers").add(new JSONObject().put("tid", tid).put("uid", user.getString("uid")).put("isCaptain", "0"));
    }

    /** A hot comment of this user on the server; its aid. */
    private String hot(JSONObject user, String content) throws Exception {
        // The fixed dateline, zero likes and withQuote "0" give a plain post; tests that need a
        // quote set it on the row afterwards.
        String aid = server.store.newId();
        server.store.table("hotComments").add(new JSONObject().put("aid", aid).put("uid", user.getString("uid")).put("content", content)
                .put("dateline", "2031-01-01 09:00:00").put("likes", 0).put("withQuote", "0").put("withImg", 0));
        return aid;
    }
}
