/*
 * Screen that only displays the message_private_content layout.
 */
package com.solrovo.hexin.message;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solrovo.hexin.R;

public class MessagePrivateContent extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_private_content);
    }
}
