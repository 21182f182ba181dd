package com.solrovo.hexin.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrovo.hexin.R;
import com.solrovo.hexin.util.Action;

/**
 * The message tab while nobody is logged in: a prompt whose button opens the login screen.
 */
public class MessageNoLogin extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_no_login, container, false);
        view.findViewById(R.id.message_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action.startLogin(getContext());
            }
        });
        return view;
    }
}
