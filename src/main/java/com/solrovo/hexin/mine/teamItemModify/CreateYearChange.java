/*
 * Lets the user pick a team's founding year on a wheel and saves it to the server. The wheel lists
 * years from 1920 to the current year, so the chosen year is the wheel index plus 1920. Saving
 * sends an update request on a background thread. On an "ok" reply the handler shows a success
 * notice; once it is dismissed, the activity returns the year as "result" with result code 2 and
 * closes.
 */
package com.solrovo.hexin.mine.teamItemModify;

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

public class CreateYearChange extends TitleBarActivity {

    private WheelView year;
    private TextView tvDate;
    private HUD hud;
    /**
     * Null until a scroll finishes or save is pressed; it holds the year as a string, which is
     * both sent to the server and returned to the caller.
     */
    private String createdYear;
    /**
     * Created with the activity on the main thread, so the reply is handled on the UI thread.
     */
    private final MyHandler handler = new MyHandler(this);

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
        if (CheckUtil.isNetworkConnected()) {
            // createdYear is only set when a scroll finishes. If the user saves without moving the
            // wheel, it is taken from the wheel's current item here.
            if (createdYear == null) {
                createdYear = String.valueOf(year.getCurrentItem() + 1920);
            }
            if (createdYear != null) {
                changeCreatedYear();
            } else {
                hud.showErrorWithStatus("信息不能为空");
            }
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    // Time changed listener
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Index to year: item 68 gives 1920 + 68 = 1988, and the text view shows the same
            // value.
            createdYear = String.valueOf(year.getCurrentItem() + 1920);
            tvDate.setText(createdYear);
        }
    };

    /**
     * The range runs from 1920 to the current year and is cyclic, so scrolling past either end
     * wraps around. The wheel starts at item 68, which is 1988.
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

    private void changeCreatedYear() {
        // The team id is read from the "tid" intent extra on the worker thread. The message's what
        // is left unset, because the handler handles only this reply.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String json = HttpApi.readJson("action=update&type=team&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken()
                            + "&targetTeamId=" + getIntent().getStringExtra("tid")
                            + "&createdYear=" + createdYear);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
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
    protected void onDestroy() {
        super.onDestroy();
    }

    private static class MyHandler extends Handler {
        private WeakReference<CreateYearChange> weakReference;

        private MyHandler(CreateYearChange createYearChange) {
            weakReference = new WeakReference<>(createYearChange);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final CreateYearChange createYearChange = weakReference.get();
            if (createYearChange != null) {
                JSONObject data = (JSONObject) msg.obj;
                // The status decides the outcome; "limit" calls reLogin and "error" shows the
                // generic error.
                String status = data.optString("status");
                switch (status) {
                    case "ok":
                        // The dismiss listener is registered before the success notice is shown,
                        // so the result is set and the activity finishes only after the user has
                        // seen the notice.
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
}
