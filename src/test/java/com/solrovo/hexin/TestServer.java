package com.solrovo.hexin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovo.hexin.models.User;
import com.solrovo.hexin.server.Server;
import com.solrovo.hexin.util.Action;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server once per JVM (per Robolectric class loader) and points the http
 * proxy at it; tests read and seed its state through {@code start().store}. The job tests extend
 * it: each test gets {@code server} and {@code app}, and the steps they share (log a user in, type,
 * read, wait for the app's worker threads, dialogs, screens, lists, seeded rows).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestServer {
    private static Server started;
    protected Server server;
    protected Application app;

    /** Lets the app's worker threads of this test finish before the next test's looper starts. */
    @After
    public void letWorkersFinish() throws InterruptedException {
        finishWorkers();
    }

    /** Call from every test's @After, so that late replies do not reach the next test's looper. */
    public static void finishWorkers() throws InterruptedException {
        Thread.sleep(300);
    }

    @Before
    public void startServer() {
        server = start();
        app = RuntimeEnvironment.getApplication();
    }

    public static synchronized Server start() {
        if (started == null) {
            try {
                started = new Server();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return started.useAsProxy();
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

    /** Lets requests a screen sent twice (it loads in onCreate and again in onResume, say) land. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first view of this type under v (with this text, unless text is null), or null. */
    public static View find(View v, Class<? extends View> type, String text) {
        if (type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        View found = null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), type, text);
        }
        return found;
    }

    /** Whether the dialog on screen (a HUD, an alert, a sheet) shows this text. */
    public static boolean shows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), TextView.class, text) != null;
    }

    /** Clicks the button with this text in the dialog on screen. */
    public static void tap(String label) {
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, label);
        assertNotNull(label, v);
        v.performClick();
    }

    /** Builds the screen a caller started with this intent, checking it is this screen. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Builds the screen with a plain intent, as callers without extras start it. */
    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Taps a row that opens a screen with startActivity and builds that screen. */
    public static Activity open(Activity from, int row) throws Exception {
        from.findViewById(row).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** MainActivity on the mine tab, as after a connectivity change (the broadcast that fills it). */
    public static ActivityController<MainActivity> mineTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_mine).performClick();
        waitFor(() -> main.findViewById(R.id.setting) != null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The class of the one top-level fragment (the tab's page) on screen. */
    public static Class<?> shownTab(MainActivity main) {
        Class<?> shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getView() != null) {
                assertEquals("one fragment at a time", null, shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    /** The list (list_content) of the shown fragment of this class, among the screen's fragments and theirs; or null. */
    public static ListView list(FragmentActivity screen, Class<? extends Fragment> page) {
        return list(screen.getSupportFragmentManager().getFragments(), page);
    }

    private static ListView list(List<Fragment> fragments, Class<? extends Fragment> page) {
        for (Fragment f : fragments) {
            ListView found = page.isInstance(f) && f.getView() != null ? (ListView) f.getView().findViewById(R.id.list_content)
                    : f.isAdded() ? list(f.getChildFragmentManager().getFragments(), page) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Rows of a list with a footer, without the footer. */
    public static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    public static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of a view in the list's row at this position. */
    public static String rowText(AdapterView<?> list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    public static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    public static void longPress(AdapterView<?> list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
    }

    /** Shows every row (and the footer), then stops scrolling as a finger would at the end. */
    public static void scrollToTheEnd(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Storage mounted and the storage and camera permissions granted, as the photo screens need. */
    public static void grantPhotos() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A PNG file of this size. */
    public static File png(int w, int h) throws Exception {
        File f = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    public static String uid(JSONObject user) {
        return user.optString("uid");
    }

    public static void befriend(JSONObject a, JSONObject b) throws Exception {
        start().store.table("friends").add(new JSONObject().put("uid", uid(a)).put("friendUid", uid(b)));
        start().store.table("friends").add(new JSONObject().put("uid", uid(b)).put("friendUid", uid(a)));
    }

    /** A team or club (table, members table, id key) captained by the user; returns its id. */
    public static String group(String table, String members, String key, String id, JSONObject captain, String name) throws Exception {
        start().store.table(table).add(new JSONObject().put(key, id).put("name", name).put("captainUid", uid(captain))
                .put("summary", "").put("logoUrl", ""));
        start().store.table(members).add(new JSONObject().put(key, id).put("uid", uid(captain)).put("isCaptain", "1").put("isAdmin", "0"));
        return id;
    }
}
