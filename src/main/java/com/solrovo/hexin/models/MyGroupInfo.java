/*
 * Supplies RongIM with the name and logo of each group in the server's userFootballTeamList for
 * the current user. loadGroup starts the fetch on a new thread, then registers this object as the
 * group provider. The thread posts the parsed reply to handler, which stores each group in list
 * and also pushes it into RongIM's group cache. getGroupInfo answers from list and returns null
 * for an unknown id or until the reply is handled.
 */
package com.solrovo.hexin.models;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solrovo.hexin.App;
import com.solrovo.hexin.api.HttpApi;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyGroupInfo implements RongIM.GroupInfoProvider {
    private List<Group> list = new ArrayList<>();

    public void loadGroup() {
        initGroupInfoProvider();
        RongIM.setGroupInfoProvider(this, true);
    }

    /**
     * 对外提供组信息
     */
    private void initGroupInfoProvider() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = HttpApi.readJson("action=getData&type=userFootballTeamList&uid=" + App.currentUser.getUid());
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Bound to the Looper of the thread that builds this object. It reads posts without checking
     * msg.what or a status field, and a reply without posts throws, is printed and adds nothing.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject obj = (JSONObject) msg.obj;
            JSONArray groupData = null;
            try {
                groupData = obj.getJSONArray("posts");
                Log.d("groupLen", String.valueOf(groupData.length()));
                for (int i = 0; i < groupData.length(); i++) {
                    final JSONObject groupItem = (JSONObject) groupData.get(i);
                    Group group = new Group(groupItem.optString("id"), groupItem.optString("name"), Uri.parse(groupItem.optString("logoUrl")));
                    // The cached copy's logo URL gets ?rand= and the current time in milliseconds
                    // appended, so each refresh hands RongIM a URL it has not seen before. The
                    // list keeps the plain URL.
                    RongIM.getInstance().refreshGroupInfoCache(new Group(groupItem.optString("id"), groupItem.optString("name"), Uri.parse(groupItem.optString("logoUrl") + "?rand=" + System.currentTimeMillis())));
                    list.add(group);
                    Log.d("list", list.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public Group getGroupInfo(String s) {
        for(Group i : list) {
            if(i.getId().equals(s)) {
                return new Group(i.getId(), i.getName(), Uri.parse(String.valueOf(i.getPortraitUri())));
            }
        }
        return null;
    }
}
