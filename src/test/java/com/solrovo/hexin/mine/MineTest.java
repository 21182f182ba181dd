package com.solrovo.hexin.mine;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.mine.settingItem.PushSetting;
import com.solrovo.hexin.server.Server;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static com.solrovo.hexin.TestServer.logIn;
import static com.solrovo.hexin.TestServer.type;
import static com.solrovo.hexin.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private Server server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void createsATeamFromMyTeams() throws Exception {
        logIn("captain", "13900007002");
        final MyTeamActivity teams = Robolectric.buildActivity(MyTeamActivity.class, new Intent(app, MyTeamActivity.class)).setup().get();
        waitFor(() -> teams.findViewById(R.id.tv_create_team).hasOnClickListeners());
        teams.findViewById(R.id.tv_create_team).performClick();
        Intent intent = shadowOf(teams).getNextStartedActivity();
        assertEquals(CreateFootballTeam.class.getName(), intent.getComponent().getClassName());
        final CreateFootballTeam create = Robolectric.buildActivity(CreateFootballTeam.class, intent).setup().get();
        type(create, R.id.et_create_team_name, "南山飞鹰");
        type(create, R.id.et_create_team_year, "2015");
        type(create, R.id.et_create_team_city, "深圳市");
        create.findViewById(R.id.nav_action).performClick();
        waitFor(() -> create.isFinishing());
        JSONObject team = server.store.find("teams", "name", "南山飞鹰");
        assertEquals("2015", team.getString("createdYear"));
        assertEquals("深圳市", team.getString("city"));
    }

    @Test
    public void quietHoursSwitchShowsTheTimesAndIsSaved() {
        PushSetting push = Robolectric.buildActivity(PushSetting.class, new Intent(app, PushSetting.class)).setup().get();
        View times = push.findViewById(R.id.time_area);
        assertEquals(View.GONE, times.getVisibility());
        push.findViewById(R.id.swit).performClick();
        assertEquals(View.VISIBLE, times.getVisibility());
        assertTrue(app.getSharedPreferences("pushSetting", Context.MODE_PRIVATE).getBoolean("Flag", false));
        push.findViewById(R.id.swit).performClick();
        assertEquals(View.GONE, times.getVisibility());
    }
}
