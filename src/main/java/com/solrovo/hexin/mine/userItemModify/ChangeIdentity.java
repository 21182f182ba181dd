/*
 * Lets the user pick one of five fixed identity labels on a wheel and saves the choice to the
 * server. initIdentityData fills mIdentity and the wheel, and onChanged copies the selected label
 * into tvIdentity. updateData URL-encodes that text and sends it from a worker thread behind a
 * black mask HUD. MyHandler handles the parsed reply on the UI thread and returns the plain label
 * with result code 11 after the success HUD closes. Request or parse failures post an error HUD
 * directly.
 */
package com.solrovo.hexin.mine.userItemModify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangeIdentity extends TitleBarActivity implements OnWheelChangedListener {

    private TextView tvIdentity;
    private WheelView viewIdentity;
    private HUD hud;
    private String[] mIdentity;
    /**
     * This list is only used to build mIdentity, and initIdentityData assigns a new list to it.
     */
    private List<Identity> list = new ArrayList<>();
    /**
     * This holds the URL-encoded label used in the query. The result extra reads tvIdentity
     * instead, so the caller gets the plain text.
     */
    private String identity;
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_change_identity);
        setTitle("修改身份");
        hud= new HUD(this);

        // This makes the title bar action a save button that calls onAction.
        setActionEnable(true);
        setActionType(TitleBarActivity.ActionType.save);
        tvIdentity = (TextView) findViewById(R.id.identity);
        viewIdentity = (WheelView) findViewById(R.id.change_identity);
        initIdentityData();
        viewIdentity.addChangingListener(this);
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
        if (wheel == viewIdentity) {
            // It uses the wheel's current position, so the text stays in step with every scroll.
            tvIdentity.setText(mIdentity[viewIdentity.getCurrentItem()]);
        }
    }

    private void initIdentityData() {
        list = new ArrayList<Identity>();
        // The order here is the wheel order, so mIdentity[i] is the label at wheel index i.
        list.add(new Identity().setItem("球员"));
        list.add(new Identity().setItem("宝贝"));
        list.add(new Identity().setItem("教练"));
        list.add(new Identity().setItem("裁判"));
        list.add(new Identity().setItem("其它"));
        mIdentity = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            mIdentity[i] = list.get(i).getItem();
        }
        viewIdentity.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), mIdentity));
        viewIdentity.setCurrentItem(6);
        viewIdentity.setVisibleItems(7);
        tvIdentity.setText(mIdentity[viewIdentity.getCurrentItem()]);
    }

    private void updateData() {
        // The black mask blocks input until MyHandler or the error path replaces the HUD.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The labels are Chinese text, so they are UTF-8 encoded before going into the
                    // query string. For example, a two-character label becomes six %XX escapes.
                    identity=URLEncoder.encode(ChangeIdentity.this.tvIdentity.getText().toString(), "UTF-8");
                    String action = "action=update&type=userData&uid=" + App.currentUser.getUid()
                            + "&token=" + App.currentUser.getToken()
                            + "&identity=" +identity ;
                    String json = HttpApi.readJson(action);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                    Message msg = new Message();
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    // post runs the error HUD on the thread that created handler, which is the UI
                    // thread, because the worker thread must not touch views.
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



    /**
     * setItem returns this, so each entry is created and added to the list in one line.
     */
    class Identity {
        private String item;

        public String getItem() {
            return item;
        }

        public Identity setItem(String item) {
            this.item = item;
            return this;
        }
    }

    private static class MyHandler extends Handler {

        private WeakReference<ChangeIdentity> weakReference;

        private MyHandler(ChangeIdentity changeIdentity) {
            weakReference = new WeakReference<>(changeIdentity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ChangeIdentity changeIdentity = weakReference.get();
            if (changeIdentity != null) {
                // A missing status is read as "", which matches no case, so the reply is ignored.
                String state = ((JSONObject) msg.obj).optString("status");
                switch (state) {
                    case "ok":
                        changeIdentity.hud.setOnDismissListener(new HUD.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Intent intent = new Intent();
                                intent.putExtra("result", changeIdentity.tvIdentity.getText().toString());//修改成功后把数据回传给前一个页面
                                changeIdentity.setResult(11, intent);
                                changeIdentity.finish();
                            }
                        });
                        changeIdentity.hud.showSuccessWithStatus(changeIdentity.getString(R.string.toast_modify_success));
                        break;
                    case "error":
                        changeIdentity.hud.showErrorWithStatus(changeIdentity.getString(R.string.toast_error));
                        break;
                    case "limit":
                        Action.reLogin();
                        break;
                }
            }
        }
    }
}
