/*
 * Shows one news article and lets the user comment on it or share it. When online, onCreate starts
 * getHotNewsData on a background thread. Its parsed reply comes back to mHandler on the main
 * thread, which fills the title, date, author and comment count and loads the HTML body into the
 * WebView with a resizing script placed in front. Posting a comment follows the same path through
 * uploadData and the UPLOAD_DATA branch. The share action loads the title image with Picasso into
 * target, whose callback opens a popup whose buttons pass the title, summary and a saved image
 * path to ShareSDK or to HotCommentRelease.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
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

public class HotNewsContent extends TitleBarActivity {
    /**
     * Message.what codes that tell mHandler which background thread sent the reply it is handling.
     */
    final private int CONTENT_DATA = 1;
    final private int UPLOAD_DATA = 2;
    private Context context;
    /**
     * Article id from the launching intent, used in the fetch, the comment upload, the
     * more-comments screen and the quote extras.
     */
    private String aid;
    /**
     * Set from the intent, then replaced by the article's titleImage once the data arrives;
     * onAction falls back to a bundled drawable when it is null or empty.
     */
    private String imageUrl;
    private String summary;
    /**
     * Comment text read from etComment on the release click and then read by the upload thread;
     * the handler's local variable named content is a separate value.
     */
    private String content;
    /**
     * Null until the article loads, and empty if the reply has no shareLink, because optString is
     * used.
     */
    private String shareLink;
    private String title;
    private String date_time;
    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvAuthor;
    private WebView webContent;
    private Button moreComment;
    private Button btnRelease;
    private EditText etComment;
    private PopupWindow popupWindow;
    private View mRootView;

    /**
     * Created without a Looper on the thread that builds the activity, so replies from both
     * background threads are handled on the main thread, where the views may be changed.
     */
    protected Handler mHandler = new Handler() {
        private JSONObject json;
        private JSONObject data;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONTENT_DATA:
                    json = (JSONObject) msg.obj;
                    try {
                        // A missing required key (posts, content, title, titleImage, dateline)
                        // throws JSONException and stops the update at that step, leaving any
                        // views already set as they are.
                        data = json.getJSONObject("posts");
                        // Script that shrinks iframes and images wider than the page
                        String content = "<script type=\"text/javascript\">" +
                                "function iFrameAdapter(t){var e=document.getElementsByTagName(\"iframe\");for(i=0;i<e.length;i++)tWidth=e[i].width,tHeight=e[i].height,e[i].width>t&&(e[i].width=t,e[i].height=t*tHeight/tWidth)}" +
                                "function imageAdapter(t){var e=document.getElementsByTagName(\"img\");for(i=0;i<e.length;i++)tWidth=e[i].width,tHeight=e[i].height,e[i].width>t&&(e[i].width=t,e[i].height=t*tHeight/tWidth)}" +
                                "window.onload=function(){var i=document.body.offsetWidth;iFrameAdapter(i),imageAdapter(i)}," +
                                "window.onresize=function(){var i=document.body.offsetWidth;iFrameAdapter(i),imageAdapter(i)};</script>" +
                                data.getString("content");

                        title = data.getString("title");
                        imageUrl = data.getString("titleImage");
                        tvTitle.setText(data.getString("title"));
                        summary = data.optString("summary");
                        date_time = DateUtil.removeTime(data.getString("dateline"));
                        tvDate.setText(date_time);
                        tvAuthor.setText(data.optString("author"));
                        shareLink = data.optString("shareLink");
                        // The script placed in front runs because JavaScript is enabled in
                        // onCreate; on load and on resize it scales wider images and iframes down
                        // to the body width, keeping their aspect ratio.
                        webContent.loadDataWithBaseURL(null, content, "text/html",
                                "utf-8", null);
                        // parseInt throws NumberFormatException when comments is missing
                        // (optString gives "") or is not numeric; the generic catch absorbs it.
                        // Only this button text is then left unchanged, since every other field is
                        // set before this step. For example, comments "12" gives the label
                        // followed by "(12)".
                        moreComment.setText(getString(R.string.action_more_comment)
                                + "(" + Integer.parseInt(data.optString("comments")) + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPLOAD_DATA:
                    // Re-enabled on both success and failure, undoing the disable in uploadData.
                    btnRelease.setEnabled(true);
                    json = (JSONObject) msg.obj;
                    // Failures from uploadData arrive as an empty JSONObject, whose
                    // optString("status") is "", so they take the failure branch.
                    if (json.optString("status").equals("ok")) {
                        Toast.makeText(context, getString(R.string.release_success),
                                Toast.LENGTH_SHORT).show();
                        // Cleared only on success, so failed text stays in the box to be sent
                        // again.
                        etComment.setText("");
                    } else {
                        Toast.makeText(context, getString(R.string.release_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Kept in a field because Picasso holds targets only weakly; a local Target could be collected
     * before the bitmap arrives. Only a successful load opens the share popup, and a failed load
     * does nothing.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            showSharePop(title, summary, bitmap);

        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.hot_news_content);
        setTitle("\u65b0\u95fb");
        context = this;
        setActionEnable(true);
        // Makes the title bar show a share action, and pressing it calls onAction.
        setActionType(ActionType.share);
        tvAuthor = (TextView) findViewById(R.id.author);
        aid = getIntent().getStringExtra("aid");
        // May be null; onAction checks for that before loading.
        imageUrl = getIntent().getStringExtra("imageUrl");
        Log.d("aid", aid);
        btnRelease = (Button) findViewById(R.id.release);
        etComment = (EditText) findViewById(R.id.commenter_content);
        LinearLayout tContainer = (LinearLayout) findViewById(R.id.web_container);
        LinearLayout tNoInternet = (LinearLayout) findViewById(R.id.no_internet);
        // The content views and listeners are set up only when online. Offline, tvTitle,
        // webContent, moreComment and the listeners stay unset, and only the no-internet layout is
        // shown.
        if (CheckUtil.isNetworkConnected()) {
            // Started before the views below are looked up. This works because the reply is
            // handled on the main thread, which finishes onCreate first.
            getHotNewsData();
            tvTitle = (TextView) findViewById(R.id.title);
            tvDate = (TextView) findViewById(R.id.dateline);
            webContent = (WebView) findViewById(R.id.content);
            moreComment = (Button) findViewById(R.id.more_comment);
            WebSettings webSettings = webContent.getSettings();
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webContent.getSettings().setJavaScriptEnabled(true);
            webContent.setInitialScale(380);
            int sysVersion = SystemUtil.getAndroidSDKVersion();
            if (sysVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webContent.removeJavascriptInterface("searchBoxJavaBridge_");
            }
            moreComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            ArticleMoreComment.class);
                    intent.putExtra("aid", aid);
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            });

            btnRelease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-in users post the current text; anyone else is sent to login and the
                    // text stays in the box.
                    if (CheckUtil.isLogin()) {
                        content = etComment.getText().toString();
                        uploadData();
                    } else {
                        Action.startLogin(context);
                    }
                }
            });

            tContainer.setVisibility(View.VISIBLE);
            tNoInternet.setVisibility(View.GONE);
        } else {
            tContainer.setVisibility(View.GONE);
            tNoInternet.setVisibility(View.VISIBLE);
            Toast.makeText(this, getString(R.string.toast_network_connection_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAction() {
        // Opening the popup is left to target's callback, so it appears only after the image has
        // loaded.
        Picasso picasso = Picasso.with(getContext());
        if (imageUrl != null && imageUrl.length() > 0) {
            picasso.load(imageUrl).into(target);
        } else {
            picasso.load(R.drawable.default_news_image).into(target);
        }
    }

    public void getHotNewsData() {
        // The id field copies aid when the thread object is built on the calling thread.
        new Thread() {
            JSONObject myJson;
            String id = aid;
            String json = null;

            @Override
            public void run() {
                try {
                    json = HttpApi.readJson("action=getData&type=news&aid=" + id);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    // The cast succeeds only when the reply's first value is a JSON object; any
                    // other value throws ClassCastException, which the generic catch handles.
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

            private void showLoadFailed() {
                // Toasts are shown from the main thread, so the failure message is posted to
                // mHandler instead of being shown here.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, getString(R.string.toast_network_connection_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }

    public void uploadData() {
        // Stays disabled until the UPLOAD_DATA message arrives, which the success path and both
        // catches send, so repeated taps cannot post again meanwhile.
        btnRelease.setEnabled(false); //disable submit button
        new Thread(new Runnable() {
            JSONObject myJson;
            String json;
            String clientIP;
            Long dateline;

            {
                // This instance initializer runs on the calling thread while the Runnable is
                // built, so the IP and timestamp are taken before the thread starts. The timestamp
                // is in whole seconds: 5999 ms gives dateline 5.
                clientIP = NetworkUtil.getHostIp();
                dateline = System.currentTimeMillis() / 1000;
            }

            @Override
            public void run() {
                try {
                    // The content and username are URL-encoded because they go into the query
                    // string; the token, uid and IP are appended unchanged.
                    String content2 = URLEncoder.encode(content, "utf8");
                    String username = URLEncoder.encode(App.currentUser.getUsername(), "utf8");
                    String token = App.currentUser.getToken();
                    json = HttpApi.readJson("action=setData&type=articleComment&aid=" + aid + "&content="
                            + content2 + "&ip=" + clientIP + "&dateline=" + dateline + "&uid=" + App.currentUser.getUid()
                            + "&username=" + username
                            + "&token=" + token);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    myJson = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = myJson;
                    msg.what = UPLOAD_DATA;
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Sends an empty object so the handler re-enables the button and shows the
                    // failure toast.
                    mHandler.obtainMessage(UPLOAD_DATA, new JSONObject()).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(UPLOAD_DATA, new JSONObject()).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * The platform is set only when it is non-null. The url argument is used as the local image
     * path, while the link shared is the article's shareLink field.
     */
    private void share(String platform, String title, String text, String url) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setSilent(false);
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setText(text);
        oks.setImagePath(url);
        oks.setUrl(shareLink);
        oks.show(getContext());
    }

    private void showSharePop(String title, String summary, Bitmap bitmap) {
        // The popup view and window are built once and reused. The touch listener and the button
        // listeners are replaced on each call, so they carry the latest title, summary and image.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(context).inflate(R.layout.popup_share_layout, null);
        }

        if (popupWindow == null) {
            popupWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Any touch on the root view dismisses the popup; returning false leaves the event
        // unconsumed.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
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
        popupWindow.showAtLocation(getWindow().getDecorView(), 88, 0, 0);
        // The bitmap is written out on every call before any share button can be pressed; the
        // listeners receive the fixed file path instead of the bitmap.
        Action.writeBitmapToSdcard("shareImage", bitmap);
        String imageUrl = "/sdcard/Hexin/shareImage.png";
        LinearLayout btnWechat = (LinearLayout) mRootView.findViewById(R.id.wx_area);
        LinearLayout btnWechatFirend = (LinearLayout) mRootView.findViewById(R.id.wx_friend_area);
        LinearLayout btnWechatFavorite = (LinearLayout) mRootView.findViewById(R.id.wx_favorite);
        LinearLayout btnInnerShare = (LinearLayout) mRootView.findViewById(R.id.wx_hot_area);
        btnInnerShare.setVisibility(View.VISIBLE);
        btnInnerShare.setOnClickListener(new ShareOnClickListener(title, summary, imageUrl));
        btnWechat.setOnClickListener(new ShareOnClickListener(title, summary, imageUrl));
        btnWechatFirend.setOnClickListener(new ShareOnClickListener(title, summary, imageUrl));
        btnWechatFavorite.setOnClickListener(new ShareOnClickListener(title, summary, imageUrl));
    }

    /**
     * One listener type serves all four buttons and picks the action from the clicked view's id;
     * each branch dismisses the popup first.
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
                case R.id.wx_area:
                    popupWindow.dismiss();
                    share(Wechat.NAME, title, text, imageUri);
                    break;
                case R.id.wx_friend_area:
                    popupWindow.dismiss();
                    share(WechatMoments.NAME, title, text, imageUri);
                    break;
                case R.id.wx_favorite:
                    popupWindow.dismiss();
                    share(WechatFavorite.NAME, title, text, imageUri);
                    break;
                // This branch uses the listener's own title but the activity's aid, imageUrl and
                // summary fields, so the quote carries the article's image URL and not the saved
                // file path.
                case R.id.wx_hot_area:
                    popupWindow.dismiss();
                    if (CheckUtil.isLogin()) {
                        Intent intent = new Intent(getContext(), HotCommentRelease.class);
                        Bundle extras = new Bundle();
                        extras.putBoolean("quote", true);
                        extras.putString("quoteId", aid);
                        extras.putString("quoteImageUrl", imageUrl);
                        extras.putString("quoteTitle", title);
                        extras.putString("quoteSummary", summary);
                        extras.putString("quoteType", "news");
                        intent.putExtras(extras);
                        startActivity(intent);
                    } else {
                        Action.startLogin(context);
                    }
                default:
                    break;
            }
        }
    }
}
