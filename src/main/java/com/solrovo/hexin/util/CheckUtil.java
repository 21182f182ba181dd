package com.solrovo.hexin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solrovo.hexin.App;

/**
 * 登录与网络状态检查
 */
public class CheckUtil {

    /**
     * True while a login is stored (Action.setLocalUserData until Action.logout), so it holds
     * across restarts, before App.currentUser is loaded.
     */
    public static boolean isLogin() {
        return Action.hasLocalUserData();
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isCaptain() {
        return isLogin() && App.currentUser != null && App.currentUser.isCaptain();
    }
}
