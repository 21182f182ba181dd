/*
 * Turns a list of FootballTeam entries into grid cells, each with a name and a rounded logo.
 * getView reuses recycled cells through the ViewHold stored in their tag. An entry with an empty
 * name is drawn as an add-picture tile with its name hidden. Any other entry shows its name and
 * the team logo.
 */
package com.solrovo.hexin.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.solrovo.hexin.R;
import com.solrovo.hexin.models.FootballTeam;

import java.util.ArrayList;
import java.util.List;

public class MineJoinedTeamAdapter extends ArrayAdapter<FootballTeam> {
    /**
     * Holds the same list given to the superclass, so getCount follows later changes made to that
     * list.
     */
    private List<FootballTeam> listData = new ArrayList<>();
    private Context context;
    /**
     * Scratch fields that getView overwrites on every call; they carry no state from one cell to
     * the next.
     */
    private FootballTeam joinedTeam;
    private ViewHold viewHold;
    private int ResourceId;

    public MineJoinedTeamAdapter(Context context, int mine_layout_grid_item, List<FootballTeam> listData) {
        super(context, mine_layout_grid_item, listData);
        this.listData = listData;
        this.context = context;
        ResourceId = mine_layout_grid_item;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        joinedTeam = listData.get(position);
        // A new cell is inflated only when none is offered for reuse. The ViewHold kept in its tag
        // spares the findViewById calls when the cell is recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceId, null);
            viewHold = new ViewHold();
            viewHold.tvName = (TextView) convertView.findViewById(R.id.name);
            viewHold.ivLogo = (RoundedImageView) convertView.findViewById(R.id.logo);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        if (joinedTeam.getName().length() > 0) {
            viewHold.tvName.setText(joinedTeam.getName());
            viewHold.tvName.setVisibility(View.VISIBLE);
            // A logo given as the literal text "null" falls back to the bundled default logo. Any
            // other value is fetched as a URL with caching off, and the default logo is shown if
            // the load fails.
            if (!joinedTeam.getLogoUrl().equals("null")) {
                Picasso.with(context).load(joinedTeam.getLogoUrl())
                        .error(R.drawable.default_team_logo)
                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_STORE, NetworkPolicy.NO_CACHE)
                        .into(viewHold.ivLogo);
            } else {
                Picasso.with(context).load(R.drawable.default_team_logo).into(viewHold.ivLogo);
            }
        } else {
            Picasso.with(context).load(R.drawable.icon_addpic_unfocused)
                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_STORE, NetworkPolicy.NO_CACHE)
                    .into(viewHold.ivLogo);
            // The name must be hidden explicitly, because a recycled cell may still show it
            // visibly from a team it displayed before.
            viewHold.tvName.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHold {
        RoundedImageView ivLogo;
        TextView tvName;
    }
}
