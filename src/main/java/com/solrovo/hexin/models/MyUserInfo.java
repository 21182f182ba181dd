/*
 * Supplies RongIM with the name and avatar of each user in the server's userFriendList for the
 * current user. loadUser starts the fetch on a new thread and registers this object as the
 * provider. The thread posts the parsed reply to handler, which fills list, and getUserInfo
 * answers from list. loadFailed links the two sides: the thread sets it when the fetch or parse
 * throws, and a later miss in getUserInfo clears it and starts one new fetch.
 */
package com.solrovo.hexin.models;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.solrovo.hexin.App;
import com.solrovo.hexin.api.HttpApi;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyUserInfo implements RongIM.UserInfoProvider {
    private List<UserInfo> list = new ArrayList<>();
    private UserInfo userInfo;
    private final AtomicBoolean loadFailed = new AtomicBoolean(false);

    public void loadUser() {
        initUserInfoProvider();
        RongIM.setUserInfoProvider(this, true);
    }

    @Override
    public UserInfo getUserInfo(String s) {
        for(UserInfo i : list) {
            if(i.getUserId().equals(s)) {
                // Each hit appends ?rand= and the current time in milliseconds to the avatar URL,
                // so two lookups of the same user never yield the same URL.
                return new UserInfo(i.getUserId(), i.getName(), Uri.parse(i.getPortraitUri() + "?rand=" + System.currentTimeMillis()));
            }
        }
        // compareAndSet lets only one missing lookup start a retry per failure. After the thread
        // sets the flag, the first miss flips it to false and fetches again, and later misses
        // start nothing unless that fetch fails too. Errors inside handler never set the flag, so
        // a reply lacking posts is not retried.
        if (loadFailed.compareAndSet(true, false)) {
            initUserInfoProvider();
        }
        return null;
    }

    private void initUserInfoProvider() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike the team lookups, this request also sends the user's token. A failure
                    // logs, and the request is made again on the next lookup.
                    String json = HttpApi.readJson("action=getData&type=userFriendList&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken());
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFailed.set(true);
                }
            }
        }).start();
    }

    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    final JSONObject obj = (JSONObject) msg.obj;
                    JSONArray userData = null;
                    try {
                        userData = obj.getJSONArray("posts");
                        for (int i = 0; i < userData.length(); i++) {
                            final JSONObject userItem = (JSONObject) userData.get(i);
                            userInfo = new UserInfo(userItem.optString("uid"), userItem.optString("username"), Uri.parse(userItem.optString("avatarUrl")));
                            list.add(userInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };
}
