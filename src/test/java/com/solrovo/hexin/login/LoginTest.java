/*
 * Checks logging in through the Login screen against the test server: a successful login from the
 * mine tab, and the failure toasts for a wrong password, an unknown name and an unreachable
 * server. Each test starts Login from another screen and passes the started intent to the private
 * logIn helper, which fills both fields and taps next.
 */
package com.solrovo.hexin.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solrovo.hexin.App;
import com.solrovo.hexin.MainActivity;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends TestServer {
    @Test
    public void logsInWithMobileAndPasswordFromTheMineTab() throws Exception {
        server.store.addUser("lin", "13900000001", "s&e+c%1");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // Idles the main looper so the mine tab's page is in place before its login button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.login_button).performClick();
        // The mobile is typed with spaces and the password holds &, + and %; the login must still
        // match the stored 13900000001 and password.
        final Login login = logIn(shadowOf(main).getNextStartedActivity(), "139 0000 0001", "s&e+c%1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing() && "lin".equals(((TextView) main.findViewById(R.id.username)).getText().toString());
            }
        });
        assertTrue(CheckUtil.isLogin());
        assertEquals("lin", Action.getLocalUserData().getUsername());
        assertEquals(server.store.user("lin").getString("token"), App.currentUser.getToken());
        // The app must have sent at least one broadcast with the updateUserLoginStatus action.
        boolean sent = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent |= "updateUserLoginStatus".equals(i.getAction());
        }
        assertTrue(sent);
    }

    @Test
    public void wrongPasswordUnknownNameAndNoServerAreShown() throws Exception {
        server.store.addUser("wang", "13900000002", "secret");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Action.startLogin(screen);
        logIn(shadowOf(screen).getNextStartedActivity(), "wang", "nope");
        final String wrong = app.getString(R.string.toast_password_wrong);
        waitFor(() -> shows(wrong));
        Action.startLogin(screen);
        // An unknown username gets the generic error toast, not the wrong-password one.
        logIn(shadowOf(screen).getNextStartedActivity(), "wangg", "secret");
        final String error = app.getString(R.string.toast_error);
        waitFor(() -> shows(error));
        // Port 1 makes the request fail and yields the network-failure toast; server.useAsProxy is
        // called afterwards to route requests to the test server again.
        System.setProperty("http.proxyPort", "1");
        Action.startLogin(screen);
        logIn(shadowOf(screen).getNextStartedActivity(), "wang", "secret");
        final String failed = app.getString(R.string.toast_network_connection_failed);
        waitFor(() -> shows(failed));
        server.useAsProxy();
        // None of the three attempts left a user logged in.
        assertFalse(CheckUtil.isLogin());
    }

    /** Opens Login with the intent a screen started, types and taps next. */
    private Login logIn(Intent intent, String username, String password) {
        Login login = open(Login.class, intent);
        type(login, R.id.username, username);
        type(login, R.id.password, password);
        login.findViewById(R.id.next).performClick();
        return login;
    }
}
