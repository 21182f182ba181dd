/*
 * Answers RongIM user lookups for one user fixed at construction. The constructor stores the uid,
 * name and avatar URL and registers the instance as provider right away, so creating it is all
 * that is needed. Each matching lookup builds a fresh UserInfo.
 */
package com.solrovo.hexin.models;

import android.net.Uri;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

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
        // Only the single stored user is known here; other uids get no info.
        if (!this.uid.equals(uid)) {
            return null;
        }
        return new UserInfo(this.uid, this.name, Uri.parse(this.avatarUrl));
    }
}
