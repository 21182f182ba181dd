package com.solrovo.hexin.activityRelease;

import com.solrovo.hexin.util.AppUtil;

import java.io.File;

/**
 * The app's log folder on external storage (App.location()).
 */
public class WriteLog {

    private static final WriteLog instance = new WriteLog();

    public static WriteLog getInstance() {
        return instance;
    }

    public void init() {
        new File(AppUtil.getStorageRoot() + "log/").mkdirs();
    }
}
