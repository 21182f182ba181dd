// Stand-in for the Baidu Mobile Statistics SDK (not served by any registry): records the page events only.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {
    public static final List<String> events = new ArrayList<>();

    public static void onResume(Context context) {
        record("resume", context);
    }

    public static void onPause(Context context) {
        record("pause", context);
    }

    private static synchronized void record(String event, Context context) {
        if (events.size() >= 100) events.remove(0);
        events.add(event + " " + (context == null ? "null" : context.getClass().getName()));
    }
}
