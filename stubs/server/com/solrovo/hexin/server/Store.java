package com.solrovo.hexin.server;

import com.baidu.android.pushservice.PushManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server's state, in memory: tables of JSON records by name ("users", ...), uploaded files by
 * path. Each top-level key of seed.json (operator content) fills the table of that name.
 */
public class Store {
    public static final String HOST = "http://app.example";

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Req.Upload> files = new HashMap<>();
    private int lastId = 10000;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            JSONObject seed = new JSONObject(new String(Req.readAll(in), StandardCharsets.UTF_8));
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONArray rows = seed.optJSONArray(name);
                if (rows == null) {
                    table(name).add(seed.getJSONObject(name));
                }
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    table(name).add(rows.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> t = tables.get(name);
        if (t == null) {
            tables.put(name, t = new ArrayList<>());
        }
        return t;
    }

    /** The first record of the table whose key has this value (as a string), or null. */
    public JSONObject find(String table, String key, String value) {
        for (JSONObject o : table(table)) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** A new id, unique across tables. */
    public synchronized String newId() {
        return String.valueOf(++lastId);
    }

    /** Keeps the file to be served at the returned URL (HOST + path). */
    public String save(String path, Req.Upload file) {
        files.put(path, file);
        return HOST + path;
    }

    public Req.Upload file(String path) {
        return files.get(path);
    }

    /** The user with this username or mobile, or null. */
    public JSONObject user(String nameOrMobile) {
        JSONObject u = find("users", "username", nameOrMobile);
        return u != null ? u : find("users", "mobile", nameOrMobile);
    }

    public JSONObject addUser(String username, String mobile, String password) {
        String uid = newId();
        JSONObject u = Reply.obj("uid", uid, "username", username, "mobile", mobile, "password", password,
                "token", UUID.randomUUID().toString().replace("-", ""), "rongToken", "rong-" + uid,
                "avatarUrl", HOST + "/upload/avatar/" + uid + ".jpg", "email", "", "funds", "0.00", "score", 0,
                "vip", "0", "vipExpireTime", "", "myFootballTeamId", "", "realname", "", "position", "",
                "summary", "", "identity", "", "sex", "0", "birthYear", "0", "birthMonth", "0",
                "birthDay", "0", "height", "", "weight", "", "fav_city", "", "fav_area", "", "fav_place", "",
                "bankName", "1", "bankNum", "1", "bankNumName", "1", "alipay", "1", "alipayName", "1");
        table("users").add(u);
        return u;
    }

    /**
     * A notice for user {@code to} in table "notice", "noticeMatch" or "noticeComment" (the notice
     * centre's three lists), with the given key, value pairs; id, dateline and read are filled in.
     */
    public JSONObject notice(String table, String to, Object... keyValues) {
        JSONObject n = Reply.obj(keyValues);
        try {
            n.put("id", newId()).put("to", to).put("read", "0")
                    .put("dateline", Group.now());
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        table(table).add(n);
        JSONObject user = find("users", "uid", to);
        PushManager.push(user == null ? null : user.optString("deviceId"), n.optString("title"));
        return n;
    }
}
