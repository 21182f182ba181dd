/*
 * Hosts two tabs in a RadioGroup, swapping ReleaseFragment and MatchFragment inside main_frame. On
 * first creation the hot tab is checked and ReleaseFragment added. After that each check change
 * hides both fragments in one transaction, then shows the chosen one, or adds it on first use, in
 * another. Fragments are tagged so a restored activity can find the ones the fragment manager
 * re-added, and hiding rather than removing keeps each fragment and its loaded list alive.
 */
package com.solrovo.hexin.mine.mineMenu;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;

public class MyReleased extends TitleBarActivity {
    private int activity_main;


    private RadioGroup radioGroup;
    private RadioButton buttonHot;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private ReleaseFragment releaseFragment;
    private MatchFragment matchFragment;

    private static final String TAG_RELEASE = "release_fragment";
    private static final String TAG_MATCH = "match_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity_main = R.layout.activity_my_released;
        setView(activity_main);
        setTitle("我发布的");

        // The default tab is set up only on first creation. When restored from saved state, the
        // fragments re-added by the fragment manager are looked up again instead.
        radioGroup = (RadioGroup) findViewById(R.id.radio_main);
        if (savedInstanceState == null) {
            setDefaultFragment();
        } else {
            fragmentManager = getSupportFragmentManager();
            releaseFragment = (ReleaseFragment) fragmentManager.findFragmentByTag(TAG_RELEASE);
            matchFragment = (MatchFragment) fragmentManager.findFragmentByTag(TAG_MATCH);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Hiding first leaves only the chosen fragment visible in main_frame.
                hideFragments();
                displayFragment(checkedId);
            }
        });
    }

    private void setDefaultFragment() {
        buttonHot = (RadioButton) findViewById(R.id.tab_hot);
        // Checked before the change listener is set in onCreate, so no hide or display runs for
        // this default.
        buttonHot.setChecked(true);
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        if (releaseFragment == null) {
            releaseFragment = new ReleaseFragment();
            transaction.add(R.id.main_frame, releaseFragment, TAG_RELEASE);
        } else {
            transaction.show(releaseFragment);
        }
        transaction.commit();
    }

    private void hideFragments() {
        fragmentManager = getSupportFragmentManager();
        // A fresh transaction for each call, since a committed FragmentTransaction cannot be
        // committed again.
        transaction = fragmentManager.beginTransaction();
        if (releaseFragment != null) {
            transaction.hide(releaseFragment);
        }
        if (matchFragment != null) {
            transaction.hide(matchFragment);
        }
        transaction.commit();
    }

    private void displayFragment(int id) {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        switch (id) {
            // tab_hot maps to ReleaseFragment and tab_activity to MatchFragment; each is created
            // and tagged on first selection and only shown afterwards.
            case R.id.tab_hot:
                if (releaseFragment == null) {
                    releaseFragment = new ReleaseFragment();
                    transaction.add(R.id.main_frame, releaseFragment, TAG_RELEASE);
                } else {
                    transaction.show(releaseFragment);
                }
                break;
            case R.id.tab_activity:
                if (matchFragment == null) {
                    matchFragment = new MatchFragment();
                    transaction.add(R.id.main_frame, matchFragment, TAG_MATCH);
                } else {
                    transaction.show(matchFragment);
                }
                break;
            // Any other id commits an empty transaction, leaving both fragments hidden.
            default:break;
        }

        transaction.commit();
    }
}
