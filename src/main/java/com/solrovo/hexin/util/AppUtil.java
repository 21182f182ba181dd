/*
 * Static helpers that report the app's version name and code, the device model and SDK level, and
 * build folder paths under the app's directory on external storage. The two version getters call
 * the package manager through App.getContext() on every call rather than keeping a copy.
 */
package com.solrovo.hexin.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.solrovo.hexin.App;

import java.io.File;

public class AppUtil {

    public static String AppShareUrl = "http://app.example/";

    public static int getSDKVersionNumber() {
        return Build.VERSION.SDK_INT;
    }

    private static PackageInfo packageInfo() {
        try {
            // Only the app's own installed package is looked up, so the checked exception is
            // rethrown unchecked and callers need no try.
            return App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersion() {
        return packageInfo().versionName;
    }

    public static int getVersionCode() {
        return packageInfo().versionCode;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * The app's folder on external storage, /sdcard/Hexin/ on a device; ends with a separator.
     */
    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getPath() + "/Hexin/";
    }

    /**
     * Folder for camera output; created on demand, ends with a separator.
     */
    public static String getStorageCapture() {
        File dir = new File(getStorageRoot() + "capture/");
        // The result of mkdirs is not read; the path is returned either way.
        dir.mkdirs();
        return dir.getPath() + "/";
    }
}
