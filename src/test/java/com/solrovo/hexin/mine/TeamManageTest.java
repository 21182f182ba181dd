/*
 * Robolectric tests for the team-management screens, run against the in-process test server whose
 * store tables stand in for the backend. Each test logs a user in, seeds a team and its rows with
 * team(), image() or schedule(), opens a screen, and then drives its views. It waits with waitFor
 * for asynchronous loads and checks both the shown text and the store rows. The store hands back
 * the same JSONObjects it keeps, so a row returned by team() reflects later server-side edits. The
 * public static helpers replay whole flows: edit() runs any row's editor for result, and albumJob,
 * membersJob, deleteImages and menu script multi-step screens.
 */
package com.solrovo.hexin.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.footballTeam.FootballTeamInfo;
import com.solrovo.hexin.mine.teamItemModify.AddDate;
import com.solrovo.hexin.mine.teamItemModify.AddPlayBook;
import com.solrovo.hexin.mine.teamItemModify.Adminchange;
import com.solrovo.hexin.mine.teamItemModify.DateChange;
import com.solrovo.hexin.mine.teamItemModify.PlayBookChange;
import com.solrovo.hexin.mine.teamItemModify.PlayerChange;
import com.solrovo.hexin.server.Store;
import com.solrovo.hexin.util.AppUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeamManageTest extends TestServer {
    @Test
    public void showsTheTeamFromMyTeams() throws Exception {
        // The logged-in user becomes the team's captain, so MyTeamActivity lists this team with a
        // manage entry.
        team(logIn("队长一", "13900018001"));
        final MyTeamActivity teams = open(MyTeamActivity.class);
        // Clicking before a listener is attached would start no activity, so the test waits for
        // the listener first.
        waitFor(() -> teams.findViewById(R.id.tv_team_manage1).hasOnClickListeners());
        teams.findViewById(R.id.tv_team_manage1).performClick();
        // Robolectric records started activities without running them, so the recorded intent is
        // opened here as a real activity.
        final FootballTeamManage manage = open(FootballTeamManage.class, shadowOf(teams).getNextStartedActivity());
        // "管理飞鹰队" is the name team() stores, so matching it shows the team's data has arrived; the
        // next values are team()'s createdYear, its city, area and place joined by spaces, and its
        // summary.
        waitFor(() -> text(manage, R.id.name).equals("管理飞鹰队"));
        assertEquals("2012", text(manage, R.id.create_year));
        assertEquals("深圳市 南山区 深圳湾", text(manage, R.id.place));
        assertEquals("周六下午训练", text(manage, R.id.summary));
    }

    @Test
    public void editorsSaveNameYearPlaceAndSummary() throws Exception {
        JSONObject team = team(logIn("队长二", "13900018002"));
        FootballTeamManage manage = manage(team);
        edit(manage, R.id.team_name, a -> type(a, R.id.name, "管理雄鹰队"));
        changeYear(manage);
        edit(manage, R.id.team_place, a -> type(a, R.id.place_detail, "大沙河"));
        edit(manage, R.id.summary, a -> type(a, R.id.summary, "每周日比赛"));
        assertEquals("管理雄鹰队", text(manage, R.id.name));
        assertEquals(team.getString("createdYear"), text(manage, R.id.create_year));
        // The team was created in 深圳市 南山区, yet only the detail was typed, so this expects the
        // place editor to supply 北京市 东城区 as city and area.
        assertEquals("北京市 东城区 大沙河", text(manage, R.id.place));
        assertEquals("每周日比赛", text(manage, R.id.summary));
        // These read the object team() put in the store's table, so they pass only if the server
        // updates that row in place.
        assertEquals("管理雄鹰队", team.getString("name"));
        assertEquals("大沙河", team.getString("place"));
        assertEquals("每周日比赛", team.getString("summary"));
    }

    @Test
    public void newLogoIsUploadedAndShown() throws Exception {
        FootballTeamManage manage = manage(team(logIn("队长三", "13900018003")));
        changeLogo(manage);
        final ImageView shown = (ImageView) manage.findViewById(R.id.logo);
        // changeLogo picks a 37×23 PNG, so a bitmap 37 px wide can only be the new logo; waitFor
        // covers the upload and the image load.
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 37);
    }

    @Test
    public void albumUploadsViewsAndDeletesSeveral() throws Exception {
        JSONObject team = team(logIn("队长四", "13900018004"));
        // albumJob begins by waiting for exactly three pictures.
        for (int i = 0; i < 3; i++) {
            image("teamAlbums", team);
        }
        grantPhotos();
        // The live table is passed so albumJob can read the row the camera upload appends.
        albumJob(open(manage(team), R.id.team_album), server.store.table("teamAlbums"));
        // 3 seeded + 1 camera photo − 2 − 1 deleted leaves 1.
        assertEquals(1, count("teamAlbums", team));
    }

    @Test
    public void membersOpenProfilesAndAreRemovedButNotOneself() throws Exception {
        JSONObject a = server.store.addUser("队员甲", "13900018105", "pw");
        JSONObject b = server.store.addUser("队员乙", "13900018106", "pw");
        // team() adds member rows after the captain's, so the list shows the captain, then a, then
        // b, which is the order membersJob relies on.
        JSONObject team = team(logIn("队长五", "13900018005"), a, b);
        final PlayerChange players = (PlayerChange) open(manage(team), R.id.team_player);
        final ListView list = membersJob(players, b);
        // membersJob ticks the captain and a; the captain cannot remove himself, so only a goes,
        // leaving the captain and b.
        assertEquals(2, count("teamMembers", team));
        // a is put back directly in the store, bypassing the app; onRefresh must re-query for the
        // list to reach 3 again.
        server.store.table("teamMembers").add(new JSONObject().put("tid", team.getString("tid")).put("uid", a.getString("uid")).put("isCaptain", "0"));
        players.onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void captainMakesAMemberAdminAndRevokesIt() throws Exception {
        JSONObject a = server.store.addUser("队员丙", "13900018107", "pw");
        JSONObject team = team(logIn("队长六", "13900018006"), a);
        final Adminchange admins = (Adminchange) open(manage(team), R.id.team_admin_player);
        final ListView list = (ListView) admins.findViewById(R.id.list_player);
        List<JSONObject> members = server.store.table("teamMembers");
        // team() adds a's row last, so this is a's membership row; isAdmin starts at "0".
        JSONObject member = members.get(members.size() - 1);
        // The same click first grants admin ("1") and then revokes it ("0"); each pass checks the
        // stored flag after the success toast.
        for (String flag : new String[]{"1", "0"}) {
            waitFor(() -> list.getAdapter().getCount() == 2);
            // Position 1 is a, since position 0 is the captain.
            list.performItemClick(null, 1, 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            waitFor(() -> shows("操作成功"));
            assertEquals(flag, member.getString("isAdmin"));
        }
    }

    @Test
    public void scheduleFromTheManagementScreenAddsAndDeletes() throws Exception {
        JSONObject team = team(logIn("队长七", "13900018007"));
        // One existing schedule gives the screen a row to delete later.
        schedule(team, "旧训练");
        FootballTeamManage manage = manage(team);
        manage.findViewById(R.id.team_date_manage).performClick();
        // A controller is kept so pause().resume() can later make DateChange reload after AddDate
        // returns.
        ActivityController<DateChange> controller = Robolectric.buildActivity(DateChange.class, shadowOf(manage).getNextStartedActivity()).setup();
        final DateChange dates = controller.get();
        final ListView list = (ListView) dates.findViewById(R.id.list_date_content);
        // The adapter holds one item more than there are schedules, so 1 schedule shows as 2.
        waitFor(() -> list.getAdapter().getCount() == 1 + 1);
        dates.findViewById(R.id.nav_action).performClick();
        final AddDate add = open(AddDate.class, shadowOf(dates).getNextStartedActivity());
        add.findViewById(R.id.nav_action).performClick();
        // Saving with every field empty is refused at once with this toast, before any request.
        assertTrue(shows("请把信息填写完整"));
        add.findViewById(R.id.tv_adddate_time).performClick();
        // The time dialog is confirmed with its preselected value.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok_address).performClick();
        add.findViewById(R.id.tv_adddate_type).performClick();
        tap("训练");
        type(add, R.id.et_adddate_mannum, "11");
        type(add, R.id.et_adddate_money, "30");
        type(add, R.id.et_adddate_place, "深圳湾");
        type(add, R.id.et_adddate_content, "周末合练");
        add.findViewById(R.id.nav_action).performClick();
        waitFor(add::isFinishing);
        // The list refreshes only on resume, so 1 old + 1 new schedule shows as 2 + 1 items
        // afterwards.
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 2 + 1);
        // The new schedule is expected at the top, which puts the old one at row 1.
        assertEquals("周末合练", rowText(list, 0, R.id.tv_content_date));
        // Long-pressing row 1 deletes 旧训练, so the only schedule left must be 周末合练.
        longPress(list, 1);
        tap("确定");
        waitFor(() -> shows("删除成功"));
        assertEquals(1, count("teamSchedules", team));
        assertEquals("周末合练", server.store.find("teamSchedules", "tid", team.getString("tid")).getString("content"));
    }

    @Test
    public void scheduleFromTheTeamPageLoadsTheNextPageBelowTheFirst() throws Exception {
        // Another user is captain, and the logged-in user is a plain member.
        JSONObject team = team(server.store.addUser("队长八", "13900018108", "pw"), logIn("队员八", "13900018008"));
        for (int i = 0; i < 12; i++) {
            schedule(team, "训练" + i);
        }
        Intent intent = new Intent(app, FootballTeamInfo.class).putExtra("tid", team.getString("tid"));
        final FootballTeamInfo page = open(FootballTeamInfo.class, intent);
        waitFor(() -> page.findViewById(R.id.overflow_menu).findViewWithTag("datechange") != null);
        page.findViewById(R.id.overflow_menu).findViewWithTag("datechange").performClick();
        final DateChange dates = open(DateChange.class, shadowOf(page).getNextStartedActivity());
        // Opened by a plain member from the team page, the add action is hidden.
        assertEquals(View.GONE, dates.findViewById(R.id.nav_action).getVisibility());
        final ListView list = (ListView) dates.findViewById(R.id.list_date_content);
        // 12 schedules with a page size of 10 show 10 rows plus the extra item; scrolling to the
        // end loads the remaining 2.
        waitFor(() -> list.getAdapter().getCount() == 10 + 1);
        scrollToTheEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 12 + 1);
    }

    @Test
    public void tacticsBoardsAreDeletedAndCreated() throws Exception {
        JSONObject a = server.store.addUser("队员丁", "13900018109", "pw");
        JSONObject team = team(logIn("队长九", "13900018009"), a);
        image("teamBoards", team);
        image("teamBoards", team);
        grantPhotos();
        final PlayBookChange boards = (PlayBookChange) open(manage(team), R.id.team_playbook_player);
        final GridView grid = (GridView) boards.findViewById(R.id.show_image);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // Deleting grid position 1 leaves 1 of the 2 seeded boards.
        deleteImages(boards, grid, 1);
        waitFor(() -> shows("删除成功"));
        assertEquals(1, count("teamBoards", team));
        boards.findViewById(R.id.nav_action).performClick();
        tap("添加战术板");
        final AddPlayBook add = open(AddPlayBook.class, shadowOf(boards).getNextStartedActivity());
        final GridView players = (GridView) add.findViewById(R.id.gv);
        // AddPlayBook's grid starts with the team's two members: the captain and a.
        waitFor(() -> players.getAdapter().getCount() == 2);
        // A long press removes a player from the new board's grid at once, with no dialog.
        longPress(players, 0);
        assertEquals(1, players.getAdapter().getCount());
        add.findViewById(R.id.nav_action).performClick();
        waitFor(add::isFinishing);
        // 1 left after the delete + 1 created = 2.
        assertEquals(2, count("teamBoards", team));
    }

    @Test
    public void disbandingNeedsThePassword() throws Exception {
        JSONObject team = team(logIn("队长十", "13900018010"));
        final FootballTeamManage manage = manage(team);
        // With the wrong password the app shows the toast and keeps the team row.
        menu(manage, "disbandTeam", "wrong");
        waitFor(() -> shows(app.getString(R.string.toast_password_wrong)));
        assertEquals(1, count("teams", team));
        // The second try uses "pw"; the server accepts it, the screen finishes and the team's row
        // is gone.
        menu(manage, "disbandTeam", "pw");
        waitFor(manage::isFinishing);
        assertEquals(0, count("teams", team));
    }

    /**
     * Callback that fills in an editor activity before edit() saves it; it may throw so that
     * assertions can run inside it.
     */
    public interface Step {
        void on(Activity a) throws Exception;
    }

    /** Opens the management screen as MyTeamActivity does and waits for the team's data. */
    private FootballTeamManage manage(JSONObject team) throws Exception {
        // The same "tid" extra MyTeamActivity sends.
        Intent intent = new Intent(app, FootballTeamManage.class).putExtra("tid", team.getString("tid"));
        final FootballTeamManage manage = open(FootballTeamManage.class, intent);
        // The name field stays empty until the team's data is bound, so a non-empty name means the
        // load has finished.
        waitFor(() -> text(manage, R.id.name).length() > 0);
        return manage;
    }

    /** Taps a row of the management screen, fills in the editor it opens, saves, and hands the result back. */
    public static void edit(Activity manage, int row, Step fill) throws Exception {
        manage.findViewById(row).performClick();
        // Every row starts its editor for result, so the request code and intent are taken from
        // the shadow.
        ShadowActivity.IntentForResult next = shadowOf(manage).getNextStartedActivityForResult();
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(next.intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the editor's views exist before fill runs.
        final Activity editor = Robolectric.buildActivity(type, next.intent).setup().get();
        fill.on(editor);
        editor.findViewById(R.id.nav_action).performClick();
        // Saving is asynchronous; finishing means the server call succeeded and the result is set.
        waitFor(editor::isFinishing);
        // Robolectric does not pass results between activities, so the editor's code and data are
        // fed into the manage screen's onActivityResult here.
        shadowOf(manage).receiveResult(next.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Taps the logo row, picks a 37 px wide picture from the album in the editor, saves it and hands the result back. */
    public static void changeLogo(Activity manage) throws Exception {
        edit(manage, R.id.team_logo, logo -> {
            logo.findViewById(R.id.user_photo).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(logo).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // A file URI of a freshly made 37×23 PNG stands for the picked picture; its width is
            // what newLogoIsUploadedAndShown looks for.
            shadowOf(logo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(37, 23))));
        });
    }

    /** Drags the year wheel of the year row's editor up by one year and saves it. */
    public static void changeYear(Activity manage) throws Exception {
        edit(manage, R.id.team_year, a -> {
            View wheel = a.findViewById(R.id.year);
            // Down at y 200, a move to 100 and up at 100 drag the wheel upward by 100 px.
            touch(wheel, MotionEvent.ACTION_DOWN, 200);
            touch(wheel, MotionEvent.ACTION_MOVE, 100);
            touch(wheel, MotionEvent.ACTION_UP, 100);
        });
    }

    /**
     * On an album screen showing 3 pictures: adds a camera photo, opens it in the viewer, then deletes two and
     * one more. rows: the server's table of the album's pictures.
     */
    public static void albumJob(Activity album, List<JSONObject> rows) throws Exception {
        final GridView grid = (GridView) album.findViewById(R.id.show_image);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        album.findViewById(R.id.nav_action).performClick();
        tap("相机拍摄");
        ShadowActivity.IntentForResult camera = shadowOf(album).getNextStartedActivityForResult();
        // The screen reads the photo from this capture path once the camera returns, so the file
        // must be in place before the result is delivered; the result intent is null because only
        // the file carries the picture.
        Files.copy(png(8, 8).toPath(), new File(AppUtil.getStorageCapture() + "temp.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(album).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        // Row 3 is the new photo; tapping it opens the image viewer.
        tapRow(grid, 3);
        Intent viewer = shadowOf(album).getNextStartedActivity();
        // The viewer's list, indexed by image_index, must hold the URL of the row the upload added
        // last to the table.
        assertEquals(rows.get(rows.size() - 1).getString("imageUrl"), viewer.getStringArrayListExtra("image_urls").get(viewer.getIntExtra("image_index", -1)));
        // Ticking positions 0 and 2 of 4 leaves 2; the next pass deletes 1 more.
        deleteImages(album, grid, 0, 2);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        deleteImages(album, grid, 0);
        waitFor(() -> grid.getAdapter().getCount() == 1);
    }

    /**
     * On a member screen listing me, then a member, then b: ticks me and the member and deletes, then taps
     * the remaining row (b) and checks b's profile opens. Returns the list.
     */
    public static ListView membersJob(Activity players, JSONObject b) throws Exception {
        final ListView list = (ListView) players.findViewById(R.id.list_player);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // A long press switches the list into selection mode; the taps that follow tick rows 0 and
        // 1 instead of opening profiles.
        longPress(list, 0);
        tapRow(list, 0);
        tapRow(list, 1);
        players.findViewById(R.id.delete).performClick();
        waitFor(() -> shows("亲，不能删除自己哟~"));
        // The captain's own row stays and a's row goes, so 3 rows become 2.
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is now b; outside selection mode a tap opens b's profile with b's uid.
        tapRow(list, 1);
        assertEquals(b.getString("uid"), shadowOf(players).getNextStartedActivity().getStringExtra("uid"));
        return list;
    }

    /** Picks "删除" in the screen's action sheet, ticks these grid positions and taps delete. */
    public static void deleteImages(Activity screen, GridView grid, int... positions) {
        screen.findViewById(R.id.nav_action).performClick();
        // Picking "删除" in the action sheet puts the grid in selection mode, so the taps below tick
        // pictures.
        tap("删除");
        for (int p : positions) {
            tapRow(grid, p);
        }
        screen.findViewById(R.id.delete).performClick();
    }

    /** Opens the overflow menu, picks the item with this tag, types the password asked for and confirms. */
    public static void menu(Activity screen, String tag, String password) {
        screen.findViewById(R.id.nav_action).performClick();
        // Menu entries are found by their view tag, not by position.
        screen.findViewById(R.id.overflow_menu).findViewWithTag(tag).performClick();
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null)).setText(password);
        tap(RuntimeEnvironment.getApplication().getString(R.string.action_ok));
    }

    /**
     * Seeds one picture row for the team in the given table, owned by the captain, with a URL
     * built from the host, table and new id.
     */
    private void image(String table, JSONObject team) throws Exception {
        String id = server.store.newId();
        server.store.table(table).add(new JSONObject().put("id", id).put("tid", team.getString("tid"))
                .put("uid", team.getString("captainUid")).put("imageUrl", Store.HOST + "/upload/" + table + "/" + id + ".jpg"));
    }

    /**
     * Seeds one training schedule for the team with fixed fields; only content varies, which lets
     * tests tell rows apart.
     */
    private void schedule(JSONObject team, String content) throws Exception {
        server.store.table("teamSchedules").add(new JSONObject().put("id", server.store.newId()).put("tid", team.getString("tid"))
                .put("uid", team.getString("captainUid")).put("cType", "training").put("typeName", "训练").put("content", content)
                .put("count", "10").put("cost", "0").put("place", "深圳湾").put("beginTime", "2016-05-01 09:00:00")
                .put("notice", "0").put("dateline", "2016-04-01 09:00:00"));
    }

    /**
     * Counts a table's rows for this team; a row without a tid gives "" from optString and is
     * never counted.
     */
    private int count(String table, JSONObject team) throws Exception {
        int n = 0;
        for (JSONObject o : server.store.table(table)) {
            n += o.optString("tid").equals(team.getString("tid")) ? 1 : 0;
        }
        return n;
    }

    private static void touch(View v, int action, float y) {
        // Down and event times are 0 and x is fixed at 10, so only the action and y differ between
        // touch calls.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    /** A team captained by the given user, with the other users as plain members, kept on the server. */
    private JSONObject team(JSONObject captain, JSONObject... members) throws Exception {
        String tid = server.store.newId();
        JSONObject t = new JSONObject().put("tid", tid).put("name", "管理飞鹰队").put("summary", "周六下午训练")
                .put("logoUrl", Store.HOST + "/team/logo/" + tid + ".png").put("captainUid", captain.getString("uid"))
                .put("createdYear", "2012").put("city", "深圳市").put("area", "南山区").put("place", "深圳湾")
                .put("dateline", "2016-03-01 10:00:00");
        server.store.table("teams").add(t);
        // The captain's row has isCaptain "1"; every row starts with isAdmin "0", which the admin
        // test depends on.
        server.store.table("teamMembers").add(new JSONObject().put("tid", tid).put("uid", captain.getString("uid")).put("isCaptain", "1").put("isAdmin", "0"));
        for (JSONObject m : members) {
            server.store.table("teamMembers").add(new JSONObject().put("tid", tid).put("uid", m.getString("uid")).put("isCaptain", "0").put("isAdmin", "0"));
        }
        return t;
    }
}
