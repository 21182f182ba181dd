/*
 * Edits a team's name. A text watcher strips certain characters as the user types and caps the
 * length at mMaxLength. On save, the name is stripped of spaces, URL-encoded and sent on a worker
 * thread. The worker posts the parsed reply as a JSONObject to a static weakly-referencing
 * handler, and any exception becomes {"status":"error"}. On "ok", the new name is returned in the
 * "result" extra with result code 1 after the success HUD is dismissed.
 */
package com.solrovo.hexin.mine.teamItemModify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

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
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;
import org.json.JSONTokener;

//修改队名名称
@SuppressWarnings("ALL")
public class NameChange extends TitleBarActivity {

    private HUD hud;
    private String name;
    private EditText etName;
    /**
     * Limit counted in String length, i.e. UTF-16 units.
     */
    private int mMaxLength = 8;
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_name_change);
        setTitle("修改名称");
        hud = new HUD(this);
        setActionEnable(true);
        setActionType(ActionType.save);
        etName = (EditText) findViewById(R.id.name);
        etName.addTextChangedListener(new TextWatcher() {
            // After onTextChanged this holds the field length after filtering; afterTextChanged
            // compares it with mMaxLength.
            private int cou = 0;
            int selectionEnd = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Overwritten before onTextChanged returns; only the length set further down is
                // used.
                cou = before + count;
                String editable = etName.getText().toString();
                String str = stringFilter(editable);
                if (!editable.equals(str)) {
                    // setText runs this watcher again. The second pass finds no disallowed
                    // characters, so the text is not set again and the recursion ends.
                    etName.setText(str);
                }
                // Puts the caret at the end, so the selection end read in afterTextChanged is the
                // end of the text.
                etName.setSelection(etName.length());
                cou = etName.length();
            }

            @Override
            public void afterTextChanged(Editable s) {

                // For example, pasting 10 characters gives cou 10, which is over 8, and delete(8,
                // 10) keeps the first 8.
                if (cou > mMaxLength) {

                    selectionEnd = etName.getSelectionEnd();
                    s.delete(mMaxLength, selectionEnd);
                }
            }
        });
    }

    @Override
    protected void onAction() {
        if (CheckUtil.isNetworkConnected()) {
            // Only ASCII spaces are removed, so a name made only of spaces becomes empty and is
            // rejected.
            name = etName.getText().toString().replaceAll(" ", "");
            if (!name.equals("")) {
                changeName();
            } else {
                hud.showErrorWithStatus("用户名不能为空");
            }
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    // 去掉名称中的特殊字符
    public static String stringFilter(String str) throws PatternSyntaxException {
        // Matches slash, colon, asterisk, question mark, angle brackets, pipe, double quote,
        // newline and tab. The doubled backslash escapes the colon in the regex, so a backslash
        // itself is not removed.
        String regEx = "[/\\:*?<>|\"\n\t]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    //修改队名接口
    private void changeName() {
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json;
                try {
                    // Encoded so that characters such as "&" or non-ASCII text arrive as part of
                    // the name value.
                    String encodedName = URLEncoder.encode(name, "UTF-8");
                    // The team id is the "tid" extra of the management screen.
                    json = HttpApi.readJson("action=update&type=footballTeamData" + "&uid="
                            + App.currentUser.getUid() + "&tid=" + getIntent().getStringExtra("tid") + "&token=" + App.currentUser.getToken() + "&name=" + encodedName);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    // If the request or the parse throws, an "error" status is posted instead.
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    // Gives the handler a JSONObject on every path, so its cast and status switch
                    // always have an object to work with.
                    msg.obj = new JSONObject(Collections.singletonMap("status", "error"));
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private static class MyHandler extends Handler {
        private WeakReference<NameChange> weakReference;

        private MyHandler(NameChange nameChange) {
            weakReference = new WeakReference<>(nameChange);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final NameChange nameChange = weakReference.get();
            if (nameChange != null) {
                // Statuses other than the three below do nothing.
                switch (((JSONObject) msg.obj).optString("status")) {
                    case "ok":
                        nameChange.hud.setOnDismissListener(new HUD.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Intent intent = new Intent();
                                // name was set on the main thread in onAction before the request
                                // started, and is read here on the main thread again.
                                intent.putExtra("result", nameChange.name);
                                nameChange.setResult(1, intent);
                                nameChange.finish();
                            }
                        });
                        nameChange.hud.showSuccessWithStatus(nameChange.getString(R.string.toast_modify_success));
                        break;
                    case "limit":
                        Action.reLogin();
                        break;
                    case "error":
                        nameChange.hud.showErrorWithStatus(nameChange.getString(R.string.toast_error));
                        break;
                }
            }
        }
    }
}
