/*
 * Completes registration after the number has been verified. The user picks a username and
 * password, and the name is checked with the server when its field loses focus; the account is
 * then created and logged in. Worker threads make each server call and return the parsed JSON to
 * handler, with what 2 for the name check and 1 for the registration result. flag holds whether
 * the last check found the name free, and it gates the Next button. A successful registration
 * starts UserLogin, whose own handler passes the returned posts object to response. response
 * stores the user, updates app-wide state and closes this screen and the login screen.
 */
package com.solrovo.hexin.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.models.FootballTeam;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.HUD;
import com.solrovo.hexin.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterPassword extends TitleBarActivity {

    private Button btnNext;
    private EditText tUserName;
    private EditText tPassword;
    private TextView tPhoneNum;
    private TextView tvAgreement;
    private Intent intent;
    private HUD hud;
    /**
     * The verified number from RegisterMobile's phoneNum extra. It is sent as mobile when
     * registering and as the login username afterwards.
     */
    private String phoneNum;
    private String password;
    private String username;
    /**
     * 用于注册用于时使用 部分json数据 登录
     */
    private String clientIp;
    private String deviceId;
    /**
     * True only after a name check returned a status other than "ok". It starts false, so the
     * first tap on Next triggers a check instead of registering.
     */
    private Boolean flag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.register_set_password);
        hud = new HUD(this);
        setTitle("创建密码");

        btnNext = (Button) findViewById(R.id.next);
        tPassword = (EditText) findViewById(R.id.password);
        tPhoneNum = (TextView) findViewById(R.id.phoneNum);
        tUserName = (EditText) findViewById(R.id.username);
        tvAgreement = (TextView) findViewById(R.id.read_agreement);

        intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        tPhoneNum.setText(phoneNum); // 设置电话号码

        // Both values are read once when the screen opens, so they stay fixed for the whole
        // registration and login.
        clientIp = NetworkUtil.getHostIp(); // 注册登录用到
        deviceId = App.deviceId; // 注册登录用到

        btnNext.setOnClickListener(new MyClickListener());
        tvAgreement.setOnClickListener(new MyClickListener());

        // 为EditText监听焦点变化
        tUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The name is checked when the user leaves the field rather than on every
                // keystroke, so the finished name is what gets checked.
                if (!hasFocus) {
                    checkUserName();
                }
            }
        });
    }


    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.next:
                    password = tPassword.getText().toString();
                    username = tUserName.getText().toString();
                    // Without a passed name check, Next starts one and asks the user to tap again;
                    // the answer sets flag through handler.
                    if (flag) {
                        // Only emptiness is checked here; anything else about the values is left
                        // to the server.
                        if (!password.equals("") && !username.equals("")) {
                            register();
                        } else {
                            hud.showInfoWithStatus("请将信息补充完整", SVProgressHUD.SVProgressHUDMaskType.Black);
                        }
                    } else {
                        checkUserName();
                        hud.showInfoWithStatus("正在验证用户名，请稍后再试", SVProgressHUD.SVProgressHUDMaskType.Black);
                    }

                    break;
                case R.id.read_agreement:
                    startActivity(new Intent(getContext(), UserAgreement.class)); // 跳转到用户协议
                    break;
                case R.id.prev:
                    finish();
                    break;
            }
        }
    }

    /**
     * Sends the registration on a worker thread. Name and password are URL-encoded because they
     * are free user text placed in a query string; phoneNum, deviceId and clientIp are appended as
     * they are.
     */
    private void register() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String userName = URLEncoder.encode(username, "UTF-8");
                    String userPassword = URLEncoder.encode(password, "UTF-8");

                    String json = HttpApi
                            .readJson("action=register&type=user"
                                    + "&mobile=" + phoneNum
                                    + "&username=" + userName
                                    + "&password=" + userPassword
                                    + "&deviceId=" + deviceId
                                    + "&deviceType=1"
                                    + "&clientIp=" + clientIp);
                    // Logs the same query with the password masked.
                    Log.d("Register=====", "action=register&type=user"
                            + "&mobile=" + phoneNum
                            + "&username=" + userName
                            + "&password=***"
                            + "&deviceId=" + deviceId
                            + "&deviceType=1"
                            + "&clientIp=" + clientIp);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 1;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure sends an empty object; its missing status falls to the generic
                    // error in handler.
                    handler.sendMessage(handler.obtainMessage(1, new JSONObject()));
                }
            }
        }).start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // 注册结果
                    String s = ((JSONObject) msg.obj).optString("status");
                    switch (s) {
                        case "ok": {
                            // 注册成功，进入登录部分逻辑
                            new UserLogin(phoneNum, password, deviceId).start();
                            break;
                        }
                        case "registered": {
                            hud.showErrorWithStatus("此帐号已经被注册");
                            break;
                        }
                        default: {
                            hud.showErrorWithStatus(getString(R.string.toast_error));
                        }
                    }
                    break;
                }
                case 2: {
                    // For the name check, "ok" means the name already exists, matching how
                    // RegisterMobile reads the same query. Any other status, including a missing
                    // one, allows the name.
                    if (((JSONObject) msg.obj).optString("status").equals("ok")) {
                        flag = false;
                        Toast.makeText(App.getContext(), "用户名已被使用", Toast.LENGTH_SHORT).show();
                    } else {
                        flag = true;
                    }
                    break;
                }
                default: {
                }

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Holds the login credentials and runs the login request with its own handler, so its what 1
     * replies never reach the outer handler's registration case.
     */
    private class UserLogin {
        private String userName;
        private String password;
        private String deviceId;

        UserLogin(String userName, String password, String deviceId) {
            this.userName = userName;
            this.password = password;
            this.deviceId = deviceId;
        }

        public void start() {
            // The blocking HUD stays up until response dismisses it or an error status replaces
            // it.
            hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
            new Thread(new Runnable() {

                String jsonText;
                JSONObject jsonObject;

                @Override
                public void run() {
                    try {
                        // Only the password is URL-encoded here; userName is the phone number
                        // passed from the registration result.
                        jsonText = HttpApi
                                .readJson("action=check&type=user&username="
                                        + userName
                                        + "&password=" + URLEncoder.encode(password, "UTF-8")
                                        + "&deviceId=" + deviceId
                                        + "&deviceType=1");
                        JSONTokener jsonParser = new JSONTokener(jsonText);
                        jsonObject = (JSONObject) jsonParser.nextValue();
                        Message message = new Message();
                        message.what = 1; // 标志消息的标志
                        message.obj = jsonObject;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(1, new JSONObject()));
                    }
                }
            }).start();
        }

        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        JSONObject json = (JSONObject) msg.obj;
                        try {
                            // json.get throws JSONException when status is absent, as it is in the
                            // empty object sent on failure, and the catch then shows the generic
                            // error.
                            switch (json.get("status").toString()) {
                                case "ok": {
                                    // getJSONObject throws if posts is missing or is not an
                                    // object, and the same catch handles that.
                                    response(json.getJSONObject("posts"));
                                    break;
                                }
                                case "error": {
                                    hud.showErrorWithStatus(getString(R.string.toast_error));
                                    break;
                                }
                                case "empty": {
                                    hud.showErrorWithStatus(getString(R.string.toast_error));
                                    break;
                                }
                                case "limit": {
                                    hud.showErrorWithStatus(getString(R.string.toast_error));
                                    break;
                                }
                                default: {
                                    hud.showErrorWithStatus(getString(R.string.toast_error));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hud.showErrorWithStatus(getString(R.string.toast_error));
                        }
                        break;
                    }
                    default: {
                    }
                }

            }
        };

    }


    /**
     * Builds the signed-in User from the login posts object. optString gives an empty string and
     * optInt gives 0 for missing keys, so absent fields do not throw.
     */
    private void response(JSONObject data) {
        // 登录成功
        User user = new User();
        user.setUsername(data.optString("username"));
        user.setUid(data.optString("uid"));
        user.setSummary(data.optString("summary"));
        user.setToken(data.optString("token"));
        user.setRongToken(data.optString("rongToken"));
        user.setEmail(data.optString("email"));
        user.setAvatarUrl(data.optString("avatarUrl"));

        user.setVip(data.optString("vip"));
        user.setScore(data.optInt("score"));
        // 只保留日期部分，去掉具体时间
        user.setVipExpireTime(data.optString("vipExpireTime").split(" ")[0]);
        // A football team is attached only when the id is non-empty.
        if (data.optString("myFootballTeamId").length() > 0) {
            FootballTeam footballTeam = new FootballTeam();
            footballTeam.setTid(data.optString("myFootballTeamId"));
            user.setMyFootballTeam(footballTeam);
        }
        user.setPosition(data.optString("position"));
        user.setSummary(data.optString("summary"));
        user.setMobile(data.optString("mobile"));
        // The user is saved locally and set as App.currentUser before the broadcast, so that state
        // is already in place when the broadcast goes out.
        Action.setLocalUserData(user);
        App.currentUser = user; // 全局上下文 设置当前用户为User对象
        Action.connectRongyun(user.getRongToken()); // 连接融云
        App.getContext().sendBroadcast(new Intent().setAction("updateUserLoginStatus")); // 触发广播 更新用户信息

        hud.dismiss();

        // Closes the login screen through its static reference, then this screen.
        Login.login.finish(); // 登录成功后移除登录页面

        finish();
    }

    /**
     * Runs the name-taken query on a worker thread and reports with what 2. On any failure nothing
     * is sent, so flag keeps its previous value.
     */
    private void checkUserName() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the field on the worker thread and encodes it for the query string.
                    String username = URLEncoder.encode(tUserName.getText().toString(), "UTF-8");

                    String json = HttpApi.readJson("action=check&type=username&username=" + username);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 2;
                    handler.sendMessage(msg);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
