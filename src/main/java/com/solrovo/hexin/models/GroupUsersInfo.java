/*
 * Supplies RongIM with the name and avatar of each user in the server's allTeamUsers list for the
 * current user. loadUser starts the fetch on a new thread, then registers this object as the
 * provider. The thread hands the parsed reply to handler, which fills list on its own thread, and
 * getUserInfo answers lookups from that list. Until that reply is handled, every lookup returns
 * null.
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GroupUsersInfo implements RongIM.UserInfoProvider {
    private UserInfo userInfo;
    private List<UserInfo> list = new ArrayList<>();

    public void loadUser() {
        initUserInfoProvider();
        RongIM.setUserInfoProvider(this, true);
    }

    @Override
    public UserInfo getUserInfo(String s) {
        // This is a linear scan in which the first entry with an equal id wins. A fresh UserInfo
        // is built from that entry instead of handing out the stored one.
        for (UserInfo i : list) {
            if (i.getUserId().equals(s)) {
                return new UserInfo(i.getUserId(), i.getName(), Uri.parse(String.valueOf(i.getPortraitUri())));
            }
        }
        return null;
    }

    /**
     * 给融云提供用户信息
     */
    private void initUserInfoProvider() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = HttpApi.readJson("action=getData&type=allTeamUsers&uid=" + App.currentUser.getUid());
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
     * this object. That thread must have one, such as the main thread.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    final JSONObject data = (JSONObject) msg.obj;
                    String status = data.optString("status");
                    // optString yields an empty string for a missing status, so a reply without
                    // one is ignored rather than throwing.
                    if (status.equals("ok")) {
                        try {
                            JSONArray userData = data.getJSONArray("posts");
                            for (int i = 0; i < userData.length(); i++) {
                                JSONObject userItem = (JSONObject) userData.get(i);
                                userInfo = new UserInfo(userItem.optString("uid"), userItem.optString("username"), Uri.parse(userItem.optString("avatarUrl")));
                                list.add(userInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
