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
                JSONObject n = Group.pending(r.store, typeName, r.p("aid"), me, "", false);
                if (n == null) {
                    return Reply.status("empty");
                }
                boolean agree = r.p("operation").equals("1"), invite = Group.is(n, "invite");
                // who joins (or befriends me), and who is told of the answer
                String joiner = invite ? me : n.optString("aid"), told = invite ? n.optString("uid") : n.optString("aid");
                String status = "ok";
                if (agree && typeName.equals("addFriend")) {
                    UserCalls.befriend(r.store, me, joiner);
                } else if (agree) {
                    status = (typeName.endsWith("Team") ? Group.TEAM : Group.CLUB).admit(r.store, n.optString("tid"), joiner);
                }
                if (status.equals("overflow")) {
                    return Reply.status("overflow");
                }
                n.put("done", "1");
                if (status.equals("empty")) {
                    return Reply.status("empty");
                }
                String answer = (agree ? "agree" : "disagree") + Character.toUpperCase(typeName.charAt(0)) + typeName.substring(1);
                r.store.notice("notice", told, "typeName", answer, "type", n.optString("type"), "aid", me, "uid", me,
                        "tid", n.optString("tid"), "link", "", "title", agree ? "请求已同意" : "请求被拒绝",
                        "content", UserCalls.name(r.store, me) + (agree ? " 同意了" : " 拒绝了") + "：" + n.optString("content"));
                return Reply.status("ok");
            });
        }
    }
}
