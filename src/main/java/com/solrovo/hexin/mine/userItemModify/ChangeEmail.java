/*
 * Edits the user's email address. Save checks the network and validates the typed address with
 * CheckPost.isEmail. A worker thread then sends the address URL-encoded and passes the parsed JSON
 * reply to MyHandler on the main thread. On an ok status, the handler shows a success HUD. Once
 * that HUD is dismissed, the address goes back to the caller with result code 6.
 */
package com.solrovo.hexin.mine.userItemModify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangeEmail extends TitleBarActivity {

    private EditText etEmail;
    private String email;
    private HUD hud;
    /**
     * Built while the activity is constructed on the main thread, so replies and posted error
     * runnables run there. It reaches the activity only through a weak reference.
     */
    private final MyHandler handler = new MyHandler(ChangeEmail.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_change_email);
        setTitle("修改邮箱");
        hud = new HUD(ChangeEmail.this);
        setActionEnable(true);
        setActionType(TitleBarActivity.ActionType.save);
        etEmail = (EditText) findViewById(R.id.email);
        etEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    protected void onActionBack() {
        // Finishes without calling setResult, so the caller receives the default RESULT_CANCELED
        // and no result extra.
        finish();
    }

    @Override
    protected void onAction() {
        if (CheckUtil.isNetworkConnected()){
            checkEmail();
        }else{
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    private void checkEmail() {
        // Kept in the email field, which both the worker thread and the success handler read, so
        // the address sent and the address returned are the same.
        email = etEmail.getText().toString();
        if (CheckPost.isEmail(email)) {
            changeEmail();
        } else {
            hud.showInfoWithStatus("请输入正确的邮箱地址");
        }
    }

    private void changeEmail() {
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String emailEncode = null;
                try {
                    emailEncode = URLEncoder.encode(email, "UTF-8");
                    String content = "action=update&type=userData" +
                            "&uid=" + App.currentUser.getUid() +
                            "&token=" + App.currentUser.getToken() +
                            "&email=" + emailEncode;
                    String path = HttpApi.readJson(content);
                    JSONTokener tokener = new JSONTokener(path);
                    // A reply that is not a JSON object fails this cast and, like a network error,
                    // reaches the catch block, which shows a generic error HUD.
                    JSONObject object = (JSONObject) tokener.nextValue();

                    Message msg = new Message();
                    msg.obj = object;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hud.showErrorWithStatus(getString(R.string.toast_error));
                        }
                    });
                }
            }
        }).start();
    }

    private static class MyHandler extends Handler {
        private WeakReference<ChangeEmail> weakReference;

        private MyHandler(ChangeEmail changeEmail) {
            weakReference = new WeakReference<>(changeEmail);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ChangeEmail changeEmail = weakReference.get();
            if (changeEmail != null) {
                JSONObject object = (JSONObject) msg.obj;
                String result = object.optString("status");
                switch (result) {
                    case "ok":
                        // Registering this before showing success delays setResult and finish
                        // until the success message is dismissed.
                        changeEmail.hud.setOnDismissListener(new HUD.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Intent intent = new Intent();
                                intent.putExtra("result", changeEmail.email);
                                changeEmail.setResult(6, intent);
                                changeEmail.finish();
                            }
                        });
                        changeEmail.hud.showSuccessWithStatus(changeEmail.getString(R.string.toast_modify_success));

                        break;
                    case "limit":
                        // A limit status is handed to Action.reLogin, and nothing here finishes
                        // this screen.
                        Action.reLogin();
                        break;
                    case "error":
                        changeEmail.hud.showErrorWithStatus(changeEmail.getString(R.string.toast_error));
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
