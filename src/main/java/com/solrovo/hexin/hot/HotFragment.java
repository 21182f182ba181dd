package com.solrovo.hexin.hot;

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

/**
 * The hot tab: hot comments, news, videos, leagues and matches in a ViewPager, under a bar with
 * the city and the notice button. HotComment loads only when told, so this host starts its first
 * load once its view exists and a city is known, and reloads it after a post ("updateHotComment");
 * a later "updateLocation" reloads it by itself.
 */
public class HotFragment extends Fragment {
    private View view;
    private Button btnActionLocation;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "updateNoticeStatus":
                    displayNoticeBadge(App.noticeStatus);
                    break;
                case "updateLocation":
                case "handshakeLocation":
                    btnActionLocation.setText(App.getCity());
                    break;
                case "updateHotComment":
                    for (Fragment f : getChildFragmentManager().getFragments()) {
                        if (f instanceof HotComment && f.getView() != null) {
                            ((HotComment) f).initData();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateNoticeStatus");
        intentFilter.addAction("updateLocation");
        intentFilter.addAction("handshakeLocation");
        intentFilter.addAction("updateHotComment");
        getActivity().registerReceiver(receiver, intentFilter);
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof HotComment && App.getCity() != null) {
                    ((HotComment) f).initData();
                }
            }
        }, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.hot_frame, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.container_hot);
        viewPager.setAdapter(new HotPagerAdapter(getChildFragmentManager()));
        // Five pages and a limit of 4 keep every page alive, so switching does not reload them.
        viewPager.setOffscreenPageLimit(4);
        ((TabLayout) view.findViewById(R.id.tabs_hot)).setupWithViewPager(viewPager);
        btnActionLocation = (Button) view.findViewById(R.id.nav_action_location);
        btnActionLocation.setText(App.getCity() != null ? App.getCity() : "正在定位");
        btnActionLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity takes the result (code 2, extra "city"), stores the city and
                // broadcasts "updateLocation", which reloads the feed and this label.
                getActivity().startActivityForResult(new Intent(getActivity(), CityList.class), 1);
            }
        });
        ImageButton btnNotification = (ImageButton) view.findViewById(R.id.notice);
        btnNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckUtil.isLogin()) {
                    startActivity(new Intent(getContext(), NoticeCenter.class));
                    App.noticeStatus = false;
                    App.writeNoticeStatus(false);
                    getActivity().sendBroadcast(new Intent("updateNoticeStatus"));
                } else {
                    Action.startLogin(getContext());
                }
            }
        });
        displayNoticeBadge(App.noticeStatus);
        return view;
    }

    private void displayNoticeBadge(boolean show) {
        ImageView noticeBadge = (ImageView) view.findViewById(R.id.notice_badge);
        noticeBadge.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    public class HotPagerAdapter extends FragmentPagerAdapter {
        private final int[] titles = {R.string.hot_tab_comment, R.string.hot_tab_news, R.string.hot_tab_video,
                R.string.hot_tab_league, R.string.hot_tab_match};

        public HotPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return HotComment.newInstance();
                case 1:
                    return HotNews.newInstance();
                case 2:
                    return HotVideo.newInstance();
                case 3:
                    return HotMatchNav.newInstance();
                default:
                    return HotMatch.newInstance(position);
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }
}
