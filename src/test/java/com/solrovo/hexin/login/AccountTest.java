/*
 * Drives the account screens against the test server inherited from TestServer. Each test opens
 * real activities, types into fields and clicks. It then waits for a toast, a started activity or
 * a finishing screen, and checks the server's stored user JSON, CheckUtil.isLogin and
 * App.currentUser. Screens are chained by opening the intent the previous screen started, so each
 * step checks the navigation as well as the result. SMS codes are read back from SMSSDK.issuedCode
 * instead of being assumed, and the helpers smsCode and leave wrap the code request and the
 * focus-loss check that several flows share.
 */
package com.solrovo.hexin.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solrovo.hexin.App;
import com.solrovo.hexin.MainActivity;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.message.MessageNoLogin;
import com.solrovo.hexin.mine.SettingActivity;
import com.solrovo.hexin.mine.settingItem.ModifyPassword;
import com.solrovo.hexin.mine.settingItem.More;
import com.solrovo.hexin.mine.settingItem.SafeCenter;
import com.solrovo.hexin.mine.userItemModify.ChangeSummary;
import com.solrovo.hexin.util.CheckUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.smssdk.SMSSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, the user agreement, passwords, log out, an expired login, a restart. */
public class AccountTest extends TestServer {
    @Before
    public void setUp() {
        // Granted before every test, since each one may reach a screen that requests an SMS code.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void registersWithAnSmsCodeThenLogsIn() throws Exception {
        Login login = open(Login.class);
        // The nav action on Login leads to RegisterMobile; the test opens the intent Login
        // actually started, so this navigation is checked too.
        login.findViewById(R.id.nav_action).performClick();
        RegisterMobile mobile = open(RegisterMobile.class, shadowOf(login).getNextStartedActivity());
        type(mobile, R.id.username, "13900001001");
        mobile.findViewById(R.id.renew).performClick();
        waitFor(() -> shows("验证码已经发送"));
        // The code is whatever the SMS library recorded for this number, so the test never depends
        // on a fixed value.
        type(mobile, R.id.check_code, SMSSDK.issuedCode("13900001001"));
        mobile.findViewById(R.id.next).performClick();
        // Verification finishes asynchronously, so the test polls until the next screen is
        // started; peek leaves the intent in place for getNextStartedActivity below.
        waitFor(() -> shadowOf(mobile).peekNextStartedActivity() != null);
        RegisterPassword password = open(RegisterPassword.class, shadowOf(mobile).getNextStartedActivity());
        // The number verified on the previous screen is carried into RegisterPassword and
        // displayed there.
        assertEquals("13900001001", text(password, R.id.phoneNum));
        type(password, R.id.username, "zhao10");
        // Leaving the username field runs its availability check; see leave for the timing.
        leave(password, R.id.username);
        type(password, R.id.password, "pw123");
        password.findViewById(R.id.next).performClick();
        waitFor(password::isFinishing);
        JSONObject user = server.store.user("zhao10");
        assertEquals("13900001001", user.getString("mobile"));
        assertEquals("pw123", user.getString("password"));
        // A successful registration also finishes the Login screen that began the flow and logs
        // the new user in with the token the server stored.
        assertTrue(login.isFinishing());
        assertTrue(CheckUtil.isLogin());
        assertEquals(user.getString("token"), App.currentUser.getToken());
    }

    @Test
    public void registrationRefusesATakenPhoneOrUsername() throws Exception {
        // Seeds an account so this phone number and this username are both already taken.
        server.store.addUser("qian10", "13900001002", "pw");
        RegisterMobile mobile = open(RegisterMobile.class);
        type(mobile, R.id.username, "13900001002");
        mobile.findViewById(R.id.renew).performClick();
        waitFor(() -> shows("此手机号已经注册,请使用密码登录"));
        // null means the refused number was never sent a code.
        assertNull(SMSSDK.issuedCode("13900001002"));
        // After a refusal the resend button stays enabled, so another number can be tried at once.
        assertTrue(mobile.findViewById(R.id.renew).isEnabled());
        // With the proxy port set to 1 the request fails; the test expects the generic error toast
        // and a usable button again, and calls server.useAsProxy before any further request.
        System.setProperty("http.proxyPort", "1");
        mobile.findViewById(R.id.renew).performClick();
        waitFor(() -> shows(app.getString(R.string.toast_error)) && mobile.findViewById(R.id.renew).isEnabled());
        server.useAsProxy();

        open(Login.class);
        // RegisterPassword is started directly, with the phoneNum extra that RegisterMobile would
        // pass.
        RegisterPassword password = open(RegisterPassword.class, new Intent(app, RegisterPassword.class).putExtra("phoneNum", "13900001003"));
        type(password, R.id.username, "qian10");
        leave(password, R.id.username);
        // A taken username is reported as soon as the field loses focus, before any submit.
        waitFor(() -> "用户名已被使用".equals(ShadowToast.getTextOfLatestToast()));
        type(password, R.id.username, "sun10");
        leave(password, R.id.username);
        password.findViewById(R.id.next).performClick();
        // Checked without waiting: with a free username but no password, the incomplete-form
        // message appears synchronously on submit.
        assertTrue(shows("请将信息补充完整"));
        type(password, R.id.password, "pw");
        // The taken name is typed again without leaving the field, so the focus check does not run
        // and the refusal must come from the submit request itself.
        type(password, R.id.username, "qian10");
        password.findViewById(R.id.next).performClick();
        waitFor(() -> shows("此帐号已经被注册"));
        // Neither refusal created an account for the new number.
        assertNull(server.store.user("13900001003"));
    }

