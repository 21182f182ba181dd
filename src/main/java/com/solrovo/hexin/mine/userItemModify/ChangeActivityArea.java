package com.solrovo.hexin.mine.userItemModify;

import android.os.Bundle;

import com.solrovo.hexin.App;
import com.solrovo.hexin.mine.teamItemModify.PlaceChange;

/**
 * The user's activity area (fav_city, fav_area, fav_place), saved with update/userData and
 * returned to UserModifyActivity as "city - area - place" with result code 12.
 */
public class ChangeActivityArea extends PlaceChange {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("修改活动区域");
    }

    @Override
    protected String getQuery(String city, String area, String place) {
        return "action=update&type=userData&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken()
                + "&fav_city=" + city + "&fav_area=" + area + "&fav_place=" + place;
    }

    @Override
    protected String getResult() {
        return city + " - " + area + " - " + place;
    }

    @Override
    protected int getResultCode() {
        return 12;
    }
}
