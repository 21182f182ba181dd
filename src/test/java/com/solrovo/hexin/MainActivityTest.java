package com.solrovo.hexin;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.solrovo.hexin.activity.ActivityFragment;
import com.solrovo.hexin.hot.HotFragment;
import com.solrovo.hexin.message.MessageFragment;
import com.solrovo.hexin.message.MessageNoLogin;
import com.solrovo.hexin.mine.MineFragment;
import com.solrovo.hexin.nearness.NearnessFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.solrovo.hexin.TestServer.logIn;
import static com.solrovo.hexin.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void opensOnTheHotTabAndEachTabShowsItsFragment() throws Exception {
        TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(main) == HotFragment.class);
        int[] tabs = {R.id.tab_activity, R.id.tab_nearness, R.id.tab_message, R.id.tab_mine, R.id.tab_hot};
        Class<?>[] fragments = {ActivityFragment.class, NearnessFragment.class, MessageNoLogin.class, MineFragment.class, HotFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            final Class<?> expected = fragments[i];
            waitFor(() -> shown(main) == expected);
        }
        main.findViewById(R.id.tab_message).performClick();
        logIn("tabs", "13900009001");
        main.sendBroadcast(new Intent("updateUserLoginStatus"));
        waitFor(() -> shown(main) == MessageFragment.class);
    }

    /** The class of the one top-level fragment on screen. */
    private static Class<?> shown(MainActivity main) {
        Class<?> shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getView() != null) {
                assertEquals("one fragment at a time", null, shown);
                shown = f.getClass();
            }
        }
        return shown;
    }
}
