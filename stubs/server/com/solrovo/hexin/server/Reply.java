package com.solrovo.hexin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** Reply shapes the callers read: {status, posts, page {pageCurrent, pages}}. */
public final class Reply {
    private Reply() {
    }

    public static JSONObject status(String status) {
        return obj("status", status);
    }

    public static JSONObject ok(Object posts) {
        return obj("status", "ok", "posts", posts);
    }

    /** A JSON object of key, value, key, value, ...; null values are left out. */
    public static JSONObject obj(Object... keyValues) {
        return Group.put(new JSONObject(), keyValues);
    }

    /**
     * Page {@code page} (from 1) of {@code all}, {@code size} rows a page; "empty" when that page
     * has no row. pages is never 0, and pageCurrent == pages on the last page.
     */
    public static JSONObject page(List<?> all, int page, int size) {
        int pages = Math.max(1, (all.size() + size - 1) / size);
        int from = Math.max(page - 1, 0) * size;
        JSONArray posts = new JSONArray();
        for (int i = from; i < Math.min(from + size, all.size()); i++) {
            posts.put(all.get(i));
        }
        return obj("status", posts.length() == 0 ? "empty" : "ok", "posts", posts,
                "page", obj("pageCurrent", Math.min(Math.max(page, 1), pages), "pages", pages));
    }
}
