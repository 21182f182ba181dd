/*
 * Collects free-text feedback, shows a live character count, and when the title-bar action fires
 * it checks the network and checks that text was entered. It then sends the text, app version and
 * device name to the server from a background thread. The reply goes through a main-thread Handler
 * to loadStatus, which shows a success notice that closes the screen when dismissed, or a generic
 * error. The fields description, softVersion and deviceName are filled on the main thread in
 * onAction and then read by the upload thread; that thread also overwrites description with its
 * encoded form.
 */
package com.solrovo.hexin.mine.settingItem;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Feedback extends TitleBarActivity {

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // replaceStr is the count label's original layout text, used as a format pattern, so
            // each edit re-renders it with the current length; typing 12 characters formats it
            // with 12.
            tvCount.setText(String.format(replaceStr, s.length()));
        }
    };

    /**
     * Re-read from the edit box on each action, so the encoded value the upload thread writes back
     * never feeds a later upload.
     */
    private String description;

    private String softVersion;

    private String deviceName;

    private EditText tvDescription;

    private TextView tvCount;

    /**
     * Holds the count label's format pattern; it must be read before the label is first
     * overwritten, or the pattern is lost.
     */
    private String replaceStr;

    private HUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hud = new HUD(this);
        setTitle("反馈建议");
        setView(R.layout.setting_feedback);

        tvDescription = (EditText) findViewById(R.id.description);
        tvCount = (TextView) findViewById(R.id.count);

        tvDescription.addTextChangedListener(textWatcher);

        replaceStr = tvCount.getText().toString();
        // Shows the pattern formatted with 0 until the first edit fires the watcher.
        tvCount.setText(String.format(replaceStr, 0));

        setActionEnable(true);
        setActionType(ActionType.release);
    }

    @Override
    public void onAction() {

        // Without a connection no thread is started; only the failure notice is shown.
        if (CheckUtil.isNetworkConnected()) {
            description = tvDescription.getText().toString();
            if (description.length() != 0 && !description.isEmpty()) {
                softVersion = AppUtil.getVersion();
                deviceName = AppUtil.getDeviceName();
                upload();
            } else {
                // Empty text sends nothing and shows a prompt instead.
                hud.showInfoWithStatus("您好像没有填写内容");
            }
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }

    }

    private void upload() {
        // The masked progress HUD stays up until loadStatus replaces it with a success or error
        // notice.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        // 开启上传线程
        new Thread(new Runnable() {
            String json;
            String param;
            JSONTokener jsonTokener;
            JSONObject jsonObject;
            Message msg;

            @Override
            public void run() {
                try {
                    // Encoding keeps characters such as & or = in the text from splitting the
                    // query; if encoding throws, the raw text is sent.
                    description = URLEncoder.encode(description, "utf8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                param = "action=setData&type=feedback" +
                        "&description=" + description +
                        "&softVersion=" + softVersion +
                        "&deviceName=" + deviceName;
                // The uid parameter is added only for a logged-in user; anonymous feedback omits
                // it.
                if (CheckUtil.isLogin()) {
                    param += "&uid=" + App.currentUser.getUid();
                }

                try {
                    json = HttpApi.readJson(param);
                    jsonTokener = new JSONTokener(json);
                    // A reply that is not a JSON object throws here and is handled by the catch
                    // below.
                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    msg = new Message();
                    msg.obj = jsonObject;
                    // The reply is passed to the main-thread handler because loadStatus touches
                    // the HUD. On any network or parse failure an empty object is posted, so
                    // loadStatus shows the generic error.
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(0, new JSONObject()));
                }
            }
        }).start();
    }

    /**
     * Handler有序的队列消息机制
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The no-argument Handler is bound to the looper of the thread that builds the
            // activity, so this runs on the main thread.
            loadStatus((JSONObject) msg.obj);
        }
    };

    private void loadStatus(JSONObject jsonObject) {
        // optString gives an empty string for a missing key, so the empty object posted on failure
        // reaches the default branch.
        String status = jsonObject.optString("status");
        switch (status) {
            case "ok":
                // The listener is set before the success notice is shown, so the screen closes
                // only after that notice is dismissed.
                hud.setOnDismissListener(new HUD.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Feedback.this.finish();
                    }
                });
                hud.showSuccessWithStatus("提交成功, 感谢您的建议");
                break;
            default:
                hud.showErrorWithStatus("发生未知错误");
                break;
        }
    }
}
