package com.solrovo.hexin.mine.fansItemModify;

import com.solrovo.hexin.App;
import com.solrovo.hexin.mine.teamItemModify.PlaceChange;

/**
 * The place editor for a club: saves city, district and ground with update/club and returns the
 * ground, the text FootballClubManage shows, with result code 3.
 */
public class ClubPlaceChange extends PlaceChange {

    @Override
    protected String getQuery(String city, String area, String place) {
        return "action=update&type=club&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken()
                + "&targetClubId=" + getIntent().getStringExtra("cid") + "&city=" + city + "&area=" + area + "&place=" + place;
    }

    @Override
    protected String getResult() {
        return place;
    }
}
