/*
 * Hosts two tabbed pages in a ViewPager with a TabLayout, under a bar with a city button and a
 * notice button with a badge. A receiver is registered on the host Activity in onCreate and
 * removed in onDestroy. It refreshes the badge and the city text from App state whenever a
 * matching broadcast arrives. Tapping the notice button clears the stored unread flag and
 * broadcasts the change. Tapping the city button opens CityList, whose result is applied in
 * onActivityResult.
 */
package com.solrovo.hexin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.gugalor.citylist.CityList;
import com.solrovo.hexin.notice.NoticeCenter;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;

public class ActivityFragment extends android.support.v4.app.Fragment {
    private ViewPager viewPager;
    private ActivityPagerAdapter adapter;
    private TabLayout tabLayout;
    private String city;
    private ImageButton btnActionNotification;
    private Button btnActionLocation;
    private View view;

    // 更新通知角标和定位城市
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver reads App fields rather than intent extras, so a sender must update App
            // before broadcasting and only needs to set the action.
            if (intent.getAction().equals("updateNoticeStatus")) {
                displayNoticeBadge(App.noticeStatus);
            } else if (intent.getAction().equals("handshakeLocation") || intent.getAction().equals("updateLocation")) {
                // Both location actions are handled the same way, by re-reading App.getCity().
                btnActionLocation.setText(App.getCity());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册 BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter();
        // 更新Noticestatus
        intentFilter.addAction("updateNoticeStatus");
        intentFilter.addAction("handshakeLocation");
        intentFilter.addAction("updateLocation");
        // Registered against the host Activity, so it survives view recreation; onDestroy is the
        // single matching unregister.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A placeholder label is shown until a location broadcast or a CityList result supplies a
        // city.
        if(App.getCity() != null){
            city = App.getCity();
        } else {
            city = "正在定位";
        }
        view = inflater.inflate(R.layout.activity_frame, container, false);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the Activity.
        adapter = new ActivityPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) view.findViewById(R.id.container_activity);
        tabLayout = (TabLayout)view.findViewById(R.id.tabs_activity);

        viewPager.setAdapter(adapter);
        // With only two pages and a limit of one, both pages stay created while either is shown.
        viewPager.setOffscreenPageLimit(1);
        // Tabs are built from the adapter's getCount and getPageTitle, so titles and pages share
        // the same positions.
        tabLayout.setupWithViewPager(viewPager);

        btnActionLocation = (Button) view.findViewById(R.id.nav_action_location);
        btnActionNotification = (ImageButton) view.findViewById(R.id.notice);
        btnActionLocation.setText(city);

        btnActionLocation.setOnClickListener(new MyClickListener());
        btnActionNotification.setOnClickListener(new MyClickListener());
        // Applies the stored state now, because the receiver only reacts to later broadcasts.
        displayNoticeBadge(App.noticeStatus);

        return view;
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nav_action_location:
                    Intent intent = new Intent(getActivity(), CityList.class);
                    // Request code 1 is not checked on return; onActivityResult acts on result
                    // code 2 alone.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.notice:
                    // When logged in, the unread flag is cleared in memory and persisted before
                    // the broadcast, so every receiver, this one included, hides the badge.
                    // Otherwise the login screen opens and the badge is left unchanged.
                    if (CheckUtil.isLogin()) {
                        startActivity(new Intent(getContext(), NoticeCenter.class));
                        App.noticeStatus = false;
                        App.writeNoticeStatus(false);
                        Intent intent1  = new Intent();
                        intent1.setAction("updateNoticeStatus");
                        getActivity().sendBroadcast(intent1);
                    } else {
                        Action.startLogin(getContext());
                    }
                    break;

            }
        }
    }


    /**
     * The badge is looked up in the inflated view on each call; GONE also frees its layout space.
     * A null Boolean would throw on unboxing.
     */
    private void displayNoticeBadge(Boolean show) {
        ImageView noticeBadge = (ImageView) view.findViewById(R.id.notice_badge);
        if (show) {
            noticeBadge.setVisibility(View.VISIBLE);
        } else {
            noticeBadge.setVisibility(View.GONE);
        }
    }

    public class ActivityPagerAdapter extends FragmentPagerAdapter {
        public ActivityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment =  ActivityMatch.newInstance();
                    break;
                case 1:
                    fragment =  ActivityEvent.newInstance();
                    break;
                default:
                    fragment = null;
            }
            return fragment;
        }
        @Override
        public int getCount() {
            // The pager never asks for positions of 2 or more, so the null default branches are
            // not reached.
            return 2;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            String string;
            switch (position) {
                case 0:
                    string = getString(R.string.nav_activity_match);
                    break;
                case 1:
                    string = getString(R.string.nav_activity_event);
                    break;
                default:
                    string = null;
            }
            return string;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Baidu Mobile Statistics page tracking needs onResume and onPause to be paired, as they
        // are here.
        StatService.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The data is null when CityList closes without a result. With result code 2 and extra
        // city set, for example, both the button text and App's city take that value.
        if (data != null) {

            switch (resultCode) {
                case 2:
                    Log.d("activity", "运行了ActivityFrag回调 ");
                    btnActionLocation.setText(data.getStringExtra("city"));
                    App.setCity(data.getStringExtra("city"));
                    break;
            }

        }
    }
    @Override
    public void onDestroy() {
        // This removes the receiver registered in onCreate.
        super.onDestroy();
        // 注销Broadcast
        getContext().unregisterReceiver(receiver);
    }
}
