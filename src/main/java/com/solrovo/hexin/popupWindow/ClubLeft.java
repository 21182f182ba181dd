/*
 * Builds the team tab of a filter bar. The menu starts with the single label "不限球队". A background
 * thread then fetches the world team list, and its names are appended on the main thread. The
 * tapped label goes straight to the listener, so setOnSelectListener must be called before the
 * first tap.
 */
package com.solrovo.hexin.popupWindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solrovo.hexin.api.HttpApi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The club list's team tab: "不限球队", then every world team (level other than 0) by name. The
 * club list looks the chosen name up in its own copy of the same list.
 */
public class ClubLeft extends TabMenu {
    public interface OnSelectListener {
        void getValue(String showText);
    }

    private OnSelectListener listener;

    public ClubLeft(Context context) {
        super(context, "球队", "不限球队");
        // Bound to the main looper because the adapter may only be changed on the UI thread, while
        // the network read runs on the thread below.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONArray posts = new JSONObject(HttpApi.readJson("action=getData&type=worldTeam")).getJSONArray("posts");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < posts.length(); i++) {
                                JSONObject team = posts.optJSONObject(i);
                                // optInt yields 0 when "level" is missing, so entries without a
                                // level are skipped along with level-0 teams.
                                if (team.optInt("level") != 0) {
                                    adapter.add(team.optString("name"));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // On any failure the menu keeps only its default label.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    void select(int position, String label) {
        listener.getValue(label);
    }
}
