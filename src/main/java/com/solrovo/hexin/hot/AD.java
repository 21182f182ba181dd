/*
 * Shows a web page from the intent's url extra in a full-screen WebView, titled from the title
 * extra. For logged-in users, app-hosted pages get the user's uid and token added to the query.
 * Vote pages also get a title-bar share action. That action opens a popup with three WeChat
 * targets, and each one builds a OnekeyShare dialog. At start, Picasso downloads the imageUrl
 * extra and hands the bitmap to Action.writeBitmapToSdcard under the name shareImage, while the
 * share dialog reads its image from a fixed sdcard path.
 */
package com.solrovo.hexin.hot;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.SystemUtil;

public class AD extends TitleBarActivity {
	
	private String url, imageUrl,title;
	private WebView webView;
	private PopupWindow popupWindow;
	private View mView;
	/**
	 * Kept in a field because Picasso holds targets only weakly; a target held only in a local
	 * variable could be collected before the bitmap arrives.
	 */
	private Target shareTarget;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		url = getIntent().getStringExtra("url");
		imageUrl = getIntent().getStringExtra("imageUrl");
		title = getIntent().getStringExtra("title");
		// The url extra is required here, since contains is called on it directly.
		if(url.contains("vote"))  {
			setActionEnable(true);
			setActionType(ActionType.share);
		}
		// The login goes only to the app's own pages, never to a third-party ad address.
		if(CheckUtil.isLogin() && url.startsWith(AppUtil.AppShareUrl)) {
			// The separator depends on whether a query string already exists: base?id=3 becomes
			// base?id=3&uid=..&token=.., while a bare base gets ?uid=..&token=..
			if(url.contains("?")) {
				url = url + "&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken();
			} else {
				url = url + "?uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken();
			}
		}
	        WebSettings web = webView.getSettings();
	        web.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
	        web.setLoadWithOverviewMode(true);
	        web.setPluginState(PluginState.ON);
	        webView.getSettings().setJavaScriptEnabled(true);
	        // Before API 17 the platform WebView registers a searchBoxJavaBridge_ object for
	        // JavaScript, and JavaScript is enabled just above, so that object is removed on those
	        // versions.
	        if (SystemUtil.getAndroidSDKVersion() < Build.VERSION_CODES.JELLY_BEAN_MR1) {
	             webView.removeJavascriptInterface("searchBoxJavaBridge_");
	        }
	        webView.loadUrl(url);
	        setView(webView);
	        setTitle(getIntent().getStringExtra("title"));
	        shareTarget = new Target() {
				
				@Override
				public void onPrepareLoad(Drawable drawable) {
					
				}
				
				@Override
				public void onBitmapLoaded(Bitmap bitmap, LoadedFrom loadedFrom) {
					Action.writeBitmapToSdcard("shareImage", bitmap);
				}
				
				@Override
				public void onBitmapFailed(Drawable drawable) {
					
				}
			};
	        // The download runs while the page loads, so a share started early may find no image
	        // file yet.
	        Picasso.with(getContext()).load(imageUrl).into(shareTarget);
	}
	
	@Override
	public void onAction() {
		showSharePop();
	}
	
	/**
	 * A null platform leaves the target unset so the library chooses; otherwise the dialog goes
	 * straight to the named WeChat channel. The shared link is always AppShareUrl, not the page
	 * url, and the text is the title extra.
	 */
	private void showShare(String platform) {

		ShareSDK.initSDK(getContext());
		OnekeyShare oks = new OnekeyShare();
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setSilent(false);
		oks.disableSSOWhenAuthorize();


		oks.setTitle("足球核心");
		oks.setText(title);
		// The image comes from a fixed sdcard path, not from imageUrl, so it depends on a file
		// already being there.
		oks.setImagePath("/sdcard/Hexin/shareImage.png");		
		oks.setUrl(AppUtil.AppShareUrl);
		oks.show(getContext());
	}
	
	/**
	 * Maps each of the three popup rows to one WeChat channel and closes the popup once the share
	 * dialog is started.
	 */
	private View.OnClickListener myListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wx_area:
				showShare(Wechat.NAME);
				popupWindow.dismiss();
				break;
			case R.id.wx_friend_area:
				showShare(WechatMoments.NAME);
				popupWindow.dismiss();
				break;
			case R.id.wx_favorite:
				showShare(WechatFavorite.NAME);
				popupWindow.dismiss();
			default:
				break;
			}
		}
	};
	
		private void showSharePop() {
			// The view and window are built on first use and reused; later calls only re-register
			// the listeners and show the same popup again.
			if (mView == null) {
				mView = LayoutInflater.from(getContext()).inflate(
						R.layout.popup_share_layout, null);
			}
			if (popupWindow == null) {
				popupWindow = new PopupWindow(mView,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			// A touch that reaches the popup's root view dismisses it; returning false leaves the
			// event unconsumed.
			mView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (null != popupWindow && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					return false;
				}
			});
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow
			.setAnimationStyle(R.style.AnimationFade);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.showAtLocation(webView, 88, 0, 0);

			LinearLayout btnWechat = (LinearLayout) mView
					.findViewById(R.id.wx_area);
			LinearLayout btnWechatFirend = (LinearLayout) mView
					.findViewById(R.id.wx_friend_area);
			LinearLayout btnWechatFavorite = (LinearLayout) mView
					.findViewById(R.id.wx_favorite);

			btnWechat.setOnClickListener(myListener);
			btnWechatFirend.setOnClickListener(myListener);
			btnWechatFavorite.setOnClickListener(myListener);
		}
}
