// Stand-in for ShareSDK (not served by any registry): records whether it was started, nothing else.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static boolean started;

    public static void initSDK(Context context) {
        started = true;
    }

    public static void stopSDK(Context context) {
        started = false;
    }
}
