package com.solrovo.hexin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The points shop (seeded goods, orders paid with points) and the guessing games (seeded) with their bets. */
final class ShopCalls {
    private ShopCalls() {
    }

    static void add(Server s) {
        s.on("getData", "scoreShop", r -> {
            if (r.p("aid").isEmpty()) {
                List<JSONObject> goods = r.store.table("goods");
                return goods.isEmpty() ? Reply.status("empty") : Reply.ok(new JSONArray(goods));
            }
            JSONObject g = r.store.find("goods", "id", r.p("aid"));
            return g != null ? Reply.ok(g) : Reply.status("empty");
        });
        s.on("buy", "scoreGoods", r -> {
            JSONObject me = r.me(), g = r.store.find("goods", "id", r.p("aid"));
            int count = r.num("count", 0);
            if (g == null || count < 1 || !me.optString("password").equals(r.p("password"))) {
                return Reply.status("error");
            }
            if (count > g.optInt("count")) {
                return Reply.status("overflow");
            }
            int cost = count * g.optInt("score");
            if (me.optInt("score") < cost) {
                return Reply.status("scoreLack");
            }
            MineCalls.score(r.store, me, -cost, "兑换 " + g.optString("title") + " x" + count);
            g.put("count", g.optInt("count") - count).put("exchangedCount", g.optInt("exchangedCount") + count);
            r.store.table("goodsOrders").add(Reply.obj("id", r.store.newId(), "uid", me.optString("uid"), "aid", g.optString("id"),
                    "title", g.optString("title"), "count", count, "costScore", String.valueOf(cost), "city", r.p("city"),
                    "area", r.p("area"), "address", r.p("city") + r.p("area") + r.p("address"), "name", r.p("name"),
                    "contact", r.p("contact"), "memo", r.p("memo"), "dateline", Group.now(), "status", 0, "express", ""));
            return Reply.status("ok");
        });
        s.on("getData", "exchangedGoods", r -> Reply.page(MineCalls.mine(r.store, "goodsOrders", r.me()), r.num("page", 1), 10));
        s.on("getData", "footballGuessing", r -> {
            JSONObject me = r.me();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : r.store.table("guessGames")) {
                boolean joined = false;
                for (JSONObject b : MineCalls.mine(r.store, "guessBets", me)) {
                    joined |= b.optString("guessId").equals(g.optString("id"));
                }
                rows.add(MineCalls.copy(g).put("joined", String.valueOf(joined)));
            }
            return Reply.page(rows, r.num("page", 1), 10);
        });
        s.on("setData", "footballGuessing", r -> {
            JSONObject me = r.me(), g = r.store.find("guessGames", "id", r.p("targetGuessingId"));
            int stake = r.num("payScore", 0), type = r.num("payType", 0);
            if (g == null || g.optInt("finishType") != 0 || stake < 1 || type < 1 || type > 3) {
                return Reply.status("error");
            }
            if (me.optInt("score") < stake) {
                return Reply.status("scoreLack");
            }
            MineCalls.score(r.store, me, -stake, "竞猜 " + g.optString("homeName") + " vs " + g.optString("awayName"));
            r.store.table("guessBets").add(Reply.obj("id", r.store.newId(), "uid", me.optString("uid"), "guessId", g.optString("id"),
                    "payScore", String.valueOf(stake), "payType", type, "dateline", Group.now()));
            return Reply.status("ok");
        });
        s.on("getData", "footballGuessingLog", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject b : MineCalls.mine(r.store, "guessBets", r.me())) {
                JSONObject g = r.store.find("guessGames", "id", b.optString("guessId"));
                if (g != null) {
                    rows.add(MineCalls.copy(g).put("payScore", b.optString("payScore")).put("payType", b.optInt("payType")).put("score", "0"));
                }
            }
            return Reply.page(rows, r.num("page", 1), 10);
        });
    }
}
