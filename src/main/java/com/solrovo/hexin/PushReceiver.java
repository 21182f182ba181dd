package com.solrovo.hexin;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * The push service's receiver: keeps the device (channel) id that Login and RegisterPassword send
 * as deviceId, and lights the notice badges when the server pushes a new notice.
 */
public class PushReceiver extends PushMessageReceiver {
    @Override
    public void onBind(Context context, String channelId) {
        App.deviceId = channelId;
    }

    @Override
    public void onMessage(Context context, String message) {
        App.noticeStatus = true;
        App.writeNoticeStatus(true);
        context.sendBroadcast(new Intent("updateNoticeStatus"));
    }
}
