/*
 * Robolectric tests for the team page (FootballTeamInfo), each run against a fresh test server
 * whose store is seeded with users, teams, memberships and images before the page opens. A test
 * logs in, opens the page either from the nearby-teams list or directly with a "tid" extra, and
 * waits for the page's background loads before it touches anything. It then drives the title-bar
 * menu, the password dialog, the member grid and the tactics pager, and checks the intents the
 * page starts, the toasts it shows and the rows the server adds or removes. The helpers at the end
 * hold the shared steps: opening a page, tapping a menu entry, answering the password dialog,
 * searching a view tree, and seeding memberships and images.
 */
package com.solrovo.hexin.footballTeam;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrovo.hexin.App;
import com.solrovo.hexin.MainActivity;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.imageViewer.ImageViewer;
import com.solrovo.hexin.mine.teamItemModify.AlbumChange;
import com.solrovo.hexin.mine.teamItemModify.DateChange;
import com.solrovo.hexin.mine.teamItemModify.PlayBookChange;
import com.solrovo.hexin.mine.teamItemModify.PlayerChange;
import com.solrovo.hexin.nearness.NearnessFootballTeam;
import com.solrovo.hexin.search.FriendActivity;
import com.solrovo.hexin.server.Reply;
import com.solrovo.hexin.server.Server;
import com.solrovo.hexin.util.SimpleImageBanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import static com.solrovo.hexin.TestServer.logIn;
import static com.solrovo.hexin.TestServer.text;
import static com.solrovo.hexin.TestServer.waitFor;
import static com.solrovo.hexin.activity.ActivityTabTest.count;
import static com.solrovo.hexin.activity.ActivityTabTest.fragment;
import static com.solrovo.hexin.activity.ActivityTabTest.next;
import static com.solrovo.hexin.activity.ActivityTabTest.rows;
import static com.solrovo.hexin.activity.ActivityTabTest.shown;
import static com.solrovo.hexin.activity.ActivityTabTest.tap;
import static com.solrovo.hexin.activity.ActivityTabTest.team;
import static com.solrovo.hexin.nearness.NearnessTabTest.nearness;
import static com.solrovo.hexin.nearness.NearnessTabTest.teamRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A team's page (FootballTeamInfo). */
@RunWith(RobolectricTestRunner.class)
public class TeamPageTest {
    /**
     * Replaced in setUp for every test, so rows seeded by one test never reach another.
     */
    private Server server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Waits for the background workers to end so a late reply cannot land in the next test.
        TestServer.finishWorkers();
        // Clears the city held statically by App, so a city chosen here is not seen by the next
        // test.
        App.setCity(null);
    }

    @Test
    public void showsTheTeamItsMembersAlbumAndTacticsBoards() throws Exception {
        // The birth years feed the average-age check below: (1990 + 1996) / 2 = 1993.
        JSONObject captain = server.store.addUser("西安队长", "13900015101", "pw").put("birthYear", "1990");
        JSONObject team = team("古城卫队", captain).put("city", "西安市").put("area", "雁塔区").put("summary", "每周六踢球");
        JSONObject admin = server.store.addUser("西安管理", "13900015102", "pw").put("birthYear", "1996");
        // The flag "1" marks this member as admin, which gives the second grid cell its admin
        // badge.
        member(team, admin, "1");
        image("teamAlbums", team, "a1");
        image("teamAlbums", team, "a2");
        image("teamBoards", team, "b1");
        image("teamBoards", team, "b2");
        // The viewer is neither captain nor member, so the page should offer the join button.
        logIn("visitor", "13900015103");
        MainActivity main = nearness("西安市");
        waitFor(() -> teamRow(main, "古城卫队") >= 0);
        ((ListView) fragment(main, NearnessFootballTeam.class).getView().findViewById(R.id.list_content)).performItemClick(null, teamRow(main, "古城卫队"), 0);
        // Starts the activity from the intent that the list tap produced, so the page opens as the
        // list opens it.
        FootballTeamInfo page = Robolectric.buildActivity(FootballTeamInfo.class, next(main, FootballTeamInfo.class)).setup().get();
        waitFor(() -> text(page, R.id.team_name).equals("古城卫队") && page.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        // Two members make the count "2", and the average age is the current year minus 1993, for
        // example 33 in a year 2026.
        assertEquals("每周六踢球 西安市 雁塔区 2 " + (Calendar.getInstance().get(Calendar.YEAR) - 1993), text(page, R.id.summary) + " " + text(page, R.id.city) + " " + text(page, R.id.area)
                + " " + text(page, R.id.count) + " " + text(page, R.id.avg_age));
        waitFor(() -> ((ImageView) page.findViewById(R.id.logo_background)).getDrawable() != null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.join_button).getVisibility());

        GridView members = (GridView) page.findViewById(R.id.gridView);
        assertEquals(2, rows(members).getCount());
        // Cell 1 is the member seeded with admin "1", so its badge view is visible.
        assertEquals(View.VISIBLE, rows(members).getView(1, null, members).findViewById(R.id.iv_admin).getVisibility());
        // The grid's click listener is set once the data arrives, so a click made earlier would do
        // nothing.
        waitFor(() -> members.getOnItemClickListener() != null);
        members.performItemClick(null, 1, 1);
        // Tapping a member opens that user's profile, keyed by uid.
        assertEquals(admin.getString("uid"), next(page, FriendActivity.class).getStringExtra("uid"));

        // Two album rows were seeded, so the empty-album placeholder stays hidden and the banner
        // is shown instead.
        assertEquals(View.GONE, page.findViewById(R.id.album_none).getVisibility());
        assertTrue(find((ViewGroup) page.findViewById(R.id.album), SimpleImageBanner.class) != null);
        // The tactics pager is built at runtime inside the play view, so it is found by type, not
        // by id.
        ViewPager boards = (ViewPager) find((ViewGroup) page.findViewById(R.id.play), ViewPager.class);
        waitFor(() -> boards.getChildCount() > 0);
        // The first board page is b1, so the viewer must open on the b1 url.
        boards.getChildAt(0).performClick();
        Intent viewer = next(page, ImageViewer.class);
        ArrayList<String> urls = viewer.getStringArrayListExtra("image_urls");
        // The viewer gets every board url, two here, plus the index of the one tapped.
        assertEquals(2, urls.size());
        assertTrue(urls.get(viewer.getIntExtra("image_index", -1)).endsWith("b1.png"));
    }

    @Test
    public void visitorAsksToJoinFromThePageOncePerDay() throws Exception {
        JSONObject captain = server.store.addUser("招人队长", "13900015104", "pw");
        JSONObject team = team("招人队", captain);
        for (String table : new String[] {"teamAlbums", "teamBoards"}) {
            // One album image and one board image give both loads something to show.
            server.store.table(table).add(Reply.obj("id", server.store.newId(), "tid", team.getString("tid"), "imageUrl", "http://app.example/" + table + ".png"));
        }
        logIn("applicant", "13900015105");
        FootballTeamInfo page = page(team);
        View join = page.findViewById(R.id.join_button);
        // The album and the board close the HUD when they come, so the page is let load them first.
        waitFor(() -> join.getVisibility() == View.VISIBLE && page.getWindow().getDecorView().findViewWithTag("joinTeam") != null
                && page.findViewById(R.id.album).getVisibility() == View.VISIBLE && page.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        join.performClick();
        // The button is disabled as soon as it is tapped, before the server replies.
        assertFalse(join.isEnabled());
        waitFor(() -> shown(app.getString(R.string.toast_request_send_success)));
        // A successful request leaves a "joinTeam" notice addressed to the captain.
        assertEquals("joinTeam", server.store.find("notice", "to", captain.getString("uid")).getString("typeName"));
        // The same request is made again, this time through the menu entry.
        menu(page, "joinTeam");
        waitFor(() -> shown(app.getString(R.string.toast_request_send_already)));
        // The repeated request is refused, so the captain still has just one notice.
        assertEquals(1, count("notice", "to", captain.getString("uid")));
    }

    @Test
    public void memberLeavesWithThePasswordAndTheCaptainDisbands() throws Exception {
        JSONObject team = team("来去队", server.store.addUser("来去队长", "13900015106", "pw"));
        JSONObject me = logIn("leaver", "13900015107");
        // The flag "0" seeds a plain member, which gives the menu an exit entry.
        member(team, me, "0");
        FootballTeamInfo page = page(team);
        waitFor(() -> page.getWindow().getDecorView().findViewWithTag("exitTeam") != null);
        menu(page, "exitTeam");
        // Exiting first asks for confirmation in a dialog that holds a password field.
        assertTrue(shown(app.getString(R.string.toast_exit_team_hint_title)));
        password("", app.getString(R.string.action_ok));
        // An empty password is rejected on the device with a hint.
        waitFor(() -> shown(app.getString(R.string.hint_password_empty)));
        menu(page, "exitTeam");
        password("wrong", app.getString(R.string.action_ok));
        waitFor(() -> shown(app.getString(R.string.toast_password_wrong)));
        // A wrong password leaves the membership row in place.
        assertEquals(1, count("teamMembers", "uid", me.getString("uid")));
        menu(page, "exitTeam");
        password("pw", app.getString(R.string.action_ok));
        waitFor(() -> app.getString(R.string.toast_exit_team_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count("teamMembers", "uid", me.getString("uid")));
        // Once the user has left, the page offers joining again.
        waitFor(() -> page.findViewById(R.id.join_button).getVisibility() == View.VISIBLE);

        // The same user now captains a team of their own, so that page's menu offers disbanding
        // instead of exiting.
        JSONObject mine = team("散伙队", me);
        FootballTeamInfo own = page(mine);
        waitFor(() -> own.getWindow().getDecorView().findViewWithTag("disbandTeam") != null);
        menu(own, "disbandTeam");
        assertTrue(shown(app.getString(R.string.toast_disband_team_hint_title)));
        password("pw", app.getString(R.string.action_ok));
        waitFor(() -> app.getString(R.string.toast_disband_team_success).equals(ShadowToast.getTextOfLatestToast()));
        // A disbanded team's page closes itself, and its team row is gone from the server.
        assertTrue(own.isFinishing());
        assertEquals(0, count("teams", "tid", mine.getString("tid")));
    }

    @Test
    public void theMenuOpensTheTeamScreensByRole() throws Exception {
        JSONObject me = logIn("manager", "13900015108");
        JSONObject mine = team("管理队", me);
        FootballTeamInfo own = page(mine);
        // Waiting for "player" also waits for the menu to be built with the captain's entries.
        waitFor(() -> own.getWindow().getDecorView().findViewWithTag("player") != null);
        String tid = mine.getString("tid");
        menu(own, "playbook");
        assertEquals(tid, next(own, PlayBookChange.class).getStringExtra("tid"));
        menu(own, "datechange");
        // On the captain's own team the schedule screen is opened with type "noteamUser" and no
        // tid is checked.
        assertEquals("noteamUser", next(own, DateChange.class).getStringExtra("type"));
        menu(own, "teamalibm");
        assertEquals(tid, next(own, AlbumChange.class).getStringExtra("tid"));
        menu(own, "player");
        assertEquals(tid, next(own, PlayerChange.class).getStringExtra("tid"));

        JSONObject other = team("别人的队", server.store.addUser("别人", "13900015109", "pw"));
        member(other, me, "0");
        FootballTeamInfo theirs = page(other);
        waitFor(() -> theirs.getWindow().getDecorView().findViewWithTag("exitTeam") != null);
        // A plain member gets no "player" entry, which the captain does get.
        assertTrue(theirs.getWindow().getDecorView().findViewWithTag("player") == null);
        menu(theirs, "datechange");
        Intent schedule = next(theirs, DateChange.class);
        // For a plain member the schedule screen gets this team's tid and type "teamUser".
        assertEquals(other.getString("tid") + " teamUser", schedule.getStringExtra("tid") + " " + schedule.getStringExtra("type"));
        menu(theirs, "teamalibm");
        // Here only the launch of the album screen is checked, not its extras.
        next(theirs, AlbumChange.class);
    }

    // ---- steps ----

    /** The team's page as its callers open it (extra "tid"). */
    private FootballTeamInfo page(JSONObject team) throws Exception {
        // Opens the page directly by tid, skipping the nearby list used in the first test.
        Intent intent = new Intent(app, FootballTeamInfo.class).putExtra("tid", team.getString("tid"));
        // setup() runs the activity through create, start and resume, so its loads begin before
        // the page is returned.
        return Robolectric.buildActivity(FootballTeamInfo.class, intent).setup().get();
    }

    /** Opens the title bar's menu and taps the entry with this tag. */
    private static void menu(FootballTeamInfo page, String tag) {
        // The menu entries exist only after this tap opens the menu, and only once the page has
        // built them, so callers wait for the tag first.
        page.findViewById(R.id.nav_action).performClick();
        page.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    /** Types the password into the open dialog and taps the button. */
    private static void password(String password, String button) {
        // Uses the newest dialog and its first EditText, which is the password field.
        EditText field = (EditText) find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        field.setText(password);
        // The button is found by its label, for example the OK text passed in by callers.
        tap(button);
    }

    /**
     * Depth-first search in child order that returns the first descendant of the given type, or
     * null if there is none; the root itself is never tested.
     */
    private static View find(ViewGroup root, Class<?> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // A ViewGroup child that does not match is searched before its later siblings.
            View found = type.isInstance(v) ? v : v instanceof ViewGroup ? find((ViewGroup) v, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---- seed ----

    private void member(JSONObject team, JSONObject user, String admin) throws Exception {
        // Every seeded member is a non-captain; the admin argument is "1" or "0".
        server.store.table("teamMembers").add(Reply.obj("tid", team.getString("tid"), "uid", user.getString("uid"), "isCaptain", "0", "isAdmin", admin));
    }

    private void image(String table, JSONObject team, String name) throws Exception {
        // Each image gets a fresh id from the store and is filed under the team's captain.
        server.store.table(table).add(Reply.obj("id", server.store.newId(), "tid", team.getString("tid"), "uid", team.getString("captainUid"),
                "imageUrl", "http://app.example/upload/" + name + ".png", "dateline", "2016-01-01 10:00:00"));
    }
}
