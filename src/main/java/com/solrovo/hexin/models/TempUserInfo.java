package com.solrovo.hexin.models;

import android.net.Uri;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * Registers itself on construction and replaces any provider set before.
 */
public class TempUserInfo implements RongIM.UserInfoProvider{
    private String uid;
    private String name;
    private String avatarUrl;
    public TempUserInfo(String uid, String name, String avatarUrl) {
        this.uid = uid;
        this.name = name;
        this.avatarUrl = avatarUrl;
        RongIM.setUserInfoProvider(this, true);
    }
    @Override
    public UserInfo getUserInfo(String uid) {
        // The requested uid is ignored. Every lookup returns this single stored user.
        return new UserInfo(this.uid, this.name, Uri.parse(this.avatarUrl));
    }
}
