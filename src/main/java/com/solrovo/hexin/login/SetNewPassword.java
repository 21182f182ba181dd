/*
 * Saves a new password for the account named by the username extra, which is sent to the server as
 * mobile. A click on done reads the password, and asyncData posts the update on a worker thread.
 * handler receives either the parsed JSON or, on failure, an empty message, and loadJson maps the
 * status to a message. On "ok", done waits two seconds and then closes the recorded
 * forgot-password screen, if any, and this one.
 */
package com.solrovo.hexin.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SetNewPassword extends TitleBarActivity {

    private String username;
    private String password;
    private SVProgressHUD svProgressHUD;

    private Button btnDone;
    private TextView tvUsername;
    private TextView tvPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        svProgressHUD = new SVProgressHUD(this);
        setTitle("设置新密码");
        setView(R.layout.set_new_password);

        // 获取用户名
        username = getIntent().getStringExtra("username");
        // 获取控件对象
        tvUsername = (TextView) findViewById(R.id.username);
        tvPassword = (TextView) findViewById(R.id.password);
        btnDone = (Button) findViewById(R.id.done);
        // 显示电话号码
        tvUsername.setText(username);

        btnDone.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done: // 保存至服务器
                password = tvPassword.getText().toString();
                asyncData();
                break;
            default: {
                break;
            }
        }
    }


    public void done() {
        /**
         * @method new     CountDownTimer(long millisInFuture, long countDownInterval) 
         * @params millisInFuture表示以毫秒为单位 倒计时的总数
         * countDownInterval 表示 间隔 毫秒
         * 倒计时完成后，做什么
         */

        new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            // Only onFinish acts, about 2000 ms after start, since onTick is empty; the
            // forgot-password screen is closed only when its static reference is set.
            @Override
            public void onFinish() {
                // 关闭前面重置密码
                if (ForgetPassword.forgetPasswordActivity != null)
                    ForgetPassword.forgetPasswordActivity.finish();
                // 关闭此页面
                finish();
            }
        }.start();
    }

    /**
     * 重置密码
     *
     * @param jsonObject
     */
    private void loadJson(JSONObject jsonObject) {
        // A missing status gives an empty string and falls to the default failure message.
        switch (jsonObject.optString("status")) {
            case "ok":
                done();
                break;
            case "empty":
                svProgressHUD.showInfoWithStatus("帐户不存在");
                break;
            case "error":
                svProgressHUD.showErrorWithStatus("修改失败");
                break;
            case "limit":
                svProgressHUD.showErrorWithStatus("修改失败");
                break;
            default:
                svProgressHUD.showErrorWithStatus("修改失败");
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The failure path sends an empty message with no obj, so a null obj means the request
            // or the parse failed.
            if (msg.obj == null) {
                svProgressHUD.showErrorWithStatus("网络错误");
                return;
            }
            loadJson((JSONObject) msg.obj);
        }
    };


    private void asyncData() {
        svProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        new Thread(new Runnable() {

            String json;
            JSONObject jsonObject;

            @Override
            public void run() {
                try {
                    // Only the password is URL-encoded; the username goes into the mobile
                    // parameter as it was received.
                    String info = "action=update&type=password&mobile=" + username + "&password="
                            + URLEncoder.encode(password, "UTF-8");
                    json = HttpApi.readJson(info);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    jsonObject = (JSONObject) jsonTokener.nextValue();

                    Message msg = new Message();
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }


}
