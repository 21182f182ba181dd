package com.solrovo.hexin;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovo.hexin.models.User;
import com.solrovo.hexin.server.Server;
import com.solrovo.hexin.util.Action;

import org.json.JSONObject;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server once per JVM (per Robolectric class loader) and points the http
 * proxy at it; tests read and seed its state through {@code start().store}. Also the few steps
 * every job test takes: log a new user in, type, read, and wait for the app's worker threads.
 */
public final class TestServer {
    private static Server server;

    private TestServer() {
    }

    public static synchronized Server start() {
        if (server == null) {
            try {
                server = new Server();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server.useAsProxy();
    }

    /** Registers a user on the server (password "pw") and stores it as the app's login. */
    public static JSONObject logIn(String name, String mobile) throws Exception {
        JSONObject u = start().store.addUser(name, mobile, "pw");
        User user = new User();
        user.setUid(u.getString("uid"));
        user.setToken(u.getString("token"));
        user.setUsername(name);
        user.setMobile(mobile);
        user.setAvatarUrl(u.getString("avatarUrl"));
        user.setVip("0");
        user.setMoney("0.00");
        user.setScore(0);
        user.setVipExpireTime("");
        Action.setLocalUserData(user);
        App.currentUser = user;
        return u;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets the worker threads and the main looper run until {@code done}, at most about 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.call());
    }
}
