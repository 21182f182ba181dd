/*
 * Static helpers around the logged-in user. Each call opens a new DatabaseHelper, does its read or
 * write and closes it, so no connection is held between calls. setLocalUserData and
 * getLocalUserData round-trip a User through the member row and the member preferences.
 * getLocalUserData attaches the full stored team only when its tid matches the one saved by
 * setLocalFootballTeamData. logout and reLogin clear that state and notify screens by broadcast,
 * and connectRongyun starts the chat session and loads group and user info on success.
 */
package com.solrovo.hexin.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.database.DatabaseHelper;
import com.solrovo.hexin.login.Login;
import com.solrovo.hexin.models.FootballTeam;
import com.solrovo.hexin.models.GroupUsersInfo;
import com.solrovo.hexin.models.MyGroupInfo;
import com.solrovo.hexin.models.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * The stored login and app-wide actions. The user lives in the "member" table of database.db
 * (one row); the fields that table has no column for (funds, vip, vipExpireTime, score) live in
 * the SharedPreferences "member". The captain's own team lives in the "footballTeam" table of the
 * database "footballTeam" (the one FootballTeamManage updates), its tid and avgAge in the
 * SharedPreferences "footballTeam".
 */
public class Action {

    /**
     * The database version passed in is the app's version code, so each app update hands
     * DatabaseHelper a new version number.
     */
    private static DatabaseHelper helper(String name) {
        return new DatabaseHelper(App.getContext(), name, null, AppUtil.getVersionCode());
    }

    private static SharedPreferences prefs(String name) {
        return App.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * True when the member table has at least one row. The finally block closes the helper even if
     * the query throws.
     */
    static boolean hasLocalUserData() {
        DatabaseHelper helper = helper("database.db");
        try {
            return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "member") > 0;
        } finally {
            helper.close();
        }
    }

    public static void setLocalUserData(User user) {
        ContentValues values = new ContentValues();
        values.put("uid", user.getUid());
        values.put("username", user.getUsername());
        values.put("summary", user.getSummary());
        values.put("token", user.getToken());
        values.put("rongToken", user.getRongToken());
        values.put("mobile", user.getMobile());
        values.put("email", user.getEmail());
        values.put("avatar", user.getAvatarUrl());
        values.put("position", user.getPosition());
        // An empty string is stored when the user has no team, and getLocalUserData reads it back
        // as no team.
        values.put("myFootballTeamId", user.getMyFootballTeam() != null ? user.getMyFootballTeam().getTid() : "");
        DatabaseHelper helper = helper("database.db");
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting before inserting keeps a single member row, so repeated logins do not pile up
        // rows.
        db.delete("member", null, null);
        db.insert("member", null, values);
        helper.close();
        // commit writes synchronously, so these values are stored before this method returns.
        prefs("member").edit().putString("funds", user.getMoney()).putString("vip", user.getVip())
                .putString("vipExpireTime", user.getVipExpireTime()).putInt("score", user.getScore()).commit();
    }

    /**
     * Call only when CheckUtil.isLogin() is true.
     */
    public static User getLocalUserData() {
        User user = new User();
        DatabaseHelper helper = helper("database.db");
        Cursor c = helper.getReadableDatabase().query("member", null, null, null, null, null, null);
        // On an empty table moveToFirst returns false, and the getString calls below throw.
        c.moveToFirst();
        user.setUid(c.getString(c.getColumnIndex("uid")));
        user.setUsername(c.getString(c.getColumnIndex("username")));
        user.setSummary(c.getString(c.getColumnIndex("summary")));
        user.setToken(c.getString(c.getColumnIndex("token")));
        user.setRongToken(c.getString(c.getColumnIndex("rongToken")));
        user.setMobile(c.getString(c.getColumnIndex("mobile")));
        user.setEmail(c.getString(c.getColumnIndex("email")));
        user.setAvatarUrl(c.getString(c.getColumnIndex("avatar")));
        user.setPosition(c.getString(c.getColumnIndex("position")));
        // Read before the cursor is closed; the team itself is resolved after the database is
        // closed.
        String tid = c.getString(c.getColumnIndex("myFootballTeamId"));
        c.close();
        helper.close();
        SharedPreferences p = prefs("member");
        user.setMoney(p.getString("funds", ""));
        // These defaults apply after logout has cleared the preferences: vip becomes "0", score 0,
        // and the other fields empty strings.
        user.setVip(p.getString("vip", "0"));
        user.setVipExpireTime(p.getString("vipExpireTime", ""));
        user.setScore(p.getInt("score", 0));
        // Example: a stored tid "12" with a preference tid "12" yields the full saved team, while
        // a preference tid of "7" or none yields an empty FootballTeam that carries only tid "12".
        if (tid != null && tid.length() > 0) {
            FootballTeam team = tid.equals(prefs("footballTeam").getString("tid", null)) ? getLocalTeamData() : new FootballTeam();
            team.setTid(tid);
            user.setMyFootballTeam(team);
        }
        return user;
    }

