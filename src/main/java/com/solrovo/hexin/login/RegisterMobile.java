/*
 * Verifies a mobile number by SMS before registration can continue. Both buttons first check the
 * number locally. checkUser then asks the server on a background thread whether the number is
 * taken, and posts the JSON to handler with the clicked button's id as what. alert calls the SMS
 * SDK only when the status is "empty", which means the number is unregistered. SDK results come
 * back through the EventHandler from initSMSSDK and are relayed to the same handler. A successful
 * code submission opens RegisterPassword with the number. initSMSSDK runs once permissions are
 * granted, or at once below API 23, and permissionOpen records that so onDestroy only unregisters
 * what was registered.
 */
package com.solrovo.hexin.login;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.CheckPost;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterMobile extends TitleBarActivity {

    private EditText tUsername;
    /**
     * The number last read from tUsername on a click; checkUser, the code submission and the
     * intent to RegisterPassword all use this copy, so it always reflects the most recent click.
     */
    private String username;
    private HUD hud;
    private Button btnRenew;
    private Button btnNext;
    private EditText etCheckCode;

    // 是否已初始化短信SDK并注册回调
    private boolean permissionOpen = false;

    /**
     * 使用CountDownTimer常用方法

     1. CountDownTimer():参数millisInFuture代表倒计多长时间，参数countDownInterval代表触发onTick方法的间隔时间。

     2. onTick(long millisUntilFinished):每隔countDownInterval会回调一次onTick()方法。

     3. onFinish( ):倒计时结束回调。

     4. start( ):开启异步倒计时动作

     5. cancel( ):取消异步倒计时动作
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left by integer division, e.g. 42,300 ms remaining gives "(42)"
            // after the renew label, while the button stays disabled.
            btnRenew.setText(getString(R.string.action_code_renew) + "(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            // Resending becomes possible again only after the full 60 s; the disabling itself
            // happens on the click and again on the SMS-sent event.
            btnRenew.setEnabled(true);
            btnRenew.setText(getString(R.string.action_code_renew));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.register_check_mobile);

        tUsername = (EditText) findViewById(R.id.username);
        setTitle(R.string.title_register);

        hud = new HUD(this); // 初始化提醒框
        btnRenew = (Button) findViewById(R.id.renew); // 重新发送验证码
        btnNext = (Button) findViewById(R.id.next);
        etCheckCode = (EditText) findViewById(R.id.check_code);

        btnRenew.setOnClickListener(new MyClickListener());
        btnNext.setOnClickListener(new MyClickListener());

        // 如果版本在23以上,开始时就得动态请求权限
        if (AppUtil.getSDKVersionNumber() >= Build.VERSION_CODES.M) {
            // Request code 100 ties this request to doSomething and doFailSomething below, and the
            // SDK is not initialised until one of them runs.
            PermissionGen.with(RegisterMobile.this)
                    .addRequestCode(100)
                    .permissions(
                            Manifest.permission.RECEIVE_SMS,
                            Manifest.permission.READ_PHONE_STATE)
                    .request();
        } else {
            // On older platforms the permissions are granted at install, so the SDK is set up and
            // its handler registered immediately.
            permissionOpen = true;
            initSMSSDK();
        }

    }


    /**
     * One listener serves both buttons and chooses the path by the clicked view's id.
     */
    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.renew:
                    if (CheckUtil.isNetworkConnected()) {
                        username = tUsername.getText().toString();
                        if (CheckPost.isMobile(username)) {
                            // 立即禁用按钮
                            btnRenew.setEnabled(false);
                            // The button stays disabled from here until alert, the error path in
                            // checkUser or the timer re-enables it, so a double tap cannot start
                            // two requests.
                            checkUser(R.id.renew);
                        } else {
                            hud.showInfoWithStatus("手机号码不正确,请重新填写");
                        }
                    } else {
                        hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));

                    }
                    break;
                case R.id.next:
                    if (CheckUtil.isNetworkConnected()) {
                        username = tUsername.getText().toString();
                        if (CheckPost.isMobile(username)) {
                            // The code is only checked for being non-empty here; whether it is
                            // correct is decided by the SMS service, after the server confirms the
                            // number is unregistered.
                            if (!TextUtils.isEmpty(etCheckCode.getText().toString())) {
                                checkUser(R.id.next);
                            } else {
                                hud.showInfoWithStatus("验证码不能为空");
                            }

                        }
                    } else {
                        hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
                    }
                    break;

                default:
                    break;
            }
        }

    }


    /**
     * Shows a blocking progress HUD, then queries the server on a worker thread. The what
     * argument, a button id, travels in the message so handler knows which step to continue.
     */
    private void checkUser(final int what) {
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {

            String json;
            JSONObject jsonObject;

            @Override
            public void run() {
                try {
                    json = HttpApi.readJson("action=check&type=username&username="
                            + username);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    // The cast expects the top-level JSON value to be an object; any other value,
                    // or a network or parse failure, throws and lands in the catch below.
                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.what = what;
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // UI changes are posted to handler so they run on its thread; only the renew
                    // path re-enables its button, because only that path disabled it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hud.showErrorWithStatus(getString(R.string.toast_error));
                            if (what == R.id.renew) {
                                btnRenew.setEnabled(true);
                            }
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Handler 获取JsonObject对象
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Button-id messages come from checkUser. SDK events arrive from initSMSSDK with what
            // left at its default 0, which no view id uses, so they reach default with the event
            // in arg1 and the result in arg2.
            switch (msg.what) {
                case R.id.renew:
                    alert((JSONObject) msg.obj, R.id.renew);
                    break;
                case R.id.next:
                    alert((JSONObject) msg.obj, R.id.next);
                    break;
                default:
                    int event = msg.arg1;
                    int result = msg.arg2;
                    Object data = msg.obj;
                    Log.e("event", "event=" + event);
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            //提交验证码成功，跳转到设置密码界面
                            Intent intent = new Intent(getApplicationContext(), RegisterPassword.class);
                            // The verified number is passed under phoneNum, the key
                            // RegisterPassword reads.
                            Bundle b = new Bundle();
                            b.putString("phoneNum", username);
                            intent.putExtras(b);

                            startActivity(intent);
                            // Finishing removes this screen, so Back from the password page does
                            // not return to the code entry.
                            finish();
                        } else if (event == 0) {
                            hud.showErrorWithStatus("验证码错误");
                        } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            hud.showSuccessWithStatus("验证码已经发送");
                            // The button is disabled for the 60 s countdown, and the timer's
                            // onFinish re-enables it.
                            btnRenew.setEnabled(false);
                            timer.start(); // 60s倒计时
                        } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                            Toast.makeText(getApplicationContext(), "获取国家列表成功", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        hud.showErrorWithStatus("未知错误");
                    }
                    break;
            }


        }

    };


    /**
     * 处理服务器返回的数据，“empty” 为手机号未注册，可以发送或提交验证码；“ok” 为手机号已经注册
     * @param jsonObject
     */
    private void alert(JSONObject jsonObject, int what) {
        // optString returns an empty string when status is missing, and that falls to the silent
        // default case.
        switch (jsonObject.optString("status")) { // 接收服务器返回的json代码
            case "error": {
                hud.showErrorWithStatus(getString(R.string.toast_error));
                break;
            }
            case "limit": {
                hud.showErrorWithStatus(getString(R.string.toast_error));
                break;
            }
            case "empty": {
                if (what == R.id.renew) {
                    // Country code 86 is fixed. The SDK reports the outcome asynchronously as
                    // EVENT_GET_VERIFICATION_CODE through handler.
                    SMSSDK.getVerificationCode("86", tUsername.getText().toString());
                } else if (what == R.id.next) {
                    // Submits the typed code; on success the SDK event leads to RegisterPassword.
                    SMSSDK.submitVerificationCode("86",username,etCheckCode.getText().toString());
                }
                break;
            }
            case "ok": {
                hud.showInfoWithStatus("此手机号已经注册,请使用密码登录");
                break;
            }
            default: {
            }
        }
        // Only a code request that goes on to the SMS service keeps the button disabled.
        if (what == R.id.renew && !jsonObject.optString("status").equals("empty")) {
            btnRenew.setEnabled(true);
        }
    }


    private final String APPKEY = "YOUR_SMSSDK_APP_KEY";
    private final String APPSECRET = "YOUR_SMSSDK_APP_SECRET";

    private void initSMSSDK() {
        SMSSDK.initSDK(this, APPKEY, APPSECRET);
        EventHandler eh = new EventHandler() {

            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                // The event data is wrapped in a Message and sent to handler, so the UI work in
                // handleMessage runs on the thread that created handler (the one that built this
                // activity) rather than on the callback's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.obj = data;
                        msg.arg1 = event;
                        msg.arg2 = result;
                        handler.sendMessage(msg);

                    }
                }).start();
            }
        };
        SMSSDK.registerEventHandler(eh); //注册短信回调
    }


    /**
     * 注册 动态权限选择回调
     *
     * @param requestCode  请求码
     * @param permissions  权限列表
     * @param grantResults 返回值
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the platform callback to PermissionGen, which invokes the method annotated for
        // request code 100 for success or failure.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        // Marks the SDK handler as registered so onDestroy knows to unregister it.
        permissionOpen = true;
        initSMSSDK();
    }

    // 权限获取失败，提示后关闭页面
    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        hud.showInfoWithStatus("电话或短信权限获取失败, 无法开始注册");
        // The screen closes only when the message is dismissed, so the user sees why it is
        // closing.
        hud.setOnDismissListener(new HUD.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when permission was refused, because no handler was registered in that case.
        if (permissionOpen) {
            SMSSDK.unregisterAllEventHandler();
        }

    }


}
