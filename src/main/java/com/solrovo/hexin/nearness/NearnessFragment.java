/*
 * Shows the nearby section: a three-tab pager of list fragments under a bar with a city label and
 * a notice button with a badge. The label and the badge read shared state on App. A broadcast
 * receiver, registered in onCreate and removed in onDestroy, refreshes them when
 * "updateNoticeStatus" or "updateLocation" is sent. Tapping the label opens CityList for a result
 * that sets the city. Tapping the notice button opens NoticeCenter, or the login screen when no
 * user is logged in.
 */
package com.solrovo.hexin.nearness;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solrovo.hexin.App;
import com.solrovo.hexin.ListFragment;
import com.solrovo.hexin.R;
import com.solrovo.hexin.gugalor.citylist.CityList;
import com.solrovo.hexin.notice.NoticeCenter;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;

public class NearnessFragment extends Fragment {
	private NearnessPagerAdapter adapter;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private TextView btnActionLocation;
	private ImageButton btnNotification;
	private String city;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("updateNoticeStatus");
		// The receiver listens for both actions for the whole fragment lifetime, until onDestroy
		// unregisters it.
		intentFilter.addAction("updateLocation");
		getActivity().registerReceiver(receiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
			savedInstanceState) {
		if (App.getCity() != null) {
			city = App.getCity();
		} else {
			// This placeholder is used only for the label until a city is known, and it is never
			// written back to App.
			city = "正在定位";
		}
		view = inflater.inflate(R.layout.nearness_frame, container, false);
		adapter = new NearnessPagerAdapter(getChildFragmentManager());
		viewPager = (ViewPager) view.findViewById(R.id.container);
		tabLayout = (TabLayout) view.findViewById(R.id.tabs);
		viewPager.setAdapter(adapter);
		// With three pages, a limit of 2 keeps every tab's fragment alive while any one is shown,
		// so switching tabs does not rebuild them.
		viewPager.setOffscreenPageLimit(2);
		tabLayout.setupWithViewPager(viewPager);
		btnActionLocation = (TextView) view.findViewById(R.id.nav_action_location);
		btnNotification = (ImageButton) view.findViewById(R.id.notice);
		btnActionLocation.setText(city);
		btnActionLocation.setOnClickListener(new MyClickListener());
		btnNotification.setOnClickListener(new MyClickListener());
		// This must follow the inflate above, because displayNoticeBadge looks the badge up in
		// view.
		displayNoticeBadge(App.noticeStatus);
		return view;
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. CityList is started with request code 1, and a result
		// of 2 carrying a "city" extra sets both the label and App's city.
		if (data != null) {
			switch (resultCode) {
				case 2:
					btnActionLocation.setText(data.getStringExtra("city"));
					App.setCity(data.getStringExtra("city"));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The Boolean is unboxed here. GONE, unlike INVISIBLE, also frees the badge's layout space.
	 */
	private void displayNoticeBadge(Boolean show) {
		ImageView noticeBadge = (ImageView) view.findViewById(R.id.notice_badge);
		if (show) {
			noticeBadge.setVisibility(View.VISIBLE);
		} else {
			noticeBadge.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getContext().unregisterReceiver(receiver);
	}

	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.notice:
					// When logged in, the notice flag is cleared both in memory and through
					// writeNoticeStatus, and the broadcast then makes this fragment's own receiver
					// hide the badge.
					if (CheckUtil.isLogin()) {
						startActivity(new Intent(getContext(), NoticeCenter.class));
						App.noticeStatus = false;
						App.writeNoticeStatus(false);
						Intent intent = new Intent();
						intent.setAction("updateNoticeStatus");
						getActivity().sendBroadcast(intent);
					} else {
						Action.startLogin(getContext());
					}
					break;
				case R.id.nav_action_location:
					Intent intent = new Intent(getActivity(), CityList.class);
					startActivityForResult(intent, 1);
					break;
				default:
					break;
			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both branches reread App rather than the intent, so a sender must update App before
			// broadcasting.
			if (intent.getAction().equals("updateNoticeStatus")) {
				displayNoticeBadge(App.noticeStatus);
			} else if (intent.getAction().equals("updateLocation")) {
				btnActionLocation.setText(App.getCity());
			}
		}
	};

	/**
	 * Positions 0 to 2 map to the same tabs in getItem and getPageTitle, and getCount of 3 keeps
	 * other positions from being requested.
	 */
	public class NearnessPagerAdapter extends FragmentPagerAdapter {

		public NearnessPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ListFragment fragment;
			switch (position) {
				case 0:
					fragment = NearnessFootballTeam.newInstance();
					break;
				case 1:
					fragment = NearnessFootballer.newInstance();
					break;
				case 2:
					fragment = NearnessClub.newInstance();
					break;
				default:
					fragment = null;
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title;
			switch (position) {
				case 0:
					title = getString(R.string.nav_nearness_footballTeam);
					break;
				case 1:
					title = getString(R.string.nav_nearness_footballer);
					break;
				case 2:
					// The third title is a literal rather than a string resource like the other
					// two.
					title = "球迷会";
					break;
				default:
					title = null;
					break;
			}
			return title;
		}
	}
}
