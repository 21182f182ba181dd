package com.solrovo.hexin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static com.solrovo.hexin.server.Group.TEAM;
import static com.solrovo.hexin.server.Group.arg;
import static com.solrovo.hexin.server.Group.put;

/**
 * Teams: the nearby lists (teams and footballers), a team's page, members, admins, album,
 * tactics boards and schedule, joining, leaving, disbanding, creating and editing a team.
 */
final class TeamCalls {
    private static final List<String> TYPES = Arrays.asList("training", "activityMatch", "joinMatch", "orgActivity");
    private static final List<String> TYPE_NAMES = Arrays.asList("训练", "约战", "参加比赛", "组织活动");

    private TeamCalls() {
    }

    static void add(Server s) {
        s.on("getData", "nearnessFootballTeam", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : r.store.table("teams")) {
                JSONObject v = view(r.store, t);
                if (Group.sameCity(t.optString("city"), arg(r, "city")) && Group.matches(r, "area", t.optString("area"))
                        && Group.within(r, "beginCount", "endCount", v.optInt("count"))) {
                    rows.add(0, v);
                }
            }
            if (arg(r, "sort").equals("count")) {
                rows.sort(Comparator.comparingInt(v -> -v.optInt("count")));
            }
            return Reply.page(rows, Group.page(r), 10);
        });
        s.on("getData", "nearnessFootballer", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : r.store.table("users")) {
                int age = Group.age(u);
                if (Group.sameCity(u.optString("city"), arg(r, "city")) && Group.matches(r, "area", u.optString("area"))
                        && Group.matches(r, "position", u.optString("position"))
                        && (!Group.bounded(r, "beginAge", "endAge") || age >= 0 && Group.within(r, "beginAge", "endAge", age))) {
                    rows.add(0, footballer(u));
                }
            }
            if (arg(r, "sort").equals("age")) {
                rows.sort(Comparator.comparingInt(v -> Group.age(v) < 0 ? Integer.MAX_VALUE : Group.age(v)));
            }
            return Reply.page(rows, Group.page(r), 10);
        });
        s.on("getData", "userAllTeamList", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject t : TEAM.of(r.store, r.p("uid"))) {
                JSONObject m = TEAM.member(r.store, t.optString("tid"), r.p("uid"));
                a.put(put(view(r.store, t), "isCaptain", Group.is(m, "isCaptain") ? 1 : 0, "isAdmin", Group.is(m, "isAdmin") ? 1 : 0));
            }
            return Reply.ok(a);
        });
        s.on("getData", "footballTeam", r -> Reply.ok(view(r.store, TEAM.need(r.store, r.p("tid")))));
        s.on("getData", "footballTeamUsers", r -> TEAM.get(r.store, r.p("tid")) == null
                ? Reply.obj("status", "empty", "posts", new JSONArray()) : Reply.ok(TEAM.people(r.store, r.p("tid"))));
        s.on("getData", "footballTeamAlbum", r -> Group.images(r.store, "teamAlbums", "tid", r.p("tid")));
        s.on("getData", "footballBoard", r -> {
            r.me();
            return Group.images(r.store, "teamBoards", "tid", r.p("targetTeamId"));
        });

        s.on("join", "team", r -> join(r, TEAM, r.p("targetTeamId")));
        s.on("remove", "team", r -> leaveOrDisband(r, TEAM, r.p("targetTeamId")));
        s.on("setData", "team", r -> {
            JSONObject me = r.me();
            if (r.p("name").trim().isEmpty()) {
                return Reply.status("error");
            }
            if (!mayCreate(r.store, TEAM, me)) {
                return Reply.status("overflow");
            }
            String tid = r.store.newId();
            JSONObject t = Reply.obj("name", "", "summary", "", "createdYear", "", "city", "", "area", "", "place", "",
                    "logoUrl", Store.HOST + "/team/logo/" + tid + ".png");
            Group.copy(r, t, "name", "summary", "createdYear", "city", "area", "place");
            TEAM.create(r.store, tid, me.optString("uid"), t);
            if (me.optString("myFootballTeamId").isEmpty()) {
                me.put("myFootballTeamId", tid);
            }
            return Reply.ok(view(r.store, t));
        });
        Server.Call update = r -> {
            JSONObject me = r.me();
            String tid = r.params.containsKey("targetTeamId") ? r.p("targetTeamId") : r.p("tid");
            JSONObject t = TEAM.get(r.store, tid);
            if (t == null || !TEAM.manages(r.store, tid, me.optString("uid"))) {
                return Reply.status("error");
            }
            Group.copy(r, t, "name", "summary", "createdYear", "city", "area", "place");
            if (r.upload != null) {
                // One URL per team: FootballTeamManage reloads the URL it already has after a change.
                t.put("logoUrl", r.store.save("/team/logo/" + tid + ".png", r.upload));
            }
            return Reply.ok(view(r.store, t));
        };
        s.on("update", "team", update);
        s.on("update", "footballTeamData", update);

        s.on("upload", "footballTeamAlbum", r -> {
            String uid = r.me().optString("uid"), tid = r.p("tid");
            return TEAM.member(r.store, tid, uid) == null ? Reply.status("error")
                    : Group.upload(r, "teamAlbums", "tid", tid, uid, 50);
        });
        s.on("remove", "footballTeamAlbum", r -> TEAM.manages(r.store, r.p("tid"), r.me().optString("uid"))
                ? Group.removeImages(r, "teamAlbums", "tid", r.p("tid")) : Reply.status("error"));
        s.on("upload", "footballBoard", r -> {
            String uid = r.me().optString("uid"), tid = r.p("targetTeamId");
            return TEAM.manages(r.store, tid, uid) ? Group.upload(r, "teamBoards", "tid", tid, uid, 20) : Reply.status("error");
        });
        s.on("remove", "footballBoard", r -> TEAM.manages(r.store, r.p("targetTeamId"), r.me().optString("uid"))
                ? Group.removeImages(r, "teamBoards", "tid", r.p("targetTeamId")) : Reply.status("error"));

        s.on("setData", "teamAdmin", r -> admin(r, "1"));
        s.on("remove", "teamAdmin", r -> admin(r, "0"));
        s.on("remove", "teamUser", r -> removeMembers(r, TEAM, r.p("targetTeamId")));

        s.on("getData", "teamCalender", r -> {
            r.me();
            String tid = TEAM.need(r.store, r.p("targetTeamId")).optString("tid");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : r.store.table("teamSchedules")) {
                if (c.optString("tid").equals(tid)) {
                    JSONObject u = r.store.find("users", "uid", c.optString("uid"));
                    rows.add(0, put(new JSONObject(c.toString()), "username", u == null ? "" : u.optString("username"),
                            "avatarUrl", Group.url(u == null ? "" : u.optString("avatarUrl"), "/avatar/default.png")));
                }
            }
            return Reply.page(rows, Group.page(r), 10);
        });
        s.on("setData", "teamCalender", r -> {
            JSONObject me = r.me();
            String tid = r.p("withTeamId"), uid = me.optString("uid");
            JSONObject t = TEAM.get(r.store, tid);
            int type = TYPES.indexOf(r.p("cType"));
            Date begin = Group.date(r.p("beginTime"));
            if (t == null || !TEAM.manages(r.store, tid, uid) || type < 0 || begin == null) {
                return Reply.status("error");
            }
            String id = r.store.newId(), when = new java.text.SimpleDateFormat(Group.TIME).format(begin);
            r.store.table("teamSchedules").add(Reply.obj("id", id, "tid", tid, "uid", uid, "cType", r.p("cType"),
                    "typeName", TYPE_NAMES.get(type), "content", r.p("content"), "count", r.p("count"), "cost", r.p("cost"),
                    "place", r.p("place"), "beginTime", when, "notice", r.p("notice"), "dateline", Group.now()));
            if ("1".equals(r.p("notice"))) {
                for (JSONObject m : TEAM.memberRows(r.store, tid)) {
                    if (!m.optString("uid").equals(uid)) {
                        r.store.notice("notice", m.optString("uid"), "typeName", "teamCalender", "type", "team", "aid", id,
                                "uid", uid, "tid", tid, "title", "球队日程", "link", "",
                                "content", t.optString("name") + " " + TYPE_NAMES.get(type) + " " + when + " " + r.p("place"));
                    }
                }
            }
            return Reply.ok(Reply.obj("id", id));
        });
        s.on("remove", "teamCalender", r -> {
            String tid = r.p("withTeamId");
            if (!TEAM.manages(r.store, tid, r.me().optString("uid"))) {
                return Reply.status("error");
            }
            return Reply.status(r.store.table("teamSchedules")
                    .removeIf(c -> c.optString("tid").equals(tid) && c.optString("id").equals(r.p("aid"))) ? "ok" : "error");
        });
    }

    /** A team as its page and the lists read it; id is a number (getInt callers). */
    static JSONObject view(Store s, JSONObject t) {
        String tid = t.optString("tid");
        return Reply.obj("id", Integer.valueOf(tid), "tid", tid, "uid", t.optString("captainUid"), "name", t.optString("name"),
                "logoUrl", Group.url(t.optString("logoUrl"), "/team/logo/default_team_logo.png"), "summary", t.optString("summary"),
                "city", t.optString("city"), "area", t.optString("area"), "place", t.optString("place"),
                "createdYear", t.optString("createdYear"), "dateline", t.optString("dateline"),
                "count", TEAM.memberRows(s, tid).size(), "avgAge", String.valueOf(TEAM.avgAge(s, tid)));
    }

    static JSONObject footballer(JSONObject u) {
        String by = u.optString("birthYear").trim();
        return Reply.obj("uid", u.optString("uid"), "username", u.optString("username"),
                "avatarUrl", Group.url(u.optString("avatarUrl"), "/avatar/default.png"), "summary", u.optString("summary"),
                "position", u.optString("position"), "city", u.optString("city"), "area", u.optString("area"),
                "sex", u.optString("sex"), "identity", u.optString("identity"), "birthYear", by.isEmpty() ? "0" : by);
    }

    /** 0 captained groups: yes; 1: only for a VIP; 2 or more: no (MyTeamActivity and MyFansActivity's rule). */
    static boolean mayCreate(Store s, Group g, JSONObject me) {
        int n = g.captainOf(s, me.optString("uid"));
        return n == 0 || n == 1 && "1".equals(me.optString("vip"));
    }

    /** join/team and join/club: asks the captain to let the caller in (a joinTeam or joinClub request notice). */
    static JSONObject join(Req r, Group g, String id) {
        JSONObject me = r.me(), group = g.need(r.store, id);
        String uid = me.optString("uid"), typeName = g == TEAM ? "joinTeam" : "joinClub";
        if (g.member(r.store, id, uid) != null) {
            return Reply.status("joined");
        }
        if (Group.pending(r.store, typeName, uid, "", id, true) != null) {
            return Reply.status("already");
        }
        if (g == TEAM && g.full(r.store, uid)) {
            return Reply.status("overflow");
        }
        r.store.notice("notice", group.optString("captainUid"), "typeName", typeName, "type", g == TEAM ? "team" : "club",
                "aid", uid, "uid", uid, "tid", id, g.key, id, "title", g == TEAM ? "入队申请" : "入会申请", "content",
                me.optString("username") + " 申请加入" + (g == TEAM ? "球队" : "球迷会") + "「" + group.optString("name") + "」", "link", "");
        return Reply.status("ok");
    }

    /** remove/team and remove/club: the captain disbands, a member leaves; "limit" means a wrong password. */
    static JSONObject leaveOrDisband(Req r, Group g, String id) {
        JSONObject me = r.me();
        g.need(r.store, id);
        String uid = me.optString("uid");
        if (!me.optString("password").equals(r.p("password"))) {
            return Reply.status("limit");
        }
        if (g.captain(r.store, id, uid)) {
            g.disband(r.store, id);
            if (g == TEAM) {
                for (JSONObject u : r.store.table("users")) {
                    if (u.optString("myFootballTeamId").equals(id)) {
                        List<JSONObject> left = TEAM.of(r.store, u.optString("uid"));
                        boolean next = !left.isEmpty() && TEAM.captain(r.store, left.get(0).optString("tid"), u.optString("uid"));
                        Group.put(u, "myFootballTeamId", next ? left.get(0).optString("tid") : "");
                    }
                }
                r.store.table("matches").removeIf(m -> m.optString("tid").equals(id));
            }
            return Reply.status("ok");
        }
        return Reply.status(g.leave(r.store, id, uid) ? "ok" : "error");
    }

    /** remove/teamUser and remove/clubUser: a captain or admin removes the listed members (never the captain). */
    static JSONObject removeMembers(Req r, Group g, String id) {
        String uid = r.me().optString("uid");
        if (!g.manages(r.store, id, uid)) {
            return Reply.status("error");
        }
        for (String target : r.p("targetUserIds").split(",")) {
            if (!target.trim().equals(uid)) {
                g.leave(r.store, id, target.trim());
            }
        }
        return Reply.status("ok");
    }

    private static JSONObject admin(Req r, String flag) throws Exception {
        String tid = r.p("targetTeamId");
        JSONObject m = TEAM.member(r.store, tid, r.p("targetUserId"));
        if (!TEAM.captain(r.store, tid, r.me().optString("uid")) || m == null || Group.is(m, "isCaptain")) {
            return Reply.status("error");
        }
        m.put("isAdmin", flag);
        return Reply.status("ok");
    }
}
