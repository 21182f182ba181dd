package com.solrovo.hexin.login;

import android.os.Bundle;

import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;

/**
 * Shows the user agreement (from registration and from the "more" settings page).
 */
public class UserAgreement extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.user_agreement_title);
        setView(R.layout.user_agreement);
    }
}
