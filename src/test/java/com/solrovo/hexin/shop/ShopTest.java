/*
 * Robolectric tests that drive the points shop and the guessing screens against the TestServer
 * store, which holds the goods, goodsOrders and guessBets tables. Each test logs in a user and
 * sets that user's score on the returned JSON. It then taps through the activities, waits with
 * waitFor for the asynchronous answers, and checks both the screen text and the store rows. The
 * order helper walks from goods detail to order to address form and feeds the address result back
 * by hand, and the password helper fills the confirm dialog that every order passes through.
 */
package com.solrovo.hexin.shop;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends TestServer {
    @Test
    public void redeemsGoodsFromThePointsShop() throws Exception {
        JSONObject me = logIn("shopper", "13900007001");
        // Later assertions read this same object, so the purchase has to change the user's score
        // in place for them to pass.
        me.put("score", 5000);
        final ShopActivity shop = open(ShopActivity.class);
        final ListView list = (ListView) shop.findViewById(R.id.list_shop_content);
        // The list fills asynchronously, and clicking position 0 before the adapter has a row
        // would start nothing.
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The started activity is only recorded by the shadow, not launched, so the next line
        // reads it back from there.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(shop).getNextStartedActivity();
        // The goods checked is whichever item came first in the list, looked up by the id extra
        // the shop put on the intent.
        JSONObject goods = server.store.find("goods", "id", String.valueOf(intent.getIntExtra("id", -1)));
        int stock = goods.getInt("count");
        OrderActivity order = order(intent);
        // One tap raises the quantity to 2. If the goods cost 300 points, the checks below expect
        // 5000 - 600 = 4400 and a stock down by 2.
        order.findViewById(R.id.tv_add_order).performClick();
        order.findViewById(R.id.btn_ok_order).performClick();
        password(ShadowDialog.getLatestDialog(), "pw");
        // The order screen finishing is what marks a completed redemption.
        waitFor(order::isFinishing);
        assertEquals(5000 - 2 * goods.getInt("score"), me.getInt("score"));
        assertEquals(stock - 2, goods.getInt("count"));
        JSONObject row = server.store.find("goodsOrders", "uid", me.getString("uid"));
        assertEquals("林", row.getString("name"));
        // The saved address is the three form fields from order() joined with no separator.
        assertEquals("深圳市南山区科技园1号", row.getString("address"));
    }

    @Test
    public void tooFewPointsAreRefusedAndTheRetrySendsTheAddressOnce() throws Exception {
        JSONObject me = logIn("poor", "13900007003");
        me.put("score", 100);
        // Opens goods 2 directly, with the same intent ShopActivity would build.
        OrderActivity order = order(new Intent(app, GoodsActivity.class).putExtra("id", 2));
        order.findViewById(R.id.btn_ok_order).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // An empty password is refused on the device with a prompt and the dialog stays open, so
        // the same dialog is filled again below.
        password(confirm, "");
        assertTrue(shows("请输入密码"));
        password(confirm, "pw");
        waitFor(() -> shows("积分不足，请充值"));
        // The refused attempt must not cost any points.
        assertEquals(100, me.getInt("score"));
        me.put("score", 1000);
        // The retry reuses the address picked in the first attempt; order() is not run again.
        order.findViewById(R.id.btn_ok_order).performClick();
        password(ShadowDialog.getLatestDialog(), "pw");
        waitFor(order::isFinishing);
        // Going from 1000 to 700 means goods 2 costs 300 at the default quantity.
        assertEquals(700, me.getInt("score"));
        assertEquals("林", server.store.find("goodsOrders", "uid", me.getString("uid")).getString("name"));
    }

    @Test
    public void goodsThatDidNotLoadCannotBeOrdered() throws Exception {
        logIn("early", "13900007004");
        // Id 999 names goods with no row in the store, so loading fails with the busy message.
        GoodsActivity detail = open(GoodsActivity.class, new Intent(app, GoodsActivity.class).putExtra("id", 999));
        waitFor(() -> shows("服务器繁忙"));
        // A disabled button is what keeps goods that failed to load from being ordered.
        assertFalse(detail.findViewById(R.id.btn_ok_goods).isEnabled());
    }

    @Test
    public void exchangedGoodsAreListedPageByPage() throws Exception {
        JSONObject me = logIn("collector", "13900007005");
        // Twelve orders, and only number 12 has status 1. The dateline day is i % 9 + 1, so i = 9
        // gives day 01 and i = 12 gives day 04.
        for (int i = 1; i <= 12; i++) {
            server.store.table("goodsOrders").add(new JSONObject().put("uid", me.getString("uid")).put("title", "背心" + i)
                    .put("count", 1).put("costScore", "300").put("address", "深圳市南山区" + i).put("name", "林").put("contact", "13900007005")
                    .put("memo", "无").put("dateline", "2026-01-0" + (i % 9 + 1) + " 10:00:00").put("status", i == 12 ? 1 : 0).put("express", ""));
        }
        ExchangedActivity exchanged = open(ExchangedActivity.class);
        final ListView list = (ListView) exchanged.findViewById(R.id.list_exchage_content);
        // The first page holds 10 of the 12 rows.
        waitFor(() -> rows(list) == 10);
        assertEquals("背心12", rowText(list, 0, R.id.tv_item_shopname));
        assertEquals("已发货", rowText(list, 0, R.id.tv_item_wuliuzhuantai));
        // Reaching the end of the list asks for the next page, which brings the remaining 2 rows.
        scrollToTheEnd(list);
        waitFor(() -> rows(list) == 12);
        assertEquals("等待发货", rowText(list, 11, R.id.tv_item_wuliuzhuantai));
    }

    @Test
    public void betsOnAnOpenGame() throws Exception {
        JSONObject me = logIn("punter", "13900007006");
        me.put("score", 500);
        final GuessActivity guess = open(GuessActivity.class);
        final ListView list = (ListView) guess.findViewById(R.id.list_guess_content);
        // Back on the list twice in a row: the page asked for at the first return is not added too.
        guess.onResume();
        guess.onResume();
        waitFor(() -> rows(list) == 3);
        // Settling and counting again catches a duplicate page that arrives late, after the count
        // first reached 3.
        settle();
        assertEquals(3, rows(list));
        // The third game is finished, so tapping it must start no activity.
        list.performItemClick(null, 2, 2);
        assertNull("a finished game takes no bet", shadowOf(guess).getNextStartedActivity());
        list.performItemClick(null, 0, 0);
        final GueeingActivity bet = open(GueeingActivity.class, shadowOf(guess).getNextStartedActivity());
        // The balance label filling in shows the bet screen has loaded.
        waitFor(() -> text(bet, R.id.tv_guessing_point).equals("我的积分 500"));
        assertEquals("北京", text(bet, R.id.tv_guessing_home));
        // Picking home win is recorded as payType 1 in the stored bet.
        bet.findViewById(R.id.tv_guessing_homewin).performClick();
        type(bet, R.id.et_guess_point, "120");
        bet.findViewById(R.id.btn_ok_guessing).performClick();
        waitFor(bet::isFinishing);
        assertEquals("押注成功", ShadowToast.getTextOfLatestToast());
        // The stake comes straight off the balance: 500 - 120 = 380.
        assertEquals(380, me.getInt("score"));
        JSONObject row = server.store.find("guessBets", "uid", me.getString("uid"));
        assertEquals("1", row.getString("guessId"));
        assertEquals(1, row.getInt("payType"));
    }

    @Test
    public void betNeedsAStakeAPickAndEnoughPoints() throws Exception {
        JSONObject me = logIn("careful", "13900007007");
        me.put("score", 50);
        final GuessActivity guess = open(GuessActivity.class);
        final ListView list = (ListView) guess.findViewById(R.id.list_guess_content);
        waitFor(() -> rows(list) == 3);
        // The second game is open, so the bet screen starts for it.
        list.performItemClick(null, 1, 1);
        final GueeingActivity bet = open(GueeingActivity.class, shadowOf(guess).getNextStartedActivity());
        waitFor(() -> text(bet, R.id.tv_guessing_point).equals("我的积分 50"));
        // Checks run in order: first the stake, then the pick, then the balance.
        bet.findViewById(R.id.btn_ok_guessing).performClick();
        assertTrue(shows("请押注"));
        type(bet, R.id.et_guess_point, "60");
        bet.findViewById(R.id.btn_ok_guessing).performClick();
        assertTrue(shows("请选择倍率"));
        // With a draw picked, the stake of 60 is more than the 50 points held, so the bet is
        // refused.
        bet.findViewById(R.id.tv_guessing_ping).performClick();
        bet.findViewById(R.id.btn_ok_guessing).performClick();
        assertTrue(shows("您的积分已不足"));
        assertFalse(bet.isFinishing());
        assertEquals(50, me.getInt("score"));
        // No bet row may exist for this user after the refusals.
        assertTrue(server.store.table("guessBets").stream().noneMatch(b -> b.optString("uid").equals(me.optString("uid"))));
    }

    @Test
    public void showsMyGuessesAndOneGuessInDetail() throws Exception {
        JSONObject me = logIn("lookback", "13900007008");
        // The bet is put into the store directly: 50 points on game 2 with payType 3, so the
        // screens only have to read it.
        server.store.table("guessBets").add(new JSONObject().put("id", server.store.newId()).put("uid", me.getString("uid"))
                .put("guessId", "2").put("payScore", "50").put("payType", 3).put("dateline", "2026-12-01 10:00:00"));
        GuessActivity guess = open(GuessActivity.class);
        guess.findViewById(R.id.tv_guess_jilu).performClick();
        GuessedActivity guessed = open(GuessedActivity.class, shadowOf(guess).getNextStartedActivity());
        final ListView list = (ListView) guessed.findViewById(R.id.list_guessed_content);
        waitFor(() -> rows(list) == 1);
        list.performItemClick(null, 0, 0);
        GuessedTypeActivity detail = open(GuessedTypeActivity.class, shadowOf(guessed).getNextStartedActivity());
        // The detail shows game 2's home side, the stake, the pending state, payType 3 as a draw,
        // and the odds as stored text.
        assertEquals("广州", text(detail, R.id.tv_guessing_home));
        assertEquals("50", text(detail, R.id.tv_guessedtype_point));
        assertEquals("待开奖", text(detail, R.id.tv_guessedtype_zhuangtai));
        assertEquals("平局", text(detail, R.id.tv_guessedtype_type));
        assertEquals("3.40", text(detail, R.id.tv_guessedtype_bei));
    }

    /** Opens the goods as ShopActivity does, taps 立即兑换 and fills in the address form on the order. */
    private OrderActivity order(Intent goodsIntent) throws Exception {
        final GoodsActivity detail = open(GoodsActivity.class, goodsIntent);
        JSONObject goods = server.store.find("goods", "id", String.valueOf(goodsIntent.getIntExtra("id", -1)));
        // The remaining-stock label appearing marks the goods as loaded, which the two price and
        // summary checks need.
        waitFor(() -> text(detail, R.id.tv_goods_now).startsWith("剩余"));
        assertEquals(goods.getString("score"), text(detail, R.id.tv_goods_xianjia));
        assertEquals(goods.getString("summary"), text(detail, R.id.tv_good_type));
        // checkedPerformClick throws when the view is not visible or not enabled, so this also
        // asserts that the button can be used.
        shadowOf((View) detail.findViewById(R.id.btn_ok_goods)).checkedPerformClick();
        OrderActivity order = open(OrderActivity.class, shadowOf(detail).getNextStartedActivity());
        order.findViewById(R.id.ll_order_dizhi).performClick();
        // The address screen is started for a result, which Robolectric records rather than runs.
        ShadowActivity.IntentForResult pick = shadowOf(order).getNextStartedActivityForResult();
        AddressActivity address = open(AddressActivity.class, pick.intent);
        type(address, R.id.et_address_name, "林");
        type(address, R.id.et_address_phone, "13900007001");
        type(address, R.id.et_address_shi, "深圳市");
        type(address, R.id.et_address_qu, "南山区");
        type(address, R.id.et_address_xiangxi, "科技园1号");
        address.findViewById(R.id.btn_ok_address).performClick();
        // The result the address screen set on OK is handed back by hand, since nothing delivers
        // it here; the order screen then shows the detail line.
        shadowOf(order).receiveResult(pick.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        assertEquals("科技园1号", text(order, R.id.tv_addres_order));
        return order;
    }

    /** Types the password into the order's confirm dialog and taps OK. */
    private static void password(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.et_order_diakog_pwd)).setText(password);
        // The OK tap lets the order screen read the password and go on.
        dialog.findViewById(R.id.tv_order_diakog_ok).performClick();
    }
}
