// Stand-in for the Baidu push SDK (not served by any registry). startWork binds the app on this
// machine: the device's channel id is made once, kept in the "pushService" preferences, and handed
// to the app's push receiver (PushMessageReceiver); push() is how the replacement server reaches
// the bound device. No notification is shown.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {
    static final String ACTION = "com.baidu.android.pushservice.action.MESSAGE";
    public static boolean working;
    public static String apiKey;
    public static int[] noDisturb;
    private static volatile String channelId;
    private static volatile Context app;

    public static void startWork(Context context, int loginType, String apiKey) {
        working = true;
        PushManager.apiKey = apiKey;
        app = context.getApplicationContext();
        SharedPreferences p = app.getSharedPreferences("pushService", Context.MODE_PRIVATE);
        String id = p.getString("channelId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString("channelId", id).commit();
        }
        channelId = id;
        deliver(app, new Intent(ACTION).putExtra("channelId", channelId));
    }

    public static void stopWork(Context context) {
        working = false;
        channelId = null;
    }

    public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        noDisturb = new int[]{startHour, startMinute, endHour, endMinute};
    }

    /** A push to the device bound with this channel id, handed over on its main thread; dropped for any other id. */
    public static void push(String toChannelId, String message) {
        final Context to = app;
        final Intent intent = new Intent(ACTION).putExtra("message", message);
        if (toChannelId != null && toChannelId.equals(channelId)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(to, intent);
                }
            });
        }
    }

    private static void deliver(Context to, Intent intent) {
        intent.setPackage(to.getPackageName());
        for (ResolveInfo r : to.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(to, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
