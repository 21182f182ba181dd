/*
 * Reports the Android SDK level the device runs.
 */
package com.solrovo.hexin.util;

import android.os.Build;

public class SystemUtil {

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
