package com.solrovo.hexin.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The notice centre's three lists and process/&lt;typeName&gt;, which carries out a request notice
 * (friendship, joining a team or club, an invitation) and tells the other side. A processed
 * notice is marked done ("done": "1") and leaves the lists.
 */
final class NoticeCalls {
    private NoticeCalls() {
    }

    static void add(Server s) {
        for (String table : new String[]{"notice", "noticeMatch", "noticeComment"}) {
            s.on("getData", table, r -> {
                String me = r.me().optString("uid");
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject n : r.store.table(table)) {
                    if (n.optString("to").equals(me) && !Group.is(n, "done")) {
                        rows.add(0, n);
                    }
                }
                return Reply.page(rows, r.num("page", 1), 10);
            });
        }
        for (String typeName : new String[]{"addFriend", "joinTeam", "inviteToTeam", "joinClub"}) {
            s.on("process", typeName, r -> {
                String me = r.me().optString("uid");
                return carryOut(r.store, typeName, Group.pending(r.store, typeName, r.p("aid"), me, "", false), me, r.p("operation").equals("1"));
            });
        }
        // FriendInfoActivity's older forms, without a token: applyUid's request to uid, or to join team tid
        s.on("process", "joinFriendship", r -> {
            JSONObject n = Group.pending(r.store, "addFriend", r.p("applyUid"), r.p("uid"), "", false);
            return carryOut(r.store, "addFriend", n, r.p("uid"), r.p("operation").equals("1"));
        });
        s.on("process", "joinFootballTeam", r -> {
            JSONObject n = Group.pending(r.store, "joinTeam", r.p("applyUid"), "", r.p("tid"), false);
            return carryOut(r.store, "joinTeam", n, n == null ? "" : n.optString("to"), r.p("operation").equals("1"));
        });
    }

    /** Agrees to (or refuses) the request notice n sent to me, and tells the other side. */
    private static JSONObject carryOut(Store store, String typeName, JSONObject n, String me, boolean agree) throws Exception {
        if (n == null) {
            return Reply.status("empty");
        }
        boolean invite = Group.is(n, "invite");
        // who joins (or befriends me), and who is told of the answer
        String joiner = invite ? me : n.optString("aid"), told = invite ? n.optString("uid") : n.optString("aid");
        String status = "ok";
        if (agree && typeName.equals("addFriend")) {
            UserCalls.befriend(store, me, joiner);
        } else if (agree) {
            status = (typeName.endsWith("Team") ? Group.TEAM : Group.CLUB).admit(store, n.optString("tid"), joiner);
        }
        if (status.equals("overflow")) {
            return Reply.status("overflow");
        }
        n.put("done", "1");
        if (status.equals("empty")) {
            return Reply.status("empty");
        }
        String answer = (agree ? "agree" : "disagree") + Character.toUpperCase(typeName.charAt(0)) + typeName.substring(1);
        store.notice("notice", told, "typeName", answer, "type", n.optString("type"), "aid", me, "uid", me,
                "tid", n.optString("tid"), "link", "", "title", agree ? "请求已同意" : "请求被拒绝",
                "content", UserCalls.name(store, me) + (agree ? " 同意了" : " 拒绝了") + "：" + n.optString("content"));
        return Reply.status("ok");
    }
}
