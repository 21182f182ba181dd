/*
 * Edits push settings: a slide switch turns a time range on or off, and two rows set its begin and
 * end times. All values live in the "pushSetting" SharedPreferences under "Flag", "beginHour",
 * "beginMinute", "endHour" and "endMinute". Tapping a row sets flag, then getTimePick builds a
 * popup of hour and minute wheels preloaded from storage, and the popup's set button writes to the
 * keys flag selects. The wheel references hour and mins and the popupWindow field are shared
 * between those methods and onClick. Leaving through back sends an ordered broadcast so that
 * listeners can reload the settings.
 */
package com.solrovo.hexin.mine.settingItem;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.mine.mine_time_select.NumericWheelAdapter;
import com.solrovo.hexin.mine.mine_time_select.WheelView;

/**
 * Implementing SlideListener lets the switch call open and close directly.
 */
public class PushSetting extends TitleBarActivity implements
        LeakButton.SlideListener {
    private LayoutInflater inflater = null;

    private PopupWindow popupWindow;

    private LeakButton leakButton;

    private LinearLayout layout_timeArea;

    private LinearLayout layout_beginArea;

    private TextView tvBegintime;

    private TextView tvEndTime;

    /**
     * Set to "begin" or "end" before getTimePick, which reads it to preload the wheels; the set
     * handler reads it again to choose which keys to write.
     */
    private String flag = new String();

    private LinearLayout layout_endArea;

    /**
     * Point to the wheels of the most recent popup, replaced on every getTimePick call.
     */
    private WheelView hour;
    private WheelView mins;

    private SharedPreferences sharedPreferences;
    /**
     * One editor is reused for every change, and each change is committed with apply, which writes
     * asynchronously.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_push_setting);
        setTitle("推送设置");

        sharedPreferences = getSharedPreferences("pushSetting",
                MODE_APPEND);
        editor = sharedPreferences.edit();

        inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);// 布局加载器

        leakButton = (LeakButton) findViewById(R.id.swit);
        layout_timeArea = (LinearLayout) findViewById(R.id.time_area);
        layout_beginArea = (LinearLayout) findViewById(R.id.begin_timeArea);
        layout_endArea = (LinearLayout) findViewById(R.id.end_tiemArea);
        tvBegintime = (TextView) findViewById(R.id.begin_time);
        tvEndTime = (TextView) findViewById(R.id.end_tiem);

        // Times are shown without zero padding, so a stored 8 hours and 5 minutes shows as 8:5.
        if (sharedPreferences.getBoolean("Flag", false)) {
            layout_timeArea.setVisibility(View.VISIBLE);
            leakButton.setState(true);
            tvBegintime.setText(sharedPreferences.getInt("beginHour", 0) + ":"
                    + sharedPreferences.getInt("beginMinute", 0));
            tvEndTime.setText(sharedPreferences.getInt("endHour", 0) + ":"
                    + sharedPreferences.getInt("endMinute", 0));

        } else {
            // When disabled, the time area keeps the visibility it has in the layout.
            leakButton.setState(false);
        }
        layout_beginArea.setOnClickListener(this);
        layout_endArea.setOnClickListener(this);
        leakButton.setSlideListener(this);
    }



    @Override
    protected void onActionBack() {

        Intent intent = new Intent();
        intent.setAction("updatePushSetting");
        // The broadcast is ordered and carries the action "updatePushSetting" with no required
        // permission.
        this.getApplicationContext().sendOrderedBroadcast(intent, null);

        this.finish();
    }

    /**
     * 点击监听事件
     */
    @Override
    public void onClick(View view) {
        // The set and cancel buttons register this activity in getTimePick, so popup clicks arrive
        // here as well as row clicks.
        switch (view.getId()) {
            case R.id.cancel:
                popupWindow.dismiss();
                break;
            case R.id.begin_timeArea:
                flag = new String();
                // Tapping a row while the popup is open only closes it; flag has already been
                // reset to an empty string.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    break;
                } else {
                    // flag must be set before getTimePick runs, because that method reads it to
                    // pick which stored time preloads the wheels.
                    flag = "begin";
                    showPopwindow(getTimePick());
                }
                break;
            case R.id.end_tiemArea:
                flag = new String();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    break;
                } else {
                    flag = "end";
                    showPopwindow(getTimePick());
                }
                break;
            case R.id.set:
                // Wheel indexes equal the values because both adapters start at 0, so index 7 on
                // the hour wheel means 7 hours.
                String str = hour.getCurrentItem() + ":" + mins.getCurrentItem();
                if (flag.equals("begin")) {
                    tvBegintime.setText(str);
                    // Saving either time also stores Flag as true.
                    editor.putBoolean("Flag", true);
                    editor.putInt("beginHour", hour.getCurrentItem());
                    editor.putInt("beginMinute", mins.getCurrentItem());
                    editor.apply();
                } else {
                    tvEndTime.setText(str);
                    editor.putBoolean("Flag", true);
                    editor.putInt("endHour", hour.getCurrentItem());
                    editor.putInt("endMinute", mins.getCurrentItem());
                    editor.apply();
                }
                popupWindow.dismiss();
                break;
            case R.id.nav_prev:
                onActionBack();
                break;
            default:
                break;
        }
    }

    private void showPopwindow(View view) {
        // A new full-width popup is built for each row tap, sized to its content's height.
        popupWindow = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // 显示窗口
        popupWindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
        // This fires for touches that reach the popup's root view itself, not those taken by the
        // wheels or buttons; it dismisses the popup and clears the reference.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

    }

    private View getTimePick() {
        View view = inflater.inflate(R.layout.timepick, null);
        // 时间选择
        hour = (WheelView) view.findViewById(R.id.hour);
        // Hours run 0 to 23 and minutes 0 to 59, and cyclic wheels wrap, so scrolling past 23
        // returns to 0.
        hour.setAdapter(new NumericWheelAdapter(0, 23));
        hour.setLabel("时");
        hour.setCyclic(true);
        mins = (WheelView) view.findViewById(R.id.mins);
        mins.setAdapter(new NumericWheelAdapter(0, 59));
        mins.setLabel("分");
        mins.setCyclic(true);
        // Any flag value other than "begin" preloads the end time.
        if (flag.equals("begin")) {
            hour.setCurrentItem(sharedPreferences.getInt("beginHour", 0));
            mins.setCurrentItem(sharedPreferences.getInt("beginMinute", 0));
        } else {
            hour.setCurrentItem(sharedPreferences.getInt("endHour", 0));
            mins.setCurrentItem(sharedPreferences.getInt("endMinute", 0));
        }

        // 按钮
        Button bt = (Button) view.findViewById(R.id.set);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        bt.setOnClickListener(this);
        cancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void open() {
        // Stores the enabled flag, then reveals the time area if it is not already on screen.
        editor.putBoolean("Flag", true);
        editor.apply();
        if (!layout_timeArea.isShown()) {
            layout_timeArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void close() {
        // Stores the disabled flag and hides the time area; the saved times stay in storage.
        editor.putBoolean("Flag", false);
        editor.apply();
        if (layout_timeArea.isShown()) {
            layout_timeArea.setVisibility(View.GONE);
        }

    }
}
