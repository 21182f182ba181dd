/*
 * Lets the user pick a preferred playing position and saves it to the server as the current user's
 * "position" field. The choice can come from either the wheel or the list, and both show it by
 * writing into tvPosition. When saved, onAction reads that label and checks it. changePosition
 * then sends it from a background thread and passes the parsed reply to MyHandler on the UI
 * thread. On an "ok" status, the value is written to local user data and App.currentUser, and the
 * activity finishes with result code 8.
 */
package com.solrovo.hexin.mine.userItemModify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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

public class ChangePosition extends TitleBarActivity implements OnWheelChangedListener {

    private PositionAdapter positionAdapter=null;
    private TextView tvPosition;
    private ListView listView;
    /**
     * The list created here is replaced by initPositionData, and PositionAdapter keeps a reference
     * to that replacement list.
     */
    private List<PositionItem > listData = new ArrayList<>();
    private WheelView mViewPosition;
    /**
     * Holds the same names as listData in the same order, so wheel index i shows the name of list
     * item i.
     */
    private String[] mPosition;
    /**
     * Read from tvPosition in onAction. The success handler also reads it to store the new value
     * and return it to the caller.
     */
    private String position;
    private HUD hud;

    /**
     * Created during construction on the main thread, so its messages are handled on the UI
     * thread. It holds only a weak reference to the activity.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_change_position);
        setTitle("擅长位置");
        hud = new HUD(this);
        tvPosition = (TextView) findViewById(R.id.position);
        mViewPosition = (WheelView) findViewById(R.id.change_position);
        listView= (ListView) findViewById(R.id.listPosition);

        setActionEnable(true);
        setActionType(ActionType.save);

        // initPositionData must run before setUpdate, which reads mPosition. It must also run
        // before the adapter is built, because it swaps in a new listData object.
        initPositionData();
        setUpdate();

        positionAdapter = new PositionAdapter(this, listData);
        listView.setAdapter(positionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sets both the field and the label, but onAction reads the label again, so the
                // label is what gets saved.
                ChangePosition.this.position = listData.get(position).getName();
                tvPosition.setText(ChangePosition.this.position);
            }
        });

        // Registered last, so tvPosition and mPosition are both set before onChanged can fire.
        mViewPosition.addChangingListener(this);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewPosition) {
            // The new index comes from the wheel itself, not from newValue. For example, scrolling
            // to index 2 shows mPosition[2], which is "前锋".
            tvPosition.setText(mPosition[mViewPosition.getCurrentItem()]);
        }
    }

    @Override
    protected void onAction() {
        if (CheckUtil.isNetworkConnected()) {
            position = tvPosition.getText().toString();
            // "--" is the placeholder at index 0 of both lists, so saving is refused until a real
            // position is chosen.
            if (!position.equals("--")) {
                changePosition();
            } else {
                new SVProgressHUD(getContext()).showErrorWithStatus("请选择擅长位置", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            }
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    private void changePosition() {
        // The masked HUD stays up until MyHandler replaces it with a success or error status.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The name is percent-encoded as UTF-8 so the Chinese characters are safe in
                    // the query string. uid and token are appended as they are.
                    String mPosition = URLEncoder.encode(position, "UTF-8");
                    String json = HttpApi.readJson("action=update&type=userData&uid="+ App.currentUser.getUid()+"&token="+App.currentUser.getToken()+"&position="+mPosition);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    // A successful parse is sent with what=1. If the parse fails, or the value is
                    // not a JSONObject, the catch sends an empty message with a null obj.
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what=1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private void initPositionData() {
        listData = new ArrayList<>();
        listData.add(new PositionItem().setName("--"));
        listData.add(new PositionItem().setName("中锋"));
        listData.add(new PositionItem().setName("前锋"));
        listData.add(new PositionItem().setName("前腰"));
        listData.add(new PositionItem().setName("前卫"));
        listData.add(new PositionItem().setName("后腰"));
        listData.add(new PositionItem().setName("中后卫"));
        listData.add(new PositionItem().setName("后卫"));
        listData.add(new PositionItem().setName("门将"));
        // Copies the names into the array that the wheel adapter needs.
        mPosition = new String[listData.size()];
        for (int i = 0; i < listData.size(); i++) {
            mPosition[i] = listData.get(i).getName();
        }
    }

    private void setUpdate() {
        mViewPosition.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), mPosition));
        // Seven rows are requested even though there are nine entries, so the wheel scrolls.
        mViewPosition.setVisibleItems(7);
    }

    /**
     * setName returns this, so each item can be built and named in one expression.
     */
    class PositionItem{
        private String name;

        public String getName() {
            return name;
        }

        public PositionItem setName(String name) {
            this.name = name;
            return this;
        }
    }

    class PositionAdapter extends BaseAdapter{
        private List<PositionItem> listItem;
        private Context context;
        public PositionAdapter(Context context, List<PositionItem> listData){
            this.listItem = listData;
            this.context = context;
        }
        @Override
        public int getCount() {
            return listItem.size();
        }

        @Override
        public Object getItem(int position) {
            return listItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just the row index.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PositionItem item = (PositionItem) getItem(position);
            ViewHold viewHold;
            // Rows are inflated only when there is no recycled view; a recycled row reuses the
            // ViewHold stored in its tag.
            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.acitvity_change_position_item, null);
                viewHold = new ViewHold();
                viewHold.name = (TextView) convertView.findViewById(R.id.positionItem);
                convertView.setTag(viewHold);
            }else{
                viewHold= (ViewHold) convertView.getTag();
            }
            viewHold.name.setText(item.getName());
            return convertView;
        }

        class ViewHold{
            TextView name;
        }
    }

    private static class MyHandler extends Handler {
        private WeakReference<ChangePosition> weakReference;

        private MyHandler(ChangePosition changePosition) {
            weakReference = new WeakReference<>(changePosition);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ChangePosition changePosition = weakReference.get();
            // If the activity has already been collected, the reply is dropped.
            if (changePosition != null) {
                // This catches the empty what=0 failure message, whose obj is null, and shows the
                // generic error.
                if (!(msg.obj instanceof JSONObject)) {
                    changePosition.hud.showErrorWithStatus(changePosition.getString(R.string.toast_error));
                    return;
                }
                JSONObject jsonObject = (JSONObject) msg.obj;
                String status = jsonObject.optString("status");
                // Statuses other than "ok", "limit" and "error" fall into default and do nothing
                // here.
                switch (status) {
                    default:
                        break;
                    case "ok":
                        // The listener is set before the success HUD is shown, so the local
                        // update, broadcast and finish happen only after that HUD is dismissed.
                        changePosition.hud.setOnDismissListener(new HUD.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Action.updateLocalUserData("position", changePosition.position);
                                App.currentUser.setPosition(changePosition.position);
                                Intent intent = new Intent();
                                // The broadcast is sent before the "result" extra is added. The
                                // same Intent is then returned to the caller with result code 8.
                                changePosition.getContext().sendBroadcast(intent.setAction("updateUserLoginStatus"));
                                intent.putExtra("result", changePosition.position);
                                changePosition.setResult(8, intent);
                                changePosition.finish();
                            }
                        });
                        changePosition.hud.showSuccessWithStatus(changePosition.getString(R.string.toast_modify_success));
                        break;
                    case "limit":
                        // A "limit" status leaves this screen's state alone and hands off to
                        // Action.reLogin.
                        Action.reLogin();
                        break;
                    case "error":
                        changePosition.hud.showErrorWithStatus(changePosition.getString(R.string.toast_error));
                        break;
                }
            }
        }
    }
}
