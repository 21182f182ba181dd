/*
 * Lets the user pick a weight from a wheel of fixed values and send it to the server as an update
 * of the current user's data. onCreate fills the wheel through initWeightData and copies each
 * wheel change into the tvWeight label. The save action reads that label on a worker thread and
 * posts the parsed JSON reply to MyHandler. The handler then either returns the chosen value and
 * closes, asks for a new login, or shows an error. The label text, not the wheel index, is what
 * gets sent, so the label and the wheel must stay in step.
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the wheel's own change listener, so after initWeightData the label changes only through
 * onChanged.
 */
public class ChangeWeight extends TitleBarActivity implements OnWheelChangedListener {
    private WheelView mViewWeight;
    /**
     * Labels shown by the wheel, one per entry of list, indexed by the wheel's current item.
     */
    private String[] mWeight;
    private List<WeightItem> list = new ArrayList<>();
    private SVProgressHUD svProgressHUD;
    private TextView tvWeight;
    /**
     * Set by the worker thread in updateData just before the request, and read by MyHandler to
     * hand the value back to the caller on success.
     */
    private String weight;
    private HUD hud;
    /**
     * Built during field initialisation on the thread that creates the activity, so its messages
     * and posted Runnables run on the main looper.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_change_weight);
        setTitle("修改体重");
        hud = new HUD(this);
        setActionEnable(true);
        setActionType(ActionType.save);
        svProgressHUD = new SVProgressHUD(this);
        tvWeight = (TextView) findViewById(R.id.weight);
        mViewWeight = (WheelView) findViewById(R.id.change_weight);

        // initWeightData uses tvWeight and mViewWeight, so it must run after both findViewById
        // calls. The listener is added only afterwards, so the starting item set there never
        // reaches onChanged.
        initWeightData();
        mViewWeight.addChangingListener(this);
    }

    @Override
    protected void onAction() {
        // Without a network connection no request is started and only an info message is shown.
        if (CheckUtil.isNetworkConnected())
            updateData();
        else
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Shows the label of the wheel's current item; for example, item 8 shows "80".
        if (wheel == mViewWeight)
            tvWeight.setText(mWeight[mViewWeight.getCurrentItem()]);
    }

    private void initWeightData() {
        list = new ArrayList<>();
        list.add(new WeightItem().setItem("40"));
        list.add(new WeightItem().setItem("45"));
        list.add(new WeightItem().setItem("50"));
        list.add(new WeightItem().setItem("55"));
        list.add(new WeightItem().setItem("60"));
        list.add(new WeightItem().setItem("65"));
        list.add(new WeightItem().setItem("70"));
        list.add(new WeightItem().setItem("75"));
        list.add(new WeightItem().setItem("80"));
        list.add(new WeightItem().setItem("85"));
        list.add(new WeightItem().setItem("90"));
        list.add(new WeightItem().setItem("95"));
        list.add(new WeightItem().setItem("100"));
        list.add(new WeightItem().setItem("105"));
        list.add(new WeightItem().setItem("110"));
        list.add(new WeightItem().setItem("115"));
        list.add(new WeightItem().setItem("120"));
        // mWeight follows the order of list, so wheel index i shows list item i.
        mWeight = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            mWeight[i] = list.get(i).getItem();
        }
        mViewWeight.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), mWeight));
        // Starts on index 6, which is "70" (40 plus 6 steps of 5). No listener is attached yet, so
        // the label is set by hand two lines below.
        mViewWeight.setCurrentItem(6);
        mViewWeight.setVisibleItems(7);
        tvWeight.setText(mWeight[mViewWeight.getCurrentItem()]);
    }

    /**
     * Shows a black mask, then runs the blocking HTTP call off the main thread. Results come back
     * only through handler, either as a Message carrying the JSONObject or as a posted Runnable
     * that shows the error.
     */
    private void updateData() {
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The value sent is whatever the label shows when the thread runs; for
                    // example, "70" if the wheel was never moved.
                    weight = tvWeight.getText().toString();
                    String json = HttpApi.readJson("action=update" +
                            "&type=userData" +
                            "&uid=" + App.currentUser.getUid() +
                            "&token=" + App.currentUser.getToken() +
                            "&weight=" + weight);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    // A reply that is not a JSON object makes this cast throw, so it ends in the
                    // catch block just as a network failure would.
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Posted to the handler so that the HUD is only touched on the main thread.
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
     * Holds one wheel entry. setItem returns this, so an entry can be built and filled in one
     * expression.
     */
    class WeightItem {
        private String item;

        public String getItem() {
            return item;
        }

        public WeightItem setItem(String item) {
            this.item = item;
            return this;
        }
    }

    /**
     * Static, with a weak reference, so a pending reply does not keep a closed activity alive. If
     * the activity has already been collected, the reply is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ChangeWeight> weakReference;

        private MyHandler(ChangeWeight changeWeight) {
            this.weakReference = new WeakReference<ChangeWeight>(changeWeight);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ChangeWeight changeWeight = weakReference.get();
            if (changeWeight != null) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                // A status other than these three matches no case, and nothing happens.
                switch (jsonObject.optString("status")) {
                    case "ok":
                        // The listener is set before the success message is shown, so the result
                        // is returned and the screen closed only when that message is dismissed.
                        changeWeight.hud.setOnDismissListener(new HUD.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Intent intent = new Intent();
                                intent.putExtra("result", changeWeight.weight);
                                // Hands back result code 10 with the chosen value under the
                                // "result" key.
                                changeWeight.setResult(10, intent);
                                changeWeight.finish();
                            }
                        });
                        changeWeight.hud.showSuccessWithStatus(changeWeight.getString(R.string.toast_modify_success));
                        break;
                    case "limit":
                        Action.reLogin();
                        break;
                    case "error":
                        changeWeight.hud.showErrorWithStatus(changeWeight.getString(R.string.toast_error));
                        break;
                }
            }
        }
    }
}
