/*
 * Lets the user edit a club's text summary and save it to the server. A text watcher strips
 * slashes, newlines and tabs as the user types and keeps a remaining-character counter current.
 * The save action checks connectivity and non-empty input, then a worker thread sends the
 * URL-encoded summary with the club id from the "cid" extra. The JSON reply reaches the main
 * thread through a handler holding a weak reference to the screen, which shows the outcome and, on
 * success, returns the new text to the caller with result code 4.
 */
package com.solrovo.hexin.mine.fansItemModify;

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

public class ClubSummaryChange extends TitleBarActivity {
    private String summary;
    /**
     * Only feeds the counter shown in tvNum: with 20 characters typed it shows 127 - 20 = 107.
     */
    private int mMaxLength = 127; // 最大字数
    private TextView tvNum;
    private HUD hud;
    private EditText etSummary;
    /**
     * Created with the activity, so it exists before any save starts; replies sent from the worker
     * thread are handled on the looper it was built on.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_summary_change);
        setTitle("修改介绍");
        hud = new HUD(this);
        setActionEnable(true);
        setActionType(ActionType.save);
        etSummary = (EditText) findViewById(R.id.summary);
        tvNum = (TextView) findViewById(R.id.num);

        etSummary.setHint("此处填写您球队的简介");
        // 过滤输入内容并更新剩余字数
        etSummary.addTextChangedListener(new TextWatcher() {
            private int cou = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                cou = before + count;
                String editable = etSummary.getText().toString();
                String str = stringFilter(editable);
                if (!editable.equals(str)) {
                    // Replacing the text re-enters this listener, but the second pass finds
                    // nothing to strip, so the recursion stops after one level; the selection call
                    // then puts the cursor back at the end of the filtered text.
                    etSummary.setText(str);
                    // 设置新的光标所在位置
                    etSummary.setSelection(etSummary.length());
                }
                // Taken after filtering, so afterTextChanged counts the text actually kept rather
                // than the raw input.
                cou = etSummary.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvNum.setText(String.valueOf(mMaxLength - cou));
            }
        });
    }

    /**
     * 此方法为用户的输入信息进行过滤去除特殊字符
     * 过滤掉斜杠、换行符、水平制表符
     *
     * @param str 用户输入的信息
     * @return 过滤后的信息
     * @throws PatternSyntaxException
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // The character class matches a single slash, newline or tab, and replaceAll removes each
        // occurrence, so "a/b\tc" becomes "abc"; this constant pattern compiles, so the declared
        // exception does not come from it.
        String regEx = "[/\n\t]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }


    @Override
    protected void onAction() {
        if (CheckUtil.isNetworkConnected()) {
            summary = etSummary.getText().toString();
            // The check is on the raw length, so text made only of spaces counts as non-empty and
            // is sent.
            if (summary.length() > 0) {
                changeSummary();
            } else {
                hud.showInfoWithStatus("信息不能为空");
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
                    // UTF-8 URL encoding keeps characters such as '&', '=' or Chinese text from
                    // breaking the query string; uid, token and cid are inserted as they are.
                    String encodedSummary = URLEncoder.encode(summary, "UTF-8");
                    String json = HttpApi.readJson("action=update&type=club&uid=" + App.currentUser.getUid() + "&targetClubId="
                            + getIntent().getStringExtra("cid") + "&token=" + App.currentUser.getToken()
                            + "&summary=" + encodedSummary);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    // A reply that is not a JSON object throws ClassCastException here, which the
                    // catch below turns into the same failure as a network error.
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An empty message carries a null obj, which the handler reports as a failed
                    // save.
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Static with a weak reference so a pending reply does not keep a closed screen alive; if the
     * screen has been collected the message is dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<ClubSummaryChange> weakReference;

        private MyHandler(ClubSummaryChange summaryChange) {
            weakReference = new WeakReference<>(summaryChange);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ClubSummaryChange summaryChange = weakReference.get();
            if (summaryChange == null) {
                return;
            }

            JSONObject json = (JSONObject) msg.obj;
            if (json == null) {
                summaryChange.hud.showErrorWithStatus("保存失败");
                return;
            }
            // Only these three statuses act; any other value leaves the handler doing nothing.
            switch (json.optString("status")) {
                case "ok":
                    // The listener is set before the success status is shown, so the screen closes
                    // only once that status is dismissed.
                    summaryChange.hud.setOnDismissListener(new HUD.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            Intent intent = new Intent();
                            intent.putExtra("result", summaryChange.summary);
                            // Result code 4 is what FootballClubManage.onActivityResult switches
                            // on to copy the "result" extra into its summary view.
                            summaryChange.setResult(4, intent);
                            summaryChange.finish();
                        }
                    });
                    summaryChange.hud.showSuccessWithStatus(summaryChange.getString(R.string.toast_modify_success));
                    break;
                case "limit":
                    Action.reLogin();
                    break;
                case "error":
                    summaryChange.hud.showErrorWithStatus("保存失败");
                    break;
            }
        }
    }
}
