package com.solrovo.hexin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The user centre: funds, points and VIP (their logs, purchases, withdrawal), disbanding or
 * leaving a team, the user's own matches, hot comments and comments, feedback, the user album.
 */
final class MineCalls {
    /** Price in yuan of each points tier (buyType 0) and VIP months (buyType 1), as the app shows them. */
    private static final Map<String, String> POINTS = prices("100", "10.0", "300", "29.4", "500", "47.5",
            "1000", "90.0", "5000", "440.0", "10000", "850.0");
    private static final Map<String, String> MONTHS = prices("1", "9.8", "3", "26.5", "6", "50.0", "12", "94.1");
    private static final int ALBUM_MAX = 30;

    private MineCalls() {
    }

    static void add(Server s) {
        s.store.save("/mobile/member_pay_service.html", new Req.Upload("member_pay_service.html", "text/html; charset=utf-8",
                ("<html><body><h3>足球核心会员服务协议</h3><p>会员在有效期内可创建两支球队，并享有会员标识。"
                        + "会员费用按所选月数一次付清，支付后不予退还。</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        s.on("getData", "fundsInOut", r -> Reply.page(mine(r.store, "fundsInOut", r.me()), r.num("page", 1), 10));
        s.on("getData", "scoreInOut", r -> Reply.page(mine(r.store, "scoreInOut", r.me()), r.num("page", 1), 10));
        s.on("getData", "payLog", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : mine(r.store, "payLog", r.me())) {
                if (o.optString("logType").equals(r.p("logType"))) {
                    rows.add(o);
                }
            }
            return Reply.page(rows, r.num("page", 1), 10);
        });
        s.on("setData", "trade", MineCalls::trade);
        s.on("extract", "funds", r -> {
            JSONObject me = r.me();
            boolean bank = r.p("accountType").equals("bank");
            String account = me.optString(bank ? "bankNum" : "alipay");
            BigDecimal amount = decimal(r.p("amount"));
            if (!me.optString("password").equals(r.p("password")) || account.isEmpty() || account.equals("1")
                    || amount == null || amount.compareTo(BigDecimal.TEN) < 0 || amount.compareTo(funds(me)) > 0) {
                return Reply.status("error");
            }
            funds(r.store, me, amount.negate(), "提现到" + (bank ? "银行卡" : "支付宝"));
            return Reply.status("ok");
        });
        s.on("getData", "myActivityMatch", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : mine(r.store, "matches", r.me())) {
                JSONObject o = copy(m), team = r.store.find("teams", "tid", m.optString("tid"));
                JSONObject applied = r.store.find("teams", "tid", m.optString("appliedTid"));
                o.put("name", team != null ? team.optString("name") : "").put("logoUrl", team != null ? team.optString("logoUrl") : "")
                        .put("cost", String.valueOf(num(m.optString("cost"))))
                        .put("beginTime", m.optString("beginTime", m.optString("startTime")))
                        .put("appliedTid", applied != null ? applied.optString("tid") : "0")
                        .put("appliedName", applied != null ? applied.optString("name") : "")
                        .put("appliedLogoUrl", applied != null ? applied.optString("logoUrl") : "");
                rows.add(o);
            }
            return Reply.page(rows, r.num("page", 1), 10);
        });
        s.on("remove", "activityMatch", r -> removeOwn(r, "matches", "id"));
        s.on("getData", "myHotComment", r -> {
            JSONObject me = r.me();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject h : mine(r.store, "hotComments", me)) {
                rows.add(hotRow(r.store, h, me));
            }
            return Reply.page(rows, r.num("page", 1), 10);
        });
        s.on("remove", "hotComment", r -> {
            JSONObject reply = removeOwn(r, "hotComments", "aid");
            if (reply.optString("status").equals("ok")) {
                r.store.table("hotReplies").removeIf(c -> c.optString("aid").equals(r.p("aid")));
            }
            return reply;
        });
        s.on("getData", "myComment", r -> {
            JSONObject me = r.me();
            Set<String> posts = new HashSet<>();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : mine(r.store, "hotReplies", me)) {
                if (r.store.find("hotComments", "aid", c.optString("aid")) != null && posts.add(c.optString("aid"))) {
                    rows.add(Reply.obj("pid", c.optString("aid"), "username", me.optString("username"),
                            "dateline", c.optString("dateline"), "content", c.optString("content")));
                }
            }
            return Reply.page(rows, r.num("page", 1), 10);
        });
        s.on("remove", "comment", r -> {
            String uid = r.me().optString("uid");
            return Reply.status(r.store.table("hotReplies").removeIf(c -> c.optString("aid").equals(r.p("aid"))
                    && c.optString("uid").equals(uid)) ? "ok" : "error");
        });
        s.on("setData", "feedback", r -> {
            if (r.p("description").trim().isEmpty()) {
                return Reply.status("error");
            }
            r.store.table("feedback").add(Reply.obj("id", r.store.newId(), "uid", r.p("uid"), "description", r.p("description"),
                    "softVersion", r.p("softVersion"), "deviceName", r.p("deviceName"), "dateline", Group.now()));
            return Reply.status("ok");
        });
        s.on("getData", "userImage", r -> {
            JSONObject u = r.store.find("users", "uid", r.p("uid"));
            if (u == null) {
                return Reply.status("limit");
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : r.store.table("userImages")) {
                if (o.optString("uid").equals(r.p("uid"))) {
                    rows.add(o);
                }
            }
            return rows.isEmpty() ? Reply.status("empty") : Reply.ok(new JSONArray(rows));
        });
        s.on("upload", "userImage", r -> {
            String uid = r.me().optString("uid");
            int n = 0;
            for (JSONObject o : r.store.table("userImages")) {
                n += o.optString("uid").equals(uid) ? 1 : 0;
            }
            if (r.upload == null) {
                return Reply.status("error");
            }
            if (n >= ALBUM_MAX) {
                return Reply.status("overflow");
            }
            String id = r.store.newId();
            r.store.table("userImages").add(Reply.obj("id", id, "uid", uid, "dateline", Group.now(),
                    "imageUrl", r.store.save("/upload/userImage/" + id + ".jpg", r.upload)));
            return Reply.status("ok");
        });
        s.on("remove", "userImage", r -> {
            String uid = r.me().optString("uid");
            List<String> ids = java.util.Arrays.asList(r.p("aid").split(","));
            return Reply.status(r.store.table("userImages").removeIf(o -> o.optString("uid").equals(uid)
                    && ids.contains(o.optString("id"))) ? "ok" : "error");
        });
    }

    /** Buys points (buyType 0), VIP months (1) or wallet funds (2); the wallet (hexin) pays at once. */
    private static JSONObject trade(Req r) throws Exception {
        JSONObject me = r.me();
        String type = r.p("buyType"), amount = r.p("amount"), platform = r.p("platform");
        String p = type.equals("0") ? POINTS.get(amount) : type.equals("1") ? MONTHS.get(amount) : type.equals("2") ? amount : null;
        BigDecimal price = decimal(p);
        if (price == null || price.signum() <= 0 || type.equals("2") && platform.equals("hexin")) {
            return Reply.status("error");
        }
        String what = type.equals("0") ? amount + "积分" : type.equals("1") ? amount + "个月会员" : "钱包充值";
        if (platform.equals("hexin")) {
            if (funds(me).compareTo(price) < 0) {
                return Reply.status("lack");
            }
            funds(r.store, me, price.negate(), "购买" + what);
            if (type.equals("0")) {
                score(r.store, me, Integer.parseInt(amount), "购买" + what);
            } else {
                Calendar c = Calendar.getInstance();
                Date expiry = Group.date(me.optString("vipExpireTime"));
                if (expiry != null && expiry.after(c.getTime())) {
                    c.setTime(expiry);
                }
                c.add(Calendar.MONTH, Integer.parseInt(amount));
                me.put("vip", "1").put("vipExpireTime", new SimpleDateFormat(Group.TIME).format(c.getTime()));
            }
            r.store.table("payLog").add(Reply.obj("uid", me.optString("uid"), "logType", type.equals("0") ? "score" : "vip",
                    "amount", "-" + money(price), "createTime", Group.now(), "summary", "钱包支付 " + what));
            return Reply.status("ok");
        }
        String id = r.store.newId();
        r.store.table("payOrders").add(Reply.obj("id", id, "uid", me.optString("uid"), "platform", platform,
                "buyType", type, "amount", amount, "price", money(price), "paid", "0", "dateline", Group.now()));
        if (platform.equals("alipay")) {
            return Reply.ok(Reply.obj("alipayData", "out_trade_no=\"" + id + "\"&subject=\"" + what + "\"&total_fee=\"" + money(price) + "\""));
        }
        if (platform.equals("wxpay")) {
            return Reply.ok(Reply.obj("wxpayData", Reply.obj("appid", "wx-hexin", "mch_id", "hexin", "prepay_id", "prepay-" + id,
                    "nonce_str", id, "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", "sign-" + id)));
        }
        return Reply.status("error");
    }

    /** A hot comment as the user's own list shows it (ReleaseFragment). */
    private static JSONObject hotRow(Store store, JSONObject h, JSONObject me) throws Exception {
        JSONObject o = copy(h), author = store.find("users", "uid", h.optString("uid"));
        author = author != null ? author : me;
        JSONArray teams = new JSONArray();
        for (JSONObject t : Group.TEAM.of(store, author.optString("uid"))) {
            teams.put(Reply.obj("name", t.optString("name"), "logoUrl", t.optString("logoUrl")));
        }
        int comments = 0;
        for (JSONObject c : store.table("hotReplies")) {
            comments += c.optString("aid").equals(h.optString("aid")) ? 1 : 0;
        }
        o.put("likes", h.optInt("likes")).put("comments", comments).put("birthYear", author.optString("birthYear"))
                .put("withQuote", h.has("quote") ? h.optString("withQuote", "1") : "0").put("withImg", h.has("imageUrls") ? h.optInt("withImg") : 0)
                .put("object", Reply.obj("liked", h.optJSONObject("object") != null ? h.optJSONObject("object").optString("liked") : "false"))
                .put("user", Reply.obj("uid", author.optString("uid"), "position", author.optString("position"),
                        "identity", author.optString("identity"), "sex", author.optString("sex"), "avatarUrl", author.optString("avatarUrl"),
                        "username", author.optString("username"), "vip", author.optString("vip"),
                        "birthYear", author.optString("birthYear"), "joinedTeams", teams));
        return o;
    }

    /** Removes the caller's row of this table whose key is the aid parameter. */
    private static JSONObject removeOwn(Req r, String table, String key) {
        JSONObject row = r.store.find(table, key, r.p("aid")), me = r.me();
        if (row == null) {
            return Reply.status("empty");
        }
        if (!row.optString("uid").equals(me.optString("uid"))) {
            return Reply.status("error");
        }
        r.store.table(table).remove(row);
        return Reply.status("ok");
    }

    /** The user's rows of a table (by uid), newest first. */
    static List<JSONObject> mine(Store store, String table, JSONObject user) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : store.table(table)) {
            if (o.optString("uid").equals(user.optString("uid"))) {
                rows.add(o);
            }
        }
        Collections.reverse(rows);
        return rows;
    }

    /** Adds delta points to the user and logs it in scoreInOut. */
    static void score(Store store, JSONObject user, int delta, String summary) throws Exception {
        user.put("score", user.optInt("score") + delta);
        store.table("scoreInOut").add(Reply.obj("uid", user.optString("uid"), "score", String.valueOf(delta),
                "dateline", Group.now(), "summary", summary));
    }

    /** Adds delta yuan to the user's wallet and logs it in fundsInOut. */
    static void funds(Store store, JSONObject user, BigDecimal delta, String summary) throws Exception {
        user.put("funds", money(funds(user).add(delta)));
        store.table("fundsInOut").add(Reply.obj("uid", user.optString("uid"), "dateline", Group.now(), "summary", summary,
                "fundsInOut", (delta.signum() >= 0 ? "+" : "") + money(delta)));
    }

    private static BigDecimal funds(JSONObject user) {
        BigDecimal f = decimal(user.optString("funds"));
        return f != null ? f : BigDecimal.ZERO;
    }

    private static String money(BigDecimal b) {
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static BigDecimal decimal(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static int num(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static JSONObject copy(JSONObject o) throws Exception {
        return new JSONObject(o.toString());
    }

    private static Map<String, String> prices(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
