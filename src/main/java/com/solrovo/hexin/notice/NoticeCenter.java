/*
 * Hosts three notice tabs in one activity and switches between them with a RadioGroup. Each tab's
 * fragment is created the first time its tab is checked and added to the R.id.main container.
 * After that, switching only hides and shows fragments, so each one keeps its state. On destroy it
 * clears the notice flag in App and broadcasts "updateNoticeStatus" so listeners refresh the
 * badge.
 */
package com.solrovo.hexin.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;

public class NoticeCenter extends TitleBarActivity implements RadioGroup
		.OnCheckedChangeListener {

	RadioGroup tabGroup;
	RadioButton tabNotice;
	RadioButton tabMatch;
	RadioButton tabComment;

	FragmentManager fragmentManager;
	/**
	 * A new transaction is begun before every change, because a committed transaction cannot be
	 * committed again.
	 */
	FragmentTransaction transaction;

	NoticeFragment noticeFragment;
	NoticeMatchFragment noticeMatchFragment;
	NoticeCommentFragment noticeCommentFragment;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.notice_center);
		setTitle("通知中心");
		fragmentManager = getSupportFragmentManager();
		// initLayout must run first, because it sets the listener that checking tabNotice in
		// setDefaultFragment may fire.
		initLayout();
		setDefaultFragment();
	}

	private void initLayout() {
		tabGroup = (RadioGroup) findViewById(R.id.tab_main);
		tabNotice = (RadioButton) findViewById(R.id.tab_notice);
		tabMatch = (RadioButton) findViewById(R.id.tab_match);
		tabComment = (RadioButton) findViewById(R.id.tab_comment);
		tabGroup.setOnCheckedChangeListener(this);
	}

	private void setDefaultFragment() {
		// If this check fires onCheckedChanged, noticeFragment is created there and the else
		// branch below only shows it; otherwise it is added here.
		tabNotice.setChecked(true);
		transaction = fragmentManager.beginTransaction();
		if (noticeFragment == null) {
			noticeFragment = new NoticeFragment();
			transaction.add(R.id.main, noticeFragment);
		} else {
			transaction.show(noticeFragment);
		}
		transaction.commit();
	}

	private void hideAllFragment() {
		transaction = fragmentManager.beginTransaction();
		if (noticeFragment != null) {
			transaction.hide(noticeFragment);
		}
		if (noticeCommentFragment != null) {
			transaction.hide(noticeCommentFragment);
		}
		if (noticeMatchFragment != null) {
			transaction.hide(noticeMatchFragment);
		}
		transaction.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// This hides every existing fragment in its own committed transaction, and then the switch
		// adds or shows only the checked tab's fragment.
		hideAllFragment();
		transaction = fragmentManager.beginTransaction();
		switch (checkedId) {
			case R.id.tab_notice:
				if (noticeFragment == null) {
					noticeFragment = new NoticeFragment();
					transaction.add(R.id.main, noticeFragment);
				} else {
					transaction.show(noticeFragment);
				}
				break;
			case R.id.tab_match:
				if (noticeMatchFragment == null) {
					noticeMatchFragment = new NoticeMatchFragment();
					transaction.add(R.id.main, noticeMatchFragment);
				} else {
					transaction.show(noticeMatchFragment);
				}
				break;
			case R.id.tab_comment:
				if (noticeCommentFragment == null) {
					noticeCommentFragment = new NoticeCommentFragment();
					transaction.add(R.id.main, noticeCommentFragment);
				} else {
					transaction.show(noticeCommentFragment);
				}
				break;
			default:
				break;
		}
		transaction.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This runs on every exit, so the flag is cleared whichever tabs were opened.
		App.noticeStatus = false;
		App.writeNoticeStatus(false);
		intent = new Intent();
		intent.setAction("updateNoticeStatus");
		getContext().sendBroadcast(intent);
	}
}
