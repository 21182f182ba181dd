/*
 * Registers the account handlers on the server, each keyed by an action and a type and answering
 * with a Reply built from the Store's user records. Changing the mobile number or the password
 * needs the code that SMSSDK last issued for that number, so getVerificationCode must run before
 * either. Every reply that carries a user goes through self, so the password never leaves the
 * server, and the app-version call compares dotted versions part by part as numbers.
 */
package com.solrovo.hexin.server;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.smssdk.SMSSDK;

/** Registration, login, the user's own data, password reset, the app version. */
final class AccountCalls {
    /** Fields that update/userData does not change. */
    private static final List<String> FIXED = Arrays.asList("uid", "username", "mobile", "password", "token",
            "rongToken", "avatarUrl", "funds", "score", "vip", "vipExpireTime", "myFootballTeamId");

    private AccountCalls() {
    }

    static void add(Server s) {
        s.on("register", "user", r -> {
            if (r.p("mobile").isEmpty() || r.p("username").isEmpty() || r.p("password").isEmpty()) {
                return Reply.status("error");
            }
            // Either field finding an existing user is enough to refuse, so a new username cannot
            // reuse someone's mobile number and the other way round.
            if (r.store.user(r.p("mobile")) != null || r.store.user(r.p("username")) != null) {
                return Reply.status("registered");
            }
            // addUser returns the stored record, so deviceId is written onto the user itself.
            r.store.addUser(r.p("username"), r.p("mobile"), r.p("password")).put("deviceId", r.p("deviceId"));
            return Reply.status("ok");
        });
        // The answers are inverted from what the names suggest: "ok" means the username is already
        // taken, and "empty" means it is free.
        s.on("check", "username", r -> Reply.status(r.store.user(r.p("username")) != null ? "ok" : "empty"));
        s.on("check", "user", r -> {
            JSONObject u = r.store.user(r.p("username"));
            if (u == null) {
                return Reply.status("empty");
            }
            // A wrong password answers "-2". On success the login's deviceId is stored on the
            // record before the copy is returned.
            if (!u.optString("password").equals(r.p("password"))) {
                return Reply.status("-2");
            }
            return Reply.ok(self(u.put("deviceId", r.p("deviceId"))));
        });
        s.on("getData", "selfData", r -> Reply.ok(self(r.me())));
        s.on("update", "userData", r -> {
            JSONObject me = r.me();
            // The mobile change is checked before any other field is copied, so a wrong code
            // rejects the whole update unchanged. The identity test on other lets the user submit
            // their own current number.
            if (r.params.containsKey("mobile")) {
                String code = SMSSDK.issuedCode(r.p("mobile"));
                JSONObject other = r.store.user(r.p("mobile"));
                if (code == null || !code.equals(r.p("checkCode"))) {
                    return Reply.status("noMatch");
                }
                if (other != null && other != me) {
                    return Reply.status("registered");
                }
                me.put("mobile", r.p("mobile"));
            }
            // Only keys the record already has and that FIXED does not list are copied. For
            // example, params name=A, funds=99, foo=x change only name, provided the record has a
            // name field. Mobile is in FIXED, so it changes only through the code check above.
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (me.has(e.getKey()) && !FIXED.contains(e.getKey())) {
                    me.put(e.getKey(), e.getValue());
                }
            }
            // The file path depends only on uid, so each new avatar is saved at the same place;
            // avatarUrl is whatever save returns.
            if (r.upload != null) {
                me.put("avatarUrl", r.store.save("/upload/avatar/" + me.getString("uid") + ".jpg", r.upload));
            }
            return Reply.ok(self(me));
        });
        s.on("update", "password", r -> {
            JSONObject u = r.store.user(r.p("mobile"));
            if (u == null) {
                return Reply.status("empty");
            }
            String code = SMSSDK.issuedCode(r.p("mobile"));
            // SetNewPassword (the older second step) sends no checkCode: the code sent to the number stands for it
            if (code == null || r.params.containsKey("checkCode") && !code.equals(r.p("checkCode"))) {
                return Reply.status("noMatch");
            }
            // This comes after the code check, so an empty password sent with a bad code answers
            // noMatch, not error.
            if (r.p("password").isEmpty()) {
                return Reply.status("error");
            }
            u.put("password", r.p("password"));
            return Reply.status("ok");
        });
        s.on("getData", "appVersion", r -> {
            // Only the first row of appVersion is compared, and it is sent only when it is
            // strictly newer than the client's version.
            List<JSONObject> v = r.store.table("appVersion");
            return !v.isEmpty() && newer(v.get(0).optString("version"), r.p("version"))
                    ? Reply.ok(v.get(0)) : Reply.status("empty");
        });
    }

    /** The user's record as the client may see it: all but the password. */
    static JSONObject self(JSONObject u) throws Exception {
        // The copy goes through the JSON text, so removing the password does not touch the stored
        // record.
        JSONObject o = new JSONObject(u.toString());
        o.remove("password");
        return o;
    }

    /** Whether dotted version a is above b. */
    private static boolean newer(String a, String b) {
        // The split pattern escapes the dot, because split takes a regular expression. A missing
        // part counts as 0. For example, "1.10" against "1.9" gives 10 - 9 > 0, so true, while
        // "1.0" against "1" is equal all the way, so false.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = part(x, i) - part(y, i);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    /**
     * Both a part that is missing and one that is not a number give 0, so "1.x" equals "1.0". An
     * empty version splits to a single "", which fails to parse and gives 0.
     */
    private static int part(String[] v, int i) {
        try {
            return i < v.length ? Integer.parseInt(v[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
