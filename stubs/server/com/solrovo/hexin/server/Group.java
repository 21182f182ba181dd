package com.solrovo.hexin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Teams and clubs alike (a table of groups, a table of members, the id key they share), and the
 * helpers the list calls of TeamCalls, ClubCalls and MatchCalls share: filters, albums, dates.
 */
final class Group {
    static final Group TEAM = new Group("teams", "teamMembers", "tid", 3, "teamAlbums", "teamBoards", "teamSchedules");
    static final Group CLUB = new Group("clubs", "clubMembers", "clubId", 100, "clubAlbums");
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    final String table, members, key;
    /** How many groups a user may be a plain member of. */
    final int joinLimit;
    /** Tables whose rows belong to one group through {@link #key}. */
    final List<String> owned;

    private Group(String table, String members, String key, int joinLimit, String... owned) {
        this.table = table;
        this.members = members;
        this.key = key;
        this.joinLimit = joinLimit;
        this.owned = new ArrayList<>(Arrays.asList(owned));
        this.owned.add(members);
    }

    JSONObject get(Store s, String id) {
        return id.isEmpty() ? null : s.find(table, key, id);
    }

    /** The group, or the call ends with "empty". */
    JSONObject need(Store s, String id) {
        JSONObject g = get(s, id);
        if (g == null) {
            throw new Status("empty");
        }
        return g;
    }

