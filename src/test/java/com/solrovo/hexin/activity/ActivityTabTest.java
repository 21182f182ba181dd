/*
 * Robolectric tests of the activity tab's match and event pages, run against the replacement
 * server whose store each test seeds and reads directly. A test seeds rows, opens MainActivity
 * with a located city and follows lists, filters, paging, refresh, publishing and challenges
 * through real server round trips, polling the main looper with waitFor. The steps and seeders at
 * the bottom are public static so other test classes can use them. tearDown clears the located
 * city and area so no test class inherits them.
 */
package com.solrovo.hexin.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrovo.hexin.App;
import com.solrovo.hexin.MainActivity;
import com.solrovo.hexin.R;
import com.solrovo.hexin.WebWindow;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.activityRelease.MatchRelease;
import com.solrovo.hexin.activityRelease.OneKeyRelease;
import com.solrovo.hexin.activityRelease.OneKeyReleaseType;
import com.solrovo.hexin.footballTeam.FootballTeamInfo;
import com.solrovo.hexin.gugalor.citylist.CityList;
import com.solrovo.hexin.login.Login;
import com.solrovo.hexin.mine.entity.Team;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.notice.NoticeCenter;
import com.solrovo.hexin.popupWindow.ExpandTabView;
import com.solrovo.hexin.server.Reply;
import com.solrovo.hexin.server.Server;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.solrovo.hexin.TestServer.logIn;
import static com.solrovo.hexin.TestServer.text;
import static com.solrovo.hexin.TestServer.type;
import static com.solrovo.hexin.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The activity tab (matches and events). */
@RunWith(RobolectricTestRunner.class)
public class ActivityTabTest {
    /**
     * The server TestServer.start() creates once per JVM and points the http proxy at.
     */
    private Server server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** No located city for the next test class (MainActivityTest counts Glide's headless fragment of a filled list as shown). */
    @After
    public void tearDown() throws InterruptedException {
        // Sleeps first so late replies of this test's worker threads land before the city settings
        // are reset.
        TestServer.finishWorkers();
        // The first test sets this property as the location result; clearing it keeps later tests
        // from locating a city.
        System.clearProperty("hexin.city");
        App.setCity(null);
        App.setArea(null);
    }

    @Test
    public void cityButtonFollowsTheLocationAndTheBellOpensNotices() throws Exception {
        logIn("bell", "13900014001");
        // With no city the button shows the 正在定位 placeholder, checked below.
        App.setCity(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = open(main, R.id.tab_activity, ActivityFragment.class).getView();
        TextView city = (TextView) tab.findViewById(R.id.nav_action_location);
        assertEquals("正在定位", city.getText().toString());
        System.setProperty("hexin.city", "杭州市");
        // A connectivity change makes the tab locate again, which now picks up hexin.city.
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> city.getText().toString().equals("杭州市"));

        // The flag the broadcast makes the badge follow: true shows it.
        App.noticeStatus = true;
        main.sendBroadcast(new Intent("updateNoticeStatus"));
        waitFor(() -> tab.findViewById(R.id.notice_badge).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.notice).performClick();
        next(main, NoticeCenter.class);
        // Opening NoticeCenter hides the badge again.
        waitFor(() -> tab.findViewById(R.id.notice_badge).getVisibility() == View.GONE);
    }

    @Test
    public void pickedCityRenamesTheButtonAndReloadsTheLists() throws Exception {
        JSONObject captain = logIn("gz", "13900014002");
        // The only seeded match is in 广州市, so it appears only once the list reloads for the picked
        // city.
        match(team("广州狮子", captain), "广州市", "天河区", 5, 300, "2030-02-01 10:00:00");
        // Starting in 三亚市, where nothing is seeded, so any row after the pick comes from the new
        // city.
        MainActivity main = open("三亚市");
        ActivityFragment tab = fragment(main, ActivityFragment.class);
        ListView matches = (ListView) fragment(main, ActivityMatch.class).getView().findViewById(R.id.list_content);
        tab.getView().findViewById(R.id.nav_action_location).performClick();
        // The city button starts CityList for a result; the test builds that screen from the
        // captured intent and hands its result back with receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        CityList cities = Robolectric.buildActivity(CityList.class, pick.intent).setup().get();
        ListView list = (ListView) cities.findViewById(R.id.city_list_view);
        // position finds the row whose item prints as 广州市.
        list.performItemClick(null, position(list, "广州市"), 0);
        assertTrue(cities.isFinishing());
        shadowOf(main).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("广州市", ((TextView) tab.getView().findViewById(R.id.nav_action_location)).getText().toString());
        // After the reload the one row must be the 广州狮子 match.
        waitFor(() -> rows(matches).getCount() == 1 && ((ActivityMatchListAdapter) rows(matches)).getItem(0).getName().equals("广州狮子"));
    }

    @Test
    public void matchListLoadsMoreAtTheEndAndRefreshes() throws Exception {
        JSONObject team = team("浦东猎豹", logIn("sh", "13900014003"));
        // Eleven matches beginning on the 11th to the 21st of March, one more than a first page of
        // ten.
        for (int day = 1; day <= 11; day++) {
            match(team, "上海市", "浦东新区", 5, 300, "2030-03-" + (day + 10) + " 10:00:00");
        }
        MainActivity main = open("上海市");
        View page = fragment(main, ActivityMatch.class).getView();
        ListView list = (ListView) page.findViewById(R.id.list_content);
        // The first page stops at 10; the end scroll fetches the eleventh.
        waitFor(() -> rows(list).getCount() == 10);
        scrollToEnd(list);
        waitFor(() -> rows(list).getCount() == 11);
        // Both the latest begin time and the last row added; after refresh it must be row 0.
        JSONObject newest = match(team, "上海市", "徐汇区", 7, 500, "2030-03-30 10:00:00");
        pullToRefresh((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh));
        // Refresh replaces the loaded pages, so the count drops back to 10 instead of growing to
        // 12.
        waitFor(() -> rows(list).getCount() == 10);
        assertEquals(newest.getString("id"), ((ActivityMatchListAdapter) rows(list)).getItem(0).getId());
    }

    @Test
    public void matchFilterAndSortHoldWhilePagingAndRefreshing() throws Exception {
        JSONObject team = team("西湖龙井", logIn("hz", "13900014004"));
        // Twelve 5v5 西湖区 matches costing 600 down to 490 in steps of 10, beginning 10 to 21 April.
        for (int i = 0; i < 12; i++) {
            match(team, "杭州市", "西湖区", 5, 600 - i * 10, "2030-04-" + (i + 10) + " 10:00:00");
        }
        // Two cost-100 decoys: one in another area and one 7v7 in 西湖区, so each of the two filters
        // removes one of them.
        match(team, "杭州市", "滨江区", 5, 100, "2030-04-25 10:00:00");
        match(team, "杭州市", "西湖区", 7, 100, "2030-04-26 10:00:00");
        MainActivity main = open("杭州市");
        View page = fragment(main, ActivityMatch.class).getView();
        ListView list = (ListView) page.findViewById(R.id.list_content);
        ExpandTabView tabs = (ExpandTabView) page.findViewById(R.id.expandtab_view);
        waitFor(() -> rows(list).getCount() == 10);
        pick(tabs, 0, "西湖区");
        // With only the area filter, the 7v7 match on 26 April, the latest in 西湖区, leads at cost
        // 100.
        waitFor(() -> rows(list).getCount() == 10 && cost(list, 0) == 100);
        pick(tabs, 1, "5v5");
        // Adding 5v5 drops it; the latest 5v5 match (i = 11, 21 April) leads at 600 - 11 × 10 =
        // 490.
        waitFor(() -> rows(list).getCount() == 10 && cost(list, 0) == 490);
        pick(tabs, 2, "价格由低到高");
        // Picking a sort must not reset the area tab's title.
        assertEquals("西湖区", tabs.getTitle(0));
        // Cheapest first: 490, then 500.
        waitFor(() -> rows(list).getCount() == 10 && cost(list, 0) == 490 && cost(list, 1) == 500);
        scrollToEnd(list);
        // The second page brings all twelve, and the loop checks each neighbouring pair is still
        // in ascending cost.
        waitFor(() -> rows(list).getCount() == 12);
        for (int i = 1; i < 12; i++) {
            assertTrue(cost(list, i - 1) <= cost(list, i));
        }
        pullToRefresh((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh));
        // After refresh the first page again holds the ten cheapest, 490 to 490 + 9 × 10 = 580,
        // with filters and sort kept.
        waitFor(() -> rows(list).getCount() == 10 && cost(list, 0) == 490 && cost(list, 9) == 580);
    }

    @Test
    public void publishesAMatchForMyTeamAndTheListShowsIt() throws Exception {
        // Preset area that the form's location button fills in with the city, as the stored row
        // below shows.
        App.setArea("朝阳区");
        MainActivity main = open("北京市");
        ActivityMatch tab = fragment(main, ActivityMatch.class);
        View page = tab.getView();
        ListView list = (ListView) page.findViewById(R.id.list_content);
        View release = page.findViewById(R.id.list_match_release);
        release.performClick();
        // Logged out, the release button leads to Login.
        next(main, Login.class);
        JSONObject me = logIn("pub", "13900014005");
        app.sendBroadcast(new Intent("updateUserLoginStatus"));
        release.performClick();
        // A logged-in user without a team gets the not-captain message; every shown dialog is
        // searched, not only the latest.
        String noTeam = app.getString(R.string.toast_not_captain_not_release);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> withText(d.getWindow().getDecorView(), noTeam) != null));
        JSONObject team = team("朝阳火箭", me);
        // The login broadcast makes the tab reload the user's teams; its private datas1 list
        // holding one entry shows the new team arrived.
        app.sendBroadcast(new Intent("updateUserLoginStatus"));
        waitFor(() -> ReflectionHelpers.<List<?>>getField(tab, "datas1").size() == 1);
        release.performClick();
        // With a team, the button offers a picker; tapping the team starts MatchRelease.
        tap("朝阳火箭");
        MatchRelease form = Robolectric.buildActivity(MatchRelease.class, next(main, MatchRelease.class)).setup().get();
        form.findViewById(R.id.location).performClick();
        type(form, R.id.beginTime, "2030-05-01 09:30");
        form.findViewById(R.id.five).performClick();
        type(form, R.id.address, "朝阳公园球场");
        type(form, R.id.memo, "自带球衣");
        // nav_action submits; the form finishes once the server accepts.
        form.findViewById(R.id.nav_action).performClick();
        waitFor(form::isFinishing);
        JSONObject m = server.store.find("matches", "address", "朝阳公园球场");
        assertEquals(team.getString("tid"), m.getString("tid"));
        // The stored row: placeType 5 from the five button, cost 0 as no fee was entered, and
        // seconds appended to the typed time.
        assertEquals("北京市 朝阳区 5 0 自带球衣 2030-05-01 09:30:00", m.getString("city") + " " + m.getString("area") + " "
                + m.getString("placeType") + " " + m.getInt("cost") + " " + m.getString("memo") + " " + m.getString("beginTime"));
        // The published match must come back as the list's first row.
        waitFor(() -> rows(list).getCount() > 0 && ((ActivityMatchListAdapter) rows(list)).getItem(0).getId().equals(m.optString("id")));
    }

    @Test
    public void publishingNeedsTheFormFilledAndOneMatchADay() throws Exception {
        JSONObject me = logIn("twice", "13900014006");
        JSONObject team = team("一天一场", me);
        // An existing match on 1 June, so a second one that day is refused by the server.
        match(team, "深圳市", "南山区", 5, 0, "2030-06-01 08:00:00");
        // MatchRelease opened directly with the team as a picker passes it.
        Intent intent = new Intent(app, MatchRelease.class).putExtra("team", myTeam(team));
        MatchRelease form = Robolectric.buildActivity(MatchRelease.class, intent).setup().get();
        type(form, R.id.city_area, "深圳市-南山区");
        type(form, R.id.beginTime, "2030-06-01 18:00");
        form.findViewById(R.id.seven).performClick();
        form.findViewById(R.id.nav_action).performClick();
        // Address still empty: the incomplete-form message is checked at once, without waiting.
        assertTrue(shown("亲，填写信息不完整哟~"));
        type(form, R.id.address, "南山球场");
        // Choosing need_cost with no amount typed ends in toast_error.
        form.findViewById(R.id.need_cost).performClick();
        form.findViewById(R.id.nav_action).performClick();
        waitFor(() -> shown(app.getString(R.string.toast_error)));
        form.findViewById(R.id.free_cost).performClick();
        form.findViewById(R.id.nav_action).performClick();
        // Free cost completes the form, so now the one-match-a-day rule answers.
        waitFor(() -> shown("发布失败, 您那天已经有一条约战了"));
        // A past date is refused as well.
        type(form, R.id.beginTime, "2016-06-01 18:00");
        form.findViewById(R.id.nav_action).performClick();
        waitFor(() -> shown("发布失败, 约战时间不能是过去时间"));
        // None of the submissions added a row: only the seeded match remains.
        assertEquals(1, count("matches", "tid", team.getString("tid")));
    }

    @Test
    public void acceptsAChallengeFromTheDetailAndContactsTheOtherSide() throws Exception {
        // The host is only registered on the server; the logged-in challenger is the app's user.
        JSONObject host = server.store.addUser("擂主", "13900014007", "pw");
        JSONObject m = match(team("福田擂台", host), "深圳市", "福田区", 7, 400, "2030-07-01 19:00:00");
        JSONObject mine = team("罗湖挑战者", logIn("challenger", "13900014008"));
        MainActivity main = open("深圳市");
        ListView list = (ListView) fragment(main, ActivityMatch.class).getView().findViewById(R.id.list_content);
        // row returns -1 until the list holds the seeded match.
        waitFor(() -> row(list, m.getString("id")) >= 0);
        list.performItemClick(null, row(list, m.getString("id")), 0);
        ActivityMatchContent detail = Robolectric.buildActivity(ActivityMatchContent.class, next(main, ActivityMatchContent.class)).setup().get();
        waitFor(() -> text(detail, R.id.activity_match_team_name).equals("福田擂台"));
        // Detail shows the time without seconds, the address, the place type as NvN and the cost
        // per team.
        assertEquals("2030-07-01 19:00 福田区球场 7v7 400/队", text(detail, R.id.activity_match_time) + " "
                + text(detail, R.id.activity_match_place) + " " + text(detail, R.id.activity_match_type) + " " + text(detail, R.id.activity_match_cost));
        Button challenge = (Button) detail.findViewById(R.id.activity_match_challenge_btn);
        // The user is not the host, so the button offers to accept.
        assertEquals("立即应战", challenge.getText().toString());
        challenge.performClick();
        // Accepting first shows a picker of the user's own teams.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "罗湖挑战者") != null);
        tap("罗湖挑战者");
        waitFor(() -> text(detail, R.id.name_team).equals("罗湖挑战者"));
        assertEquals(View.GONE, challenge.getVisibility());
        // m is read after the request; the assertion relies on the store keeping this same object.
        assertEquals(mine.getString("tid"), m.getString("appliedTid"));
        // The host gets exactly one match notice.
        assertEquals(1, count("noticeMatch", "to", host.getString("uid")));

        detail.findViewById(R.id.activity_match_connection).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        // Contact starts a chat intent whose targetId is the host's uid.
        assertEquals(host.getString("uid"), chat.getData().getQueryParameter("targetId"));
    }

    @Test
    public void matchDetailOpensTheTeamAndShares() throws Exception {
        JSONObject host = logIn("sharer", "13900014009");
        JSONObject team = team("宝安之星", host);
        JSONObject m = match(team, "深圳市", "宝安区", 11, 800, "2030-07-02 19:00:00");
        ActivityMatchContent detail = Robolectric.buildActivity(ActivityMatchContent.class,
                new Intent(app, ActivityMatchContent.class).putExtra("id", m.getString("id"))).setup().get();
        waitFor(() -> text(detail, R.id.activity_match_team_name).equals("宝安之星"));
        // The user hosts this match, so no challenge button.
        assertEquals(View.GONE, detail.findViewById(R.id.activity_match_challenge_btn).getVisibility());
        detail.findViewById(R.id.team_area).performClick();
        assertEquals(team.getString("tid"), next(detail, FootballTeamInfo.class).getStringExtra("tid"));

        // Clearing the recorded shares makes the count below exact.
        OnekeyShare.shared.clear();
        detail.findViewById(R.id.nav_action).performClick();
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.wx_friend_area).performClick();
        assertEquals(1, OnekeyShare.shared.size());
        // The entry starts with the platform name, the user's name and a text built from the place
        // type and the begin time without seconds.
        assertTrue(OnekeyShare.shared.get(0), OnekeyShare.shared.get(0).startsWith(WechatMoments.NAME + "|sharer|约战, 快来参加吧!【11v11】【2030-07-02 19:00】"));
    }

    @Test
    public void removedMatchClosesAndALateChallengeIsTurnedDown() throws Exception {
        JSONObject host = server.store.addUser("先到", "13900014010", "pw");
        JSONObject m = match(team("南山先锋", host), "深圳市", "南山区", 5, 200, "2030-07-03 19:00:00");
        team("龙岗后卫", logIn("late", "13900014011"));
        ActivityMatchContent detail = Robolectric.buildActivity(ActivityMatchContent.class,
                new Intent(app, ActivityMatchContent.class).putExtra("id", m.getString("id"))).setup().get();
        waitFor(() -> text(detail, R.id.activity_match_team_name).equals("南山先锋"));
        JSONObject other = team("第三方", server.store.addUser("第三方", "13900014012", "pw"));
        // A third team takes the match by editing the stored row, so the open detail screen is
        // stale when the user challenges.
        m.put("appliedTid", other.getString("tid")).put("appliedUid", other.getString("captainUid"));
        detail.findViewById(R.id.activity_match_challenge_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "龙岗后卫") != null);
        tap("龙岗后卫");
        // The server turns the late challenge down and the screen then shows the team that got in
        // first.
        waitFor(() -> app.getString(R.string.toast_match_too_late).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> text(detail, R.id.name_team).equals("第三方"));

        // With the row deleted, a freshly opened detail reports the match removed and closes.
        server.store.table("matches").remove(m);
        ActivityMatchContent gone = Robolectric.buildActivity(ActivityMatchContent.class,
                new Intent(app, ActivityMatchContent.class).putExtra("id", m.getString("id"))).setup().get();
        waitFor(() -> shown(app.getString(R.string.toast_match_removed)));
        waitFor(gone::isFinishing);
    }

    @Test
    public void eventListLoadsMoreAndOpensTheApplyPageAndAnEvent() throws Exception {
        // Eleven events, one past a first page of ten.
        for (int i = 1; i <= 11; i++) {
            event("上海市", "上海赛事" + i, 5, 1000);
        }
        MainActivity main = open("上海市");
        ListView list = (ListView) events(main).findViewById(R.id.list_content);
        waitFor(() -> rows(list).getCount() == 10);
        scrollToEnd(list);
        waitFor(() -> rows(list).getCount() == 11);
        // List position 0 opens the apply page in a WebWindow; events start at position 1, which
        // is adapter item 0.
        list.performItemClick(null, 0, 0);
        Intent apply = next(main, WebWindow.class);
        assertEquals("赛事发布申请通道", apply.getStringExtra("title"));
        assertEquals("http://app.example/mobile/activityEventApply.html", apply.getStringExtra("url"));
        list.performItemClick(null, 1, 0);
        Intent intent = next(main, ActivityEventContent.class);
        ListData first = ((ActivityEventListAdapter) rows(list)).getItem(0);
        ActivityEventContent content = Robolectric.buildActivity(ActivityEventContent.class, intent).setup().get();
        waitFor(() -> text(content, R.id.title).equals(first.getTitle()));
        // Event detail fields: place type as NvN, address, and the dateline without seconds.
        assertEquals("5v5 上海体育场 2016-05-01 09:00", text(content, R.id.place_type) + " " + text(content, R.id.address) + " " + text(content, R.id.dateline));
    }

    @Test
    public void eventFilterAndSortHoldOnRefresh() throws Exception {
        // Two 5v5 events at different prices and one 7v7, so the type filter leaves two and the
        // sort order can be seen.
        event("杭州市", "贵的五人赛", 5, 2500);
        event("杭州市", "便宜的五人赛", 5, 500);
        event("杭州市", "七人赛", 7, 100);
        View page = events(open("杭州市"));
        ListView list = (ListView) page.findViewById(R.id.list_content);
        ExpandTabView tabs = (ExpandTabView) page.findViewById(R.id.expandtab_view);
        waitFor(() -> rows(list).getCount() == 3);
        // The event filter labels write 5V5 with a capital V, unlike the match filter's 5v5.
        pick(tabs, 0, "5V5");
        waitFor(() -> rows(list).getCount() == 2);
        pick(tabs, 1, "价格由低到高");
        waitFor(() -> rows(list).getCount() == 2 && title(list, 0).equals("便宜的五人赛"));
        pullToRefresh((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh));
        // Refresh keeps both the type filter and the ascending price sort.
        waitFor(() -> rows(list).getCount() == 2 && title(list, 0).equals("便宜的五人赛") && title(list, 1).equals("贵的五人赛"));
    }

    /** The event page of the activity tab, opened by its tab. */
    private static View events(MainActivity main) throws Exception {
        ((TabLayout) fragment(main, ActivityFragment.class).getView().findViewById(R.id.tabs_activity)).getTabAt(1).select();
        // The event fragment is created after the tab is selected, so poll until it exists with a
        // view.
        waitFor(() -> fragment(main, ActivityEvent.class) != null && fragment(main, ActivityEvent.class).getView() != null);
        return fragment(main, ActivityEvent.class).getView();
    }

    private static String title(ListView list, int row) {
        return ((ActivityEventListAdapter) rows(list)).getItem(row).getTitle();
    }

    @Test
    public void organisationAndOneKeyReleasePagesWorkWhenStarted() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // ActivityOrg is hosted in a plain FragmentActivity; commitNow attaches it at once so its
        // list can be read straight away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ActivityOrg()).commitNow();
        ListView orgs = (ListView) host.findViewById(R.id.list_content);
        // Five rows are there at once, with no wait and nothing seeded.
        assertEquals(5, rows(orgs).getCount());
        orgs.performItemClick(null, 2, 0);
        // Only checks that the detail screen starts from the captured intent.
        Robolectric.buildActivity(ActivityOrgContent.class, next(host, ActivityOrgContent.class)).setup();

        JSONObject me = logIn("onekey", "13900014013");
        OneKeyRelease release = Robolectric.buildActivity(OneKeyRelease.class, new Intent(app, OneKeyRelease.class)).setup().get();
        release.findViewById(R.id.nav_action).performClick();
        // Submitting before a type is chosen is refused.
        assertTrue(shown(app.getString(R.string.toast_un_select_one_key_type)));
        type(release, R.id.summary, "周末求组织");
        // The counter shows characters left: 5 typed leave 27, so the limit is 32.
        assertEquals("27", text(release, R.id.count));
        release.findViewById(R.id.release_type).performClick();
        // The type chooser is started for a result, which is fed back with receiveResult.
        ShadowActivity.IntentForResult chooser = shadowOf(release).getNextStartedActivityForResult();
        OneKeyReleaseType types = Robolectric.buildActivity(OneKeyReleaseType.class, chooser.intent).setup().get();
        ListView list = (ListView) types.findViewById(R.id.list_view);
        list.performItemClick(null, position(list, "寻组织"), 0);
        waitFor(types::isFinishing);
        shadowOf(release).receiveResult(chooser.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("寻组织", text(release, R.id.release_type));
        release.findViewById(R.id.nav_action).performClick();
        Intent quote = shadowOf(release).getResultIntent();
        // On success the screen finishes with result code 1 and quote extras.
        assertEquals(1, shadowOf(release).getResultCode());
        // quoteType user, quoteId the user's uid, quoteTitle the user name, quoteSummary the typed
        // text.
        assertEquals("user " + me.getString("uid") + " onekey 周末求组织", quote.getStringExtra("quoteType") + " "
                + quote.getStringExtra("quoteId") + " " + quote.getStringExtra("quoteTitle") + " " + quote.getStringExtra("quoteSummary"));
    }

    /** The list row showing the match with this id, or -1. */
    private static int row(ListView list, String id) {
        // Casts the unwrapped adapter, so this works only on match lists.
        ActivityMatchListAdapter rows = (ActivityMatchListAdapter) rows(list);
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static int cost(ListView list, int row) {
        return ((ActivityMatchListAdapter) rows(list)).getItem(row).getCost();
    }

    // ---- steps (NearnessTabTest and TeamPageTest use them too) ----

    /** MainActivity with the city located as given, on the activity tab. */
    public static MainActivity open(String city) throws Exception {
        // Set before the activity is built so the tab starts with a located city instead of the
        // placeholder.
        App.setCity(city);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for ActivityMatch, the tab's first page, to have a view.
        open(main, R.id.tab_activity, ActivityMatch.class);
        return main;
    }

    public static <T extends Fragment> T open(MainActivity main, int tab, Class<T> type) throws Exception {
        main.findViewById(tab).performClick();
        // The fragment appears after the click's transaction runs, so poll until it exists with a
        // view.
        waitFor(() -> fragment(main, type) != null && fragment(main, type).getView() != null);
        return fragment(main, type);
    }

    /** The fragment of that class anywhere in the activity, or null. */
    public static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        return find(main.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Depth first: a fragment is checked before its children, whose manager is read only
            // while it is added.
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The next started activity of that class (earlier ones, such as the welcome guide, are skipped). */
    public static Intent next(Activity from, Class<?> type) {
        // Consumes started intents in order; those of other classes are dropped, so a later call
        // can't find them.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        // Running out of started intents fails the test.
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** The list's own adapter, without header and footer. */
    public static ListAdapter rows(AbsListView list) {
        ListAdapter a = list.getAdapter();
        // Lists with a footer wrap their adapter in HeaderViewListAdapter; unwrapping gives counts
        // without the footer.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The position of the row showing label, or -1. */
    public static int position(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on the item's string form, so items must print as their label; a null item
            // prints as "null".
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the filter tab and picks the label in its menu. */
    public static void pick(ExpandTabView tabs, int tab, String label) throws Exception {
        // Clicking a tab child opens its menu in a popup, taken to be the app's latest popup.
        tabs.getChildAt(tab).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView().findViewById(R.id.tab_menu_list);
        // The menu may fill after the popup shows, so wait for the label.
        waitFor(() -> position(menu, label) >= 0);
        menu.performItemClick(null, position(menu, label), 0);
    }

    /** Shows the last row and the footer, as a scroll to the end does, and ends the scroll there. */
    public static void scrollToEnd(ListView list) throws Exception {
        // getCount includes the footer: with 10 rows and a footer, selecting 9 brings the last row
        // into view, and the wait ends once position 10, the footer, is visible.
        list.setSelection(list.getCount() - 2);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // The list's private scroll listener is told the scroll went idle, which the end-of-list
        // tests show makes the page load more.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    public static void pullToRefresh(SwipeRefreshLayout swipe) {
        // Calls the private refresh listener directly instead of acting out the pull gesture.
        SwipeRefreshLayout.OnRefreshListener l = ReflectionHelpers.getField(swipe, "mListener");
        l.onRefresh();
    }

    /** Clicks the view showing this text in the latest dialog. */
    public static void tap(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = withText(d.getWindow().getDecorView(), text);
        // Fails naming the text when the latest dialog has no such view.
        assertTrue("no " + text, v != null);
        v.performClick();
    }

    public static View withText(View v, String text) {
        // Depth first, the first TextView, buttons included as subclasses, whose text equals the
        // given one exactly.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the latest dialog (the HUD) shows this text. */
    public static boolean shown(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // False when no dialog was shown or the latest one is gone.
        return d != null && d.isShowing() && withText(d.getWindow().getDecorView(), text) != null;
    }

    public static int count(String table, String key, String value) {
        int n = 0;
        // Scans the whole table; a row lacking the key reads as an empty string and is not counted
        // unless value is empty.
        for (JSONObject o : TestServer.start().store.table(table)) {
            n += o.optString(key).equals(value) ? 1 : 0;
        }
        return n;
    }

    // ---- seed ----

    /** The team as the team pickers hand it on. */
    static Team myTeam(JSONObject t) throws Exception {
        Team team = new Team();
        // tid is stored as a string; getInt parses it, so it must be numeric.
        team.setId(t.getInt("tid"));
        team.setName(t.getString("name"));
        return team;
    }


    public static JSONObject team(String name, JSONObject captain) throws Exception {
        String tid = TestServer.start().store.newId();
        // The tid also names the logo url, so each team has its own logo path.
        JSONObject t = Reply.obj("tid", tid, "name", name, "summary", "", "city", "", "area", "", "place", "", "createdYear", "2015",
                "logoUrl", "http://app.example/team/logo/" + tid + ".png", "captainUid", captain.getString("uid"), "dateline", "2016-01-01 10:00:00");
        TestServer.start().store.table("teams").add(t);
        // The captain is also added as a member flagged isCaptain, after which the app treats the
        // user as a captain able to publish.
        TestServer.start().store.table("teamMembers").add(Reply.obj("tid", tid, "uid", captain.getString("uid"), "isCaptain", "1", "isAdmin", "0"));
        return t;
    }

    /** An event, as the operator enters them. */
    static void event(String city, String title, int placeType, int cost) {
        // Every event shares this address and dateline, which the event detail test asserts.
        TestServer.start().store.table("events").add(Reply.obj("id", TestServer.start().store.newId(), "title", title, "titleImage", "", "address", "上海体育场",
                "placeType", String.valueOf(placeType), "cost", cost, "city", city, "dateline", "2016-05-01 09:00:00", "content", "<p>" + title + "</p>"));
    }

    static JSONObject match(JSONObject team, String city, String area, int placeType, int cost, String begin) throws Exception {
        // appliedTid "0" with an empty appliedUid marks a match nobody has taken; the challenge
        // tests look for those values being replaced.
        JSONObject m = Reply.obj("id", TestServer.start().store.newId(), "tid", team.getString("tid"), "uid", team.getString("captainUid"),
                "city", city, "area", area, "address", area + "球场", "beginTime", begin, "placeType", String.valueOf(placeType),
                "cost", cost, "memo", "", "endTime", "2", "dateline", "2016-01-01 10:00:00", "appliedTid", "0", "appliedUid", "");
        TestServer.start().store.table("matches").add(m);
        return m;
    }
}
