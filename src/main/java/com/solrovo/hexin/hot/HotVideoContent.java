/*
 * Shows one video article and lets the user comment on it and share it. onCreate checks the
 * network, then a background thread fetches the article JSON and hands it to mHandler, which fills
 * the title, date, author and comment count and loads the HTML body into a WebView. Posting a
 * comment follows the same path: the release click stores the typed text in content, uploadData
 * sends it on a worker thread, and mHandler reports the result on the UI thread. The title-bar
 * share action loads the cover image with Picasso into target, whose callback opens the share
 * popup. The popup's buttons either call ShareSDK or open HotCommentRelease with a quote bundle.
 */
package com.solrovo.hexin.hot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.hotRelease.HotCommentRelease;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.DateUtil;
import com.solrovo.hexin.util.NetworkUtil;
import com.solrovo.hexin.util.SystemUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HotVideoContent extends TitleBarActivity {

  private Context context;
  /**
   * Message codes for mHandler: CONTENT_DATA carries the fetched article, UPLOAD_DATA the reply to
   * a posted comment.
   */
  private final int CONTENT_DATA = 1;
  private final int UPLOAD_DATA = 2;
  private String title_video;
  private String date_video;
  /**
   * Article id from the launching intent's aid extra; used for fetching, posting comments, the
   * more-comments screen and quoting.
   */
  private String aId;
  /**
   * Filled from the article reply; share() uses it as the link, so it stays null until the article
   * has loaded.
   */
  private String shareLink;
  private TextView tvTitle;
  private TextView tvDate;
  private TextView tvAuthor;
  private EditText etComment;
  private TextView moreComment;
  private Button btnRelease;
  private WebView webContent;
  /**
   * Comment text captured on the UI thread when release is clicked and read later by the upload
   * thread.
   */
  private String content;
  private String imageUrl;
  private String summary;
  /**
   * The share popup view and window are created on first use and reused on later share actions.
   */
  private View mRootView;
  private PopupWindow popupWindow;

  @Override
  protected void onCreate(Bundle saveInstanceState) {
    super.onCreate(saveInstanceState);
    setView(R.layout.video_content_layout);
    setTitle("视频");
    context = this;
    aId = this.getIntent().getStringExtra("aid");
    imageUrl = this.getIntent().getStringExtra("imageUrl");
    FrameLayout tContainer = (FrameLayout) findViewById(R.id.web_container);
    FrameLayout tNoInternet = (FrameLayout) findViewById(R.id.no_internet);
    // When offline, none of the views below are bound and no fetch starts, so webContent stays
    // null; onPause, onResume and onKeyDown check for that.
    if (CheckUtil.isNetworkConnected()) {
      // The fetch starts before the views are looked up. This works because its result comes
      // through mHandler on the main thread, which cannot run the message until onCreate returns.
      getHotVideoData();
      tvTitle = (TextView) findViewById(R.id.title);
      tvDate = (TextView) findViewById(R.id.dateline);
      webContent = (WebView) findViewById(R.id.content);
      tvAuthor = (TextView) findViewById(R.id.author);
      setActionEnable(true);
      setActionType(ActionType.share);
      WebSettings settings = webContent.getSettings();
      settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
      settings.setPluginState(WebSettings.PluginState.ON);
      webContent.getSettings().setJavaScriptEnabled(true);
      // The named bridge is removed only on versions older than API 17, before any page is loaded.
      if (SystemUtil.getAndroidSDKVersion() < Build.VERSION_CODES.JELLY_BEAN_MR1) {
        webContent.removeJavascriptInterface("searchBoxJavaBridge_");
      }
      webContent.setWebChromeClient(new WebChromeClient());
      moreComment = (Button) findViewById(R.id.more_comment);
      btnRelease = (Button) findViewById(R.id.release);
      etComment = (EditText) findViewById(R.id.commenter_content);
      btnRelease.setOnClickListener(new MyClickListener());
      moreComment.setOnClickListener(new MyClickListener());
      tContainer.setVisibility(View.VISIBLE);
      tNoInternet.setVisibility(View.GONE);
    } else {
      tContainer.setVisibility(View.GONE);
      tNoInternet.setVisibility(View.VISIBLE);
      Toast.makeText(this, getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT)
          .show();
    }
  }

  @Override
  public void onAction() {
    // Sharing waits for the cover image: Picasso delivers the bitmap to target, whose
    // onBitmapLoaded opens the popup. Without an imageUrl extra, a bundled default image is loaded
    // instead.
    Picasso picasso = Picasso.with(getContext());
    if (imageUrl != null && imageUrl.length() > 0) {
      picasso.load(imageUrl).into(target);
    } else {
      picasso.load(R.drawable.default_news_image).into(target);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (webContent != null) {
      webContent.onPause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (webContent != null) {
      webContent.onResume();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (webContent != null) {
        // Loading an empty page before finishing stops any video still playing in the page. Every
        // other key is passed on to the default handling.
        webContent.loadData("", "text/html; charset=UTF-8", null);
      }
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public void uploadData() {
    // Every outcome re-enables the button. If the request or parsing throws, an empty reply is
    // posted, which counts as failure.
    btnRelease.setEnabled(false);
    new Thread(new Runnable() {
      String json;
      JSONObject myJson;
      // clientIP and dateline are field initializers, so they run on the calling thread when the
      // Runnable is built, not inside run(). dateline is in whole seconds: 1999 ms becomes 1.
      String clientIP = NetworkUtil.getHostIp();
      Long dateline = System.currentTimeMillis() / 1000;

      @Override
      public void run() {
        try {
          // URL encoding keeps spaces, ampersands and non-ASCII text from breaking the query
          // string; for example "a b&c" becomes "a+b%26c".
          String text = URLEncoder.encode(content, "utf8");// 注意内容文字编码
          String username = URLEncoder.encode(App.currentUser.getUsername(), "utf8");
          String token = App.currentUser.getToken();
          json =
              HttpApi.readJson("action=setData&type=articleComment&aid=" + aId + "&content=" + text
                  + "&ip=" + clientIP + "&dateline=" + dateline + "&uid=" + App.currentUser.getUid()
                  + "&username=" + username + "&token=" + token);
          JSONTokener jsonTokener = new JSONTokener(json);
          myJson = (JSONObject) jsonTokener.nextValue();
          Message msg = new Message();
          msg.obj = myJson;
          msg.what = UPLOAD_DATA;
          mHandler.sendMessage(msg);
        } catch (JSONException e) {
          e.printStackTrace();
          mHandler.sendMessage(mHandler.obtainMessage(UPLOAD_DATA, new JSONObject()));
        } catch (Exception e) {
          e.printStackTrace();
          mHandler.sendMessage(mHandler.obtainMessage(UPLOAD_DATA, new JSONObject()));
        }
      }
    }).start();
  }

  public void getHotVideoData() {
    // Get data from dataInterface
    new Thread() {
      JSONObject myJson;
      String id = aId;
      String json = null;

      @Override
      public void run() {
        try {
          // On any failure no message is sent and showLoadFailed only shows a toast, so the title,
          // body and comment count stay empty.
          json = HttpApi.readJson("action=getData&type=news&aid=" + id);
          JSONTokener jsonTokener = new JSONTokener(json);
          myJson = (JSONObject) jsonTokener.nextValue();
          Message msg = new Message();
          msg.what = CONTENT_DATA;
          msg.obj = myJson;
          mHandler.sendMessage(msg);
        } catch (JSONException ex) {
          ex.printStackTrace();
          showLoadFailed();
        } catch (Exception e) {
          e.printStackTrace();
          showLoadFailed();
        }
      }
    }.start();
  }

  private void showLoadFailed() {
    // The worker thread does not show the toast itself; it posts it to mHandler, which runs it on
    // the main thread.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(context, getString(R.string.toast_network_connection_failed),
            Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Created during activity construction on the main thread, so it is bound to the main looper and
   * handleMessage runs there. json and data keep the last parsed reply between messages.
   */
  private Handler mHandler = new Handler() {
    private JSONObject json;
    private JSONObject data;

    @Override
    public void handleMessage(Message msg) {
      String html;
      switch (msg.what) {
        case CONTENT_DATA:
          json = (JSONObject) msg.obj;
          try {
            // getJSONObject and getString throw when posts, content or dateline is missing, which
            // skips every later step in this block. The optString fields fall back to an empty
            // string instead.
            data = json.getJSONObject("posts");
            // 对解析出来的html进行处理：脚本把超出页面宽度的iframe和图片缩放到页面宽度
            String HTML_HEAD =
                "<script type=\"text/javascript\">window.onload=function(){function t(){e(),h()}function e(){var t=document.body.offsetWidth,e=document.getElementsByTagName(\"iframe\");for(i=0;i<e.length;i++)tWidth=e[i].width,tHeight=e[i].height,tScale=tWidth/tHeight,e[i].width>t&&(e[i].width=t,e[i].height=t*tScale)}function h(){var t=document.body.offsetWidth,e=document.getElementsByTagName(\"img\");for(i=0;i<e.length;i++)tWidth=e[i].width,tHeight=e[i].height,tScale=tWidth/tHeight,e[i].width>t&&(e[i].width=t,e[i].height=t*tScale)}t()};</script>";
            html = HTML_HEAD + data.getString("content");

            // 获取文章标题和文章时间，并对其做处理
            title_video = data.optString("title");
            summary = data.optString("summary");
            shareLink = data.optString("shareLink");
            tvTitle.setText(title_video);
            date_video = DateUtil.removeTime(data.getString("dateline"));
            tvDate.setText(date_video);
            tvAuthor.setText(data.optString("author"));

            // WebView Script
            webContent.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            // A comments value of "12" gives the label followed by "(12)". If the value is
            // missing, optString returns an empty string and parseInt throws
            // NumberFormatException. The generic catch then logs it, and the label is left as it
            // was.
            moreComment.setText(getString(R.string.action_more_comment) + "("
                + Integer.parseInt(data.optString("comments")) + ")");
          } catch (JSONException e) {
            e.printStackTrace();
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
        case UPLOAD_DATA:
          btnRelease.setEnabled(true);
          json = (JSONObject) msg.obj;
          // The empty object posted on errors has no status, so optString returns an empty string
          // and the failure toast shows. The input is cleared only on status ok.
          if (json.optString("status").equals("ok")) {
            Toast.makeText(context, getString(R.string.release_success), Toast.LENGTH_SHORT).show();
            etComment.setText("");
          } else {
            Toast.makeText(context, getString(R.string.release_failed), Toast.LENGTH_SHORT).show();
          }
          break;
        default:
          break;
      }
    }
  };

  private class MyClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        // The text is read now, on the UI thread, and stored in content for the upload thread.
        // Without a login, nothing is sent and the login screen opens; the typed text stays in the
        // box.
        case R.id.release:// 发表事件
          if (CheckUtil.isLogin()) {
            content = etComment.getText().toString();
            uploadData();
          } else {
            Action.startLogin(context);
          }
          break;
        case R.id.more_comment:// 更多评论元素
          // title_video is null here if the article has not loaded yet.
          Intent intent = new Intent(HotVideoContent.this, ArticleMoreComment.class);
          intent.putExtra("aid", aId);// 传送新闻ＩＤ
          intent.putExtra("title", title_video);// 传送新闻标题
          startActivity(intent);
          break;
        default:
          break;
      }
    }
  }

  private void share(String platform, String title, String text, String url) {
    ShareSDK.initSDK(context);
    OnekeyShare oks = new OnekeyShare();
    // 指定分享的平台，如果为空，还是会调用九宫格的平台列表界面
    if (platform != null) {
      oks.setPlatform(platform);
    }
    // 关闭sso授权
    oks.setSilent(false);
    oks.disableSSOWhenAuthorize();
    oks.setTitle(title);
    // text是分享文本
    oks.setText(text);
    // imagePath是图片的本地路径
    oks.setImagePath(url);
    // The url argument goes to setImagePath as a local image path, while the shared link is
    // shareLink from the article reply.
    oks.setUrl(shareLink);
    // 启动分享
    oks.show(getContext());
  }

  private void showSharePop(final String title, final String text, Bitmap bitmap) {
    if (mRootView == null) {
      mRootView = LayoutInflater.from(context).inflate(R.layout.popup_share_layout, null);
    }

    if (popupWindow == null) {
      popupWindow = new PopupWindow(mRootView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    }
    // Any touch that reaches the root view dismisses the popup; returning false leaves the event
    // unconsumed.
    mRootView.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (popupWindow != null && popupWindow.isShowing()) {
          popupWindow.dismiss();
        }
        return false;
      }
    });
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.setAnimationStyle(R.style.AnimationFade);
    popupWindow.setOutsideTouchable(false);
    popupWindow.setFocusable(true);
    popupWindow.setTouchable(true);
    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CLIP_HORIZONTAL, 0, 0);

    // The bitmap is written out again each time the popup opens. All four areas get listeners with
    // the same title, text and image path.
    Action.writeBitmapToSdcard("shareImage", bitmap);
    String shareImagePath = "/sdcard/Hexin/shareImage.png";
    LinearLayout btnWechat = (LinearLayout) mRootView.findViewById(R.id.wx_area);
    LinearLayout btnWechatFirend = (LinearLayout) mRootView.findViewById(R.id.wx_friend_area);
    LinearLayout btnWechatFavorite = (LinearLayout) mRootView.findViewById(R.id.wx_favorite);
    LinearLayout btnInnerShare = (LinearLayout) mRootView.findViewById(R.id.wx_hot_area);
    // The quote area is made visible explicitly; the other three keep their layout visibility.
    btnInnerShare.setVisibility(View.VISIBLE);
    btnInnerShare.setOnClickListener(new ShareOnClickListener(title, text, shareImagePath));
    btnWechat.setOnClickListener(new ShareOnClickListener(title, text, shareImagePath));
    btnWechatFirend.setOnClickListener(new ShareOnClickListener(title, text, shareImagePath));
    btnWechatFavorite.setOnClickListener(new ShareOnClickListener(title, text, shareImagePath));
  }

  /**
   * Holds the title, summary and image path captured when the popup opened. onClick dismisses the
   * popup first, then either shares to a WeChat target or opens the quote screen; other ids do
   * nothing.
   */
  class ShareOnClickListener implements View.OnClickListener {

    private String imageUri;
    private String text;
    private String title;

    public ShareOnClickListener(String title, String text, String imageUri) {
      this.imageUri = imageUri;
      this.text = text;
      this.title = title;
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.wx_area:// 微信区域
          popupWindow.dismiss();
          share(Wechat.NAME, title, text, imageUri);
          break;
        case R.id.wx_friend_area:// 朋友圈
          popupWindow.dismiss();
          share(WechatMoments.NAME, title, text, imageUri);
          break;
        case R.id.wx_favorite:// 收藏
          popupWindow.dismiss();
          share(WechatFavorite.NAME, title, text, imageUri);
          break;
        case R.id.wx_hot_area:
          popupWindow.dismiss();
          // Quoting needs a login. The bundle carries this article's id, cover URL, title and
          // summary, with the type set to video.
          if (CheckUtil.isLogin()) {
            Intent intent = new Intent(getContext(), HotCommentRelease.class);
            final Bundle quote = new Bundle();
            quote.putBoolean("quote", true);
            quote.putString("quoteId", aId);
            quote.putString("quoteImageUrl", imageUrl);
            quote.putString("quoteTitle", title);
            quote.putString("quoteSummary", summary);
            quote.putString("quoteType", "video");
            intent.putExtras(quote);
            startActivity(intent);
          } else {
            Action.startLogin(context);
          }
          break;
      }
    }
  }

  /**
   * Kept in a field because Picasso holds targets weakly, so a local target could be collected
   * before the image arrives. A failed load does nothing, so no popup appears.
   */
  Target target = new Target() {
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {}

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
      showSharePop(title_video, summary, bitmap);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {}
  };
}
