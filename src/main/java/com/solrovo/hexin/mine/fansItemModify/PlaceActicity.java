/*
 * Lets the user pick a league before choosing a team. A background thread downloads the world team
 * list once on creation, and the main-thread handler splits it: entries with level 0 become
 * leagues, shown in the list, and all others go to allTeam. Tapping a league starts
 * AllTeamActicity for a result with the league id and the whole allTeam list. A result code 5 that
 * comes back is passed on to this screen's caller before it closes.
 */
package com.solrovo.hexin.mine.fansItemModify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.mine.entity.AllTeam;
import com.solrovo.hexin.mine.entity.GamePlace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择联赛类型
 */

public class PlaceActicity extends TitleBarActivity {
    private ListView lvAllteam;
    private MyAdapter adapter;
    /**
     * Entries with level 0; this same list backs the adapter.
     */
    private ArrayList<GamePlace> leagues = new ArrayList<>();
    /**
     * Every non-league entry with its parent id pid, sent whole to the team screen.
     */
    private ArrayList<AllTeam> allTeam = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_teams);
        setTitle("请选择联赛类型");
        lvAllteam = (ListView) findViewById(R.id.lv_allteams);
        lvAllteam.setDivider(null);
        // Called only from onCreate, so the two lists are filled once and never cleared.
        dataAllteams();
    }

    private void dataAllteams() {
        new Thread(new Runnable() {
            String json;

            @Override
            public void run() {
                // If readJson throws, a short notice is shown and the screen keeps an empty list.
                try {
                    json = HttpApi.readJson("action=getData&type=worldTeam");
                    Log.i("123", json);
                    Message mse = new Message();
                    // The handler treats what code 1 as the list reply.
                    mse.what = 1;
                    mse.obj = json;
                    mhander.sendMessage(mse);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Posted to the handler so the Toast is shown on the main thread.
                    mhander.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PlaceActicity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Created on the main thread, so parsing and setting the adapter happen there.
     */
    private Handler mhander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject js = new JSONObject((String) msg.obj);
                        // Any status other than "ok" leaves the list empty and shows no notice.
                        if (js.optString("status").equals("ok")) {
                            JSONArray jss = js.optJSONArray("posts");
                            for (int i = 0; i < jss.length(); i++) {
                                JSONObject team = jss.optJSONObject(i);
                                // optInt reads a missing level as 0, so such an entry is treated
                                // as a league.
                                if (team.optInt("level") == 0) {
                                    GamePlace gp = new GamePlace();
                                    gp.setId(team.optInt("id"));
                                    gp.setImageUrl(team.optString("logoUrl"));
                                    gp.setName(team.optString("name"));
                                    leagues.add(gp);
                                } else {
                                    AllTeam at = new AllTeam();
                                    at.setId(team.optInt("id"));
                                    at.setImageUrl(team.optString("logoUrl"));
                                    at.setName(team.optString("name"));
                                    at.setPid(team.optInt("pid"));
                                    allTeam.add(at);
                                }
                            }
                            // The adapter and click listener are set only after parsing, so every
                            // tap finds a filled list.
                            adapter = new MyAdapter(PlaceActicity.this, leagues);
                            lvAllteam.setAdapter(adapter);
                            lvAllteam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(PlaceActicity.this, AllTeamActicity.class);
                                    // position indexes leagues directly because the adapter is
                                    // backed by this same list.
                                    intent.putExtra("id", leagues.get(position).getId());
                                    intent.putExtra("allTeam", allTeam);
                                    // Request code 1 is sent, but onActivityResult checks only the
                                    // result code.
                                    startActivityForResult(intent, 1);

                                }


                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };

    /**
     * Renders each league as a row with its name and logo, reading the list it was given, which
     * holds the same objects as leagues.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<GamePlace> place;

        private MyAdapter(Context context, ArrayList<GamePlace> place) {
            this.context = context;
            this.place = place;
        }

        @Override
        public int getCount() {
            return place.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is passed in; the ViewHolder kept in
            // the tag spares repeat findViewById calls on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_allteams, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_all_team);
                holder.ivTitle = (ImageView) convertView.findViewById(R.id.iv_all_team);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GamePlace gameplace = place.get(position);
            Picasso.with(context).load(gameplace.getImageUrl()).into(holder.ivTitle);
            holder.tvName.setText(gameplace.getName());

            return convertView;
        }

        class ViewHolder {
            TextView tvName;
            ImageView ivTitle;
        }
    }

    /**
     * A result code 5 from the team screen is forwarded with its data and this screen closes, so
     * the choice reaches the screen that opened this one; any other result keeps the user here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 5) {
            setResult(5, data);
            finish();
        }
    }
}
