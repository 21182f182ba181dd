/*
 * Resets the password for a registered mobile number using an SMS code, with two server round
 * trips. The renew button checks with the server that the number is registered. If it is, it asks
 * the SMS SDK to text a code and starts a 60-second cooldown. The next button checks the number
 * again and then posts the new password with the typed code. Worker threads and the SDK callback
 * hand their results to the main thread through the one handler, keyed by msg.what. The SMS SDK is
 * set up only after the phone and SMS permissions are granted, or at once on older API levels.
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
import com.solrovo.hexin.mine.SettingActivity;
import com.solrovo.hexin.mine.settingItem.SafeCenter;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.CheckPost;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 重置密码输入验证码和新密码
 */

public class ForgetPassword extends TitleBarActivity {

    /**
     * Set to the running instance in onCreate. onDestroy clears it only while it still refers to
     * this instance, so a newer instance's reference survives.
     */
    public static ForgetPassword forgetPasswordActivity;
    private EditText tvMobile, tvCheckCode, tvPassword;  //输入手机号 验证码 密码
    private Button btnNext, btnRenew;
    private HUD hud;
    /**
     * True once initSMSSDK has run; onDestroy unregisters the SDK handlers only in that case.
     */
    private boolean permissionOpen = false;  //是否已经获取到权限
    /**
     * Read from the mobile field on every button click and used as the account name by the worker
     * threads.
     */
    private String username;
    /**
     * Taken from the fields only on the next click; asyncData sends both to the server.
     */
    private String password, checkCode;
    private final String APPKEY = "YOUR_SMSSDK_APP_KEY";
    private final String APPSECRET = "YOUR_SMSSDK_APP_SECRET";
    /**
     * Cooldown for the renew button: 60 s in 1 s ticks, each showing whole seconds left by integer
     * division, e.g. 42,300 ms left shows the label with (42). When it finishes, the button is
     * enabled again and the count is dropped.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnRenew.setEnabled(false);
            btnRenew.setText(getString(R.string.action_code_renew) + "(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            btnRenew.setEnabled(true);
            btnRenew.setText(getString(R.string.action_code_renew));
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and every case runs there. msg.what selects the branch: a button id for checkUser
     * replies, 3 for the asyncData reply, and anything else is an SMS SDK event, whose messages
     * leave what at 0.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event;
            switch (msg.what) {
                case R.id.next:
                    alert((JSONObject) msg.obj, R.id.next);
                    break;
                case R.id.renew:
                    alert((JSONObject) msg.obj, R.id.renew);
                    break;
                case 3:  //verification update
                    verification((JSONObject) msg.obj);
                    break;
                default:
                    int result;
                    Object data;
                    // arg1 and arg2 carry the SDK event and result as packed by the EventHandler
                    // in initSMSSDK.
                    event = msg.arg1;
                    result = msg.arg2;
                    data = msg.obj;
                    Log.e("event", "event=" + event);
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        // Code submission through the SDK is not acted on; the typed code is
                        // judged by the server in the asyncData reply instead.
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {

                        } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            // Confirms the text was sent and keeps the renew button locked under
                            // the cooldown.
                            hud.showSuccessWithStatus("验证码已经发送");
                            btnRenew.setEnabled(false);
                            timer.start();
                        } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                            //返回支持发送验证码的国家列表

                            Toast.makeText(getApplicationContext(),
                                    "获取国家列表成功", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any result that is not complete, for any event, ends here with this same
                        // message.
                        hud.showInfoWithStatus("验证失败,请核对验证码");
                    }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hud = new HUD(this);
        setView(R.layout.find_password);
        setTitle("找回密码");
        forgetPasswordActivity = this;
        tvMobile = (EditText) findViewById(R.id.mobile);
        tvCheckCode = (EditText) findViewById(R.id.check_code);
        tvPassword = (EditText) findViewById(R.id.password);
        btnNext = (Button) findViewById(R.id.next);
        btnNext.setText("完成");
        btnRenew = (Button) findViewById(R.id.renew);
        btnRenew.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // From Android 6 on, these permissions are granted at runtime. PermissionGen reports back
        // to doSomething or doFailSomething under request code 100, and initSMSSDK waits for
        // success.
        if (AppUtil.getSDKVersionNumber() >= Build.VERSION_CODES.M) {
            PermissionGen.with(this)
                    .addRequestCode(100)
                    .permissions(
                            Manifest.permission.RECEIVE_SMS,
                            Manifest.permission.READ_PHONE_STATE)
                    .request();
        } else {
            // On older API levels no runtime grant is needed, so the SDK starts at once.
            permissionOpen = true;
            initSMSSDK();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.renew:
                username = tvMobile.getText().toString();
                // Only the renew path checks the number's format. The button stays disabled until
                // the cooldown finishes, or until a failure in alert or checkUser enables it
                // again.
                if (CheckPost.isMobile(username)) {
                    btnRenew.setEnabled(false);
                    checkUser(R.id.renew);
                } else
                    hud.showInfoWithStatus("手机号码不正确,请重新填写");
                break;
            case R.id.next:
                username = tvMobile.getText().toString();
                password = tvPassword.getText().toString();
                checkCode = tvCheckCode.getText().toString();
                // The next path only checks that all three fields are non-empty; the account check
                // then runs again before the password is posted.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(checkCode)) {
                    checkUser(R.id.next);
                } else {
                    hud.showInfoWithStatus("好像有信息没有填完");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registers a callback that forwards each SDK event to the handler: event in arg1, result in
     * arg2, data in obj, and what left at 0. The extra thread only calls sendMessage; delivery
     * still happens on the main looper.
     */
    private void initSMSSDK() {
        SMSSDK.initSDK(this, APPKEY, APPSECRET);
        //注册一个事件回调，用于处理发送验证码和提交验证码的结果
        EventHandler eh = new EventHandler() {
            public void afterEvent(final int event, final int result, final Object data) {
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
        SMSSDK.registerEventHandler(eh);

    }


    /**
     * Acts on the account check reply for the button named by what. empty means the number is
     * unknown. ok continues the flow: for renew it texts a code with country code 86, and for next
     * it posts the new password. Any other status is an error. Renew is enabled again on both
     * failure paths because onClick disabled it.
     */
    private void alert(JSONObject jsonObject, int what) {
        switch (jsonObject.optString("status")) {
            case "empty":
                hud.showInfoWithStatus("此手机号未注册,快去注册吧");
                if (what == R.id.renew)
                    btnRenew.setEnabled(true);
                break;
            case "ok":
                if (what == R.id.renew) {//重新发送验证码
                    SMSSDK.getVerificationCode("86", username);
                    timer.start();
                } else if (what == R.id.next) {
                    asyncData();
                }
                break;
            default:
                hud.showErrorWithStatus("发生未知错误");
                if (what == R.id.renew)
                    btnRenew.setEnabled(true);
                break;
        }

    }

    /**
     * Asks the server on a worker thread, behind a masked HUD, whether username is registered. The
     * parsed object goes back with what set to the caller's button id, so alert knows which path
     * to continue. A network failure, or a reply that is not a JSON object, falls into the catch.
     * The catch posts the error message and the renew re-enable back to the main thread.
     */
    private void checkUser(final int what) {
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        new Thread(new Runnable() {
            JSONObject jsonObject;
            String json;

            @Override
            public void run() {
                try {
                    json = HttpApi.readJson("action=check&type=username&username=" + username);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.what = what;
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hud.showErrorWithStatus("发生未知错误");
                            if (what == R.id.renew)
                                btnRenew.setEnabled(true);
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Handles the password update reply. On ok, a logged-in user is logged out. After a 2 s timer
     * the settings and safe-center screens are closed if their static references are set, this
     * screen finishes and the login screen opens. A user who is not logged in just sees the
     * success message, and the screen finishes after 2 s. noMatch means the server rejected the
     * code.
     */
    private void verification(JSONObject json) {
        switch (json.optString("status")) {
            case "ok":
                if (CheckUtil.isLogin()) {
                    Action.logout();
                    hud.showSuccessWithStatus("密码修改成功,请重新登录");
                    // Only onFinish does anything; 2000 ms with 1000 ms ticks just delays it by
                    // about two seconds.
                    new CountDownTimer(2000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            if (SettingActivity.settingActivity != null)
                                SettingActivity.settingActivity.finish();
                            if (SafeCenter.safeCenter != null)
                                SafeCenter.safeCenter.finish();
                            finish();
                            startActivity(new Intent(getContext(), Login.class));
                        }
                    }.start();
                } else {
                    hud.showSuccessWithStatus("密码设置成功");
                    new CountDownTimer(2000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            finish();
                        }
                    }.start();
                }
                break;
            case "noMatch":
                hud.showErrorWithStatus("验证码不正确");
                break;
            case "error":
                hud.showErrorWithStatus("密码修改失败,发生未知错误");
                break;
            case "busy":
                hud.showInfoWithStatus("服务器繁忙,请稍后再试");
                break;
            default:
                hud.showErrorWithStatus("发生未知错误");
                break;
        }
    }

    /**
     * Posts the new password with the typed code on a worker thread. Only the password is
     * URL-encoded as UTF-8, e.g. a + or & in it is sent as %2B or %26 rather than splitting the
     * query. The parsed reply reaches the handler with what 3; any failure posts a generic error.
     */
    private void asyncData() {
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        new Thread(new Runnable() {
            JSONObject jsonObject;
            String str, json;

            @Override
            public void run() {
                try {
                    str = "action=update&deviceType=1&type=password&mobile="
                            + username + "&password=" + URLEncoder.encode(password, "UTF-8")
                            + "&checkCode=" + checkCode;
                    json = HttpApi.readJson(str);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hud.showErrorWithStatus("发生未知错误");
                        }
                    });
                }

            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to PermissionGen, which calls the method annotated for request code 100
        // that matches the outcome.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        // Marks the SDK as registered so that onDestroy will unregister it.
        permissionOpen = true;
        initSMSSDK();
    }

    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        hud.showInfoWithStatus("电话或短信权限获取失败, 无法开始注册");
        // The screen closes once the message is dismissed; without the SDK no code can be sent.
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
        // Cancelling keeps pending ticks from touching the button after the activity is gone.
        timer.cancel();
        if (forgetPasswordActivity == this)
            forgetPasswordActivity = null;
        // Unregisters only if initSMSSDK actually ran, that is, the permissions were granted or
        // not needed.
        if (permissionOpen)
            SMSSDK.unregisterAllEventHandler();
    }
}
