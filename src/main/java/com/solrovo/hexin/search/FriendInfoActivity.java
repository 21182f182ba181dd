/*
 * Shows a pending request whose details arrive as Intent extras, loads the applicant's name and
 * avatar from the server, and lets the user accept or decline it. Each server call runs on its own
 * worker thread. The worker builds a query string for HttpApi.readJson, parses the reply as a JSON
 * object and passes it to the main-thread handler by message code. Code 1 fills the views and code
 * 3 reports the result of accepting or declining. onCreate has to read the extras before it calls
 * initDate, because the worker reads applyUid. StatService is called from onResume and onPause so
 * this page is tracked for analytics.
 */
package com.solrovo.hexin.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.squareup.picasso.Picasso;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FriendInfoActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView tvName, tvTime, tvContent, tvTitle;
    private ImageView ivLogo;
    /**
     * Raw Intent extras. fid, cid, tid and mid use the string "0" to mean absent, and agree and
     * refuse pick the request type from them.
     */
    private String applyUid,title, dateLine, content, cid,tid,fid,mid;
    private Button btAgree, btRefuse;
    /**
     * Built on the activity context and shown by initDate. handleMessage dismisses it after every
     * message it processes, whatever the code.
     */
    private SVProgressHUD msvProgressHUD;

    /**
     * Created on the main thread, so worker results are processed there, where views may be
     * touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The user record sits under "posts". getJSONObject throws if that key is
                    // missing or is not an object, and the catch then leaves the views unfilled.
                    // optString gives "" for any missing field. Name and avatar come from the
                    // server, while content, time and title come from the Intent extras.
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        JSONObject jsonObject = obj.getJSONObject("posts");
                        tvName.setText(jsonObject.optString("username"));
                        tvContent.setText(content);
                        tvTime.setText(dateLine);
                        tvTitle.setText(title);
                        Picasso.with(getApplicationContext())
                                .load(jsonObject.optString("avatarUrl"))
                                .into(ivLogo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    JSONObject objJson = (JSONObject) msg.obj;
                    // Only a status of exactly "ok" closes the screen, with result code 1 and an
                    // empty Intent for the calling activity. Any other status, including a missing
                    // one (optString gives ""), shows an info HUD and keeps the screen open.
                    if (objJson.optString("status").equals("ok")) {
                        Intent intent = new Intent();
                        setResult(1, intent);
                        finish();
                    }else {
                        // Unlike msvProgressHUD, this HUD is built on the application context.
                        SVProgressHUD svProgressHUD = new SVProgressHUD(getApplicationContext());
                        svProgressHUD.showInfoWithStatus("cuowu", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                    }
                    break;
            }
            super.handleMessage(msg);
            // Runs for every message, including code 3 where agree and refuse never showed the
            // HUD. Codes other than 1 and 3 only reach this line.
            msvProgressHUD.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.process_notification);
        msvProgressHUD = new SVProgressHUD(FriendInfoActivity.this);
        ivLogo = (ImageView) findViewById(R.id.logo);
        tvName = (TextView) findViewById(R.id.name);
        tvContent = (TextView) findViewById(R.id.content);
        tvTime = (TextView) findViewById(R.id.time);
        tvTitle = (TextView) findViewById(R.id.title);
        btAgree = (Button) findViewById(R.id.agree);
        btRefuse = (Button) findViewById(R.id.refuse);
        applyUid = getIntent().getStringExtra("applyId");
        title = getIntent().getStringExtra("title");
        dateLine = getIntent().getStringExtra("time");
        content = getIntent().getStringExtra("content");
        cid = getIntent().getStringExtra("cid");
        tid = getIntent().getStringExtra("tid");
        fid = getIntent().getStringExtra("fid");
        mid = getIntent().getStringExtra("mid");
        btAgree.setOnClickListener(this);
        btRefuse.setOnClickListener(this);

        initDate();
    }

    private void initDate() {
        // Stays visible until the handler processes code 1 or the catch below posts a dismiss.
        msvProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Example: applyUid "42" and current uid "7" give
                    // "action=getData&type=user&uid=42&myUid=7". The values are concatenated
                    // without URL encoding.
                    String param = "action=getData&type=user" +
                            "&uid=" + applyUid +
                            "&myUid=" + App.currentUser.getUid();

                    String string = HttpApi.readJson(param);
                    JSONTokener jsonTokener = new JSONTokener(string);
                    // The cast throws if the reply is not a JSON object. The exception is
                    // caught below and the HUD is dismissed on the main thread.
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 1;

                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Posted rather than called directly, because this catch runs on the worker
                    // thread and the HUD is a view.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            msvProgressHUD.dismiss();
                        }
                    });
                }

            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in onCreate route here.
        switch (v.getId()){
            case R.id.refuse:
                refuse();
                break;
            case R.id.agree:
                agree();
                break;
        }
    }

    /**
     * Builds the same request as refuse but with operation=1. No HUD is shown. If anything throws,
     * the catch only logs it and no message is sent, so the screen stays as it is.
     */
    public void agree(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String param = null;
                    // A non-"0" fid wins and sends a friendship answer for the current user.
                    // Otherwise, with cid "0" and a non-"0" tid, it sends a team-join answer for
                    // tid. Every other combination leaves param null. Example: fid "0", cid "0",
                    // tid "12" gives type=joinFootballTeam&applyUid=…&tid=12&operation=1. A null
                    // extra makes equals throw, and the catch logs it.
                    if (!fid.equals("0")) {
                        //好友列表
                        param = "action=process&type=joinFriendship" +
                                "&applyUid=" + applyUid +
                                "&uid=" + App.currentUser.getUid() +
                                "&operation=1";
                    }else {
                        if (cid.equals("0")){
                            if (!tid.equals("0")){
                                //球队
                                param = "action=process&type=joinFootballTeam" +
                                        "&applyUid=" + applyUid +
                                        "&tid=" + tid +
                                        "&operation=1";
                            }else {
                                if (!mid.equals("0")){
                                    //活动
                                }
                            }
                        }else {
                            //俱乐部
                        }
                    }

                    String string = HttpApi.readJson(param);
                    JSONTokener jsonTokener = new JSONTokener(string);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                    Message msg = new Message();
                    msg.obj = jsonObject;
                    // Code 3 makes the handler finish the screen on "ok" or show the info HUD
                    // otherwise.
                    msg.what = 3;

                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
    /**
     * Mirrors agree step by step, except that operation=0 is sent in both request strings.
     */
    public void refuse(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String param = null;
                    if (!fid.equals("0")) {
                        //好友列表
                        param = "action=process&type=joinFriendship" +
                                "&applyUid=" + applyUid +
                                "&uid=" + App.currentUser.getUid() +
                                "&operation=0";
                    } else {
                        if (cid.equals("0")) {
                            if (!tid.equals("0")) {
                                //球队
                                param = "action=process&type=joinFootballTeam" +
                                        "&applyUid=" + applyUid +
                                        "&tid=" + tid +
                                        "&operation=0";
                            } else {
                                if (!mid.equals("0")) {
                                    //活动
                                }
                            }
                        } else {
                            //俱乐部
                        }
                    }

                String string = HttpApi.readJson(param);
                JSONTokener jsonTokener = new JSONTokener(string);
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                Message msg = new Message();
                msg.obj = jsonObject;
                msg.what = 3;

                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }).

    start();
}

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause below, so each visible period of this page is reported.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
