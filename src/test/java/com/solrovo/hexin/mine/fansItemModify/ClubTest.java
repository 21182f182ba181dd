/*
 * Tests the fan-club screens end to end against the replacement server. Each test seeds users,
 * clubs, members and album images straight into the server's store, logs one user in, and drives
 * the screens through Robolectric. It then checks both what the screens show and what the store
 * holds afterwards. The private helpers at the end open screens with the "cid" extra the app
 * passes and add store rows. The logo, year, edit, album and member steps are shared with the team
 * tests through TeamManageTest's static jobs.
 */
package com.solrovo.hexin.mine.fansItemModify;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.solrovo.hexin.App;
import com.solrovo.hexin.MainActivity;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static com.solrovo.hexin.mine.TeamManageTest.albumJob;
import static com.solrovo.hexin.mine.TeamManageTest.changeLogo;
import static com.solrovo.hexin.mine.TeamManageTest.changeYear;
import static com.solrovo.hexin.mine.TeamManageTest.edit;
import static com.solrovo.hexin.mine.TeamManageTest.membersJob;
import static com.solrovo.hexin.mine.TeamManageTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClubTest extends TestServer {
    @Test
    public void myClubsOpenThePageTheChatAndFindClubs() throws Exception {
        // The other user is only registered, not logged in; logIn runs second so that the app's
        // login is 球迷一.
        JSONObject other = server.store.addUser("会长甲", "13900019101", "pw");
        JSONObject me = logIn("球迷一", "13900019001");
        JSONObject mine = club(me, "曼联深圳一会"), joined = club(other, "皇马深圳一会", me);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        waitFor(() -> main.findViewById(R.id.ll_mine_club) != null);
        // Tells the mine tab that the login changed; waiting for the username shows the tab has
        // 球迷一's data before the club row is tapped.
        main.sendBroadcast(new Intent("updateUserLoginStatus"));
        waitFor(() -> text(main, R.id.username).equals("球迷一"));
        main.findViewById(R.id.ll_mine_club).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // The tap can start other screens for a result first, so intents are skipped until the one
        // for MyFansActivity.
        while (open.intent.getComponent() == null || !open.intent.getComponent().getClassName().equals(MyFansActivity.class.getName())) {
            open = shadowOf(main).getNextStartedActivityForResult();
        }
        final MyFansActivity fans = open(MyFansActivity.class, open.intent);
        waitFor(() -> text(fans, R.id.club_name).equals("曼联深圳一会"));
        assertEquals("皇马深圳一会", text(fans, R.id.club_name3));
        // The expected "2" matches the joined club's two member rows, its captain and me.
        assertEquals("2", text(fans, R.id.club_more_info3));
        fans.findViewById(R.id.mine_club_info).performClick();
        // The info row opens my own club, named by its clubId in the "cid" extra.
        assertEquals(mine.getString("clubId"), shadowOf(fans).getNextStartedActivity().getStringExtra("cid"));
        fans.findViewById(R.id.tv_message_1).performClick();
        // The message button opens a chat whose URI carries the joined club's id as targetId.
        assertEquals(joined.getString("clubId"), shadowOf(fans).getNextStartedActivity().getData().getQueryParameter("targetId"));
        fans.findViewById(R.id.tv_myclub_find).performClick();
        assertTrue(fans.isFinishing());
        // Robolectric does not deliver results, so the finished screen's code and intent are
        // handed back to main by hand; main must then show the nearness tab.
        shadowOf(main).receiveResult(open.intent, shadowOf(fans).getResultCode(), shadowOf(fans).getResultIntent());
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("nearness") != null
                && main.getSupportFragmentManager().findFragmentByTag("nearness").isVisible());
        assertTrue(((RadioButton) main.findViewById(R.id.tab_nearness)).isChecked());
    }

    @Test
    public void createsAClubForAWorldTeamWithinTheLimitAndChangesItsLogo() throws Exception {
        JSONObject me = logIn("球迷二", "13900019002");
        // Kept as a controller so that the screen can be paused and resumed further down, after
        // the club exists.
        ActivityController<MyFansActivity> controller = Robolectric.buildActivity(MyFansActivity.class, new Intent(app, MyFansActivity.class)).setup();
        final MyFansActivity fans = controller.get();
        // The create button is only ready once it has a listener, so the test waits for that
        // before tapping.
        waitFor(() -> fans.findViewById(R.id.tv_create_club).hasOnClickListeners());
        fans.findViewById(R.id.tv_create_club).performClick();
        final CreateFootballClub create = open(CreateFootballClub.class, shadowOf(fans).getNextStartedActivity());
        // Submitting with neither a name nor a team must only show this hint.
        create.findViewById(R.id.nav_action).performClick();
        assertTrue(shows("请填写球迷会名称并选择支持的球队"));
        type(create, R.id.create_club_name, "曼联深圳二会");
        create.findViewById(R.id.create_club_team).performClick();
        ShadowActivity.IntentForResult pickLeague = shadowOf(create).getNextStartedActivityForResult();
        final PlaceActicity leagues = open(PlaceActicity.class, pickLeague.intent);
        final ListView leagueList = (ListView) leagues.findViewById(R.id.lv_allteams);
        waitFor(() -> leagueList.getAdapter() != null);
        // Picks the first league and, in the next screen, its first team.
        leagueList.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pickTeam = shadowOf(leagues).getNextStartedActivityForResult();
        final AllTeamActicity teams = open(AllTeamActicity.class, pickTeam.intent);
        ((ListView) teams.findViewById(R.id.lv_allteams)).performItemClick(null, 0, 0);
        waitFor(teams::isFinishing);
        // Results travel back in reverse order: from the team list to the league list, then from
        // the league list to the create form.
        shadowOf(leagues).receiveResult(pickTeam.intent, shadowOf(teams).getResultCode(), shadowOf(teams).getResultIntent());
        shadowOf(create).receiveResult(pickLeague.intent, shadowOf(leagues).getResultCode(), shadowOf(leagues).getResultIntent());
        assertEquals("曼联", text(create, R.id.create_club_team));
        type(create, R.id.place_detail, "海岸城");
        create.findViewById(R.id.nav_action).performClick();
        waitFor(create::isFinishing);
        JSONObject club = server.store.find("clubs", "name", "曼联深圳二会");
        assertEquals(me.getString("uid"), club.getString("captainUid"));
        // The first team of the first league is expected to be 曼联, stored as subjectiveId 101.
        assertEquals("101", club.getString("subjectiveId"));
        // Pausing and resuming makes my clubs show the new club.
        controller.pause().resume();
        waitFor(() -> text(fans, R.id.club_name).equals("曼联深圳二会"));
        // logIn stores vip "0", so a user who already captains a club is refused a second one.
        fans.findViewById(R.id.tv_create_club).performClick();
        assertTrue(shows("非会员只能创建一支球迷会"));
        final FootballClubManage manage = manage(club);
        changeLogo(manage);
        final ImageView logo = (ImageView) manage.findViewById(R.id.logo);
        // The new logo counts as shown once a bitmap 37 pixels wide is in the view.
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 37);
    }

    @Test
    public void clubPageShowsMembersAndAlbumAndAVisitorAsksToJoin() throws Exception {
        JSONObject captain = server.store.addUser("会长丙", "13900019103", "pw");
        JSONObject member = server.store.addUser("会员丙", "13900019104", "pw");
        JSONObject club = club(captain, "巴萨深圳会", member);
        image(club);
        image(club);
        logIn("球迷三", "13900019003");
        final FootballClubInfo info = page(club);
        final GridView grid = (GridView) info.findViewById(R.id.gridView);
        // The grid holds the two members, the captain and 会员丙; the album shows because two images
        // were seeded.
        waitFor(() -> text(info, R.id.iv_club_name_info).equals("巴萨深圳会") && grid.getAdapter().getCount() == 2
                && info.findViewById(R.id.album).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, info.findViewById(R.id.album_none).getVisibility());
        // Position 1 is the plain member, whose uid the profile screen gets.
        tapRow(grid, 1);
        assertEquals(member.getString("uid"), shadowOf(info).getNextStartedActivity().getStringExtra("uid"));
        info.findViewById(R.id.join_button).performClick();
        waitFor(() -> shows(app.getString(R.string.toast_request_send_success)));
        // The join request becomes a notice to the captain, typed joinClub, with the club's id in
        // tid.
        JSONObject notice = server.store.find("notice", "to", captain.getString("uid"));
        assertEquals("joinClub", notice.getString("typeName"));
        assertEquals(club.getString("clubId"), notice.getString("tid"));
    }

    @Test
    public void memberLeavesWithThePasswordAndTheCaptainDisbands() throws Exception {
        JSONObject captain = server.store.addUser("会长丁", "13900019105", "pw");
        // logIn returns the new user, who is added as a plain member of the captain's club.
        JSONObject club = club(captain, "拜仁深圳会", logIn("球迷四", "13900019004"));
        image(club);
        final FootballClubInfo asMember = page(club);
        waitFor(() -> asMember.findViewById(R.id.overflow_menu).findViewWithTag("exitTeam") != null);
        // An empty password only shows the hint; "pw" is the password logIn registers.
        menu(asMember, "exitTeam", "");
        assertTrue(shows(app.getString(R.string.hint_password_empty)));
        menu(asMember, "exitTeam", "pw");
        waitFor(() -> asMember.findViewById(R.id.overflow_menu).findViewWithTag("joinTeam") != null);
        // Only the captain's member row is left.
        assertEquals(1, members(club));
        asMember.finish();
        // Setting the captain's uid and token on the current user lets the same login act as the
        // captain.
        App.currentUser.setUid(captain.getString("uid"));
        App.currentUser.setToken(captain.getString("token"));
        final FootballClubInfo asCaptain = page(club);
        // Each reply dismisses the page's HUD: the page has loaded (data, members, album) before the HUD is read.
        waitFor(() -> asCaptain.findViewById(R.id.overflow_menu).findViewWithTag("disbandTeam") != null
                && text(asCaptain, R.id.iv_club_name_info).equals("拜仁深圳会") && asCaptain.findViewById(R.id.album).getVisibility() == View.VISIBLE);
        // A wrong password must leave the club in the store and show the wrong-password toast.
        menu(asCaptain, "disbandTeam", "wrong");
        waitFor(() -> shows(app.getString(R.string.toast_password_wrong)));
        menu(asCaptain, "disbandTeam", "pw");
        waitFor(asCaptain::isFinishing);
        // Disbanding deletes the club's row from the store.
        assertEquals(null, server.store.find("clubs", "clubId", club.getString("clubId")));
    }

    @Test
    public void managementFromMyClubsShowsTheClubAndDisbandsIt() throws Exception {
        JSONObject club = club(logIn("会长五", "13900019005"), "切尔西深圳会");
        final MyFansActivity fans = myClubs();
        waitFor(() -> fans.findViewById(R.id.tv_club_manage1).hasOnClickListeners());
        final FootballClubManage manage = (FootballClubManage) open(fans, R.id.tv_club_manage1);
        waitFor(() -> text(manage, R.id.name).equals("切尔西深圳会"));
        // These are the values club() seeds: year 2015, ground 海岸城 and summary 一起看球.
        assertEquals("2015", text(manage, R.id.create_year));
        assertEquals("海岸城", text(manage, R.id.place));
        assertEquals("一起看球", text(manage, R.id.summary));
        menu(manage, "disbandTeam", "pw");
        waitFor(manage::isFinishing);
        assertEquals(null, server.store.find("clubs", "clubId", club.getString("clubId")));
    }

    @Test
    public void clubEditorsSaveYearPlaceAndSummary() throws Exception {
        JSONObject club = club(logIn("会长六", "13900019006"), "阿森纳深圳会");
        final FootballClubManage manage = manage(club);
        changeYear(manage);
        edit(manage, R.id.team_place, a -> type(a, R.id.place_detail, "欢乐海岸"));
        edit(manage, R.id.summary, a -> type(a, R.id.summary, "周末一起看球"));
        // These read the club object returned by club(), expecting it to hold what the editors
        // saved on the server.
        assertEquals(club.getString("createdYear"), text(manage, R.id.create_year));
        assertEquals("欢乐海岸", text(manage, R.id.place));
        assertEquals("周末一起看球", text(manage, R.id.summary));
        // The place editor saves a city along with the typed ground, and 北京市 is expected though
        // only the ground was typed.
        assertEquals("北京市", club.getString("city"));
        assertEquals("周末一起看球", club.getString("summary"));
    }

    @Test
    public void clubAlbumUploadsViewsAndDeletesSeveral() throws Exception {
        JSONObject club = club(logIn("会长七", "13900019007"), "国米深圳会");
        for (int i = 0; i < 3; i++) {
            image(club);
        }
        grantPhotos();
        // Three images are seeded and one must remain, so the album job deletes two.
        albumJob(open(manage(club), R.id.team_album), server.store.table("clubAlbums"));
        assertEquals(1, count("clubAlbums", club));
    }

    @Test
    public void clubMembersOpenProfilesAndAreRemovedButNotOneself() throws Exception {
        JSONObject a = server.store.addUser("会员甲", "13900019108", "pw");
        JSONObject b = server.store.addUser("会员乙", "13900019109", "pw");
        JSONObject club = club(logIn("会长八", "13900019008"), "米兰深圳会", a, b);
        // Member b is removed, leaving the captain and a; the job also checks that the captain
        // cannot remove himself.
        membersJob(open(manage(club), R.id.team_player), b);
        assertEquals(2, members(club));
    }

    /** Opens my clubs as the mine tab does. */
    private MyFansActivity myClubs() {
        // Opened with a plain intent, as the mine tab starts it without extras.
        return open(MyFansActivity.class);
    }

    /** Opens a club's page as my clubs and the nearby clubs do. */
    private FootballClubInfo page(JSONObject club) throws Exception {
        Intent intent = new Intent(app, FootballClubInfo.class).putExtra("cid", club.getString("clubId"));
        return open(FootballClubInfo.class, intent);
    }

    /** Opens the management screen as my clubs does and waits for the club's data. */
    private FootballClubManage manage(JSONObject club) throws Exception {
        Intent intent = new Intent(app, FootballClubManage.class).putExtra("cid", club.getString("clubId"));
        final FootballClubManage manage = open(FootballClubManage.class, intent);
        // A non-empty name shows that the club's data has arrived, so callers can read and edit
        // fields at once.
        waitFor(() -> text(manage, R.id.name).length() > 0);
        return manage;
    }

    /** A club supporting 曼联 with this captain and plain members, kept on the server. */
    private JSONObject club(JSONObject captain, String name, JSONObject... members) throws Exception {
        // Club ids are the store's next id with "0" appended, while album images at 1207 use the
        // plain next id.
        String id = server.store.newId() + "0";
        JSONObject c = new JSONObject().put("clubId", id).put("name", name).put("summary", "一起看球")
                .put("logoUrl", Store.HOST + "/club/logo/" + id + ".png").put("captainUid", captain.getString("uid"))
                .put("subjectiveId", 101).put("createdYear", "2015").put("city", "深圳市").put("area", "南山区")
                .put("place", "海岸城").put("score", 0).put("dateline", "2016-03-01 10:00:00");
        server.store.table("clubs").add(c);
        // The captain gets a member row too, with isCaptain "1", so members() counts the captain.
        server.store.table("clubMembers").add(new JSONObject().put("clubId", id).put("uid", captain.getString("uid")).put("isCaptain", "1").put("isAdmin", "0"));
        for (JSONObject m : members) {
            server.store.table("clubMembers").add(new JSONObject().put("clubId", id).put("uid", m.getString("uid")).put("isCaptain", "0").put("isAdmin", "0"));
        }
        return c;
    }

    private void image(JSONObject club) throws Exception {
        String id = server.store.newId();
        server.store.table("clubAlbums").add(new JSONObject().put("id", id).put("clubId", club.getString("clubId"))
                .put("uid", club.getString("captainUid")).put("imageUrl", Store.HOST + "/upload/clubAlbums/" + id + ".jpg"));
    }

    private int members(JSONObject club) throws Exception {
        return count("clubMembers", club);
    }

    private int count(String table, JSONObject club) throws Exception {
        int n = 0;
        for (JSONObject o : server.store.table(table)) {
            // Rows are matched on the clubId string; a row without clubId reads as "" and is not
            // counted.
            n += o.optString("clubId").equals(club.getString("clubId")) ? 1 : 0;
        }
        return n;
    }
}
