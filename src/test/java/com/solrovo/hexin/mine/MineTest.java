package com.solrovo.hexin.mine;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.mine.settingItem.PushSetting;
import com.solrovo.hexin.server.Server;
import com.solrovo.hexin.shop.AddressActivity;
import com.solrovo.hexin.shop.GoodsActivity;
import com.solrovo.hexin.shop.OrderActivity;
import com.solrovo.hexin.shop.ShopActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import static com.solrovo.hexin.TestServer.logIn;
import static com.solrovo.hexin.TestServer.text;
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
    public void redeemsGoodsFromThePointsShop() throws Exception {
        JSONObject me = logIn("shopper", "13900007001");
        me.put("score", 5000);
        final ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, new Intent(app, ShopActivity.class)).setup().get();
        final ListView list = (ListView) shop.findViewById(R.id.list_shop_content);
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(shop).getNextStartedActivity();
        JSONObject goods = server.store.find("goods", "id", String.valueOf(intent.getIntExtra("id", -1)));
        int stock = goods.getInt("count");
        final GoodsActivity detail = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        waitFor(() -> text(detail, R.id.tv_goods_now).startsWith("剩余"));
        detail.findViewById(R.id.btn_ok_goods).performClick();
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        order.findViewById(R.id.ll_order_dizhi).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(order).getNextStartedActivityForResult();
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, pick.intent).setup().get();
        type(address, R.id.et_address_name, "林");
        type(address, R.id.et_address_phone, "13900007001");
        type(address, R.id.et_address_shi, "深圳市");
        type(address, R.id.et_address_qu, "南山区");
        type(address, R.id.et_address_xiangxi, "科技园1号");
        address.findViewById(R.id.btn_ok_address).performClick();
        assertEquals(5, shadowOf(address).getResultCode());
        shadowOf(order).receiveResult(pick.intent, 5, shadowOf(address).getResultIntent());
        assertEquals("科技园1号", text(order, R.id.tv_addres_order));
        order.findViewById(R.id.tv_add_order).performClick();
        order.findViewById(R.id.btn_ok_order).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_order_diakog_pwd)).setText("pw");
        dialog.findViewById(R.id.tv_order_diakog_ok).performClick();
        waitFor(order::isFinishing);
        assertEquals(5000 - 2 * goods.getInt("score"), me.getInt("score"));
        assertEquals(stock - 2, goods.getInt("count"));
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
