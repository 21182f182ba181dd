package com.solrovo.hexin.server;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static com.solrovo.hexin.server.Group.TEAM;
import static com.solrovo.hexin.server.Group.arg;

/** Matches (约战): the list, publishing, the detail and taking up a challenge; events (赛事, seeded). */
final class MatchCalls {
    private MatchCalls() {
    }

    static void add(Server s) {
        s.on("getData", "activityMatch", r -> r.p("aid").isEmpty() ? list(r) : detail(r));
        s.on("setData", "activityMatch", r -> {
            JSONObject me = r.me();
            String uid = me.optString("uid"), tid = r.p("withTeamId");
            Date begin = Group.date(r.p("beginTime"));
            if (!TEAM.manages(r.store, tid, uid) || begin == null) {
                return Reply.status("error");
            }
            if (begin.before(new Date())) {
                return Reply.status("expire");
            }
            String when = new SimpleDateFormat(Group.TIME).format(begin);
            for (JSONObject m : r.store.table("matches")) {
                if (m.optString("tid").equals(tid) && m.optString("beginTime").startsWith(when.substring(0, 10))) {
                    return Reply.status("onlyOne");
                }
            }
            String id = r.store.newId();
            r.store.table("matches").add(Reply.obj("id", id, "tid", tid, "uid", uid, "city", r.p("city"), "area", r.p("area"),
                    "address", r.p("address"), "beginTime", when, "placeType", r.p("placeType"), "cost", r.num("cost", 0),
                    "memo", r.p("memo"), "endTime", r.p("endTime"), "dateline", Group.now(), "appliedTid", "0", "appliedUid", ""));
            return Reply.ok(Reply.obj("aid", id));
        });
        s.on("join", "activityMatch", r -> {
            JSONObject me = r.me(), m = r.store.find("matches", "id", r.p("aid"));
            String uid = me.optString("uid"), tid = r.p("withTeamId");
            if (m == null) {
                return Reply.status("empty");
            }
            if (!TEAM.captain(r.store, tid, uid) || tid.equals(m.optString("tid")) || uid.equals(m.optString("uid"))) {
                return Reply.status("error");
            }
            if (!"0".equals(m.optString("appliedTid"))) {
                return Reply.status("already");
            }
            Date begin = Group.date(m.optString("beginTime"));
            if (begin == null || begin.before(new Date())) {
                return Reply.status("expire");
            }
            m.put("appliedTid", tid).put("appliedUid", uid);
            r.store.notice("noticeMatch", m.optString("uid"), "typeName", "joinActivityMatch", "type", "match", "aid", m.optString("id"),
                    "uid", m.optString("uid"), "appliedTid", tid, "appliedUid", uid, "title", "约战应战",
                    "content", team(r.store, tid).optString("name") + " 应战了您 " + m.optString("beginTime").substring(0, 16) + " 的约战");
            return Reply.status("ok");
        });
        s.on("getData", "activityEvent", r -> {
            if (!r.p("aid").isEmpty()) {
                JSONObject e = r.store.find("events", "id", r.p("aid"));
                return e == null ? Reply.status("empty") : Reply.ok(event(e));
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject e : r.store.table("events")) {
                if (Group.sameCity(e.optString("city"), arg(r, "city")) && Group.matches(r, "placeType", e.optString("placeType"))
                        && Group.within(r, "beginCost", "endCost", e.optInt("cost"))) {
                    rows.add(0, event(e));
                }
            }
            if (arg(r, "sort").equals("cost")) {
                rows.sort(Comparator.comparingInt(e -> e.optInt("cost")));
            }
            return Reply.page(rows, Group.page(r), 10);
        });
    }

    private static JSONObject list(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : r.store.table("matches")) {
            if (Group.sameCity(m.optString("city"), arg(r, "city")) && Group.matches(r, "area", m.optString("area"))
                    && Group.matches(r, "placeType", m.optString("placeType")) && Group.within(r, "beginCost", "endCost", m.optInt("cost"))) {
                JSONObject t = team(r.store, m.optString("tid")), a = team(r.store, m.optString("appliedTid"));
                rows.add(0, Reply.obj("id", m.optString("id"), "uid", m.optString("uid"), "tid", m.optString("tid"),
                        "name", t.optString("name"), "logoUrl", t.optString("logoUrl"), "placeType", m.optString("placeType"),
                        "cost", m.optInt("cost"), "address", m.optString("address"), "beginTime", m.optString("beginTime"),
                        "city", m.optString("city"), "area", m.optString("area"), "appliedTid", m.optString("appliedTid"),
                        "appliedName", a.optString("name"), "appliedLogoUrl", a.optString("logoUrl")));
            }
        }
        if (arg(r, "sort").equals("cost")) {
            rows.sort(Comparator.comparingInt(m -> m.optInt("cost")));
        }
        return Reply.page(rows, Group.page(r), 10);
    }

    private static JSONObject detail(Req r) {
        JSONObject m = r.store.find("matches", "id", r.p("aid"));
        if (m == null) {
            return Reply.status("empty");
        }
        JSONObject applied = null;
        if (!"0".equals(m.optString("appliedTid"))) {
            applied = side(r.store, m.optString("appliedTid"), m.optString("appliedUid"));
            Group.put(applied, "id", m.optString("appliedTid"), "uid", m.optString("appliedUid"));
        }
        return Reply.ok(Reply.obj("id", m.optString("id"), "beginTime", m.optString("beginTime"), "address", m.optString("address"),
                "placeType", m.optString("placeType"), "cost", m.optString("cost"), "endTime", m.optString("endTime"),
                "memo", m.optString("memo"), "tid", m.optString("tid"), "uid", m.optString("uid"), "city", m.optString("city"),
                "area", m.optString("area"), "team", side(r.store, m.optString("tid"), m.optString("uid")), "appliedTeam", applied));
    }

    /** One side of a match: its team's name and logo, its user's name, mobile and avatar. */
    private static JSONObject side(Store s, String tid, String uid) {
        JSONObject t = team(s, tid), u = s.find("users", "uid", uid);
        return Reply.obj("name", t.optString("name"), "logoUrl", t.optString("logoUrl"), "username", u == null ? "" : u.optString("username"),
                "mobile", u == null ? "" : u.optString("mobile"),
                "avatarUrl", Group.url(u == null ? "" : u.optString("avatarUrl"), "/avatar/default.png"));
    }

    /** The team's name and logo ("" and the default logo for a team that is gone). */
    private static JSONObject team(Store s, String tid) {
        JSONObject t = TEAM.get(s, tid);
        return Reply.obj("name", t == null ? "" : t.optString("name"),
                "logoUrl", Group.url(t == null ? "" : t.optString("logoUrl"), "/team/logo/default_team_logo.png"));
    }

    private static JSONObject event(JSONObject e) {
        return Reply.obj("aid", e.optString("id"), "id", e.optString("id"), "title", e.optString("title"),
                "titleImage", Group.url(e.optString("titleImage"), "/event/default.jpg"), "address", e.optString("address"),
                "placeType", e.optString("placeType"), "cost", e.optInt("cost"), "city", e.optString("city"),
                "dateline", e.optString("dateline"), "content", e.optString("content"));
    }
}
