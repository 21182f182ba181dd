package com.solrovo.hexin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Other users: profiles, search, friends (requests, list, removal), invitations into a team or
 * club, the location handshake and the IM lists (team members, teams).
 */
final class UserCalls {
    /** Invitations a user may send a day. */
    static final int INVITES_A_DAY = 20;

    private UserCalls() {
    }

    static void add(Server s) {
        s.on("getData", "user", r -> {
            if (!r.params.containsKey("targetUid")) {
                // FriendInfoActivity's older form (no token): uid is the user shown, myUid the viewer
                JSONObject u = r.store.find("users", "uid", r.p("uid"));
                return u == null ? Reply.status("empty") : Reply.ok(brief(u));
            }
            String me = r.me().optString("uid");
            JSONObject u = r.store.find("users", "uid", r.p("targetUid"));
            if (u == null) {
                return Reply.status("empty");
            }
            String uid = u.optString("uid");
            JSONArray teams = new JSONArray(), clubs = new JSONArray(), images = new JSONArray();
            for (JSONObject t : Group.TEAM.of(r.store, uid)) {
                teams.put(Reply.obj("id", t.optString("tid"), "name", t.optString("name"), "logoUrl", logo(t)));
            }
            for (JSONObject c : Group.CLUB.of(r.store, uid)) {
                clubs.put(Reply.obj("clubId", c.optString("clubId"), "name", c.optString("name"), "logoUrl", logo(c)));
            }
            for (JSONObject i : r.store.table("userImages")) {
                if (i.optString("uid").equals(uid)) {
                    images.put(Reply.obj("aid", i.optString("id"), "imageUrl", i.optString("imageUrl")));
                }
            }
            JSONObject o = brief(u);
            for (String k : new String[]{"position", "identity", "sex", "height", "weight", "fav_city", "fav_area", "fav_place"}) {
                o.put(k, u.optString(k));
            }
            return Reply.ok(o.put("birthYear", birthYear(u)).put("joinedTeams", teams).put("joinedClubs", clubs)
                    .put("imageUrls", images).put("isFriend", uid.equals(me) ? "self" : String.valueOf(friends(r.store, me, uid))));
        });
        s.on("getData", "searchUser", r -> {
            String q = r.p("string").trim();
            JSONArray a = new JSONArray();
            for (JSONObject u : r.store.table("users")) {
                if (!q.isEmpty() && a.length() < 20 && (u.optString("username").contains(q) || q.equals(u.optString("mobile")) || q.equals(u.optString("uid")))) {
                    a.put(brief(u));
                }
            }
            return a.length() == 0 ? Reply.status("empty") : Reply.ok(a);
        });
        s.on("join", "friendship", r -> {
            String me = r.me("myUid").optString("uid"), uid = r.p("uid");
            JSONObject u = r.store.find("users", "uid", uid);
            if (u == null) {
                return Reply.status("error");
            }
            if (uid.equals(me)) {
                return Reply.status("self");
            }
            if (friends(r.store, me, uid)) {
                return Reply.status("joined");
            }
            if (Group.pending(r.store, "addFriend", me, uid, "", false) != null) {
                return Reply.status("already");
            }
            r.store.notice("notice", uid, "typeName", "addFriend", "type", "friend", "aid", me, "uid", me, "tid", "", "link", "",
                    "title", "好友申请", "content", name(r.store, me) + " 请求加您为好友");
            return Reply.status("ok");
        });
        s.on("getData", "userFriendList", r -> {
            String me = r.me().optString("uid");
            JSONArray a = new JSONArray();
            for (JSONObject f : r.store.table("friends")) {
                JSONObject u = f.optString("uid").equals(me) ? r.store.find("users", "uid", f.optString("friendUid")) : null;
                if (u != null) {
                    a.put(brief(u));
                }
            }
            return a.length() == 0 ? Reply.status("empty") : Reply.ok(a);
        });
        s.on("remove", "friend", r -> {
            JSONObject me = r.me();
            String uid = me.optString("uid"), other = r.p("targetUid");
            if (!r.store.table("friends").removeIf(f -> pair(f, uid, other) || pair(f, other, uid))) {
                return Reply.status("empty");
            }
            MineCalls.score(r.store, me, -3, "删除好友");
            return Reply.status("ok");
        });
        s.on("setData", "handshake", r -> {
            r.me().put("city", r.p("city").trim()).put("area", r.p("area").trim());
            return Reply.status("ok");
        });
        s.on("invite", "toTeam", r -> invite(r, Group.TEAM, r.p("targetTeamId").trim(), "inviteToTeam"));
        s.on("invite", "toClub", r -> invite(r, Group.CLUB, r.p("targetClubId").trim(), "joinClub"));
        s.on("getData", "allTeamUsers", r -> {
            Map<String, JSONObject> users = new LinkedHashMap<>();
            for (JSONObject t : Group.TEAM.of(r.store, r.p("uid"))) {
                for (JSONObject u : Group.TEAM.users(r.store, t.optString("tid"))) {
                    users.put(u.optString("uid"), Reply.obj("uid", u.optString("uid"), "username", u.optString("username"), "avatarUrl", avatar(u)));
                }
            }
            return users.isEmpty() ? Reply.status("empty") : Reply.ok(new JSONArray(users.values()));
        });
        s.on("getData", "userFootballTeamList", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject t : Group.TEAM.of(r.store, r.p("uid"))) {
                a.put(Reply.obj("id", t.optString("tid"), "name", t.optString("name"), "logoUrl", logo(t)));
            }
            return Reply.ok(a);
        });
    }

    /**
     * invite/toTeam and invite/toClub: a captain or admin asks targetUserId to join; the invitee
     * gets a notice (typeName inviteToTeam, or joinClub with invite "1"; aid is the group's id).
     */
    private static JSONObject invite(Req r, Group g, String id, String typeName) {
        String me = r.me().optString("uid"), uid = r.p("targetUserId");
        JSONObject group = g.get(r.store, id);
        if (group == null || r.store.find("users", "uid", uid) == null) {
            return Reply.status("error");
        }
        if (uid.equals(me)) {
            return Reply.status("self");
        }
        if (!g.manages(r.store, id, me)) {
            return Reply.status("forbidden");
        }
        if (g.member(r.store, id, uid) != null) {
            return Reply.status("joined");
        }
        if (Group.pending(r.store, typeName, id, uid, "", false) != null) {
            return Reply.status("already");
        }
        if (g.full(r.store, uid)) {
            return Reply.status("overflow");
        }
        int sent = 0;
        for (JSONObject n : r.store.table("notice")) {
            sent += n.optString("from").equals(me) && n.optString("dateline").startsWith(Group.now().substring(0, 10)) ? 1 : 0;
        }
        if (sent >= INVITES_A_DAY) {
            return Reply.status("maxLimit");
        }
        String what = g == Group.TEAM ? "球队" : "球迷会";
        r.store.notice("notice", uid, "typeName", typeName, "type", g == Group.TEAM ? "team" : "club", "aid", id, "uid", me,
                "from", me, "invite", "1", g.key, id, "tid", id, "link", "", "title", what + "邀请",
                "content", name(r.store, me) + " 邀请您加入" + what + "「" + group.optString("name") + "」");
        return Reply.status("ok");
    }

    /** The caller's uid when uid and token match, else "". */
    static String caller(Req r) {
        JSONObject u = r.store.find("users", "uid", r.p("uid"));
        return u != null && !r.p("token").isEmpty() && r.p("token").equals(u.optString("token")) ? u.optString("uid") : "";
    }

    /** A user as the lists read one: uid, username, avatarUrl, summary. */
    static JSONObject brief(JSONObject u) {
        return Reply.obj("uid", u.optString("uid"), "username", u.optString("username"), "avatarUrl", avatar(u), "summary", u.optString("summary"));
    }

    static String name(Store s, String uid) {
        JSONObject u = s.find("users", "uid", uid);
        return u == null ? "" : u.optString("username");
    }

    static String avatar(JSONObject u) {
        return Group.url(u.optString("avatarUrl"), "/avatar/default.png");
    }

    static String logo(JSONObject group) {
        return Group.url(group.optString("logoUrl"), group.has("clubId") ? "/club/logo/default_club_logo.png" : "/team/logo/default_team_logo.png");
    }

    /** The birth year as a numeric string, "0" when unknown. */
    static String birthYear(JSONObject u) {
        return u.optString("birthYear").trim().matches("\\d{4}") ? u.optString("birthYear").trim() : "0";
    }

    static boolean friends(Store s, String a, String b) {
        for (JSONObject f : s.table("friends")) {
            if (pair(f, a, b)) {
                return true;
            }
        }
        return false;
    }

    private static boolean pair(JSONObject f, String uid, String friendUid) {
        return f.optString("uid").equals(uid) && f.optString("friendUid").equals(friendUid);
    }

    static void befriend(Store s, String a, String b) {
        if (!friends(s, a, b)) {
            s.table("friends").add(Reply.obj("uid", a, "friendUid", b));
            s.table("friends").add(Reply.obj("uid", b, "friendUid", a));
        }
    }
}
