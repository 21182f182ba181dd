/*
 * Signs a user in with a username and password. The login button strips spaces from both fields
 * and requires them non-empty and the network up. A UserLogin then starts push work and sends the
 * credentials with the device id on a worker thread. On an ok reply, its main-thread handler
 * builds a User, saves it locally and makes it current, broadcasts the new login state and closes
 * the screen. A wrong password, another status or an unparseable reply shows a message and stops
 * push work. The title-bar action opens registration and the forgot-password link opens the reset
 * screen.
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

import com.baidu.android.pushservice.PushManager;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.models.FootballTeam;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Login extends TitleBarActivity {
    /**
     * Set to the running instance in onCreate.
     */
    public static Login login;
    private EditText tUsername, tPassword;
    private Button next;
    private String username, password, deviceId;
    private TextView tvForgetPassword;
    private HUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.login_main);
        login = this;
        hud = new HUD(this);
        // Captured at creation and passed to UserLogin's constructor; start then re-reads
        // App.deviceId itself.
        deviceId = App.deviceId;
        setTitle(R.string.title_login);

        // The title-bar action shows as text, and onAction opens registration.
        setActionEnable(true);
        setActionText("注册");
        setActionType(ActionType.text);

        next = (Button) findViewById(R.id.next);
        next.setText(getString(R.string.action_login));
        tUsername = (EditText) findViewById(R.id.username);
        tPassword = (EditText) findViewById(R.id.password);
        tvForgetPassword = (TextView) findViewById(R.id.forget_password);

        next.setOnClickListener(new MyClickListener());
        tvForgetPassword.setOnClickListener(new MyClickListener());
    }
    @Override
    public void onAction() {
        super.onAction();
        startActivity(new Intent(getContext(),RegisterMobile.class));
    }
    /**
     * One login attempt. start sends the request, and the handler, created with the object on the
     * main thread, acts on the reply. Its fields shadow the activity's fields of the same names.
     */
    public class UserLogin {
        private String username, password, deviceId;

        UserLogin(String username, String password, String deviceId) {
            this.username = username;
            this.password = password;
            this.deviceId = deviceId;
        }

        public void start() {
            // Push work starts before the request and is stopped again on the handler's failure
            // paths. deviceId is then re-read from App.deviceId, replacing the value given to the
            // constructor.
            PushManager.startWork(getApplicationContext(),
                    //向百度推送注册
                    0,
                    "YOUR_BAIDU_PUSH_API_KEY");
            // The binding above hands PushReceiver the device id that this login sends.
            deviceId = App.deviceId;
            hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
            new Thread(new Runnable() {
                String jsonText;
                JSONObject jsonObject;

                @Override
                public void run() {
                    try {
                        // Both credentials are URL-encoded. If the request throws, jsonText stays
                        // null and the parse below fails, which sends message 2.
                        jsonText = HttpApi.readJson("action=check&type=user&username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&deviceId=" + deviceId + "&deviceType=1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // A parse failure, or a reply that is not a JSON object, becomes message
                        // 2, with the raw text logged.
                        JSONTokener jsonParser = new JSONTokener(jsonText);
                        jsonObject = (JSONObject) jsonParser.nextValue();
                        Message message = new Message();
                        message.what = 1;
                        message.obj = jsonObject;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("json", String.valueOf(jsonText));
                        handler.sendEmptyMessage(2);
                    }
                }
            }).start();
        }

        /**
         * what 1 carries a parsed reply object; what 2 means no usable reply arrived.
         */
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        JSONObject json = (JSONObject) msg.obj;
                        try {
                            // get throws JSONException when status is missing, and getJSONObject
                            // throws it when posts is missing on ok. Both cases end in the
                            // connection-failed message without stopping push work.
                            switch (json.get("status").toString()) {
                                case "ok":
                                    //登陆成功
                                    response(json.getJSONObject("posts"));
                                    break;
                                // -2 is the only status with its own message, for a wrong
                                // password.
                                case "-2": //密码错误
                                    hud.showErrorWithStatus(getString(R.string.toast_password_wrong));
                                    PushManager.stopWork(getApplicationContext());
                                    break;
                                default:
                                    hud.showErrorWithStatus(getString(R.string.toast_error));
                                    PushManager.stopWork(getApplicationContext());
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hud.showErrorWithStatus(getString(R.string.toast_network_connection_failed));
                        }
                        break;
                    case 2:
                        hud.showErrorWithStatus(getString(R.string.toast_network_connection_failed));
                        PushManager.stopWork(getApplicationContext());
                        break;
                }
            }
        };

        /**
         * Builds the User from the posts object. optString gives an empty string for a missing
         * key, and optInt gives 0 for a missing score.
         */
        private void response(JSONObject data) {
            User user = new User();
            user.setMoney(data.optString("funds"));
            user.setUid(data.optString("uid"));
            user.setUsername(data.optString("username"));
            user.setToken(data.optString("token"));
            user.setEmail(data.optString("email"));
            user.setRongToken(data.optString("rongToken"));
            user.setAvatarUrl(data.optString("avatarUrl"));
            user.setVip(data.optString("vip"));
            user.setScore(data.optInt("score"));
            // Keeps the text before the first space, e.g. "12 34" gives "12"; with no space the
            // whole value is kept.
            user.setVipExpireTime(data.optString("vipExpireTime").split(" ")[0]);
            // A team is attached only when the id is non-empty.
            if (data.optString("myFootballTeamId").length() > 0) {
                FootballTeam footballTeam = new FootballTeam();
                footballTeam.setTid(data.optString("myFootballTeamId"));
                user.setMyFootballTeam(footballTeam);
            }
            user.setPosition(data.optString("position"));
            user.setSummary(data.optString("summary"));
            user.setMobile(data.optString("mobile"));
            // The order is save, set current, connect with the rong token, then broadcast, so
            // App.currentUser is already set when updateUserLoginStatus goes out.
            Action.setLocalUserData(user);
            App.currentUser = user;
            Action.connectRongyun(App.currentUser.getRongToken());
            sendBroadcast(new Intent().setAction("updateUserLoginStatus"));
            // The location broadcast goes out only when both city and area are known.
            if (App.getCity() != null && App.getArea() != null) {
                Intent intent = new Intent();
                intent.setAction("handshakeLocation");
                intent.putExtra("city", App.getCity());
                intent.putExtra("area", App.getArea());
                getContext().sendBroadcast(intent, null);
            }
            // finish is reached only on success; failures leave the screen open for another try.
            finish();
        }
    }

    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.next:
                    // Nothing is read or sent without a network connection.
                    if (CheckUtil.isNetworkConnected()) {
                        password = tPassword.getText().toString();
                        username = tUsername.getText().toString();
                        // Every space is removed, not just the ends, e.g. " ab c " becomes "abc";
                        // a field of only spaces then counts as empty.
                        username = username.replaceAll(" ", "");
                        password = password.replaceAll(" ", "");
                        if (username == null || username.length() == 0) {
                            hud.showInfoWithStatus(getString(R.string.toast_username_empty));
                        } else if (password == null || password.length() == 0)
                            hud.showInfoWithStatus(getString(R.string.toast_password_empty));
                        else
                            new UserLogin(username, password, deviceId).start();

                    } else {
                        hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
                    }
                    break;
                case R.id.forget_password:
                    startActivity(new Intent(getContext(), ForgetPassword.class));
                    break;
            }

        }
    }
}
