package com.solrovo.hexin.message;

import android.content.Context;

import com.solrovo.hexin.mine.MineJoinedTeamAdapter;
import com.solrovo.hexin.models.FootballTeam;

import java.util.List;

/**
 * Team rows (logo and name) of the team-chat list, drawn like the joined-team grid.
 */
public class MessageGroupAdapter extends MineJoinedTeamAdapter {

    public MessageGroupAdapter(Context context, int resource, List<FootballTeam> objects) {
        super(context, resource, objects);
    }
}
