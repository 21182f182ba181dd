/*
 * Turns each club in the fragment's shared list into a row showing a logo, summary text and name.
 * getView inflates a new row on every call instead of reusing convertView, and Picasso loads the
 * logo into the row's image asynchronously.
 */
package com.solrovo.hexin.message;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solrovo.hexin.R;

import java.util.ArrayList;

public class MessageClubListAdapter extends ArrayAdapter<MessageClubData> {
    private int resourceId;
    private Context context;
    private ArrayList<MessageClubData> objects;

    public MessageClubListAdapter(Context context, int textViewResourceId, ArrayList<MessageClubData> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.context = context;
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // objects is the same list the fragment fills, so position indexes its current contents.
        MessageClubData clubData = objects.get(position);
        // Because the row is inflated with a null parent, layout params declared on the row
        // layout's root are not applied.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        ImageView listImage = (ImageView) view.findViewById(R.id.list_message_club_avater);
        TextView listText = (TextView) view.findViewById(R.id.list_message_club_spoken);
        TextView listName = (TextView) view.findViewById(R.id.list_message_club_name);
        Log.i("123",clubData.getLogoUrl());
        // The server's default logo is replaced by the bundled one
        if (clubData.getLogoUrl().equals("http://app.clubhost.example/club/logo/default_club_logo.png")) {
            Picasso.with(context).load(R.drawable.default_team_logo).into(listImage);
        } else {
            // Every other URL is handed to Picasso as given.
            Picasso.with(context).load(clubData.getLogoUrl()).into(listImage);
        }
        listText.setText(clubData.getText());
        listName.setText(clubData.getName());
        return view;
    }
}
