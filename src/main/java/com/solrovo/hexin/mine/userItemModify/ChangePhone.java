/*
 * Changes the account's mobile number in two steps. The send-code button asks SMSSDK to text a
 * code to the entered number, and save posts the number and code in one background request. SDK
 * callbacks and the server reply both go to MyHandler, told apart by the SMS and SAVE message
 * codes, so HUD updates run on the handler's thread. mobile is set before the request starts and
 * read again by the handler to update App.currentUser and the result.
 */
package com.solrovo.hexin.mine.userItemModify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckPost;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * Binds a new mobile number: an SMS code is requested for it, then update/userData sends the
 * number with that code. On success the number goes back to UserModifyActivity with result code 5
 * under "result".
 */
public class ChangePhone extends TitleBarActivity {
    /**
     * SDK credentials passed to SMSSDK.initSDK in onCreate.
     */
    private final String APPKEY = "YOUR_SMSSDK_APP_KEY";
    private final String APPSECRET = "YOUR_SMSSDK_APP_SECRET";
    /**
     * Message what values: SMS marks SDK callbacks and SAVE marks the update reply.
     */
    private static final int SMS = 1;
    private static final int SAVE = 2;
    private EditText etMobile, etCheckCode;
    /**
     * The mobile set by a send-code click is overwritten on save, so the saved and returned number
     * is the one in the field at save time.
     */
    private String mobile, checkCode;
    private HUD hud;
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_change_phone);
        setTitle("修改手机号");
        setActionEnable(true);
        setActionType(ActionType.save);
        hud = new HUD(this);
        etMobile = (EditText) findViewById(R.id.change_phone_mobile);
        etCheckCode = (EditText) findViewById(R.id.change_phone_check_code);
        findViewById(R.id.change_phone_send_code).setOnClickListener(this);
        SMSSDK.initSDK(this, APPKEY, APPSECRET);
        // Forwards SDK callbacks with the event in arg1 and the result in arg2, so views are
        // touched only from the handler.
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                handler.sendMessage(handler.obtainMessage(SMS, event, result));
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.change_phone_send_code) {
            mobile = etMobile.getText().toString();
            if (CheckPost.isMobile(mobile)) {
                // Only a number that passes CheckPost.isMobile is sent, with country code 86.
                SMSSDK.getVerificationCode("86", mobile);
            } else {
                hud.showInfoWithStatus("手机号码不正确,请重新填写");
            }
        }
    }

    @Override
    protected void onAction() {
        if (!CheckUtil.isNetworkConnected()) {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
            return;
        }
        mobile = etMobile.getText().toString();
        checkCode = etCheckCode.getText().toString();
        // Both a valid number format and a non-empty code are required before anything is sent;
        // the server then checks the code.
        if (!CheckPost.isMobile(mobile) || checkCode.isEmpty()) {
            hud.showInfoWithStatus("好像有信息没有填完");
            return;
        }
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // obtainMessage tags the reply as SAVE. obj stays null on any failure, which falls
                // through to the generic error.
                Message msg = handler.obtainMessage(SAVE);
                try {
                    msg.obj = new JSONObject(HttpApi.readJson("action=update&type=userData&uid=" + App.currentUser.getUid()
                            + "&token=" + App.currentUser.getToken() + "&mobile=" + mobile + "&checkCode=" + checkCode));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes all SDK event handlers so that callbacks stop arriving once the screen is
        // destroyed.
        SMSSDK.unregisterAllEventHandler();
    }

    private static class MyHandler extends Handler {
        private final WeakReference<ChangePhone> weakReference;

        private MyHandler(ChangePhone changePhone) {
            weakReference = new WeakReference<>(changePhone);
        }

        @Override
        public void handleMessage(Message msg) {
            final ChangePhone activity = weakReference.get();
            if (activity == null) {
                return;
            }
            if (msg.what == SMS) {
                // Any SDK result that is not complete counts as a send failure. A complete result
                // shows a message only for the get-code event.
                if (msg.arg2 != SMSSDK.RESULT_COMPLETE) {
                    activity.hud.showErrorWithStatus("验证码发送失败");
                } else if (msg.arg1 == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    activity.hud.showSuccessWithStatus("验证码已经发送");
                }
                return;
            }
            String status = msg.obj == null ? "" : ((JSONObject) msg.obj).optString("status");
            if ("ok".equals(status)) {
                // The cached user is updated before the HUD appears, so the new number is in place
                // even before the screen finishes.
                App.currentUser.setMobile(activity.mobile);
                activity.hud.setOnDismissListener(new HUD.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        activity.setResult(5, new Intent().putExtra("result", activity.mobile));
                        activity.finish();
                    }
                });
                activity.hud.showSuccessWithStatus(activity.getString(R.string.toast_modify_success));
            } else if ("limit".equals(status)) {
                activity.hud.dismiss();
                Action.reLogin();
            } else if ("noMatch".equals(status)) {
                activity.hud.showErrorWithStatus("验证失败,请核对验证码");
            } else if ("registered".equals(status)) {
                activity.hud.showErrorWithStatus("此手机号已被注册");
            } else {
                activity.hud.showErrorWithStatus(activity.getString(R.string.toast_error));
            }
        }
    }
}
