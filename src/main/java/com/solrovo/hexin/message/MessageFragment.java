/*
 * Builds the logged-in message tab. It inflates the layout, fills a ViewPager with three child
 * fragments and links a TabLayout to the pager, so that tapping a tab and swiping a page stay in
 * step. The nested adapter decides, for each position, which fragment and which title belong
 * there. getCount, getItem and getPageTitle must agree on the same three positions.
 */
package com.solrovo.hexin.message;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrovo.hexin.R;

/**
 * The message tab while logged in: friends, team chats and club chats as three swipeable pages.
 */
public class MessageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_frame, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.container_message);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs_message);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new MessagePagerAdapter(getChildFragmentManager()));
        // With 3 pages, a limit of 2 keeps every page alive while switching.
        viewPager.setOffscreenPageLimit(2);
        // This must run after setAdapter, because the tabs are built from the adapter's page
        // titles.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    public class MessagePagerAdapter extends FragmentPagerAdapter {

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager has no fragment yet
            // for the position. The default branch covers position 2, so MessageClub.newInstance
            // receives 3.
            switch (position) {
                case 0:
                    return MessageFriendship.newInstance();
                case 1:
                    return MessageGroup.newInstance();
                default:
                    return MessageClub.newInstance(position + 1);
            }
        }

        @Override
        public int getCount() {
            // This count must match the cases handled in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles follow the same order as the fragments in getItem.
            switch (position) {
                case 0:
                    return getString(R.string.message_nav_friendship);
                case 1:
                    return getString(R.string.message_nav_group);
                default:
                    return getString(R.string.message_nav_club);
            }
        }
    }
}
