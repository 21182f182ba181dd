/*
 * Lets the user edit their profile summary in a text box, with a live count of remaining
 * characters, and saves it to the server. A TextWatcher strips disallowed characters as the user
 * types and updates the counter. On save, onAction rejects an empty summary. changeSummary then
 * sends the encoded text on a background thread and posts the parsed reply to MyHandler on the UI
 * thread. On "ok", the summary is stored locally and on App.currentUser, a broadcast is sent, and
 * the activity finishes with result code 7.
 */
package com.solrovo.hexin.mine.userItemModify;

import android.content.Intent;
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
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangeSummary extends TitleBarActivity {

    private EditText etSummary;
    private TextView tvNum;
    /**
     * Used only for the remaining-count display.
     */
    private int mMaxLength = 127;
    private String summary;
    private HUD hud;

    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_change_summary);
        setTitle("修改简介");
        hud = new HUD(this);
        setActionEnable(true);
        setActionType(ActionType.save);
        etSummary = (EditText) findViewById(R.id.summary);
        tvNum = (TextView) findViewById(R.id.num);
        etSummary.addTextChangedListener(new TextWatcher() {
            // Ends each change holding the field's length after filtering, which afterTextChanged
            // subtracts from mMaxLength.
            private int cou = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cou = before+count;
                String str = etSummary.getText().toString();
                String mStr = stringFilter(str);
                // setText here fires this watcher again. On that nested pass the text is already
                // filtered, so it is not reset again and no loop occurs. The cursor is moved to
                // the end because setText would otherwise leave it at the start.
                if (!str.equals(mStr)) {
                    etSummary.setText(mStr);
                    etSummary.setSelection(etSummary.length());
                }
                // Overwrites the before+count value set above, so the counter always reflects the
                // filtered length. For example, typing "ab/c" leaves "abc" and the counter shows
                // 124.
                cou = etSummary.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvNum.setText(String.valueOf(mMaxLength - cou));
            }
        });
    }

    /**
     * Compiles the fixed pattern on every call. For example, "a/b\tc" becomes "abc".
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // 去掉斜杠、换行和制表符
        String regEx = "[/\n\t]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        return matcher.replaceAll("");
    }

    @Override
    protected void onAction() {
        if (CheckUtil.isNetworkConnected()) {
            summary = etSummary.getText().toString();
            // Only the exact empty string is refused; whitespace-only text is still sent.
            if (!summary.equals("")) {
                changeSummary();
            } else {
                new SVProgressHUD(getContext()).showInfoWithStatus("信息不能为空", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            }
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    private void changeSummary() {
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Encoded as UTF-8 so spaces, Chinese text and symbols survive the query
                    // string.
                    String mSummary = URLEncoder.encode(summary, "UTF-8");
                    String uid = App.currentUser.getUid();
                    String token = App.currentUser.getToken();
                    String json = HttpApi.readJson("action=update&type=userData&uid=" + uid + "&token=" + token + "&summary=" + mSummary);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure posts the error HUD directly, so handleMessage only receives
                    // successful parses.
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
        private WeakReference<ChangeSummary> weakReference;

        private MyHandler(ChangeSummary changeSummary) {
            weakReference = new WeakReference<>(changeSummary);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ChangeSummary changeSummary = weakReference.get();
            if (changeSummary != null) {
                // Every message comes from changeSummary's success path, so obj is always the
                // parsed JSONObject.
                JSONObject jsonObject = (JSONObject) msg.obj;
                String status = jsonObject.optString("status");
                switch (status) {
                    default:
                        break;
                    case "ok":
                        changeSummary.hud.setOnDismissListener(new HUD.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Runs after the success HUD is dismissed. The broadcast is sent
                                // before the "result" extra is added to the same Intent, which is
                                // then returned with result code 7.
                                Action.updateLocalUserData("summary", changeSummary.summary);
                                App.currentUser.setSummary(changeSummary.summary);
                                Intent intent = new Intent();
                                changeSummary.getContext().sendBroadcast(intent.setAction("updateUserLoginStatus"));
                                intent.putExtra("result", changeSummary.summary);
                                changeSummary.setResult(7, intent);
                                changeSummary.finish();
                            }
                        });
                        changeSummary.hud.showSuccessWithStatus(changeSummary.getString(R.string.toast_modify_success));
                        break;
                    case "limit":
                        // A "limit" status defers to Action.reLogin and leaves this screen open.
                        Action.reLogin();
                        break;
                    case "error":
                        changeSummary.hud.showErrorWithStatus(changeSummary.getString(R.string.toast_error));
                        break;
                }
            }
        }
    }
}
