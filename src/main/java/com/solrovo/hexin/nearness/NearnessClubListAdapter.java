/*
 * Binds a list of Club objects to grid cells using the view-holder pattern. getView inflates a
 * cell once, caches its six child views in a ViewHolder stored as the view's tag, and on each call
 * fills them from the Club at that position, loading both logos with Picasso.
 */
package com.solrovo.hexin.nearness;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solrovo.hexin.R;
import com.solrovo.hexin.mine.entity.Club;

import java.util.ArrayList;
import java.util.List;

public class NearnessClubListAdapter extends BaseAdapter{
    private List<Club> datas;
    private Context context;
    private GridView gv;

    public NearnessClubListAdapter(GridView gv,Context context, List<Club> datas){
        this.context = context;
        this.gv = gv;
        // A null list is swapped for an empty one, so getCount returns 0 instead of failing.
        this.datas = datas==null ? new ArrayList<Club>() : datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_club_list,null);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,gv.getHeight()/3);
            convertView.setLayoutParams(param);
            holder = new ViewHolder();
            holder.tvTeamName = (TextView) convertView.findViewById(R.id.tv_item_club_teamname);
            holder.tvClubName = (TextView) convertView.findViewById(R.id.tv_item_club_clubname);
            holder.tvAddess = (TextView) convertView.findViewById(R.id.tv_item_club_address);
            holder.tvPeople = (TextView) convertView.findViewById(R.id.tv_item_club_people);
            holder.ivClubLogo = (ImageView) convertView.findViewById(R.id.iv_item_logo_club);
            holder.ivTeamLogo = (ImageView) convertView.findViewById(R.id.iv_item_logo_team);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries its holder from the branch above, so the child
            // lookups are not repeated.
            holder = (ViewHolder) convertView.getTag();
        }
        Club club = datas.get(position);
        holder.tvAddess.setText(club.getPlace());
        holder.tvTeamName.setText(club.getSubjectiveName());
        holder.tvClubName.setText(club.getName());
        // The count is turned into a String because setText with an int would be read as a string
        // resource id.
        holder.tvPeople.setText(club.getCount()+"");

        // When the logo URL is the fixed default-logo address, a bundled drawable is shown instead
        // of downloading it.
        if(club.getLogoUrl().equals("http://app.example/club/logo/default_club_logo.png")) {
            Picasso.with(context).load(R.drawable.default_team_logo).into(holder.ivClubLogo);
        }else {
            Picasso.with(context).load(club.getLogoUrl()).into(holder.ivClubLogo);
        }

        Picasso.with(context).load(club.getSubjectiveLogoUrl()).into(holder.ivTeamLogo);
        return convertView;
    }

    class ViewHolder{
        TextView tvTeamName;
        TextView tvClubName;
        TextView tvAddess;
        TextView tvPeople;
        ImageView ivTeamLogo;
        ImageView ivClubLogo;
    }
}
