/*
 * Fills its public fields from one JSON object and returns itself, so new Goods().build(json)
 * yields a ready item.
 */
package com.solrovo.hexin.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Goods {
    public int id;
    public String title;
    public String summary;
    public int score;
    public int original;
    public int exchangedCount;
    public String titleImageUrl;
    public int count;
    public int status;
    public String dateline;

    /**
     * The getInt and getString reads throw when a key is missing, which ends the fill at that key.
     * For example, without "score", id, title and summary are set but score and every later field
     * keep their prior values. The optString reads give an empty string instead. The exception is
     * only printed and this is still returned, so the caller gets a partly filled object.
     */
    public Goods build(JSONObject data) {
        try {
            id = data.getInt("id");
            title = data.optString("title");
            summary = data.optString("summary");
            score = data.getInt("score");
            original = data.getInt("original");
            exchangedCount = data.getInt("exchangedCount");
            titleImageUrl = data.optString("titleImageUrl");
            count = data.getInt("count");
            status = data.getInt("status");
            dateline = data.getString("dateline");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

}
