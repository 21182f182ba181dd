/*
 * Checks MainActivity's bottom tabs: it opens on the hot tab, each tab click ends with exactly one
 * matching fragment shown, and the message tab shows its logged-out page until a login is stored
 * and announced by broadcast.
 */
package com.solrovo.hexin;

import android.content.Intent;

import com.solrovo.hexin.activity.ActivityFragment;
import com.solrovo.hexin.hot.HotFragment;
import com.solrovo.hexin.message.MessageFragment;
import com.solrovo.hexin.message.MessageNoLogin;
import com.solrovo.hexin.mine.MineFragment;
import com.solrovo.hexin.nearness.NearnessFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends TestServer {
    @Test
    public void opensOnTheHotTabAndEachTabShowsItsFragment() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shownTab(main) == HotFragment.class);
        int[] tabs = {R.id.tab_activity, R.id.tab_nearness, R.id.tab_message, R.id.tab_mine, R.id.tab_hot};
        // Paired by index with tabs; the message tab maps to MessageNoLogin since no user is
        // logged in yet.
        Class<?>[] fragments = {ActivityFragment.class, NearnessFragment.class, MessageNoLogin.class, MineFragment.class, HotFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            final Class<?> expected = fragments[i];
            waitFor(() -> shownTab(main) == expected);
        }
        main.findViewById(R.id.tab_message).performClick();
        logIn("tabs", "13900009001");
        // Tells the running activity about the stored login, after which the message tab must show
        // MessageFragment.
        main.sendBroadcast(new Intent("updateUserLoginStatus"));
        waitFor(() -> shownTab(main) == MessageFragment.class);
    }
}
