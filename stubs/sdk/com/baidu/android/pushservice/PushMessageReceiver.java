// Stand-in for the Baidu push SDK's receiver base (not served by any registry): PushManager hands
// it the channel id when the app binds and each message that the server pushes.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("channelId")) {
            onBind(context, intent.getStringExtra("channelId"));
        } else {
            onMessage(context, intent.getStringExtra("message"));
        }
    }

    public abstract void onBind(Context context, String channelId);

    public abstract void onMessage(Context context, String message);
}
