/*
 * Lets the user pick a birth date on year, month and day wheels and saves it to the user's profile
 * on the server. When the year or month wheel stops scrolling, the day wheel is rebuilt so its
 * length fits that month. Any wheel change copies all three values into the tv_year, tv_month and
 * tv_day labels and sets Flag. Saving needs a network connection and Flag. A worker thread then
 * sends the label texts and hands the parsed JSON reply to MyHandler, which on success returns a
 * formatted date with result code 2.
 */
package com.solrovo.hexin.mine.userItemModify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.mine.mine_time_select.NumericWheelAdapter;
import com.solrovo.hexin.mine.mine_time_select.OnWheelChangedListener;
import com.solrovo.hexin.mine.mine_time_select.OnWheelScrollListener;
import com.solrovo.hexin.mine.mine_time_select.WheelView;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangeBirthday extends TitleBarActivity {
    private WheelView year;
    private WheelView month;
    private WheelView day;
    /**
     * Becomes true on the first change of any wheel and is never reset. Until then the labels keep
     * their layout text and onAction refuses to save.
     */
    private Boolean Flag = false;

    private TextView tvDate;
    private String birthYear;
    private String birthMonth;
    private String birthDay;
    private String dateText;

    private HUD hud;

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        // Only the year and month wheels use this listener. For example, year index 68 and month
        // index 1 give initDay(1988, 2), which builds a 29-day wheel.
        @Override
        public void onScrollingFinished(WheelView wheel) {
            int change_year = year.getCurrentItem() + 1920;//年份从1920起
            int change_month = month.getCurrentItem() + 1;

            initDay(change_year, change_month);

        }
    };
    OnWheelChangedListener changedListener = new OnWheelChangedListener() {

        // Ignores its arguments and rereads all three wheels, so a change on any wheel refreshes
        // every label. Years are index + 1920, and months and days are index + 1.
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            tv_year.setText(String.valueOf(year.getCurrentItem() + 1920));
            tv_month.setText(String.valueOf(month.getCurrentItem() + 1));
            tv_day.setText(String.valueOf(day.getCurrentItem() + 1));
            Flag = true;

        }
    };
    private Button btSet;
    private Button btCancle;
    private TextView tv_year;
    private TextView tv_month;
    private TextView tv_day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hud = new HUD(ChangeBirthday.this);
        setView(R.layout.datapick);
        setActionEnable(true);
        setActionType(ActionType.save);
        btSet = (Button) findViewById(R.id.set);
        btCancle = (Button) findViewById(R.id.cancel);
        tvDate = (TextView) findViewById(R.id.date);

        tv_year = (TextView) findViewById(R.id.tv_year);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_day = (TextView) findViewById(R.id.tv_day);

        year = (WheelView) findViewById(R.id.year);
        month = (WheelView) findViewById(R.id.month);
        day = (WheelView) findViewById(R.id.day);

        setTitle("生日设置");

        selectTime();
    }

    @Override
    protected void onAction() {
        // Connectivity is checked first, so the empty-date error appears only when a network is
        // available.
        if (CheckUtil.isNetworkConnected()){
            if (Flag){
                changeBirth();
            }else{
                new SVProgressHUD(getContext())
                        .showErrorWithStatus("生日信息不能为空", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            }
        }else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    private void selectTime() {
        Calendar c = Calendar.getInstance();// 得到日历实例，主要是为了获取系统时间

        int curYear = c.get(Calendar.YEAR);// 获得系统当前年份
        int curMonth = c.get(Calendar.MONTH) + 1;// 当前月份，需要＋1
        int curDay = c.get(Calendar.DAY_OF_MONTH);// 当日

        // 年
        year.setAdapter(new NumericWheelAdapter(1920, curYear));// 上下限1920-当前年份
        year.setLabel("年");
        year.setCyclic(true);// 设置是否可以循环滚动
        // Index 68 counted from 1920 selects 1988 as the initial year. Below, index 7 selects
        // August.
        year.setCurrentItem(68);
        year.addScrollingListener(scrollListener);
        year.addChangingListener(changedListener);

        // 月
        month.setAdapter(new NumericWheelAdapter(1, 12));
        month.setLabel("月");
        month.setCyclic(true);
        month.setCurrentItem(7);
        month.addScrollingListener(scrollListener);
        month.addChangingListener(changedListener);

        // 日
        initDay(year.getCurrentItem() + 1920, month.getCurrentItem() + 1);
        day.setLabel("日");
        day.setCyclic(true);
        // The day wheel only gets a changing listener: its length depends on year and month alone,
        // so it needs no scroll listener.
        day.addChangingListener(changedListener);


    }

    private void initDay(int arg1, int arg2) {
        // The new adapter spans 1 to getDay(year, month), shown with two digits, so June reads 01
        // to 30. The tv_day label stays unpadded because it is built from the index.
        day.setAdapter(new NumericWheelAdapter(1, getDay(arg1, arg2), "%02d"));
        // A shorter month moves the day wheel back to its last day, so the label follows it.
        if (Flag) {
            tv_day.setText(String.valueOf(day.getCurrentItem() + 1));
        }
    }

    /**
     * Takes a month from 1 to 12. February gets 29 days when year % 4 is 0, so 1988 gives 29 and
     * 1990 gives 28. Any month not listed, including values out of range, gives 30.
     */
    private int getDay(int year, int month) {

        int day = 30;
        boolean flag = false;

        switch (year % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = flag ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }


    /**
     * Created while the activity is constructed on the main thread, so its messages and the error
     * runnable posted to it run on the main thread.
     */
    private MyHandler handler = new MyHandler(ChangeBirthday.this);

    /**
     * The date comes from the label texts, not the wheels. For example, year 1988, month 8, day 5
     * is sent as birthYear=1988&birthMonth=8&birthDay=5.
     */
    private void changeBirth() {
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {
                birthYear = tv_year.getText().toString();
                birthMonth = tv_month.getText().toString();
                birthDay = tv_day.getText().toString();

                try {
                    String content = "action=update&type=userData" +
                            "&uid=" + App.currentUser.getUid() +
                            "&token=" + App.currentUser.getToken() +
                            "&birthYear=" + birthYear +
                            "&birthMonth=" + birthMonth +
                            "&birthDay=" + birthDay;
                    // The reply text must parse to a JSON object. Any other value fails the cast
                    // and, like a network or parse failure, ends in the catch block.
                    String path = HttpApi.readJson(content);
                    JSONTokener tokener = new JSONTokener(path);
                    JSONObject object = (JSONObject) tokener.nextValue();

                    Message msg = new Message();
                    msg.obj = object;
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

    /**
     * Static and holds the activity only weakly, so a queued reply does not keep a finished
     * activity alive. If the activity has been collected, the reply is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ChangeBirthday> weakReference;

        private MyHandler(ChangeBirthday changeBirthday) {
            weakReference = new WeakReference<>(changeBirthday);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ChangeBirthday changeBirthday = weakReference.get();
            if (changeBirthday != null) {
                JSONObject object = (JSONObject) msg.obj;
                // optString yields an empty string when status is missing, and that falls to the
                // default branch, which does nothing.
                String result = object.optString("status");
                switch (result) {
                    case "ok":
                        // Builds the text returned to the caller from the labels, for example
                        // "1988 年 8 月 5 日".
                        changeBirthday.dateText = changeBirthday.tv_year.getText().toString() + " 年 " + changeBirthday.tv_month.getText().toString()+" 月 " + changeBirthday.tv_day.getText().toString() + " 日";
                        // The listener is set before the success HUD is shown. This makes result
                        // code 2 and finish wait until that message is dismissed.
                        changeBirthday.hud.setOnDismissListener(new HUD.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Intent i = new Intent();
                                i.putExtra("result", changeBirthday.dateText);
                                changeBirthday.setResult(2, i);
                                changeBirthday.finish();
                            }
                        });
                        changeBirthday.hud.showSuccessWithStatus(changeBirthday.getString(R.string.toast_modify_success));

                        break;
                    case "limit":
                        Action.reLogin();
                        break;
                    case "error":
                        changeBirthday.hud.showErrorWithStatus(changeBirthday.getString(R.string.toast_error));
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
