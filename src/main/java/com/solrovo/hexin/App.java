package com.solrovo.hexin;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.solrovo.hexin.activityRelease.LocationService;
import com.solrovo.hexin.activityRelease.WriteLog;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;

import im.fir.sdk.FIR;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * Application entry point that holds process-wide user, location and message state in statics, and
 * keeps the Rong connection alive.
 */
public class App extends Application {

    /**
     * Each connectivity change re-runs initRong, which reconnects only if a network is now
     * available.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    initRong();
                    break;
            }
        }
    };

    public static String deviceId;
    public static String messageCount;
    public static boolean noticeStatus;

    // 定位服务
    public static LocationService mLocationService;

    private static App context;

    private static String rongToken;
    public static User currentUser;

    private static String city;
    private static String area;

    public static Context getContext() {
        return context;
    }

    public static String getRongToken() {
        return rongToken;
    }

    public static void setCity(String cityString) {
        city = cityString;
    }

    public static String getCity() {
        return city;
    }

    public static void setArea(String area) {
        App.area = area;
    }

    public static String getArea() {
        return area;
    }
    /**
     * Needs onCreate to have run first, since getContext() is null until then.
     */
    public void location() {
        mLocationService = new LocationService(getContext());
        WriteLog.getInstance().init();
    }

    /**
     * The float density is truncated, so 1.5 gives 1 and 2.75 gives 2.
     */
    public static int getDensity() {
        DisplayMetrics dm = App.getContext().getResources().getDisplayMetrics();
        return (int) dm.density;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before registerReceiver and any static helper, because getContext() returns
        // this field.
        context = this;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        App.getContext().registerReceiver(receiver,filter);

        FIR.init(this);

        // Load the saved flag before broadcasting, so receivers of updateNoticeStatus read the
        // stored value.
        noticeStatus = readNoticeStatus();
        releaseBroadcast("notice");

        if (CheckUtil.isLogin()) {
            currentUser = new User();
            currentUser = Action.getLocalUserData();
            rongToken = currentUser.getRongToken();

            initRong();
        }
    }

    /**
     * Returns false when nothing has been stored yet.
     */
    private Boolean readNoticeStatus() {
        SharedPreferences sharedPreferences = getSharedPreferences("noticeStatus", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("status", false);
    }

    /**
     * Only valid after onCreate has set context; apply() writes to disk asynchronously.
     */
    public static void writeNoticeStatus(Boolean status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("noticeStatus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("status", status);
        editor.apply();
    }

    private void releaseBroadcast(String status) {

        Intent intent = new Intent();
        switch (status) {
            case "notice":
                intent.setAction("updateNoticeStatus");
                break;
        }
        context.sendBroadcast(intent);
    }

    /**
     * 未读消息状态变化监听器
     */
    private RongIM.OnReceiveUnreadCountChangedListener unreadCountChangedListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int i) {
            Log.d("unReadMessageCount", String.valueOf(i));

            Intent intent = new Intent();
            intent.setAction("updateUnReadMessageCount");
            // Set before the broadcast so receivers read the new count.
            messageCount = i + "";
            sendBroadcast(intent);
        }
    };

    public void initRong() {
        rongToken = CheckUtil.isLogin() ? Action.getLocalUserData().getRongToken() : null;
        if (rongToken != null && CheckUtil.isNetworkConnected()) {
            // 有网络时连接融云
            Action.connectRongyun(rongToken);
        }

        // Listener setup is skipped when either Rong singleton is null.
        if (RongIM.getInstance() != null && RongContext.getInstance() != null) {
            // 消息携带用户信息
            RongIM.getInstance().setMessageAttachedUserInfo(true);
            // 消息未读数变化监听
            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(unreadCountChangedListener, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
        }
    }

}
