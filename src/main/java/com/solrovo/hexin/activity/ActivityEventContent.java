/*
 * Shows one event's details. It reads the "id" extra, fetches that event on a background thread
 * and lets handler fill in title, address, date, pitch type, cover image and HTML body on the main
 * thread. Any fetch or parse failure ends in the handler's catch and a short "加载失败" toast.
 */
package com.solrovo.hexin.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.util.DateUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 赛事内容视图
 */
public class ActivityEventContent extends TitleBarActivity {
    private TextView event_title, event_address, event_dateline;
    private WebView event_content;
    private ImageView event_titleImage;
    private Context context;
    private String aid;
    private TextView place_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_event_content);

        event_content = new WebView(this);
        // The "id" extra must be present; the list fragment sets it from the tapped row.
        aid = getIntent().getExtras().getString("id");

        setTitle("赛事详情");

        context = this;

        event_title = (TextView) findViewById(R.id.title);
        event_dateline = (TextView) findViewById(R.id.dateline);
        event_content = (WebView) findViewById(R.id.content);
        event_address = (TextView) findViewById(R.id.address);
        event_titleImage = (ImageView) findViewById(R.id.title_image);
        place_type=(TextView)findViewById(R.id.place_type);

        //设置webView
        WebSettings settings= event_content.getSettings();
        //自适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置可以使用JavaScript
        settings.setJavaScriptEnabled(true);
        //禁止缩放
        settings.setSupportZoom(false);
        //设置是否使用内置的缩放机制
        settings.setBuiltInZoomControls(false);

        download();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView together with the activity, and resumes it in onResume.
        event_content.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        event_content.onResume();

    }

    /**
     * 点击返回键时清空webView并关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back loads an empty page into the WebView before finishing, and consumes the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            event_content.loadData("", "text/html; charset=UTF-8", null);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 下载内容
     */
    private void download() {
        new Thread(new Runnable() {
            String json;
            JSONObject myJson;

            @Override
            public void run() {
                try {
                    json = HttpApi.readJson("action=getData&type=activityEvent&aid=" + aid);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    myJson = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = myJson;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure an empty message is posted, so obj is null and the handler's
                    // getJSONObject call throws into its catch, which shows the toast.
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * 绑定处理器
     */
    private Handler handler = new Handler() {
        private JSONObject json, data;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            json = (JSONObject) msg.obj;

            try {
                // Here "posts" is a single object, not the array the list reply carries.
                data = json.getJSONObject("posts");
                event_title.setText(data.optString("title"));
                event_address.setText(data.optString("address"));
                event_dateline.setText(DateUtil.removeSecond(data.optString("dateline")));
                // Pitch type is shown as a match-up, e.g. "5" becomes "5v5".
                place_type.setText(data.optString("placeType")+"v"+data.optString("placeType"));
                event_content.loadData(data.optString("content"), "text/html; charset=UTF-8", null);
                // The cover image is hidden when titleImage is empty.
                if(data.optString("titleImage").length()>0){
                    Glide.with(context)
                            .load(data.optString("titleImage"))
                            .into(event_titleImage);
                }else{
                    event_titleImage.setVisibility(View.GONE);
                }

                event_content.loadDataWithBaseURL(null, data.optString("content"), "text/html", "utf-8", null);
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
