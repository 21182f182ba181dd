package com.solrovo.hexin.activityRelease;

import android.content.Context;

import com.baidu.location.LocationClient;

/**
 * Holds the app's Baidu location client (App.location()).
 */
public class LocationService {

    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context.getApplicationContext());
    }
}