    /**
     * key is a column of the member table, e.g. "position" or "summary".
     */
    public static void updateLocalUserData(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        DatabaseHelper helper = helper("database.db");
        // Updates every row of the member table, which setLocalUserData keeps at one.
        helper.getWritableDatabase().update("member", values, null, null);
        helper.close();
    }

    public static void setLocalFootballTeamData(FootballTeam team) {
        ContentValues values = new ContentValues();
        values.put("uid", team.getUid());
        values.put("name", team.getName());
        values.put("logoUrl", team.getLogoUrl());
        values.put("createdYear", team.getCreatedYear());
        // count is stored as text and parsed back with Integer.parseInt in getLocalTeamData.
        values.put("count", String.valueOf(team.getPersonalCount()));
        DatabaseHelper helper = helper("footballTeam");
        SQLiteDatabase db = helper.getWritableDatabase();
        // The same delete-then-insert as for the member table, so only one team is stored at a
        // time.
        db.delete("footballTeam", null, null);
        db.insert("footballTeam", null, values);
        helper.close();
        prefs("footballTeam").edit().putString("tid", team.getTid()).putString("avgAge", team.getAvgAge()).commit();
    }

    /**
     * The team last saved by setLocalFootballTeamData; empty fields when none is saved.
     */
    public static FootballTeam getLocalTeamData() {
        FootballTeam team = new FootballTeam();
        // Name and logo start as empty strings, so they are set even when the table has no row.
        team.setName("");
        team.setLogoUrl("");
        DatabaseHelper helper = helper("footballTeam");
        Cursor c = helper.getReadableDatabase().query("footballTeam", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            team.setUid(c.getString(c.getColumnIndex("uid")));
            team.setName(c.getString(c.getColumnIndex("name")));
            team.setLogoUrl(c.getString(c.getColumnIndex("logoUrl")));
            team.setCreatedYear(c.getString(c.getColumnIndex("createdYear")));
            team.setPersonalCount(Integer.parseInt(c.getString(c.getColumnIndex("count"))));
        }
        c.close();
        helper.close();
        SharedPreferences p = prefs("footballTeam");
        // tid comes from the preferences even when the table is empty, and is null if it was never
        // saved.
        team.setTid(p.getString("tid", null));
        team.setAvgAge(p.getString("avgAge", ""));
        return team;
    }

    /**
     * Forgets the stored login and the current user and tells the screens.
     */
    public static void logout() {
        DatabaseHelper helper = helper("database.db");
        // Only member data is cleared; the stored team and its footballTeam preferences remain.
        helper.getWritableDatabase().delete("member", null, null);
        helper.close();
        prefs("member").edit().clear().commit();
        App.currentUser = null;
        // Broadcast so that receivers of "updateUserLoginStatus" can refresh their logged-out
        // views.
        App.getContext().sendBroadcast(new Intent("updateUserLoginStatus"));
    }

    /**
     * For a server "limit" status: the session has expired, so log out and open Login.
     */
    public static void reLogin() {
        // The toast is posted to the main looper, so it also shows when reLogin runs on a
        // background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), R.string.toast_status_logon_failure, Toast.LENGTH_LONG).show();
            }
        });
        logout();
        // FLAG_ACTIVITY_NEW_TASK is needed because the application context is not an activity.
        App.getContext().startActivity(loginIntent(App.getContext()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void startLogin(Context context) {
        // Uses the caller's context without the new-task flag, so the caller is expected to be an
        // activity.
        context.startActivity(loginIntent(context));
    }

    private static Intent loginIntent(Context context) {
        return new Intent(context, Login.class);
    }

    /**
     * After the user left a team or club: MineFragment refreshes on "updateUserData".
     */
    public static void exitTeamUpdateUI() {
        App.getContext().sendBroadcast(new Intent("updateUserData"));
    }

    public static void connectRongyun(String rongToken) {
        // A null token skips connecting. Token and connection errors get empty callbacks and are
        // not reported.
        if (rongToken == null) return;
        RongIM.connect(rongToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String userId) {
                // The names and pictures the chats show, as ProcessNotification reloads them: my
                // teams as groups, their members as users.
                if (App.currentUser != null) {
                    new MyGroupInfo().loadGroup();
                    new GroupUsersInfo().loadUser();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /**
     * Writes AppUtil.getStorageRoot() + name + ".png", i.e. /sdcard/Hexin/name.png on a device.
     */
    public static void writeBitmapToSdcard(String name, Bitmap bitmap) {
        File dir = new File(AppUtil.getStorageRoot());
        // The result of mkdirs is not checked. If the folder is missing, the FileOutputStream
        // below throws, and that IOException is caught and logged.
        dir.mkdirs();
        // try-with-resources closes the stream on every path. PNG is lossless, so the quality of
        // 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeImageToSdcard(Context context, int resId, String name) {
        // Decodes the resource into a bitmap and saves it as name.png through writeBitmapToSdcard.
        writeBitmapToSdcard(name, BitmapFactory.decodeResource(context.getResources(), resId));
    }
}
