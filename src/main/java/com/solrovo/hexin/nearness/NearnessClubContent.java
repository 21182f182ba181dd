/*
 * An empty AppCompatActivity subclass that declares no members of its own.
 */
package com.solrovo.hexin.nearness;

import android.support.v7.app.AppCompatActivity;

public class NearnessClubContent extends AppCompatActivity {
}
