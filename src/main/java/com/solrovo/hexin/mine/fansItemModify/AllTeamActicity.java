/*
 * Shows the teams passed in the launching Intent's "allTeam" extra, keeps only those whose pid
 * equals the int extra "id", and lets the user pick one. The filtered list is shared by the
 * activity and its adapter, so a click position indexes the same list the rows were drawn from.
 * Picking a team sets result code 5 with that team as the "team" extra, shows a status overlay
 * naming it, and finishes the activity only once the overlay is dismissed.
 */
package com.solrovo.hexin.mine.fansItemModify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.mine.entity.AllTeam;
import com.solrovo.hexin.util.HUD;

import java.io.Serializable;
import java.util.ArrayList;

public class AllTeamActicity extends TitleBarActivity{
    private ListView lvAllteam;
    private MyAdapter adapter;
    private ArrayList<AllTeam> allTeam;
    private int id;
    private HUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_teams);
        setTitle("请选择所属球队");
        hud = new HUD(this);
        // The "allTeam" extra must be present, since size() is called on the result right away.
        allTeam = (ArrayList<AllTeam>) getIntent().getSerializableExtra("allTeam");
        Log.i("123",allTeam.size()+"");
        // Defaults to -1 when the extra is absent; then only teams whose pid is -1 survive the
        // filter below.
        id = getIntent().getIntExtra("id",-1);

        // 只保留 pid 与传入 id 相同的球队
        for (int i = 0; i < allTeam.size(); i++) {
            // A removal shifts later items left, so i is stepped back to recheck the new item at
            // i; e.g. pids [3,7,3] with id 3 drops index 1 and then keeps the second 3, which has
            // moved into index 1.
            if (allTeam.get(i).getPid() != id) {
                allTeam.remove(i);
                i--;
            }
        }
        adapter = new MyAdapter(this, allTeam);
        lvAllteam = (ListView) findViewById(R.id.lv_allteams);
        lvAllteam.setDivider(null);
        lvAllteam.setAdapter(adapter);
        lvAllteam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes allTeam, the same filtered list that getView reads, so the
                // returned team is the row that was tapped.
                intent.putExtra("team",(Serializable) allTeam.get(position));
                // The result is set before the overlay appears, so it is already in place whenever
                // finish() runs.
                setResult(5,intent);
                hud.showInfoWithStatus("已选球队"+allTeam.get(position).getName());
                // finish() waits for the overlay's dismissal so the chosen team's name stays
                // visible first.
                hud.setOnDismissListener(new HUD.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Reads teams by position; getCount gives the list size, and the click handler in onCreate
     * uses the same positions on the same list.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<AllTeam> teams;
        private MyAdapter(Context context,ArrayList<AllTeam> teams){
            this.context=context;
            this.teams=teams;
        }

        @Override
        public int getCount() {
            return teams.size();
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
            ViewHolder holder=null;
            // Rows are inflated only when no recycled view is given; a recycled row reuses the
            // holder stored in its tag.
            if (convertView==null){
                convertView=LayoutInflater.from(context).inflate(R.layout.item_allteams,null);
                holder=new ViewHolder();
                holder.tvName= (TextView) convertView.findViewById(R.id.tv_all_team);
                holder.ivTitle= (ImageView) convertView.findViewById(R.id.iv_all_team);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }
            AllTeam allTeam = teams.get(position);
            // Every call sets both image and name, so a recycled row never shows the previous
            // team.
            Picasso.with(context).load(allTeam.getImageUrl()).into(holder.ivTitle);
            holder.tvName.setText(allTeam.getName());
            Log.i("123",allTeam.getName());
            return convertView;
        }

        class ViewHolder {
                TextView tvName;
                ImageView ivTitle;
                }
    }
}
