/*
 * Lets the user pick a club's founding year on a scrolling wheel and saves it to the server. The
 * wheel covers 1920 up to the current year. Each finished scroll copies the shown year into
 * createdYear and the date label. Saving runs the update request on a worker thread. The parsed
 * JSON reply comes back through a weakly held handler on the main thread, which on success returns
 * the year to the caller and closes the screen.
 */
package com.solrovo.hexin.mine.fansItemModify;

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
import com.solrovo.hexin.mine.mine_time_select.NumericWheelAdapter;
import com.solrovo.hexin.mine.mine_time_select.OnWheelScrollListener;
import com.solrovo.hexin.mine.mine_time_select.WheelView;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ClubCreateYearChange extends TitleBarActivity {
    private WheelView year;
    private HUD hud;
    private TextView tvDate;
    private String createdYear;
    /**
     * Only the end of a scroll matters. The item index plus 1920 gives the year, because the
     * adapter's first item is 1920: index 70 becomes 1990.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }
        @Override
        public void onScrollingFinished(WheelView wheel) {
            createdYear = String.valueOf(year.getCurrentItem() + 1920);
            tvDate.setText(createdYear);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_create_year_change);
        hud = new HUD(this);
        setActionEnable(true);
        setActionType(ActionType.save);
        tvDate = (TextView) findViewById(R.id.date);
        year = (WheelView) findViewById(R.id.year);
        setTitle("创始年");
        selectTime();
    }

    @Override
    protected void onAction() {
        // Offline, nothing is sent and only the network notice is shown.
        if (CheckUtil.isNetworkConnected()) {
            // createdYear is only set when a scroll finishes. If the user saves without moving the
            // wheel, it is taken from the wheel's current item here.
            if (createdYear == null) {
                createdYear = String.valueOf(year.getCurrentItem() + 1920);
            }
            if(createdYear != null) {
                changeCreatedYear();
            }else {
                hud.showErrorWithStatus("信息不能为空");
            }
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    /**
     * The wheel wraps around at both ends and starts on item 68, which shows 1988 (1920 + 68).
     */
    private void selectTime() {
        Calendar c = Calendar.getInstance();
        int curYear = c.get(Calendar.YEAR);

        year.setAdapter(new NumericWheelAdapter(1920, curYear));
        year.setLabel("年");
        year.setCyclic(true);
        year.setCurrentItem(68);
        year.addScrollingListener(scrollListener);
    }

    /**
     * Shows a blocking HUD, then sends the update on a new thread so the network call stays off
     * the main thread. The query carries the current user's uid and token, the club id from the
     * "cid" extra and the chosen year.
     */
    private void changeCreatedYear(){
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String params = "action=update&type=club&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken() + "&targetClubId=" + getIntent().getStringExtra("cid") +
                            "&createdYear="+ createdYear;

                    String json = HttpApi.readJson(params);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    // A reply that isn't a JSON object fails this cast and, like a network error,
                    // lands in the catch below.
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                    Message msg = new Message();
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure is posted to the handler so the HUD is touched on the main
                    // thread, not on this worker.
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
     * Created along with the activity on the main thread, so its messages and posted runnables run
     * there.
     */
    private final MyHandler handler = new MyHandler(this);

    /**
     * Static and holding only a weak reference, so a pending reply doesn't keep a finished
     * activity reachable; if the activity is gone, the reply is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ClubCreateYearChange> weakReference;
        private MyHandler(ClubCreateYearChange createYearChange) {
            weakReference = new WeakReference<>(createYearChange);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ClubCreateYearChange createYearChange = weakReference.get();
            if (createYearChange != null) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                switch (jsonObject.optString("status")) {
                    case "ok":
                        // The listener is set before the success message is shown. When that
                        // message closes, the caller gets result code 2 with the saved year under
                        // "result", and the screen finishes.
                        createYearChange.hud.setOnDismissListener(new HUD.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Intent intent = new Intent();
                                intent.putExtra("result", createYearChange.createdYear);
                                createYearChange.setResult(2, intent);
                                createYearChange.finish();
                            }
                        });
                        createYearChange.hud.showSuccessWithStatus(createYearChange.getString(R.string.toast_modify_success));
                        break;
                    // "limit" sends the user to log in again; a status other than these three
                    // shows nothing here.
                    case "limit":
                        Action.reLogin();
                        break;
                    case "error":
                        createYearChange.hud.showErrorWithStatus(createYearChange.getString(R.string.toast_error));
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
