/*
 * Lets the user choose a height on a wheel, saves it to the server and returns it to the calling
 * screen. initHeightData builds the labels in mHeight, and onChanged copies the selected label
 * into tvHeight. updateData sends the text in tvHeight from a worker thread and passes the parsed
 * JSON to MyHandler. MyHandler returns the height with result code 9 once the success HUD closes
 * on "ok", shows an error on "error" and starts a new login on "limit".
 */
package com.solrovo.hexin.mine.userItemModify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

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

public class ChangeHeight extends TitleBarActivity implements OnWheelChangedListener {

    private TextView tvHeight;
    private WheelView viewHeight;
    private HUD hud;
    private String[] mHeight;
    /**
     * This list is only used to build mHeight, and initHeightData replaces this instance with a
     * new one.
     */
    private List<HeightItem> list = new ArrayList<>();
    /**
     * The worker thread sets this just before the request, so MyHandler returns exactly the value
     * that was sent.
     */
    private String height;
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_change_height);
        setTitle("修改身高");
        hud= new HUD(this);

        tvHeight = (TextView) findViewById(R.id.height);
        viewHeight = (WheelView) findViewById(R.id.change_height);

        setActionEnable(true);
        setActionType(TitleBarActivity.ActionType.save);
        initHeightData();
        viewHeight.addChangingListener(this);
    }

    @Override
    protected void onAction() {
        if(CheckUtil.isNetworkConnected()){
            updateData();
        }else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }

    }

    @Override
    protected void onActionBack() {
        super.onActionBack();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == viewHeight) {
            // It reads getCurrentItem rather than newValue, so the text always shows the wheel's
            // current position.
            tvHeight.setText(mHeight[viewHeight.getCurrentItem()]);
        }
    }

    private void initHeightData() {
        list = new ArrayList<HeightItem>();
        // There are eleven entries, from 160 to 210 in steps of 5. mHeight keeps this order, so
        // wheel index i shows 160 + 5*i.
        list.add(new HeightItem().setItem("160"));
        list.add(new HeightItem().setItem("165"));
        list.add(new HeightItem().setItem("170"));
        list.add(new HeightItem().setItem("175"));
        list.add(new HeightItem().setItem("180"));
        list.add(new HeightItem().setItem("185"));
        list.add(new HeightItem().setItem("190"));
        list.add(new HeightItem().setItem("195"));
        list.add(new HeightItem().setItem("200"));
        list.add(new HeightItem().setItem("205"));
        list.add(new HeightItem().setItem("210"));

        mHeight = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            mHeight[i] = list.get(i).getItem();
        }
        viewHeight.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), mHeight));
        // Index 4 preselects "180" (160 + 5*4), and tvHeight shows it before any scrolling.
        viewHeight.setCurrentItem(4);
        viewHeight.setVisibleItems(7);
        tvHeight.setText(mHeight[viewHeight.getCurrentItem()]);
    }

    private void updateData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The value comes from tvHeight, which only ever holds the digit labels above,
                    // so it goes into the query without URL encoding.
                    height=ChangeHeight.this.tvHeight.getText().toString();
                    String action = "action=update&type=userData&uid=" + App.currentUser.getUid()
                            + "&token=" + App.currentUser.getToken()
                            + "&height=" + height;
                    String json = HttpApi.readJson(action);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                    Message msg = new Message();
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * This holds a single label. setItem returns this, so each item can be created and added in
     * one expression.
     */
    class HeightItem {
        private String item;

        public String getItem() {
            return item;
        }

        public HeightItem setItem(String item) {
            this.item = item;
            return this;
        }
    }

    /**
     * It holds the activity weakly, and a reply that arrives after the activity has been collected
     * is dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<ChangeHeight> weakReference;

        private MyHandler(ChangeHeight changeHeight) {
            weakReference = new WeakReference<>(changeHeight);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ChangeHeight changeHeight = weakReference.get();
            if (changeHeight != null) {
                // Any status other than the three cases below, including a missing one read as "",
                // is ignored.
                String state = ((JSONObject) msg.obj).optString("status");
                switch (state) {
                    case "ok":
                        changeHeight.hud.setOnDismissListener(new HUD.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Intent intent = new Intent();
                                intent.putExtra("result", changeHeight.height);//修改成功后把数据回传给前一个页面
                                changeHeight.setResult(9, intent);
                                changeHeight.finish();
                            }
                        });
                        changeHeight.hud.showSuccessWithStatus(changeHeight.getString(R.string.toast_modify_success));
                        break;
                    case "error":
                        changeHeight.hud.showErrorWithStatus(changeHeight.getString(R.string.toast_error));
                        break;
                    case "limit":
                        Action.reLogin();
                        break;
                }
            }
        }
    }
}
