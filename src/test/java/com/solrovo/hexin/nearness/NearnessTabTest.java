/*
 * Robolectric tests that drive the nearness tab of MainActivity against a TestServer started fresh
 * for each test. Each test seeds users, teams and clubs into server.store through the seed helpers
 * at the bottom. It then opens MainActivity on the nearness tab with nearness(city) and acts on
 * the teams, footballers and clubs pages. It checks list rows, the activities started and the
 * notices stored. The step helpers read the adapters of the three page fragments by name, and
 * tearDown clears the global city so one test's location does not carry into the next.
 */
package com.solrovo.hexin.nearness;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solrovo.hexin.App;
import com.solrovo.hexin.MainActivity;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.gugalor.citylist.CityList;
import com.solrovo.hexin.login.Login;
import com.solrovo.hexin.mine.MineFragment;
import com.solrovo.hexin.mine.MyTeamActivity;
import com.solrovo.hexin.mine.fansItemModify.MyFansActivity;
import com.solrovo.hexin.mine.fansItemModify.FootballClubInfo;
import com.solrovo.hexin.models.FootballTeam;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.popupWindow.ExpandTabView;
import com.solrovo.hexin.search.FriendActivity;
import com.solrovo.hexin.server.Reply;
import com.solrovo.hexin.server.Server;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static com.solrovo.hexin.TestServer.logIn;
import static com.solrovo.hexin.TestServer.settle;
import static com.solrovo.hexin.TestServer.waitFor;
import static com.solrovo.hexin.activity.ActivityTabTest.count;
import static com.solrovo.hexin.activity.ActivityTabTest.fragment;
import static com.solrovo.hexin.activity.ActivityTabTest.next;
import static com.solrovo.hexin.activity.ActivityTabTest.open;
import static com.solrovo.hexin.activity.ActivityTabTest.pick;
import static com.solrovo.hexin.activity.ActivityTabTest.position;
import static com.solrovo.hexin.activity.ActivityTabTest.pullToRefresh;
import static com.solrovo.hexin.activity.ActivityTabTest.rows;
import static com.solrovo.hexin.activity.ActivityTabTest.scrollToEnd;
import static com.solrovo.hexin.activity.ActivityTabTest.shown;
import static com.solrovo.hexin.activity.ActivityTabTest.tap;
import static com.solrovo.hexin.activity.ActivityTabTest.team;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The nearness tab (teams, footballers, clubs). */
@RunWith(RobolectricTestRunner.class)
public class NearnessTabTest {
    /**
     * Set anew in setUp for every test; the seed helpers and the notice assertions read
     * server.store.
     */
    private Server server;
    private Application app;

