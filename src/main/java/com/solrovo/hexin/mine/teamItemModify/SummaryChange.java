/*
 * Edits a team's summary text and saves it to the server. A text watcher strips slashes, newlines
 * and tabs as the user types and keeps a remaining-character counter. The title-bar save action
 * checks the text and the network, and a background thread then sends the URL-encoded text for the
 * team id from the intent. The handler reads the reply's status on the main thread; on success it
 * returns the new text to the calling screen with result code 4 once the success notice closes.
 */
package com.solrovo.hexin.mine.teamItemModify;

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

/**
 * 修改球队简介页面
 */


public class SummaryChange extends TitleBarActivity{

    /**
     * Set on the main thread before the worker starts, and read again in the handler to return the
     * saved text.
     */
    private String summary;
    private HUD hud;
    private EditText etSummary;
    private TextView tvNum;
    /**
     * Used only for the counter: the number shown is this minus the current length, so 10
     * characters show 117.
     */
    private int mMaxLength = 127;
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
        etSummary.addTextChangedListener(new TextWatcher() {
            private int cou = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This value from before and count is replaced by the full length below once
                // filtering is done.
                cou = before + count;
                String editable = etSummary.getText().toString();
                String str = stringFilter(editable);
                // Rewriting the text fires this watcher again, but the filtered text then equals
                // itself, so the second pass changes nothing; the caret is moved to the end after
                // the rewrite.
                if(!editable.equals(str)){
                    etSummary.setText(str);
                    etSummary.setSelection(etSummary.length());
                }
                cou = etSummary.length();
            }
            @Override
            public void afterTextChanged(Editable s) {
                tvNum.setText(String.valueOf(mMaxLength - cou));
            }
        });
    }
    /**
     * 去掉斜杠、换行和制表符
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // Each slash, line feed and tab is removed wherever it appears, so "a/b\tc" becomes "abc".
        String regEx = "[/\n\t]"; // 用来过滤斜杠、换行和制表符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    @Override
    protected void onAction() {
        if (CheckUtil.isNetworkConnected()){
            summary = etSummary.getText().toString();
            // Only an empty field is refused, since the text was already filtered while typing.
            if (summary.length()>0){
                changeSummary();
            }else {
                hud.showInfoWithStatus("信息不能为空");
            }
        }else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    private void changeSummary(){
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Encoding as UTF-8 keeps characters such as & or spaces from breaking the
                    // query string.
                    String newsummary = URLEncoder.encode(summary,"UTF-8");
                    String json = HttpApi.readJson("action=update&type=team&uid="+ App.currentUser.getUid()+"&targetTeamId="+getIntent().getStringExtra("tid")+"&token="+App.currentUser.getToken()+"&summary="+newsummary);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    // what is left at zero, because the handler goes only by the reply's status.
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hud.showErrorWithStatus("保存失败");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Weak reference, so a late reply does not keep a closed screen alive; replies that arrive
     * after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SummaryChange> weakReference;

        private MyHandler(SummaryChange summaryChange) {
            weakReference = new WeakReference<>(summaryChange);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SummaryChange summaryChange = weakReference.get();
            if (summaryChange != null) {
                JSONObject data = (JSONObject) msg.obj;
                switch (data.optString("status")) {
                    case "ok":
                        // The result is delivered and the screen finished only after the success
                        // notice is dismissed, so the user sees the notice first.
                        summaryChange.hud.setOnDismissListener(new HUD.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                //通过Intent 发送
                                Intent intent = new Intent();
                                intent.putExtra("result",summaryChange.summary);
                                // Result code 4, with the new text under "result", for the calling
                                // screen.
                                summaryChange.setResult(4,intent);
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
}