    @Test
    public void readsTheUserAgreementFromRegistrationAndSettings() throws Exception {
        RegisterPassword password = open(RegisterPassword.class, new Intent(app, RegisterPassword.class).putExtra("phoneNum", "13900001004"));
        password.findViewById(R.id.read_agreement).performClick();
        // Kept for later: the agreement is opened from this registration intent after the settings
        // route has been checked.
        Intent fromRegister = shadowOf(password).getNextStartedActivity();
        SettingActivity setting = open(SettingActivity.class);
        setting.findViewById(R.id.help).performClick();
        More more = open(More.class, shadowOf(setting).getNextStartedActivity());
        more.findViewById(R.id.user_agreement).performClick();
        Intent fromMore = shadowOf(more).getNextStartedActivity();
        // For the settings route only the target class is checked; the screen's content is checked
        // through the registration intent below.
        assertEquals(UserAgreement.class.getName(), fromMore.getComponent().getClassName());
        UserAgreement agreement = open(UserAgreement.class, fromRegister);
        // The agreement text resource must appear in some TextView in the window's view tree.
        assertNotNull(find(agreement.getWindow().getDecorView(), TextView.class, app.getString(R.string.user_agreement_text)));
    }

    @Test
    public void resetsAForgottenPasswordWithTheSmsCode() throws Exception {
        JSONObject user = server.store.addUser("li10", "13900001005", "old");
        Login login = open(Login.class);
        login.findViewById(R.id.forget_password).performClick();
        ForgetPassword forget = open(ForgetPassword.class, shadowOf(login).getNextStartedActivity());
        // Requests a code for the account's number and returns the one actually issued.
        String code = smsCode(forget, "13900001005");
        // Picks a code that is certainly wrong: if 0000 was issued the test types 1111, otherwise
        // it types 0000.
        type(forget, R.id.check_code, code.equals("0000") ? "1111" : "0000");
        // & and + have special meaning in form-encoded bodies; the final assertion checks the
        // password is stored unchanged.
        type(forget, R.id.password, "n&w+1");
        forget.findViewById(R.id.next).performClick();
        waitFor(() -> shows("验证码不正确"));
        // A rejected code must leave the stored password as it was.
        assertEquals("old", user.getString("password"));
        type(forget, R.id.check_code, code);
        forget.findViewById(R.id.next).performClick();
        waitFor(() -> shows("密码设置成功"));
        waitFor(forget::isFinishing);
        assertEquals("n&w+1", user.getString("password"));
    }