    @Before
    public void setUp() {
        // Every test starts its own server, so seeded rows from one test are not visible to
        // another.
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws InterruptedException {
        TestServer.finishWorkers();
        // nearness() and the last test set the located city globally on App; resetting it here
        // keeps each test starting with no city.
        App.setCity(null);
    }

    @Test
    public void threePagesCityButtonAndBell() throws Exception {
        MainActivity main = nearness("三亚市");
        View frame = fragment(main, NearnessFragment.class).getView();
        TabLayout tabs = (TabLayout) frame.findViewById(R.id.tabs);
        // The three tab titles are joined with spaces so that one comparison checks both their
        // text and their order.
        assertEquals("球队 球员 球迷会", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        TextView city = (TextView) frame.findViewById(R.id.nav_action_location);
        assertEquals("三亚市", city.getText().toString());
        city.performClick();
        // The city button starts CityList for a result. The test builds that activity itself from
        // the captured intent, picks a row, and passes the result back through receiveResult,
        // because Robolectric does not deliver results between activities on its own.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        CityList cities = Robolectric.buildActivity(CityList.class, pick.intent).setup().get();
        ListView list = (ListView) cities.findViewById(R.id.city_list_view);
        list.performItemClick(null, position(list, "深圳市"), 0);
        shadowOf(main).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("深圳市", city.getText().toString());
        // This test seeds nothing, so these Shenzhen teams, footballers and clubs come from
        // whatever TestServer.start provides. All three pages must reload for the newly picked
        // city.
        waitFor(() -> teamRow(main, "南山飓风") >= 0 && footballerRow(main, "阿杰") >= 0 && clubs(main).getCount() >= 2);

        // There is no logIn call in this test, so tapping the notice bell is expected to lead to
        // Login.
        frame.findViewById(R.id.notice).performClick();
        next(main, Login.class);
    }

    @Test
    public void nearbyTeamsFilterSortAndPage() throws Exception {
        // Seeds 13 Shanghai teams. Twelve are in Pudong: the big team, which also has one extra
        // member, and the eleven numbered teams. The thirteenth is in Xuhui and exists only to be
        // filtered out by area.
        JSONObject big = place(team("浦东大队", user("大队长", "上海市", "浦东新区", "", "0")), "上海市", "浦东新区");
        member(big, user("大队员", "上海市", "浦东新区", "", "0"), "0");
        for (int i = 0; i < 11; i++) {
            place(team("浦东" + i + "队", user("浦东队长" + i, "上海市", "浦东新区", "", "0")), "上海市", "浦东新区");
        }
        place(team("徐汇队", user("徐汇队长", "上海市", "徐汇区", "", "0")), "上海市", "徐汇区");
        MainActivity main = nearness("上海市");
        View page = fragment(main, NearnessFootballTeam.class).getView();
        ListView list = (ListView) page.findViewById(R.id.list_content);
        ExpandTabView tabs = (ExpandTabView) page.findViewById(R.id.expandtab_view);
        // A first page holds 10 rows, even though 13 teams match the city.
        waitFor(() -> rows(list).getCount() == 10);
        pick(tabs, 0, "浦东新区");
        // Under the default order the last numbered team seeded, 浦东10队, is expected at the top.
        waitFor(() -> rows(list).getCount() == 10 && teamRow(main, "浦东10队") == 0);
        pick(tabs, 1, "20人以下");
        waitFor(() -> rows(list).getCount() == 10 && teamRow(main, "浦东10队") == 0);
        // Scrolls to the end before changing the sort. This checks that the sort change restarts
        // the list instead of appending a page to the old one.
        scrollToEnd(list);
        pick(tabs, 2, "人数由多到少");
        // Sorting by member count puts the big team first, since it is the only one with a member
        // besides its captain.
        waitFor(() -> teamRow(main, "浦东大队") == 0);
        // Lets delayed work and pending server replies run. A stray load-more left over from the
        // earlier scroll would show up here as more than 10 rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        assertEquals(10, rows(list).getCount());
        scrollToEnd(list);
        // Page two adds the last 2 of the 12 Pudong teams, for 12 rows in all.
        waitFor(() -> rows(list).getCount() == 12);
        assertEquals(-1, teamRow(main, "徐汇队"));
        pullToRefresh((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh));
        // Pull-to-refresh goes back to a single page of 10 and keeps the member-count sort.
        waitFor(() -> rows(list).getCount() == 10 && teamRow(main, "浦东大队") == 0);
    }

    @Test
    public void asksToJoinATeamFromItsRowOnce() throws Exception {
        JSONObject captain = user("天河队长", "广州市", "天河区", "", "0");
        JSONObject other = place(team("天河雄鹰", captain), "广州市", "天河区");
        JSONObject me = logIn("joiner", "13900015001");
        // The logged-in user captains a team in another district of the same city. Its row is used
        // to check the join button on a team the user already belongs to.
        place(team("我的队", me), "广州市", "海珠区");
        MainActivity main = nearness("广州市");
        ListView list = (ListView) fragment(main, NearnessFootballTeam.class).getView().findViewById(R.id.list_content);
        waitFor(() -> teamRow(main, "天河雄鹰") >= 0 && teamRow(main, "我的队") >= 0);
        View joinedRow = rows(list).getView(teamRow(main, "天河雄鹰"), null, list);
        View join = joinedRow.findViewById(R.id.join_button);
        join.performClick();
        // The button is disabled at once on click, before any reply arrives, so a second tap
        // cannot send a second request.
        assertFalse(join.isEnabled());
        waitFor(() -> shown(app.getString(R.string.toast_request_send_success)));
        // Reuses the disabled row as the convertView for the user's own team. The disabled state
        // must not carry over through a recycled view.
        assertTrue(rows(list).getView(teamRow(main, "我的队"), joinedRow, list).findViewById(R.id.join_button).isEnabled());
        assertEquals(1, count("notice", "to", captain.getString("uid")));
        assertEquals(other.getString("tid"), server.store.find("notice", "to", captain.getString("uid")).getString("tid"));
        joinButton(list, teamRow(main, "我的队")).performClick();
        // Joining your own team is answered with the toast_joined_football_team message instead of
        // a request.
        waitFor(() -> shown(app.getString(R.string.toast_joined_football_team)));
    }

    @Test
    public void nearbyFootballersFilterSortPageAndOpenAProfile() throws Exception {
        // Eleven forwards born 1990 through 2000, plus a goalkeeper in the same district and a
        // forward in another district. These give known results for the area, position and age
        // filters.
        for (int i = 0; i < 11; i++) {
            user("西湖前锋" + i, "杭州市", "西湖区", "前锋", String.valueOf(1990 + i));
        }
        user("西湖门将", "杭州市", "西湖区", "门将", "1985");
        user("滨江前锋", "杭州市", "滨江区", "前锋", "2005");
        logIn("scout", "13900015002");
        MainActivity main = nearness("杭州市");
        ((TabLayout) fragment(main, NearnessFragment.class).getView().findViewById(R.id.tabs)).getTabAt(1).select();
        View page = fragment(main, NearnessFootballer.class).getView();
        ListView list = (ListView) page.findViewById(R.id.list_view);
        ExpandTabView tabs = (ExpandTabView) page.findViewById(R.id.expand_tab_view);
        waitFor(() -> rows(list).getCount() == 10);
        pick(tabs, 0, "西湖区");
        waitFor(() -> footballerRow(main, "滨江前锋") == -1 && rows(list).getCount() == 10);
        pick(tabs, 1, "前锋");
        // Once filtered to forwards, 西湖前锋10 (born 2000) is expected first under the default order.
        waitFor(() -> footballerRow(main, "西湖前锋10") == 0);
        scrollToEnd(list);
        pick(tabs, 2, "年龄由小到大");
        // Youngest first: index 0 is 西湖前锋10 (2000), and the first page ends at index 9 with 西湖前锋1
        // (1991).
        waitFor(() -> footballerRow(main, "西湖前锋10") == 0 && footballerRow(main, "西湖前锋1") == 9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        assertEquals(10, rows(list).getCount());
        scrollToEnd(list);
        // Page two adds only 西湖前锋0 (1990), making 11. The goalkeeper stays excluded by the
        // position filter.
        waitFor(() -> rows(list).getCount() == 11 && footballerRow(main, "西湖门将") == -1);
        pick(tabs, 1, "不限");
        // Choosing 不限 resets the filter column's title to 筛选.
        assertEquals("筛选", tabs.getTitle(1));
        // With the position filter cleared, the age sort is kept, so the older goalkeeper does not
        // displace 西湖前锋10 from the top.
        waitFor(() -> rows(list).getCount() == 10 && footballerRow(main, "西湖前锋10") == 0);

        list.performItemClick(null, 0, 0);
        User first = (User) rows(list).getItem(0);
        // Tapping a row opens FriendActivity with that row's User uid as the "uid" extra.
        assertEquals(first.getUid(), next(main, FriendActivity.class).getStringExtra("uid"));
    }

    @Test
    public void footballerRowAddsAFriendAndInvitesIntoMyTeamAndClub() throws Exception {
        JSONObject target = user("被邀请人", "成都市", "武侯区", "后卫", "1995");
        JSONObject me = logIn("inviter", "13900015003");
        JSONObject team = team("武侯队", me);
        club("第一球迷会", me, 101);
        // The inviter captains one team and two clubs, so the club invite must show a choice
        // between the clubs.
        JSONObject second = club("第二球迷会", me, 102);
        MainActivity main = nearness("成都市");
        ((TabLayout) fragment(main, NearnessFragment.class).getView().findViewById(R.id.tabs)).getTabAt(1).select();
        ListView list = (ListView) fragment(main, NearnessFootballer.class).getView().findViewById(R.id.list_view);
        waitFor(() -> footballerRow(main, "被邀请人") >= 0);
        String to = target.getString("uid");

        operate(list, footballerRow(main, "被邀请人"), "添加好友");
        waitFor(() -> shown(app.getString(R.string.toast_request_send_success)));
        // The add-friend entry stores a notice addressed to the target with typeName addFriend.
        assertEquals("addFriend", server.store.find("notice", "to", to).getString("typeName"));
        operate(list, footballerRow(main, "被邀请人"), "邀请入队");
        waitFor(() -> shown(app.getString(R.string.toast_invite_send_success)));
        assertEquals(to, server.store.find("notice", "tid", team.getString("tid")).getString("to"));
        operate(list, footballerRow(main, "被邀请人"), "邀请入会");
        waitFor(() -> shown("第二球迷会"));
        tap("第二球迷会");
        waitFor(() -> shown(app.getString(R.string.toast_invite_send_success)));
        assertEquals(to, server.store.find("notice", "clubId", second.getString("clubId")).getString("to"));
        operate(list, footballerRow(main, "被邀请人"), "邀请入队");
        waitFor(() -> shown(app.getString(R.string.toast_invite_send_already)));
        // Only three notices exist (friend, team, club). The repeated team invite shows
        // toast_invite_send_already and stores nothing new.
        assertEquals(3, count("notice", "to", to));
    }

    @Test
    public void nearbyClubsByWorldTeamFilterSortAndOpenAClub() throws Exception {
        // Clubs 101 and 102 stand for two world teams, and the 曼联 filter is expected to keep the
        // 101 clubs. The young club's people include a forward born 2000; the old club has only
        // goalkeepers, born 1970 and 1972.
        JSONObject young = club("曼联少年会", user("少年会长", "南京市", "玄武区", "前锋", "2000"), 101);
        JSONObject old = club("曼联元老会", user("元老会长", "南京市", "玄武区", "门将", "1970"), 101);
        clubMember(old, user("元老会员", "南京市", "玄武区", "门将", "1972"));
        club("利物浦会", user("利物浦会长", "南京市", "玄武区", "前锋", "1990"), 102);
        logIn("fan", "13900015004");
        MainActivity main = nearness("南京市");
        ((TabLayout) fragment(main, NearnessFragment.class).getView().findViewById(R.id.tabs)).getTabAt(2).select();
        View page = fragment(main, NearnessClub.class).getView();
        ExpandTabView tabs = (ExpandTabView) page.findViewById(R.id.expand_tab_view);
        waitFor(() -> clubs(main).getCount() == 3);
        pick(tabs, 0, "曼联");
        waitFor(() -> clubs(main).getCount() == 2);
        pick(tabs, 1, "前锋");
        // Only the young club has a forward among its seeded people, so the position filter leaves
        // it alone.
        waitFor(() -> clubs(main).getCount() == 1 && club(main, 0).equals("曼联少年会"));
        pick(tabs, 1, "不限");
        waitFor(() -> clubs(main).getCount() == 2);
        pick(tabs, 2, "年龄由小到大");
        // Age ascending puts the young club (2000) before the old one (1970/1972).
        waitFor(() -> clubs(main).getCount() == 2 && club(main, 0).equals("曼联少年会") && club(main, 1).equals("曼联元老会"));

        AbsListView grid = (AbsListView) page.findViewById(R.id.list_view);
        grid.performItemClick(null, 1, 0);
        // Tapping cell 1 (the old club after this sort) opens FootballClubInfo with its clubId as
        // the "cid" extra.
        assertEquals(old.getString("clubId"), next(main, FootballClubInfo.class).getStringExtra("cid"));

        // Adds 13 more 101 clubs captained by defenders born 1995, so the filtered count exceeds
        // one page.
        for (int i = 0; i < 13; i++) {
            club("曼联" + i + "会", user("曼联会长" + i, "南京市", "玄武区", "后卫", "1995"), 101);
        }
        pick(tabs, 1, "后卫");
        // Thirteen clubs match 后卫, but a club page holds 12.
        waitFor(() -> clubs(main).getCount() == 12);
        grid.setSelection(11);
        waitFor(() -> grid.getLastVisiblePosition() == grid.getCount() - 1);
        // The scroll listener is called directly with SCROLL_STATE_IDLE, so the fragment's
        // end-of-list check runs while the last cell is visible.
        fragment(main, NearnessClub.class).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        pick(tabs, 1, "不限");
        // The filter changes while that load-more may be pending. The reset list shows 12 of the
        // 15 Manchester clubs, youngest (2000) first.
        waitFor(() -> clubs(main).getCount() == 12 && club(main, 0).equals("曼联少年会"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        // After idling, the count must still be 12. A page left over from the 后卫 query must not be
        // appended to the new list.
        assertEquals(12, clubs(main).getCount());
    }

    @Test
    public void footballerAndClubContentScreensStart() throws Exception {
        logIn("viewer", "13900015005");
        JSONObject u = user("内容页球员", "深圳市", "南山区", "中后卫", "1993");
        NearnessFootballerContent content = Robolectric.buildActivity(NearnessFootballerContent.class,
                new Intent(app, NearnessFootballerContent.class).putExtra("uid", u.getString("uid"))).setup().get();
        waitFor(() -> ((TextView) content.findViewById(R.id.name)).getText().toString().equals("内容页球员"));
        // The club content screen is only checked to start with no extras.
        assertTrue(Robolectric.buildActivity(NearnessClubContent.class).setup().get().getWindow() != null);
    }

    @Test
    public void findAClubAndFindATeamFromMineOpenTheirNearnessPages() throws Exception {
        logIn("finder", "13900015006");
        App.setCity("深圳市");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = open(main, R.id.tab_mine, MineFragment.class).getView();
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // After the connectivity broadcast, the test waits until the club entry has a click
        // listener before it taps that entry.
        waitFor(mine.findViewById(R.id.ll_mine_club)::hasOnClickListeners);
        mine.findViewById(R.id.ll_mine_club).performClick();
        // The permission request and any other started-for-result intents are skipped to reach
        // MyFansActivity.
        ShadowActivity.IntentForResult clubs = forResult(main, MyFansActivity.class);
        MyFansActivity myClubs = Robolectric.buildActivity(MyFansActivity.class, clubs.intent).setup().get();
        myClubs.findViewById(R.id.tv_myclub_find).performClick();
        shadowOf(main).receiveResult(clubs.intent, shadowOf(myClubs).getResultCode(), shadowOf(myClubs).getResultIntent());
        assertTrue(((RadioButton) main.findViewById(R.id.tab_nearness)).isChecked());
        waitFor(() -> fragment(main, NearnessFragment.class).isVisible());
        ViewPager pages = (ViewPager) fragment(main, NearnessFragment.class).getView().findViewById(R.id.container);
        // The find-club result switches MainActivity to the nearness tab with the clubs page
        // (index 2) selected.
        assertEquals(2, pages.getCurrentItem());

        main.findViewById(R.id.tab_mine).performClick();
        mine.findViewById(R.id.ll_mine_team).performClick();
        ShadowActivity.IntentForResult teams = forResult(main, MyTeamActivity.class);
        MyTeamActivity myTeams = Robolectric.buildActivity(MyTeamActivity.class, teams.intent).setup().get();
        myTeams.findViewById(R.id.tv_myteam_find).performClick();
        shadowOf(main).receiveResult(teams.intent, shadowOf(myTeams).getResultCode(), shadowOf(myTeams).getResultIntent());
        // The find-team result in the same way selects the teams page (index 0).
        waitFor(() -> fragment(main, NearnessFragment.class).isVisible() && pages.getCurrentItem() == 0);
    }

    // ---- steps ----

    /** The latest activity started for a result of that class (others, such as the permission request, are skipped). */
    private static ShadowActivity.IntentForResult forResult(MainActivity main, Class<?> type) {
        // Each getNextStartedActivityForResult call removes one entry from the queue, so entries
        // skipped here are gone for later calls. Throws if no queued intent targets the class.
        for (ShadowActivity.IntentForResult i = shadowOf(main).getNextStartedActivityForResult(); i != null; i = shadowOf(main).getNextStartedActivityForResult()) {
            if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** MainActivity with the city located as given, on the nearness tab. */
    public static MainActivity nearness(String city) throws Exception {
        App.setCity(city);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(main, R.id.tab_nearness, NearnessFragment.class);
        // Waits until the clubs page, the third fragment, has a view. The row helpers can then
        // read all three pages.
        waitFor(() -> fragment(main, NearnessClub.class) != null && fragment(main, NearnessClub.class).getView() != null);
        return main;
    }

    public static int teamRow(MainActivity main, String name) {
        // Linear scan of the teams adapter; returns the first row whose team name matches, or -1
        // when there is none, which the tests use to assert absence.
        AbsListView list = (AbsListView) fragment(main, NearnessFootballTeam.class).getView().findViewById(R.id.list_content);
        for (int i = 0; i < rows(list).getCount(); i++) {
            if (((FootballTeam) rows(list).getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static int footballerRow(MainActivity main, String name) {
        // Same scan over the footballers adapter, matching on username.
        AbsListView list = (AbsListView) fragment(main, NearnessFootballer.class).getView().findViewById(R.id.list_view);
        for (int i = 0; i < rows(list).getCount(); i++) {
            if (((User) rows(list).getItem(i)).getUsername().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static NearnessClubListAdapter clubs(MainActivity main) {
        // The clubs page list is cast to read its adapter for counts and cells.
        return (NearnessClubListAdapter) ((AbsListView) fragment(main, NearnessClub.class).getView().findViewById(R.id.list_view)).getAdapter();
    }

    private static String club(MainActivity main, int cell) {
        // Builds a new cell view with no convertView or parent, just to read the club name shown
        // at that position.
        View v = clubs(main).getView(cell, null, null);
        return ((TextView) v.findViewById(R.id.tv_item_club_clubname)).getText().toString();
    }

    private static View joinButton(ListView list, int row) {
        // A fresh row view is built each call, so the click lands on the state the adapter gives
        // that row now.
        return rows(list).getView(row, null, list).findViewById(R.id.join_button);
    }

    /** The row's operation button, then the entry of its action sheet. */
    private static void operate(ListView list, int row, String entry) {
        // Opens the row's operation sheet; tap then picks the entry by its label, such as 邀请入队.
        rows(list).getView(row, null, list).findViewById(R.id.operation).performClick();
        tap(entry);
    }

    // ---- seed ----

    JSONObject user(String name, String city, String area, String position, String birthYear) throws Exception {
        // Phone numbers are made unique from "139", the store's next id and "00". Every seeded
        // user gets password pw and sex "1".
        JSONObject u = server.store.addUser(name, "139" + server.store.newId() + "00", "pw");
        return u.put("city", city).put("area", area).put("position", position).put("birthYear", birthYear).put("sex", "1");
    }

    static JSONObject place(JSONObject team, String city, String area) throws Exception {
        // Gives the team a city, an area, and a place named after the area, such as 浦东新区球场.
        return team.put("city", city).put("area", area).put("place", area + "球场");
    }

    void member(JSONObject team, JSONObject user, String admin) throws Exception {
        // Adds a non-captain team membership. The admin argument is the isAdmin string, and the
        // tests pass "0".
        server.store.table("teamMembers").add(Reply.obj("tid", team.getString("tid"), "uid", user.getString("uid"), "isCaptain", "0", "isAdmin", admin));
    }

    JSONObject club(String name, JSONObject captain, int worldTeam) throws Exception {
        // The club id is the store's next id with "0" appended. City and area are taken from the
        // captain, and optString gives "" when those fields are absent.
        String id = server.store.newId() + "0";
        JSONObject c = Reply.obj("clubId", id, "name", name, "summary", "", "subjectiveId", worldTeam, "city", captain.optString("city"),
                "area", captain.optString("area"), "place", "", "createdYear", "2015", "score", 0, "captainUid", captain.getString("uid"),
                "logoUrl", "http://app.example/club/logo/default_club_logo.png", "dateline", "2016-01-01 10:00:00");
        server.store.table("clubs").add(c);
        // The captain is added as an ordinary member, and that membership is then marked with
        // isCaptain "1".
        clubMember(c, captain).put("isCaptain", "1");
        return c;
    }

    JSONObject clubMember(JSONObject club, JSONObject user) throws Exception {
        // A plain membership row with both the captain and admin flags set to "0"; it is returned
        // so callers can change its flags.
        JSONObject m = Reply.obj("clubId", club.getString("clubId"), "uid", user.getString("uid"), "isCaptain", "0", "isAdmin", "0");
        server.store.table("clubMembers").add(m);
        return m;
    }
}
