/*
 * Edits the user's real name and saves it to the server. As the user types, a TextWatcher removes
 * a fixed set of characters and caps the field at mMaxLength. onAction strips spaces and rejects
 * an empty result before changeName sends the URL-encoded name from a worker thread. MyHandler
 * receives the parsed reply on the UI thread and returns the saved name with result code 1 once
 * the success HUD is dismissed. Failures before a reply arrives post an error HUD.
 */
package com.solrovo.hexin.mine.userItemModify;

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
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangeName extends TitleBarActivity {

    private EditText etName;
    private HUD hud;
    private final MyHandler handler = new MyHandler(this);
    /**
     * afterTextChanged trims the field back to this many characters.
     */
    private int mMaxLength=8;
    /**
     * onAction sets this before the thread starts, so the worker encodes it and MyHandler returns
     * it, and both see the same space-free text.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hud = new HUD(this);
        setView(R.layout.activity_change_name);
        setTitle("修改姓名");

        etName = (EditText) findViewById(R.id.name);

        setActionEnable(true);
        setActionType(TitleBarActivity.ActionType.save);
        etName.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void onAction() {
        if(CheckUtil.isNetworkConnected()){
            // Only the ASCII space is removed, wherever it appears, so "A B" is saved as "AB" and
            // other whitespace stays.
            name = etName.getText().toString().replaceAll(" ", "");
            if (!name.equals("")) {
                changeName();
            } else {
                // A separate one-off SVProgressHUD shows this message instead of hud.
                new SVProgressHUD(getContext()).showErrorWithStatus("用户名不能为空", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            }
        }else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }

    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        private int cou = 0;
        int selectionEnd = 0;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            cou = before + count;
            String editable = etName.getText().toString();
            String str = stringFilter(editable);
            // setText fires this watcher again, but the filtered text is then unchanged by the
            // filter, so this check stops a second setText and ends the recursion.
            if (!editable.equals(str)) {
                etName.setText(str);
            }
            // The cursor moves to the end after every change, including after the filter rewrites
            // the text.
            etName.setSelection(etName.length());
            // cou ends up as the full length, and afterTextChanged compares it with mMaxLength.
            cou = etName.length();
        }
        @Override
        public void afterTextChanged(Editable s) {
            // This deletes from index mMaxLength up to the cursor. For example, typing a ninth
            // letter at the end of "abcdefgh" gives delete(8, 9), which leaves "abcdefgh".
            if (cou > mMaxLength) {
                selectionEnd = etName.getSelectionEnd();
                s.delete(mMaxLength, selectionEnd);
            }
        }
    };
    /**
     * It removes every /, :, *, ?, <, >, |, ", newline and tab. Inside the character class "\:" is
     * an escaped colon, so a backslash itself is kept. The pattern is compiled again on every
     * call.
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[/\\:*?<>|\"\n\t]";
        Pattern p = Pattern.compile(regEx);
        return p.matcher(str).replaceAll("");
    }


    private void changeName() {
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // UTF-8 encoding lets non-ASCII names and characters such as & travel in the
                    // query as one realname value.
                    String name1 = URLEncoder.encode(name, "UTF-8");
                    String action = "action=update&type=userData&uid=" + App.currentUser.getUid()
                            + "&token=" + App.currentUser.getToken()
                            + "&realname=" + name1 ;
                    String json = HttpApi.readJson(action);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                    Message msg = new Message();
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    // The error HUD takes the same UI-thread route as the reply, and is used when
                    // encoding, the request or parsing throws.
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


    private static class MyHandler extends Handler{

        private WeakReference<ChangeName> weakReference;

        private MyHandler(ChangeName changeName) {
            weakReference = new WeakReference<>(changeName);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ChangeName changeName = weakReference.get();
            if (changeName != null) {
                // An unknown or missing status matches no case and is ignored.
                String state = ((JSONObject) msg.obj).optString("status");
                switch (state) {
                    case "ok":
                        changeName.hud.setOnDismissListener(new HUD.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Intent intent = new Intent();
                                intent.putExtra("result", changeName.name);
                                changeName.setResult(1, intent);
                                changeName.finish();
                            }
                        });
                        changeName.hud.showSuccessWithStatus(changeName.getString(R.string.toast_modify_success));
                        break;
                    case "error":
                        changeName.hud.showErrorWithStatus(changeName.getString(R.string.toast_error));
                        break;
                    case "limit":
                        Action.reLogin();
                        break;
                }
            }
        }
    }

}