    /** Member rows, the captain first. */
    List<JSONObject> memberRows(Store s, String id) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : s.table(members)) {
            if (m.optString(key).equals(id)) {
                out.add(is(m, "isCaptain") ? 0 : out.size(), m);
            }
        }
        return out;
    }

    JSONObject member(Store s, String id, String uid) {
        for (JSONObject m : memberRows(s, id)) {
            if (m.optString("uid").equals(uid)) {
                return m;
            }
        }
        return null;
    }

    boolean captain(Store s, String id, String uid) {
        JSONObject m = member(s, id, uid);
        return m != null && is(m, "isCaptain");
    }

    /** Captain or admin. */
    boolean manages(Store s, String id, String uid) {
        JSONObject m = member(s, id, uid);
        return m != null && (is(m, "isCaptain") || is(m, "isAdmin"));
    }

    /** The groups uid belongs to, those uid captains first. */
    List<JSONObject> of(Store s, String uid) {
        List<JSONObject> out = new ArrayList<>();
        int captained = 0;
        for (JSONObject m : s.table(members)) {
            JSONObject g = m.optString("uid").equals(uid) ? get(s, m.optString(key)) : null;
            if (g != null) {
                out.add(is(m, "isCaptain") ? captained++ : out.size(), g);
            }
        }
        return out;
    }

    int captainOf(Store s, String uid) {
        int n = 0;
        for (JSONObject g : of(s, uid)) {
            n += captain(s, g.optString(key), uid) ? 1 : 0;
        }
        return n;
    }

    /** Whether uid is a plain member of joinLimit groups already. */
    boolean full(Store s, String uid) {
        return of(s, uid).size() - captainOf(s, uid) >= joinLimit;
    }

    /**
     * Adds uid as a plain member (e.g. when a join request or an invite is accepted): "ok",
     * "joined" (a member already), "overflow" (in joinLimit groups already) or "empty".
     */
    String admit(Store s, String id, String uid) {
        if (get(s, id) == null) {
            return "empty";
        }
        if (member(s, id, uid) != null) {
            return "joined";
        }
        if (full(s, uid)) {
            return "overflow";
        }
        s.table(members).add(Reply.obj(key, id, "uid", uid, "isCaptain", "0", "isAdmin", "0"));
        return "ok";
    }

    /** A new group with uid as its captain. */
    JSONObject create(Store s, String id, String uid, JSONObject row) {
        put(row, key, id, "captainUid", uid, "dateline", now());
        s.table(table).add(row);
        s.table(members).add(Reply.obj(key, id, "uid", uid, "isCaptain", "1", "isAdmin", "0"));
        return row;
    }

    /** Removes the group and every row that belongs to it. */
    void disband(Store s, String id) {
        s.table(table).removeIf(g -> g.optString(key).equals(id));
        for (String t : owned) {
            s.table(t).removeIf(o -> o.optString(key).equals(id));
        }
    }

    /** Removes uid from the group (not its captain); true when uid was a member. */
    boolean leave(Store s, String id, String uid) {
        JSONObject m = member(s, id, uid);
        return m != null && !is(m, "isCaptain") && s.table(members).remove(m);
    }

    List<JSONObject> users(Store s, String id) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : memberRows(s, id)) {
            JSONObject u = s.find("users", "uid", m.optString("uid"));
            if (u != null) {
                out.add(u);
            }
        }
        return out;
    }

    /** The members as the member lists read them. */
    JSONArray people(Store s, String id) {
        JSONArray a = new JSONArray();
        for (JSONObject m : memberRows(s, id)) {
            JSONObject u = s.find("users", "uid", m.optString("uid"));
            if (u != null) {
                a.put(Reply.obj("uid", u.optString("uid"), "username", u.optString("username"),
                        "avatarUrl", url(u.optString("avatarUrl"), "/avatar/default.png"), "summary", u.optString("summary"),
                        "position", u.optString("position"), "isCaptain", is(m, "isCaptain") ? 1 : 0, "isAdmin", is(m, "isAdmin") ? 1 : 0));
            }
        }
        return a;
    }

    int avgAge(Store s, String id) {
        int sum = 0, n = 0;
        for (JSONObject u : users(s, id)) {
            int age = age(u);
            if (age >= 0) {
                sum += age;
                n++;
            }
        }
        return n == 0 ? 0 : Math.round((float) sum / n);
    }

    /**
     * The newest open request notice (in table "notice", not marked done) of this type from aid,
     * sent to user to ("": anyone) about group id ("": any), less than a day old when fresh; or null.
     */
    static JSONObject pending(Store s, String typeName, String aid, String to, String id, boolean fresh) {
        long dayAgo = System.currentTimeMillis() - 24 * 3600 * 1000L;
        JSONObject found = null;
        for (JSONObject n : s.table("notice")) {
            Date d = date(n.optString("dateline"));
            if (n.optString("typeName").equals(typeName) && n.optString("aid").equals(aid) && !is(n, "done")
                    && (to.isEmpty() || n.optString("to").equals(to)) && (id.isEmpty() || n.optString("tid").equals(id))
                    && (!fresh || d != null && d.getTime() > dayAgo)) {
                found = n;
            }
        }
        return found;
    }

    // ---- images (albums, boards) ----

    /** {status ok, posts [{id, aid, imageUrl}]} or "empty". */
    static JSONObject images(Store s, String table, String key, String id) {
        JSONArray a = new JSONArray();
        for (JSONObject o : s.table(table)) {
            if (o.optString(key).equals(id)) {
                a.put(Reply.obj("id", o.optString("id"), "aid", o.optString("id"), "imageUrl", o.optString("imageUrl")));
            }
        }
        return a.length() == 0 ? Reply.status("empty") : Reply.ok(a);
    }

    /** Keeps the posted image in table; "overflow" once the group has max of them. */
    static JSONObject upload(Req r, String table, String key, String id, String uid, int max) {
        if (r.upload == null || r.upload.data.length == 0) {
            return Reply.status("error");
        }
        int n = 0;
        for (JSONObject o : r.store.table(table)) {
            n += o.optString(key).equals(id) ? 1 : 0;
        }
        if (n >= max) {
            return Reply.status("overflow");
        }
        String iid = r.store.newId();
        String url = r.store.save("/upload/" + table + "/" + iid + ".jpg", r.upload);
        r.store.table(table).add(Reply.obj("id", iid, key, id, "uid", uid, "imageUrl", url, "dateline", now()));
        return Reply.ok(Reply.obj("id", iid, "imageUrl", url));
    }

    /** Removes the images whose ids are listed in aid (comma separated). */
    static JSONObject removeImages(Req r, String table, String key, String id) {
        List<String> ids = Arrays.asList(r.p("aid").split(","));
        r.store.table(table).removeIf(o -> o.optString(key).equals(id) && ids.contains(o.optString("id")));
        return Reply.status("ok");
    }

    // ---- list filters ----

    /** A parameter without the stray "null" some callers append to the last value, so "null" is "". */
    static String arg(Req r, String key) {
        String v = r.p(key).trim();
        return v.endsWith("null") ? v.substring(0, v.length() - 4) : v;
    }

    static int page(Req r) {
        try {
            return Math.max(1, Integer.parseInt(arg(r, "page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** Whether v lies within the bounds named begin and end (inclusive; a missing bound is open). */
    static boolean within(Req r, String begin, String end, int v) {
        Integer lo = bound(r, begin), hi = bound(r, end);
        return (lo == null || v >= lo) && (hi == null || v <= hi);
    }

    static boolean bounded(Req r, String begin, String end) {
        return bound(r, begin) != null || bound(r, end) != null;
    }

    private static Integer bound(Req r, String key) {
        try {
            return Integer.valueOf(arg(r, key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Same city, with or without the trailing 市; an empty wanted city matches all. */
    static boolean sameCity(String city, String wanted) {
        return wanted.isEmpty() || city.replaceAll("市$", "").equals(wanted.replaceAll("市$", ""));
    }

    /** Whether the wanted value (a filter parameter) is unset or equals v. */
    static boolean matches(Req r, String key, String v) {
        String w = arg(r, key);
        return w.isEmpty() || w.equals(v);
    }

    // ---- values ----

    static boolean is(JSONObject o, String flag) {
        return "1".equals(o.optString(flag));
    }

    /** The user's age from birthYear, or -1 when unknown. */
    static int age(JSONObject u) {
        try {
            int y = Integer.parseInt(u.optString("birthYear").trim());
            return y > 1900 ? Calendar.getInstance().get(Calendar.YEAR) - y : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** url, or the placeholder at HOST + fallback when it is empty. */
    static String url(String url, String fallback) {
        return url.isEmpty() || "null".equals(url) ? Store.HOST + fallback : url;
    }

    static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    /** A "y-M-d H:m[:s]" time, or null. */
    static Date date(String s) {
        for (String f : new String[]{"y-M-d H:m:s", "y-M-d H:m"}) {
            try {
                return new SimpleDateFormat(f).parse(s.trim());
            } catch (ParseException e) {
                // next format
            }
        }
        return null;
    }

    static JSONObject put(JSONObject o, Object... keyValues) {
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** Copies the parameters named in keys that were sent into row. */
    static void copy(Req r, JSONObject row, String... keys) {
        for (String k : keys) {
            if (r.params.containsKey(k)) {
                put(row, k, r.p(k).trim());
            }
        }
    }
}
