/*
 * Robolectric tests for the wallet, payout accounts, withdrawals, points, VIP and payment screens
 * against the in-process test server. Each test logs a user in and sets balances or account fields
 * straight on the returned user object, which is the store's own row. It may seed history tables,
 * then drives the screens and checks toasts, shown text and the store. Screens that reload on
 * resume are built with an ActivityController so pause().resume() can refresh them after a child
 * screen finishes. Amounts are stored as two-decimal strings, so expected funds such as "52.50"
 * are compared as text.
 */
package com.solrovo.hexin.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovo.hexin.MainActivity;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, payout accounts, withdrawals, points, VIP and paying. */
public class WalletTest extends TestServer {
    @Test
    public void theWalletShowsTheBalanceARechargeStaysUnpaidAndTheHistoryPages() throws Exception {
        JSONObject me = logIn("saver", "13900008001");
        // The user object is the store's row, so setting funds here is what the server reports.
        me.put("funds", "66.00");
        // All 12 rows share one dateline, so the newest-first order seen below follows insertion
        // order reversed.
        for (int i = 1; i <= 12; i++) {
            server.store.table("fundsInOut").add(new JSONObject().put("uid", me.getString("uid")).put("fundsInOut", "+5.50")
                    .put("summary", "奖励" + i).put("dateline", "2031-01-01 10:00:00"));
        }
        MainActivity main = mineTab().get();
        main.findViewById(R.id.ll_money).performClick();
        MoneyActivity money = open(MoneyActivity.class, shadowOf(main).getNextStartedActivity());
        waitFor(() -> "66.00".equals(text(money, R.id.tv_money_money)));
        money.findViewById(R.id.ll_chongzhi).performClick();
        Dialog recharge = ShadowDialog.getLatestDialog();
        recharge.findViewById(R.id.btn_tixian).performClick();
        // An empty amount is refused at once, so the toast can be read without waiting.
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        ((EditText) recharge.findViewById(R.id.ed_money)).setText("50");
        recharge.findViewById(R.id.btn_tixian).performClick();
        // No payment app can complete in the test, so the order stays recorded with paid "0" and
        // the balance is unchanged.
        waitFor(() -> shows("支付失败"));
        assertFalse(recharge.isShowing());
        JSONObject order = server.store.find("payOrders", "uid", me.getString("uid"));
        // The typed "50" is stored formatted to two decimals.
        assertEquals("50.00", order.getString("price"));
        assertEquals("0", order.getString("paid"));
        assertEquals("66.00", me.getString("funds"));

        money.findViewById(R.id.tv_mingxi).performClick();
        AetailsActivity history = open(AetailsActivity.class, shadowOf(money).getNextStartedActivity());
        ListView list = (ListView) history.findViewById(R.id.list_aetails_content);
        // The first page is 10 rows plus one extra item, i.e. 11; the next page brings it to 12 +
        // 1.
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals("奖励12", rowText(list, 0, R.id.tv_aetails_type));
        scrollToTheEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 13);
        assertEquals("奖励1", rowText(list, 11, R.id.tv_aetails_type));
    }

    @Test
    public void addsShowsAndDeletesPayoutAccounts() throws Exception {
        JSONObject me = logIn("payee", "13900008002");
        MoneyActivity money = open(MoneyActivity.class);
        money.findViewById(R.id.ll_account).performClick();
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class, shadowOf(money).getNextStartedActivity()).setup();
        AccountActivity accounts = controller.get();
        waitFor(() -> accounts.findViewById(R.id.btn_add_acc).hasOnClickListeners());
        // With no bank account the bank row is hidden.
        assertEquals(View.GONE, accounts.findViewById(R.id.ll_bankname).getVisibility());
        accounts.findViewById(R.id.btn_add_acc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_bank).performClick();
        AddAccountActivity bank = open(AddAccountActivity.class, shadowOf(accounts).getNextStartedActivity());
        assertEquals("银行", text(bank, R.id.tv_addtype));
        type(bank, R.id.ed_add_bankname, "招商银行");
        bank.findViewById(R.id.btn_update).performClick();
        // A bank name alone is not enough; all three bank fields must be filled before anything is
        // sent.
        assertTrue(shows("请把信息输入完整"));
        type(bank, R.id.ed_add_banknum, "6225880011112222");
        type(bank, R.id.ed_add_bankusernum, "林一");
        bank.findViewById(R.id.btn_update).performClick();
        waitFor(bank::isFinishing);
        assertEquals("招商银行", me.getString("bankName"));
        assertEquals("林一", me.getString("bankNumName"));

        // AccountActivity reloads only on resume, so it is paused and resumed to pick up the new
        // account.
        controller.pause().resume();
        waitFor(() -> "6225880011112222".equals(text(accounts, R.id.tv_banknum)));
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.ll_bankname).getVisibility());
        accounts.findViewById(R.id.btn_add_acc).performClick();
        Dialog kinds = ShadowDialog.getLatestDialog();
        // Once a bank account exists, the bank option is hidden from the chooser.
        assertEquals(View.GONE, kinds.findViewById(R.id.btn_add_bank).getVisibility());
        kinds.findViewById(R.id.btn_add_ali).performClick();
        AddAccountActivity alipay = open(AddAccountActivity.class, shadowOf(accounts).getNextStartedActivity());
        type(alipay, R.id.ed_add_aliname, "林一");
        type(alipay, R.id.ed_add_alinum, "lin@example.com");
        alipay.findViewById(R.id.btn_update).performClick();
        waitFor(alipay::isFinishing);
        assertEquals("lin@example.com", me.getString("alipay"));

        controller.pause().resume();
        waitFor(() -> "lin@example.com".equals(text(accounts, R.id.tv_alinum)));
        accounts.findViewById(R.id.btn_add_acc).performClick();
        // With both a bank and an Alipay account, adding is refused.
        assertEquals("您现在不能添加账户", ShadowToast.getTextOfLatestToast());
        // Edit mode reveals the delete icon for the bank account; the Alipay account must survive
        // the delete.
        accounts.findViewById(R.id.tv_edti_account).performClick();
        accounts.findViewById(R.id.iv_dele_bank).performClick();
        waitFor(() -> accounts.findViewById(R.id.ll_bankname).getVisibility() == View.GONE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", me.getString("bankNum"));
        assertEquals("lin@example.com", me.getString("alipay"));
    }

    @Test
    public void withdrawsToTheBankCard() throws Exception {
        JSONObject me = withAccount("drawer", "13900008003");
        WithdrawalsActivity withdraw = withdrawals();
        assertEquals("工商银行", text(withdraw, R.id.tv_with_name));
        // The hint shows the whole balance, 100.00, as the upper limit.
        assertEquals("本次可转出100.00元", ((EditText) withdraw.findViewById(R.id.et_with_money)).getHint().toString());
        withdraw.findViewById(R.id.tv_explain).performClick();
        Intent explain = shadowOf(withdraw).getNextStartedActivity();
        assertEquals("file:///android_asset/with.html", explain.getStringExtra("url"));
        ExplainActicity page = open(ExplainActicity.class, explain);
        assertEquals("提现说明", text(page, R.id.nav_title));
        type(withdraw, R.id.et_with_money, "30");
        withdraw.findViewById(R.id.btn_sure_with).performClick();
        // The withdrawal asks for the password in a dialog before anything is sent.
        password("pw");
        waitFor(withdraw::isFinishing);
        // 100.00 − 30 = 70.00, logged as "-30.00".
        assertEquals("70.00", me.getString("funds"));
        JSONObject log = server.store.find("fundsInOut", "uid", me.getString("uid"));
        assertEquals("-30.00", log.getString("fundsInOut"));
        assertEquals("提现到银行卡", log.getString("summary"));
    }

    @Test
    public void withdrawingRefusesAmountsOutOfRangeAMissingAccountAndAWrongPassword() throws Exception {
        JSONObject me = withAccount("careful", "13900008004");
        WithdrawalsActivity withdraw = withdrawals();
        type(withdraw, R.id.et_with_money, "9.5");
        withdraw.findViewById(R.id.btn_sure_with).performClick();
        // 9.5 is below the 10-yuan minimum; the toast appears at once, with no request.
        assertTrue(shows("最低提现金额为10元"));
        type(withdraw, R.id.et_with_money, "100.5");
        withdraw.findViewById(R.id.btn_sure_with).performClick();
        // 100.5 exceeds the 100.00 balance, which is the maximum.
        assertTrue(shows("最高提现金额为100.00元"));
        withdraw.findViewById(R.id.ll_with).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_with_ali).performClick();
        // Choosing Alipay without an Alipay account is refused, so the withdrawal stays on the
        // bank card.
        assertTrue(shows("您未添加支付宝账户"));
        type(withdraw, R.id.et_with_money, "100");
        withdraw.findViewById(R.id.btn_sure_with).performClick();
        password("wrong");
        waitFor(() -> shows("密码错误"));
        assertFalse(withdraw.isFinishing());
        // After a wrong password the balance is unchanged and no fundsInOut row is written.
        assertEquals("100.00", me.getString("funds"));
        assertNull(server.store.find("fundsInOut", "uid", me.getString("uid")));
    }

    @Test
    public void buysPointsWithTheWallet() throws Exception {
        JSONObject me = logIn("scorer", "13900008005");
        me.put("funds", "100.00").put("score", 20);
        server.store.table("scoreInOut").add(new JSONObject().put("uid", me.getString("uid")).put("score", "20")
                .put("summary", "签到").put("dateline", "2031-01-01 10:00:00"));
        MainActivity main = mineTab().get();
        main.findViewById(R.id.ll_point).performClick();
        ActivityController<PointActivity> controller = Robolectric.buildActivity(PointActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PointActivity points = controller.get();
        ListView list = (ListView) points.findViewById(R.id.list_point_content);
        // One score record gives 2 adapter items, one more than the records.
        waitFor(() -> "20".equals(text(points, R.id.tv_point_point)) && list.getAdapter().getCount() == 2);
        assertEquals("+20", rowText(list, 0, R.id.tv_aetails_money));
        points.findViewById(R.id.btn_point_add).performClick();
        Dialog tiers = ShadowDialog.getLatestDialog();
        assertEquals("13900008005", ((TextView) tiers.findViewById(R.id.tv_phone)).getText().toString());
        tiers.findViewById(R.id.tv_point_600).performClick();
        // The tier is 500 points for 47.5 yuan; 9.5折 is 95%, and 50 × 0.95 = 47.5.
        assertEquals("47.5", ((TextView) tiers.findViewById(R.id.tv_point_money)).getText().toString());
        assertEquals("9.5折", ((TextView) tiers.findViewById(R.id.tv_zhekou_point)).getText().toString());
        tiers.findViewById(R.id.btn_point_pay).performClick();
        PayActicity pay = open(PayActicity.class, shadowOf(points).getNextStartedActivity());
        assertEquals("500积分", text(pay, R.id.tv_pay_type));
        assertEquals("47.5元", text(pay, R.id.tv_money_pay));
        pay.findViewById(R.id.ll_qiangbaopay).performClick();
        waitFor(pay::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // 20 + 500 = 520 points, and 100.00 − 47.5 = 52.50 yuan.
        assertEquals(520, me.getInt("score"));
        assertEquals("52.50", me.getString("funds"));
        // The points screen reloads on resume, so it then shows 520.
        controller.pause().resume();
        waitFor(() -> "520".equals(text(points, R.id.tv_point_point)));
    }

    @Test
    public void buysVipWithTheWalletAfterReadingTheAgreement() throws Exception {
        JSONObject me = logIn("member", "13900008006");
        me.put("funds", "100.00");
        server.store.table("payLog").add(new JSONObject().put("uid", me.getString("uid")).put("logType", "vip")
                .put("amount", "-9.80").put("summary", "钱包支付 1个月会员").put("createTime", "2030-01-01 10:00:00"));
        MainActivity main = mineTab().get();
        main.findViewById(R.id.ll_vip).performClick();
        ActivityController<VipActivity> controller = Robolectric.buildActivity(VipActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        VipActivity vip = controller.get();
        ListView list = (ListView) vip.findViewById(R.id.list_vip_content);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("钱包支付 1个月会员", rowText(list, 0, R.id.tv_aetails_type));
        vip.findViewById(R.id.btn_vip_add).performClick();
        Dialog plans = ShadowDialog.getLatestDialog();
        plans.findViewById(R.id.tv_Read).performClick();
        Intent read = shadowOf(vip).getNextStartedActivity();
        ExplainActicity agreement = open(ExplainActicity.class, read);
        assertEquals("会员协议", text(agreement, R.id.nav_title));
        // The agreement URL is fetched from the test itself and must contain the agreement's
        // title.
        try (InputStream page = new URL(read.getStringExtra("url")).openStream()) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("会员服务协议"));
        }
        CheckBox agree = (CheckBox) plans.findViewById(R.id.id_check_vip);
        agree.performClick();
        // Unticking the agreement makes the pay button unclickable; ticking it again re-enables
        // paying.
        assertFalse(plans.findViewById(R.id.btn_vip_pay).isClickable());
        agree.performClick();
        plans.findViewById(R.id.tv_vip_3).performClick();
        // The 3-month plan costs 26.5, so 100.00 − 26.5 = 73.50.
        assertEquals("26.5", ((TextView) plans.findViewById(R.id.tv_vip_money)).getText().toString());
        plans.findViewById(R.id.btn_vip_pay).performClick();
        PayActicity pay = open(PayActicity.class, shadowOf(vip).getNextStartedActivity());
        pay.findViewById(R.id.ll_qiangbaopay).performClick();
        waitFor(pay::isFinishing);
        // The expected expiry is today plus three months, compared by date only.
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.MONTH, 3);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(expiry.getTime());
        assertEquals("1", me.getString("vip"));
        assertTrue(me.getString("vipExpireTime").startsWith(day));
        assertEquals("73.50", me.getString("funds"));
        controller.pause().resume();
        waitFor(() -> day.equals(text(vip, R.id.tv_vip_time)));
        for (int i = 0; i < 10; i++) {
            server.store.table("payLog").add(new JSONObject().put("uid", me.getString("uid")).put("logType", "vip")
                    .put("amount", "-9.80").put("summary", "续费" + i).put("createTime", "2030-02-01 10:00:00"));
        }
        // Pointing the HTTP proxy at port 1 makes the next screen's first load fail.
        System.setProperty("http.proxyPort", "1");
        VipActivity offline = Robolectric.buildActivity(VipActivity.class, new Intent(app, VipActivity.class)).setup().get();
        settle();
        // The proxy is restored before scrolling, so only the failed first load can explain the
        // empty list.
        server.useAsProxy();
        ListView unloaded = (ListView) offline.findViewById(R.id.list_vip_content);
        scrollToTheEnd(unloaded);
        // Three seconds of main-looper time give any retry or next-page request a chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        // Only the extra item remains, so after a failed first page, scrolling to the end loads
        // nothing.
        assertEquals(1, unloaded.getAdapter().getCount());
    }

    @Test
    public void payingRefusesAShortWalletAndAlipayWechatAndCancelPayNothing() throws Exception {
        JSONObject me = logIn("short", "13900008007");
        me.put("funds", "5.00");
        // The "privce" key is used as the screen reads it; a price of 10.0 exceeds the 5.00
        // balance.
        Intent intent = new Intent(app, PayActicity.class).putExtra("buyType", "0").putExtra("type", "100积分")
                .putExtra("privce", "10.0").putExtra("num", "100");
        PayActicity pay = open(PayActicity.class, intent);
        pay.findViewById(R.id.ll_qiangbaopay).performClick();
        // The wallet refuses payment without creating an order.
        waitFor(() -> "钱包剩余金额不足".equals(ShadowToast.getTextOfLatestToast()));
        pay.findViewById(R.id.ll_alipay).performClick();
        waitFor(() -> shows("支付失败"));
        pay.findViewById(R.id.ll_weixinpay).performClick();
        waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // The Alipay and WeChat attempts each create one order; neither pays, so score and funds
        // stay unchanged.
        assertEquals(2, server.store.table("payOrders").stream().filter(o -> o.optString("uid").equals(me.optString("uid"))).count());
        assertEquals(0, me.getInt("score"));
        assertEquals("5.00", me.getString("funds"));
        pay.findViewById(R.id.tv_no_pay).performClick();
        // Cancelling finishes the screen at once.
        assertTrue(pay.isFinishing());
    }

    /** A user with 100 yuan and a bank card, logged in. */
    private JSONObject withAccount(String name, String mobile) throws Exception {
        JSONObject me = logIn(name, mobile);
        // funds is a string as the server keeps it; withdrawals() waits for exactly "100.00".
        return me.put("funds", "100.00").put("bankName", "工商银行").put("bankNum", "6222000011112222").put("bankNumName", "林");
    }

    /** The withdrawal screen, opened from the wallet once it has loaded. */
    private WithdrawalsActivity withdrawals() throws Exception {
        MoneyActivity money = open(MoneyActivity.class);
        // Tapping before the balance loads would open the withdrawal screen without a limit to
        // show.
        waitFor(() -> "100.00".equals(text(money, R.id.tv_money_money)));
        money.findViewById(R.id.ll_tixian).performClick();
        return open(WithdrawalsActivity.class, shadowOf(money).getNextStartedActivity());
    }

    /** Types the password into the withdrawal's password dialog and confirms. */
    private static void password(String password) {
        // The password dialog is the latest shown one; its EditText and OK button are found by id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_with_password)).setText(password);
        dialog.findViewById(R.id.btn_ok_pwd).performClick();
    }
}
