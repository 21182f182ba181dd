// Stand-in for the Baidu push SDK (not served by any registry): records the calls, no push arrives.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    public static boolean working;
    public static String apiKey;
    public static int[] noDisturb;

    public static void startWork(Context context, int loginType, String apiKey) {
        working = true;
        PushManager.apiKey = apiKey;
    }

    public static void stopWork(Context context) {
        working = false;
    }

    public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        noDisturb = new int[]{startHour, startMinute, endHour, endMinute};
    }
}
