package com.solrovo.hexin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The hot tab: hot comments by city (posts with a quote and pictures, likes, replies), the
 * one-key release check, the banner ads, news and videos with their comments.
 */
final class HotCalls {
    private static final List<String> ONE_KEY = Arrays.asList("match", "user", "team");

    private HotCalls() {
    }

    static void add(Server s) {
        s.on("getData", "hotComment", r -> {
            String me = UserCalls.caller(r);
            if (!r.p("aid").isEmpty()) {
                JSONObject h = r.store.find("hotComments", "aid", r.p("aid"));
                if (h == null || post(r.store, h, me) == null) {
                    return Reply.status("empty");
                }
                List<JSONObject> replies = new ArrayList<>();
                for (JSONObject c : r.store.table("hotReplies")) {
                    JSONObject u = c.optString("aid").equals(h.optString("aid")) ? r.store.find("users", "uid", c.optString("uid")) : null;
                    if (u != null) {
                        replies.add(0, Reply.obj("id", c.optString("id"), "uid", u.optString("uid"), "username", u.optString("username"),
                                "avatarUrl", UserCalls.avatar(u), "content", c.optString("content"), "dateline", c.optString("dateline")));
                    }
                }
                return Reply.page(replies, r.num("page", 1), 10).put("status", "ok").put("head", post(r.store, h, me));
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject h : r.store.table("hotComments")) {
                JSONObject p = Group.sameCity(h.optString("city"), r.p("city").trim()) ? post(r.store, h, me) : null;
                if (p != null) {
                    rows.add(0, p);
                }
            }
            return Reply.page(rows, r.num("page", 1), 10);
        });
        s.on("setData", "hotComment", r -> {
            String me = r.me().optString("uid"), content = r.p("content").trim();
            if (content.isEmpty()) {
                return Reply.status("error");
            }
            String aid = r.store.newId();
            JSONObject h = Reply.obj("aid", aid, "uid", me, "content", content, "city", r.p("city").trim(), "area", r.p("area").trim(),
                    "dateline", Group.now(), "likes", 0, "withQuote", "0", "withImg", 0);
            if (!r.p("quoteId").isEmpty() && !r.p("quoteType").isEmpty()) {
                h.put("withQuote", "1").put("quoteId", r.p("quoteId")).put("quoteType", r.p("quoteType"));
                if (quote(r.store, h) == null) {
                    return Reply.status("error");
                }
                h.put("quote", quote(r.store, h));
            }
            r.store.table("hotComments").add(h);
            return Reply.obj("status", "ok", "posts", aid);
        });
        s.on("upload", "hotCommentImage", r -> {
            JSONObject h = r.store.find("hotComments", "aid", r.p("aid"));
            if (h == null || r.upload == null || !h.optString("uid").equals(r.me().optString("uid"))) {
                return Reply.status("error");
            }
            JSONObject urls = h.optJSONObject("imageUrls");
            JSONArray images = urls == null ? new JSONArray() : urls.getJSONArray("images");
            if (images.length() >= 9) {
                return Reply.status("overflow");
            }
            String url = r.store.save("/upload/hotComment/" + r.store.newId() + ".jpg", r.upload);
            h.put("imageUrls", Reply.obj("images", images.put(url))).put("withImg", 1);
            return Reply.ok(Reply.obj("imageUrl", url));
        });
        s.on("setData", "likeHotComment", r -> {
            String me = r.me().optString("uid");
            JSONObject h = r.store.find("hotComments", "aid", r.p("aid"));
            if (h == null) {
                return Reply.status("empty");
            }
            if (liked(r.store, h, me)) {
                return Reply.status("liked");
            }
            r.store.table("hotLikes").add(Reply.obj("aid", h.optString("aid"), "uid", me));
            h.put("likes", h.optInt("likes") + 1);
            return Reply.status("ok");
        });
        s.on("setData", "subComment", r -> {
            JSONObject me = r.me(), h = r.store.find("hotComments", "aid", r.p("aid"));
            String content = r.p("content").trim(), uid = me.optString("uid");
            if (h == null) {
                return Reply.status("empty");
            }
            if (content.isEmpty()) {
                return Reply.status("error");
            }
            r.store.table("hotReplies").add(Reply.obj("aid", h.optString("aid"), "id", r.store.newId(), "uid", uid,
                    "content", content, "dateline", Group.now()));
            if (!h.optString("uid").equals(uid)) {
                r.store.notice("noticeComment", h.optString("uid"), "typeName", "subComment", "type", "comment", "uid", uid,
                        "commentId", h.optString("aid"), "commenterUid", uid, "title", me.optString("username") + " 评论了您的热论",
                        "content", content);
            }
            return Reply.status("ok");
        });
        s.on("check", "oneKeyRelease", r -> {
            String me = r.me().optString("uid"), type = r.p("oneKeyType");
            if (!ONE_KEY.contains(type)) {
                return Reply.status("error");
            }
            for (JSONObject h : r.store.table("hotComments")) {
                if (h.optString("uid").equals(me) && h.optString("quoteType").equals(type)
                        && h.optString("dateline").startsWith(Group.now().substring(0, 10))) {
                    return Reply.status("maxLimit");
                }
            }
            return Reply.status("ok");
        });
        s.on("getData", "ad", r -> r.store.table("ads").isEmpty() ? Reply.status("empty") : Reply.ok(new JSONArray(r.store.table("ads"))));
        s.on("getData", "news", r -> {
            if (!r.p("aid").isEmpty()) {
                JSONObject a = article(r.store, r.p("aid"));
                return a == null ? Reply.status("empty") : Reply.ok(row(r.store, a, true));
            }
            JSONObject reply = list(r, "news");
            JSONArray head = new JSONArray();
            for (JSONObject n : r.store.table("news")) {
                if (n.optString("focus").equals("1")) {
                    head.put(row(r.store, n, false));
                }
            }
            return head.length() > 0 ? reply.put("head", head) : reply;
        });
        s.on("getData", "video", r -> list(r, "videos"));
        s.on("getData", "articleComment", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : r.store.table("articleComments")) {
                JSONObject u = c.optString("aid").equals(r.p("aid")) ? r.store.find("users", "uid", c.optString("uid")) : null;
                if (u != null) {
                    rows.add(0, Reply.obj("uid", u.optString("uid"), "username", u.optString("username"), "avatarUrl", UserCalls.avatar(u),
                            "content", c.optString("content"), "dateline", c.optString("dateline")));
                }
            }
            return Reply.page(rows, r.num("page", 1), 10);
        });
        s.on("setData", "articleComment", r -> {
            String me = r.me().optString("uid"), content = r.p("content").trim();
            if (article(r.store, r.p("aid")) == null || content.isEmpty()) {
                return Reply.status("error");
            }
            r.store.table("articleComments").add(Reply.obj("id", r.store.newId(), "aid", r.p("aid"), "uid", me, "content", content,
                    "ip", r.p("ip"), "dateline", Group.now()));
            return Reply.status("ok");
        });
    }

    /** A hot comment as the feed and its detail read it, for viewer me; null when its author is gone. */
    private static JSONObject post(Store s, JSONObject h, String me) throws Exception {
        JSONObject u = s.find("users", "uid", h.optString("uid"));
        if (u == null) {
            return null;
        }
        JSONArray teams = new JSONArray();
        for (JSONObject t : Group.TEAM.of(s, u.optString("uid"))) {
            teams.put(Reply.obj("name", t.optString("name"), "logoUrl", UserCalls.logo(t)));
        }
        int comments = 0;
        for (JSONObject c : s.table("hotReplies")) {
            comments += c.optString("aid").equals(h.optString("aid")) ? 1 : 0;
        }
        JSONObject quote = quote(s, h);
        JSONObject urls = h.optJSONObject("imageUrls");
        return Reply.obj("aid", h.optString("aid"), "dateline", h.optString("dateline"), "content", h.optString("content"),
                "area", h.optString("area"), "city", h.optString("city"), "likes", h.optInt("likes"), "comments", comments,
                "object", Reply.obj("liked", String.valueOf(liked(s, h, me))),
                "user", Reply.obj("uid", u.optString("uid"), "vip", "1".equals(u.optString("vip")) ? 1 : 0,
                        "username", u.optString("username"), "identity", u.optString("identity"), "position", u.optString("position"),
                        "sex", sex(u.optString("sex")), "birthYear", UserCalls.birthYear(u), "avatarUrl", UserCalls.avatar(u),
                        "joinedTeams", teams),
                "withQuote", quote == null ? "0" : "1", "quote", quote,
                "withImg", urls == null ? 0 : 1, "imageUrls", urls);
    }

    /** The quoted user, team, match, news or video as the feed shows it, read afresh; null when it is gone. */
    private static JSONObject quote(Store s, JSONObject h) {
        String id = h.optString("quoteId"), type = h.optString("quoteType");
        JSONObject q = Reply.obj("quoteId", id, "quoteType", type, "appliedName", "");
        JSONObject o;
        try {
            switch (type) {
                case "user":
                    o = s.find("users", "uid", id);
                    return o == null ? null : q.put("title", o.optString("username")).put("avatarUrl", UserCalls.avatar(o));
                case "team":
                    o = s.find("teams", "tid", id);
                    return o == null ? null : q.put("title", o.optString("name")).put("logoUrl", UserCalls.logo(o));
                case "match":
                    o = s.find("matches", "id", id);
                    JSONObject applied = o == null ? null : s.find("teams", "tid", o.optString("appliedTid"));
                    return o == null ? null : q.put("title", "约战").put("appliedName", applied == null ? "" : applied.optString("name"));
                case "news":
                case "video":
                    o = article(s, id);
                    return o == null ? null : q.put("title", o.optString("title")).put("imageUrl", o.optString("titleImage"));
                default:
                    return null;
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean liked(Store s, JSONObject h, String uid) {
        for (JSONObject l : s.table("hotLikes")) {
            if (l.optString("aid").equals(h.optString("aid")) && l.optString("uid").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /** The feed's sex label for the stored code ("1" 男, "2" 女, else 保密). */
    private static String sex(String code) {
        return code.equals("1") ? "男" : code.equals("2") ? "女" : "保密";
    }

    /** A news item or a video by aid (the article screens ask for both as news). */
    private static JSONObject article(Store s, String aid) {
        JSONObject a = s.find("news", "aid", aid);
        return a != null ? a : s.find("videos", "aid", aid);
    }

    /** A page of news or videos, the newest first. */
    private static JSONObject list(Req r, String table) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : r.store.table(table)) {
            rows.add(row(r.store, a, false));
        }
        Collections.reverse(rows);
        return Reply.page(rows, r.num("page", 1), 10);
    }

    /** A news item or video with its comment count; the article itself only with content. */
    private static JSONObject row(Store s, JSONObject a, boolean content) throws Exception {
        int comments = 0;
        for (JSONObject c : s.table("articleComments")) {
            comments += c.optString("aid").equals(a.optString("aid")) ? 1 : 0;
        }
        JSONObject o = new JSONObject(a.toString()).put("comments", comments);
        if (!content) {
            o.remove("content");
        }
        return o;
    }
}
