package com.solrovo.hexin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Other users: profiles, search, friends (requests, list, removal), invitations into a team or
 * club, the location handshake and the IM lists (team members, teams).
 */
final class UserCalls {
    /** Teams (clubs) a user may join besides those they captain; invitations a user may send a day. */
    static final int TEAM_LIMIT = 3, CLUB_LIMIT = 100, INVITES_A_DAY = 20;

    private UserCalls() {
    }

    static void add(Server s) {
        s.on("getData", "user", r -> {
            String me = r.me().optString("uid");
            JSONObject u = r.store.find("users", "uid", r.p("targetUid"));
            if (u == null) {
                return Reply.status("empty");
            }
            String uid = u.optString("uid");
            JSONArray teams = new JSONArray(), clubs = new JSONArray(), images = new JSONArray();
            for (JSONObject t : groups(r.store, "teams", "teamMembers", "tid", uid)) {
                teams.put(Reply.obj("id", t.optString("tid"), "name", t.optString("name"), "logoUrl", logo(t)));
            }
            for (JSONObject c : groups(r.store, "clubs", "clubMembers", "clubId", uid)) {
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
            if (pending(r.store, uid, "addFriend", me) != null) {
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
            score(r.store, me, -3, "删除好友");
            return Reply.status("ok");
        });
        s.on("setData", "handshake", r -> {
            r.me().put("city", r.p("city").trim()).put("area", r.p("area").trim());
            return Reply.status("ok");
        });
        s.on("invite", "toTeam", r -> invite(r, "teams", "teamMembers", "tid", r.p("targetTeamId").trim(), "inviteToTeam", TEAM_LIMIT));
        s.on("invite", "toClub", r -> invite(r, "clubs", "clubMembers", "clubId", r.p("targetClubId").trim(), "joinClub", CLUB_LIMIT));
        s.on("getData", "allTeamUsers", r -> {
            Map<String, JSONObject> users = new LinkedHashMap<>();
            for (JSONObject t : groups(r.store, "teams", "teamMembers", "tid", r.p("uid"))) {
                for (JSONObject m : r.store.table("teamMembers")) {
                    JSONObject u = m.optString("tid").equals(t.optString("tid")) ? r.store.find("users", "uid", m.optString("uid")) : null;
                    if (u != null) {
                        users.put(u.optString("uid"), Reply.obj("uid", u.optString("uid"), "username", u.optString("username"), "avatarUrl", avatar(u)));
                    }
                }
            }
            return users.isEmpty() ? Reply.status("empty") : Reply.ok(new JSONArray(users.values()));
        });
        s.on("getData", "userFootballTeamList", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject t : groups(r.store, "teams", "teamMembers", "tid", r.p("uid"))) {
                a.put(Reply.obj("id", t.optString("tid"), "name", t.optString("name"), "logoUrl", logo(t)));
            }
            return Reply.ok(a);
        });
    }

    /**
     * invite/toTeam and invite/toClub: a captain or admin asks targetUserId to join; the invitee
     * gets a notice (typeName inviteToTeam, or joinClub with invite "1"; aid is the group's id).
     */
    private static JSONObject invite(Req r, String groups, String members, String key, String id, String typeName, int limit) {
        String me = r.me().optString("uid"), uid = r.p("targetUserId");
        JSONObject g = r.store.find(groups, key, id), mine = member(r.store, members, key, id, me);
        if (g == null || r.store.find("users", "uid", uid) == null) {
            return Reply.status("error");
        }
        if (uid.equals(me)) {
            return Reply.status("self");
        }
        if (mine == null || !is(mine, "isCaptain") && !is(mine, "isAdmin")) {
            return Reply.status("forbidden");
        }
        if (member(r.store, members, key, id, uid) != null) {
            return Reply.status("joined");
        }
        if (pending(r.store, uid, typeName, id) != null) {
            return Reply.status("already");
        }
        if (joined(r.store, members, uid) >= limit) {
            return Reply.status("overflow");
        }
        int sent = 0;
        for (JSONObject n : r.store.table("notice")) {
            sent += n.optString("from").equals(me) && n.optString("dateline").startsWith(now().substring(0, 10)) ? 1 : 0;
        }
        if (sent >= INVITES_A_DAY) {
            return Reply.status("maxLimit");
        }
        String what = key.equals("tid") ? "球队" : "球迷会";
        r.store.notice("notice", uid, "typeName", typeName, "type", key.equals("tid") ? "team" : "club", "aid", id, "uid", me,
                "from", me, "invite", "1", key, id, "tid", id, "link", "", "title", what + "邀请",
                "content", name(r.store, me) + " 邀请您加入" + what + "「" + g.optString("name") + "」");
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
        return u.optString("avatarUrl").isEmpty() ? Store.HOST + "/avatar/default.png" : u.optString("avatarUrl");
    }

    static String logo(JSONObject group) {
        String url = group.optString("logoUrl");
        return !url.isEmpty() ? url : Store.HOST + (group.has("clubId") ? "/club/logo/default_club_logo.png" : "/team/logo/default_team_logo.png");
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

    /** The open request notice of user to with this typeName and aid, or null. */
    static JSONObject pending(Store s, String to, String typeName, String aid) {
        JSONObject found = null;
        for (JSONObject n : s.table("notice")) {
            if (n.optString("to").equals(to) && n.optString("typeName").equals(typeName) && n.optString("aid").equals(aid)
                    && !is(n, "done")) {
                found = n;
            }
        }
        return found;
    }

    /** The teams (clubs) uid is a member of. */
    static List<JSONObject> groups(Store s, String groups, String members, String key, String uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : s.table(members)) {
            JSONObject g = m.optString("uid").equals(uid) ? s.find(groups, key, m.optString(key)) : null;
            if (g != null) {
                out.add(g);
            }
        }
        return out;
    }

    static JSONObject member(Store s, String members, String key, String id, String uid) {
        for (JSONObject m : s.table(members)) {
            if (m.optString(key).equals(id) && m.optString("uid").equals(uid)) {
                return m;
            }
        }
        return null;
    }

    /** How many groups of this member table uid joined without captaining them. */
    static int joined(Store s, String members, String uid) {
        int n = 0;
        for (JSONObject m : s.table(members)) {
            n += m.optString("uid").equals(uid) && !is(m, "isCaptain") ? 1 : 0;
        }
        return n;
    }

    /** Adds uid to the group as a plain member: "ok", "joined", "overflow" or "empty" (no such group). */
    static String admit(Store s, String groups, String members, String key, String id, String uid, int limit) {
        if (s.find(groups, key, id) == null) {
            return "empty";
        }
        if (member(s, members, key, id, uid) != null) {
            return "joined";
        }
        if (joined(s, members, uid) >= limit) {
            return "overflow";
        }
        s.table(members).add(Reply.obj(key, id, "uid", uid, "isCaptain", "0", "isAdmin", "0"));
        return "ok";
    }

    /** Adds delta points to the user and logs them in scoreInOut. */
    static void score(Store s, JSONObject u, int delta, String summary) throws Exception {
        u.put("score", u.optInt("score") + delta);
        s.table("scoreInOut").add(Reply.obj("uid", u.optString("uid"), "score", String.valueOf(delta), "dateline", now(), "summary", summary));
    }

    static boolean is(JSONObject o, String flag) {
        return "1".equals(o.optString(flag));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
