/*
 * Registers the fans-club handlers. The listing calls all answer through view, which joins a club
 * row with its world team, its captain and the caller's membership. Joining, leaving and removing
 * members are handed to TeamCalls with CLUB as the group. Creating a club needs a name, a known
 * world team and TeamCalls.mayCreate before a new id is made; editing a club and removing album
 * images need CLUB.manages for the caller.
 */
package com.solrovo.hexin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.solrovo.hexin.server.Group.CLUB;
import static com.solrovo.hexin.server.Group.arg;

/**
 * Fans clubs (球迷会): the world teams they support, the nearby grid, a club's page, members and
 * album, joining, leaving, disbanding, creating and editing a club.
 */
final class ClubCalls {
    private ClubCalls() {
    }

    static void add(Server s) {
        s.on("getData", "worldTeam", r -> Reply.ok(new JSONArray(r.store.table("worldTeams"))));
        s.on("getData", "nearnessClub", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : r.store.table("clubs")) {
                String id = c.optString("clubId");
                // The view is built before the filters run, because the age filter needs avgAge,
                // which view derives from the members.
                JSONObject v = view(r.store, c, "");
                if (Group.sameCity(c.optString("city"), arg(r, "city")) && Group.matches(r, "subjectiveId", c.optString("subjectiveId"))
                        && Group.within(r, "beginAge", "endAge", v.optInt("avgAge")) && hasPosition(r, id)) {
                    // Inserting at the front reverses the table order, so later-stored clubs come
                    // first. List.sort is stable, so clubs that tie under a sort keep this
                    // newest-first order.
                    rows.add(0, v);
                }
            }
            // "count" puts the largest clubs first by negating the key, "age" puts the youngest
            // average first, and any other value keeps the newest-first order. Each page holds 12
            // rows.
            if (arg(r, "sort").equals("count")) {
                rows.sort(Comparator.comparingInt(v -> -v.optInt("count")));
            } else if (arg(r, "sort").equals("age")) {
                rows.sort(Comparator.comparingInt(v -> v.optInt("avgAge")));
            }
            return Reply.page(rows, Group.page(r), 12);
        });
        s.on("getData", "userAllClubList", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : CLUB.of(r.store, r.p("uid"))) {
                a.put(view(r.store, c, r.p("uid")));
            }
            return Reply.ok(a);
        });
        s.on("getData", "club", r -> Reply.ok(view(r.store, CLUB.need(r.store, r.p("cid")), r.p("uid"))));
        // An unknown club id answers status "empty" with an empty posts array.
        s.on("getData", "clubUsers", r -> CLUB.get(r.store, r.p("targetClubId")) == null
                ? Reply.obj("status", "empty", "posts", new JSONArray()) : Reply.ok(CLUB.people(r.store, r.p("targetClubId"))));
        s.on("getData", "clubAlbum", r -> Group.images(r.store, "clubAlbums", "clubId", r.p("targetClubId")));
        s.on("upload", "clubAlbum", r -> {
            String uid = r.me().optString("uid"), id = r.p("targetClubId");
            // Only a member of the club may upload to its album.
            return CLUB.member(r.store, id, uid) == null ? Reply.status("error") : Group.upload(r, "clubAlbums", "clubId", id, uid, 50);
        });
        s.on("remove", "clubAlbum", r -> CLUB.manages(r.store, r.p("targetClubId"), r.me().optString("uid"))
                ? Group.removeImages(r, "clubAlbums", "clubId", r.p("targetClubId")) : Reply.status("error"));

        s.on("join", "club", r -> TeamCalls.join(r, CLUB, r.p("targetClubId")));
        s.on("remove", "club", r -> TeamCalls.leaveOrDisband(r, CLUB, r.p("targetClubId")));
        s.on("remove", "clubUser", r -> TeamCalls.removeMembers(r, CLUB, r.p("targetClubId")));
        s.on("setData", "club", r -> {
            JSONObject me = r.me();
            // The name must contain a non-space character, and subjectiveId must match a row in
            // worldTeams. Bad input answers error before the creation limit is checked, and a
            // refusal from mayCreate answers "overflow".
            if (r.p("name").trim().isEmpty() || r.store.find("worldTeams", "id", r.p("subjectiveId")) == null) {
                return Reply.status("error");
            }
            if (!TeamCalls.mayCreate(r.store, CLUB, me)) {
                return Reply.status("overflow");
            }
            // The id is made before the record, so the default logoUrl can carry it. The defaults
            // in c stand for fields the request leaves out, and Group.copy takes the listed fields
            // from the request.
            String id = r.store.newId() + "0";
            JSONObject c = Reply.obj("name", "", "summary", "", "createdYear", "", "city", "", "area", "", "place", "", "score", 0,
                    "logoUrl", Store.HOST + "/club/logo/" + id + ".png");
            Group.copy(r, c, "name", "subjectiveId", "summary", "createdYear", "city", "area", "place");
            return Reply.ok(view(r.store, CLUB.create(r.store, id, me.optString("uid"), c), me.optString("uid")));
        });
        s.on("update", "club", r -> {
            String uid = r.me().optString("uid"), id = r.p("targetClubId");
            JSONObject c = CLUB.get(r.store, id);
            // An unknown id and a caller who does not manage the club both answer error.
            // subjectiveId is not in the copy list below, so an edit keeps the supported world
            // team.
            if (c == null || !CLUB.manages(r.store, id, uid)) {
                return Reply.status("error");
            }
            Group.copy(r, c, "name", "summary", "createdYear", "city", "area", "place");
            if (r.upload != null) {
                // One URL per club: FootballClubManage reloads the URL it has.
                c.put("logoUrl", r.store.save("/club/logo/" + id + ".png", r.upload));
            }
            return Reply.ok(view(r.store, c, uid));
        });
    }

    /** Whether a member of the club plays the wanted position (no position wanted: true). */
    private static boolean hasPosition(Req r, String id) {
        // Returns true at the first member whose position matches. A club with no members, or with
        // no matching member, passes only when no position was asked for.
        for (JSONObject u : CLUB.users(r.store, id)) {
            if (Group.matches(r, "position", u.optString("position"))) {
                return true;
            }
        }
        return arg(r, "position").isEmpty();
    }

    /** A club as the club screens read it, with uid's role in it. */
    static JSONObject view(Store s, JSONObject c, String uid) {
        // A missing world team or captain gives "" for its name and default logo images through
        // Group.url. vip comes from the captain's vip being "1". Both role flags are 0 when uid is
        // not a member, and optInt turns a non-numeric subjectiveId into 0.
        String id = c.optString("clubId");
        JSONObject team = s.find("worldTeams", "id", c.optString("subjectiveId"));
        JSONObject captain = s.find("users", "uid", c.optString("captainUid"));
        JSONObject m = CLUB.member(s, id, uid);
        return Reply.obj("clubId", id, "name", c.optString("name"), "summary", c.optString("summary"),
                "logoUrl", Group.url(c.optString("logoUrl"), "/club/logo/default_club_logo.png"),
                "subjectiveId", c.optInt("subjectiveId"), "subjectiveName", team == null ? "" : team.optString("name"),
                "subjectiveLogoUrl", Group.url(team == null ? "" : team.optString("logoUrl"), "/worldteam/default.png"),
                "city", c.optString("city"), "area", c.optString("area"), "place", c.optString("place"),
                "uid", c.optString("captainUid"), "createdYear", c.optString("createdYear"), "score", c.optInt("score"),
                "count", CLUB.memberRows(s, id).size(), "avgAge", CLUB.avgAge(s, id),
                "vip", captain != null && "1".equals(captain.optString("vip")) ? 1 : 0,
                "isAdmin", m != null && Group.is(m, "isAdmin") ? 1 : 0, "isCaptain", m != null && Group.is(m, "isCaptain") ? 1 : 0);
    }
}