    @Test
    public void changesThePasswordFromSettingsThenLogsInAgain() throws Exception {
        // logIn returns the stored user JSON, the same object read after the change.
        JSONObject user = logIn("zhou10", "13900001006");
        MainActivity main = mineTab().get();
        main.findViewById(R.id.setting).performClick();
        SettingActivity setting = open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        setting.findViewById(R.id.safe).performClick();
        SafeCenter safe = open(SafeCenter.class, shadowOf(setting).getNextStartedActivity());
        safe.findViewById(R.id.modify_password).performClick();
        ModifyPassword modify = open(ModifyPassword.class, shadowOf(safe).getNextStartedActivity());
        // smsCode takes a ForgetPassword and accepts ModifyPassword here, so the same code request
        // and read-back apply to this screen.
        type(modify, R.id.check_code, smsCode(modify, "13900001006"));
        type(modify, R.id.password, "changed");
        modify.findViewById(R.id.next).performClick();
        waitFor(() -> shows("密码修改成功,请重新登录"));
        waitFor(modify::isFinishing);
        assertEquals("changed", user.getString("password"));
        // Changing the password logs the user out, closes the settings and safety screens and
        // starts Login.
        assertFalse(CheckUtil.isLogin());
        assertTrue(setting.isFinishing() && safe.isFinishing());
        assertEquals(Login.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setsANewPasswordForTheNumberOfTheResetFlow() throws Exception {
        JSONObject user = server.store.addUser("wu10", "13900001007", "old");
        ForgetPassword forget = open(ForgetPassword.class);
        // A code is requested for the same number first; ForgetPassword stays open so the test can
        // see that finishing SetNewPassword also closes it.
        smsCode(forget, "13900001007");
        // The username extra carries the mobile number, which the screen shows back.
        SetNewPassword set = open(SetNewPassword.class, new Intent(app, SetNewPassword.class).putExtra("username", "13900001007"));
        assertEquals("13900001007", text(set, R.id.username));
        type(set, R.id.password, "fresh");
        set.findViewById(R.id.done).performClick();
        waitFor(() -> set.isFinishing() && forget.isFinishing());
        assertEquals("fresh", user.getString("password"));
    }

    @Test
    public void logsOutFromSettings() throws Exception {
        logIn("zheng10", "13900001008");
        MainActivity main = mineTab().get();
        // The mine tab shows the logged-in username before logout.
        assertEquals("zheng10", text(main, R.id.username));
        main.findViewById(R.id.setting).performClick();
        SettingActivity setting = open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        setting.findViewById(R.id.logout_exit).performClick();
        // Checked at once: the logout button finishes settings synchronously, while the tab's
        // label only updates later.
        assertTrue(setting.isFinishing());
        waitFor(() -> "未登录".equals(text(main, R.id.username)));
        assertFalse(CheckUtil.isLogin());
        main.findViewById(R.id.tab_message).performClick();
        // Without a login the message tab shows its not-logged-in page.
        waitFor(() -> shownTab(main) == MessageNoLogin.class);
    }

    @Test
    public void anExpiredLoginLeadsToLogin() throws Exception {
        JSONObject user = logIn("feng10", "13900001009");
        // Replaces the server's token, so the one the app holds no longer matches.
        user.put("token", "signed-in-elsewhere");
        ChangeSummary change = open(ChangeSummary.class);
        type(change, R.id.summary, "左脚");
        change.findViewById(R.id.nav_action).performClick();
        // The redirect to Login is started from the application context, not from ChangeSummary,
        // so the app's shadow is polled.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(CheckUtil.isLogin());
        assertEquals(app.getString(R.string.toast_status_logon_failure), ShadowToast.getTextOfLatestToast());
        // The summary sent with the stale token was not stored; the stored summary is still empty.
        assertEquals("", user.getString("summary"));
    }

    @Test
    public void aLoginSurvivesARestart() throws Exception {
        JSONObject user = logIn("chen10", "13900001010");
        // Clearing the current user and rerunning App.onCreate imitates a cold start: the login
        // must come back from what the app persisted, not from memory.
        App.currentUser = null;
        ((App) app).onCreate();
        assertNotNull(App.currentUser);
        assertEquals(user.getString("token"), App.currentUser.getToken());
        MainActivity main = mineTab().get();
        // The restored login also reaches the mine tab's username label.
        waitFor(() -> "chen10".equals(text(main, R.id.username)));
    }

    /** Asks for an SMS code on the password screen and returns the code that was sent. */
    private static String smsCode(ForgetPassword screen, String mobile) throws Exception {
        type(screen, R.id.mobile, mobile);
        screen.findViewById(R.id.renew).performClick();
        // The code is read only after the sent toast appears, so the request has completed.
        waitFor(() -> shows("验证码已经发送"));
        return SMSSDK.issuedCode(mobile);
    }

    /** Moves the focus from the field to the next one, then lets the field's check finish. */
    private static void leave(Activity a, int id) throws InterruptedException {
        View field = a.findViewById(id);
        field.requestFocus();
        // focusSearch returns the next focusable view below; a field with none would make this
        // throw NullPointerException.
        field.focusSearch(View.FOCUS_DOWN).requestFocus();
        // Ten rounds of a real 50 ms sleep plus 50 ms of main-looper time, about half a second in
        // all, let a background check return and its callback run on the main thread.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
