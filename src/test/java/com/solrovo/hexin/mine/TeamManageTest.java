package com.solrovo.hexin.mine;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.mine.teamItemModify.LogoChange;
import com.solrovo.hexin.server.Server;
import com.solrovo.hexin.server.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.solrovo.hexin.TestServer.logIn;
import static com.solrovo.hexin.TestServer.text;
import static com.solrovo.hexin.TestServer.type;
import static com.solrovo.hexin.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeamManageTest {
    private Server server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void showsTheTeamFromMyTeams() throws Exception {
        team(logIn("队长一", "13900018001"));
        final MyTeamActivity teams = Robolectric.buildActivity(MyTeamActivity.class, new Intent(app, MyTeamActivity.class)).setup().get();
        waitFor(() -> teams.findViewById(R.id.tv_team_manage1).hasOnClickListeners());
        teams.findViewById(R.id.tv_team_manage1).performClick();
        final FootballTeamManage manage = Robolectric.buildActivity(FootballTeamManage.class, shadowOf(teams).getNextStartedActivity()).setup().get();
        waitFor(() -> text(manage, R.id.name).equals("南山飞鹰"));
        assertEquals("2012", text(manage, R.id.create_year));
        assertEquals("深圳市 南山区 深圳湾", text(manage, R.id.place));
        assertEquals("周六下午训练", text(manage, R.id.summary));
    }

    @Test
    public void editorsSaveNameYearPlaceAndSummary() throws Exception {
        JSONObject team = team(logIn("队长二", "13900018002"));
        FootballTeamManage manage = manage(team);
        edit(manage, R.id.team_name, a -> type(a, R.id.name, "南山雄鹰"));
        edit(manage, R.id.team_year, a -> {
            View wheel = a.findViewById(R.id.year);
            touch(wheel, MotionEvent.ACTION_DOWN, 200);
            touch(wheel, MotionEvent.ACTION_MOVE, 100);
            touch(wheel, MotionEvent.ACTION_UP, 100);
        });
        edit(manage, R.id.team_place, a -> type(a, R.id.place_detail, "大沙河"));
        edit(manage, R.id.summary, a -> type(a, R.id.summary, "每周日比赛"));
        assertEquals("南山雄鹰", text(manage, R.id.name));
        assertEquals(team.getString("createdYear"), text(manage, R.id.create_year));
        assertEquals("北京市 东城区 大沙河", text(manage, R.id.place));
        assertEquals("每周日比赛", text(manage, R.id.summary));
        assertEquals("南山雄鹰", team.getString("name"));
        assertEquals("大沙河", team.getString("place"));
        assertEquals("每周日比赛", team.getString("summary"));
    }

    @Test
    public void newLogoIsUploadedAndShown() throws Exception {
        JSONObject team = team(logIn("队长三", "13900018003"));
        final FootballTeamManage manage = manage(team);
        manage.findViewById(R.id.team_logo).performClick();
        ShadowActivity.IntentForResult open = shadowOf(manage).getNextStartedActivityForResult();
        LogoChange logo = Robolectric.buildActivity(LogoChange.class, open.intent).setup().get();
        logo.findViewById(R.id.user_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(logo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(logo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(37, 23))));
        logo.findViewById(R.id.nav_action).performClick();
        waitFor(logo::isFinishing);
        shadowOf(manage).receiveResult(open.intent, shadowOf(logo).getResultCode(), shadowOf(logo).getResultIntent());
        final ImageView shown = (ImageView) manage.findViewById(R.id.logo);
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 37);
    }

    interface Step {
        void on(Activity a) throws Exception;
    }

    /** Opens the management screen as MyTeamActivity does and waits for the team's data. */
    private FootballTeamManage manage(JSONObject team) throws Exception {
        Intent intent = new Intent(app, FootballTeamManage.class).putExtra("tid", team.getString("tid"));
        final FootballTeamManage manage = Robolectric.buildActivity(FootballTeamManage.class, intent).setup().get();
        waitFor(() -> text(manage, R.id.name).length() > 0);
        return manage;
    }

    /** Taps a row of the management screen, fills in the editor it opens, saves, and hands the result back. */
    private void edit(Activity manage, int row, Step fill) throws Exception {
        manage.findViewById(row).performClick();
        ShadowActivity.IntentForResult next = shadowOf(manage).getNextStartedActivityForResult();
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(next.intent.getComponent().getClassName());
        final Activity editor = Robolectric.buildActivity(type, next.intent).setup().get();
        fill.on(editor);
        editor.findViewById(R.id.nav_action).performClick();
        waitFor(editor::isFinishing);
        shadowOf(manage).receiveResult(next.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static void touch(View v, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    /** A PNG file of this size. */
    static File png(int w, int h) throws Exception {
        File f = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** A team captained by the given user, with the other users as plain members, kept on the server. */
    private JSONObject team(JSONObject captain, JSONObject... members) throws Exception {
        String tid = server.store.newId();
        JSONObject t = new JSONObject().put("tid", tid).put("name", "南山飞鹰").put("summary", "周六下午训练")
                .put("logoUrl", Store.HOST + "/team/logo/" + tid + ".png").put("captainUid", captain.getString("uid"))
                .put("createdYear", "2012").put("city", "深圳市").put("area", "南山区").put("place", "深圳湾")
                .put("dateline", "2016-03-01 10:00:00");
        server.store.table("teams").add(t);
        server.store.table("teamMembers").add(new JSONObject().put("tid", tid).put("uid", captain.getString("uid")).put("isCaptain", "1").put("isAdmin", "0"));
        for (JSONObject m : members) {
            server.store.table("teamMembers").add(new JSONObject().put("tid", tid).put("uid", m.getString("uid")).put("isCaptain", "0").put("isAdmin", "0"));
        }
        return t;
    }

    /** Whether the HUD or dialog on screen shows this text. */
    static boolean shows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && has(d.getWindow().getDecorView(), text);
    }

    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
