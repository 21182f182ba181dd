/*
 * Lets the user set their sex by scrolling a wheel or tapping one of three labelled options, and
 * uploads it as a numeric code. Both inputs write the chosen text into tvSex. onAction turns that
 * text into a code ("男" to 1, "女" to 2, "保密" to 0) and passes it to upload. upload sends it on a
 * background thread, and MyHandler reads the reply's status on the UI thread. On "ok", the
 * activity finishes with result code 4 and the chosen text.
 */
package com.solrovo.hexin.mine.userItemModify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.mine.teamItemModify.widget.OnWheelChangedListener;
import com.solrovo.hexin.mine.teamItemModify.widget.WheelView;
import com.solrovo.hexin.mine.teamItemModify.widget.adapters.ArrayWheelAdapter;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangeSex extends TitleBarActivity implements OnWheelChangedListener {

    private WheelView mViewSex;
    private TextView tvSex,tvBoy,tvGirl,tvSecret;
    /**
     * Wheel labels in the same order as sexPosition, so wheel index i shows mSex[i].
     */
    private String[] mSex;
    private List<Sex> sexPosition;
    /**
     * Set by onClick but always recomputed from tvSex in onAction, so the label text decides what
     * gets uploaded.
     */
    private String sexTag;
    private HUD hud;
    /**
     * Bound to the main thread's looper because the activity is constructed there. The weak
     * reference lets the activity be collected while a request is still pending.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hud = new HUD(this);
        setView(R.layout.activity_change_sex);
        setTitle("修改性别");
        mViewSex = (WheelView) findViewById(R.id.change_sex);
        setActionEnable(true);
        setActionType(ActionType.save);
        // initSexData needs mViewSex already found, because it sets the wheel adapter. The change
        // listener is added only after tvSex exists, since onChanged writes to it.
        initSexData();
        tvSex = (TextView) findViewById(R.id.sex);
        tvBoy = (TextView) findViewById(R.id.boy);
        tvGirl = (TextView) findViewById(R.id.girl);
        tvSecret = (TextView) findViewById(R.id.secret);
        tvBoy.setOnClickListener(this);
        tvGirl.setOnClickListener(this);
        tvSecret.setOnClickListener(this);
        mViewSex.addChangingListener(this);
    }

    @Override
    protected void onAction() {
        if (CheckUtil.isNetworkConnected()) {
            // "--" is the wheel's placeholder at index 0 and is rejected as empty.
            if (!tvSex.getText().toString().equals("--")) {
                // The label can only be "--" or one of these three texts, since both the wheel and
                // the buttons set only those values. For example, "女" becomes sexTag "2".
                switch (tvSex.getText().toString()) {
                    case "男":
                        sexTag = String.valueOf(1);
                        break;
                    case "女":
                        sexTag = String.valueOf(2);
                        break;
                    case "保密":
                        sexTag = String.valueOf(0);
                        break;
                }
                upload(sexTag);
            } else {
                hud.showInfoWithStatus("信息不能空");
            }
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    @Override
    public void onClick(View v) {
        // The base activity's onClick runs first. Ids other than the three option views are
        // ignored here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.boy:
                tvSex.setText("男");
                sexTag = String.valueOf(1);
                break;
            case R.id.girl:
                tvSex.setText("女");
                sexTag = String.valueOf(2);
                break;
            case R.id.secret:
                tvSex.setText("保密");
                sexTag = String.valueOf(0);
                break;
        }
    }

    /**
     * The code is a single digit, so it is appended to the query without URL-encoding.
     */
    private void upload(final String sex) {
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String uid = App.currentUser.getUid();
                    String token = App.currentUser.getToken();
                    String json = HttpApi.readJson("action=update&type=userData&uid=" + uid + "&token=" + token + "&sex=" + sex);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    // No what is set; handleMessage reads only obj, which here is always the
                    // parsed JSONObject.
                    handler.sendMessage(msg);
                }catch (Exception ee){
                    ee.printStackTrace();
                    // A failure posts a Runnable instead of a message, so handleMessage only ever
                    // sees successful parses. The error HUD then runs on the UI thread.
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

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewSex) {
            // Reads the wheel's current index. For example, index 3 shows "保密".
            tvSex.setText(mSex[mViewSex.getCurrentItem()]);
        }
    }

    private void initSexData(){
        sexPosition = new ArrayList<>();
        sexPosition.add(new Sex().setName("--"));
        sexPosition.add(new Sex().setName("男"));
        sexPosition.add(new Sex().setName("女"));
        sexPosition.add(new Sex().setName("保密"));
        mSex = new String[sexPosition.size()];
        for (int i = 0; i < sexPosition.size(); i++) {
            mSex[i] = sexPosition.get(i).getName();
        }
        mViewSex.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), mSex));
        // Only four entries exist, so asking for seven visible rows shows them all at once.
        mViewSex.setVisibleItems(7);
    }

    /**
     * setName returns this so entries can be built in one expression.
     */
    class Sex {
        private String name;

        public String getName() {
            return name;
        }

        public Sex setName(String name) {
            this.name = name;
            return this;
        }
    }

    private static class MyHandler extends Handler {
        private WeakReference<ChangeSex> weakReference;

        private MyHandler(ChangeSex changeSex) {
            weakReference = new WeakReference<>(changeSex);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ChangeSex changeSex = weakReference.get();

            if (changeSex != null) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                String status = jsonObject.optString("status");
                switch (status) {
                    default:
                        break;
                    case "ok":
                        // Finishes only after the success HUD is dismissed. It returns the
                        // displayed text, not the numeric code, with result code 4.
                        changeSex.hud.setOnDismissListener(new HUD.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Intent intent = new Intent();
                                intent.putExtra("result", changeSex.tvSex.getText().toString());
                                changeSex.setResult(4, intent);
                                changeSex.finish();
                            }
                        });
                        changeSex.hud.showSuccessWithStatus(changeSex.getString(R.string.toast_modify_success));
                        break;
                    case "limit":
                        // A "limit" status hands off to Action.reLogin without finishing this
                        // screen.
                        Action.reLogin();
                        break;
                    case "error":
                        changeSex.hud.showErrorWithStatus(changeSex.getString(R.string.toast_error));
                        break;
                }
            }
        }
    }
}
