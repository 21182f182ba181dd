/*
 * Screen for creating a team calendar entry. The user picks a type from an action sheet, picks a
 * day, hour and minute on three wheels in a bottom dialog, fills in count, cost, place and
 * content, and toggles a notice flag. The save action checks that every field is filled, then
 * sends one request on a background thread; the reply comes back through a main-thread Handler
 * that shows the result and closes the screen on success. data() fills the wheel labels and
 * today's index, so it runs in onCreate before the time dialog can be opened. Wheel scrolling
 * writes the shared fields ChanoseDate, H and M, which the dialog's confirm button joins into the
 * time text.
 */
package com.solrovo.hexin.mine.teamItemModify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.mine.teamItemModify.widget.OnWheelChangedListener;
import com.solrovo.hexin.mine.teamItemModify.widget.WheelView;
import com.solrovo.hexin.mine.teamItemModify.widget.adapters.ArrayWheelAdapter;
import com.solrovo.hexin.util.HUD;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDate extends TitleBarActivity implements OnWheelChangedListener{
    private TextView tvTime,tvType;
    private EditText etMannum,etMoney,etPlace,etContent;
    private ImageView ivNotice;
    /**
     * Server type code chosen in the action sheet. It stays null until an item is picked, and
     * onAction rejects a null or empty value.
     */
    private String cType;
    private AlertView alertView;
    /**
     * Sent as the notice parameter: 1 when the toggle is on, 0 when off. It starts at 0.
     */
    private int isNotice =0;
    private List<String> list= new ArrayList<>();
    private HUD hud;
    //修改时间
    private WheelView mViewDate,mViewH,mViewMt;
    AlertDialog log;
    /**
     * sdf1 parses the year bounds and formats the chosen day sent to the server. sdf formats the
     * month, day and Chinese weekday labels shown on the date wheel.
     */
    SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf =new SimpleDateFormat("MM月dd日EEEE",Locale.CHINA);
    /**
     * Holds every day of the current year, index-aligned with mDate, so a date-wheel index maps
     * straight back to a Date.
     */
    List<Date> lDate;
    String[]mDate;
    /**
     * Zero-padded labels "00".."23" and "00".."59", so each index equals its numeric value.
     */
    String[]Hdatas=new String[24];
    String[]Mdatas=new String[60];
    /**
     * Index of today in lDate. It stays 0 (first day of the year) if no label matches.
     */
    private int now;
    /**
     * H and M keep the last picked hour and minute between dialog openings, so reopening the
     * dialog restores them.
     */
    String H="00";
    String M="00";
    /**
     * Chosen day as yyyy-MM-dd. data() sets it to today.
     */
    String ChanoseDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("新建日程");
        setActionEnable(true);
        setActionType(ActionType.save);
        setView(R.layout.activity_adddate);
        hud = new HUD(this);
        initView();

        data();
    }

    private void initView() {
        tvTime = (TextView) findViewById(R.id.tv_adddate_time);
        tvType = (TextView) findViewById(R.id.tv_adddate_type);
        etMannum = (EditText) findViewById(R.id.et_adddate_mannum);
        etMoney = (EditText) findViewById(R.id.et_adddate_money);
        etPlace=(EditText)findViewById(R.id.et_adddate_place);
        etContent = (EditText) findViewById(R.id.et_adddate_content);
        ivNotice = (ImageView) findViewById(R.id.iv_button_adddate);
        ivNotice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the icon so the image always matches the value that
                // will be sent.
                if (isNotice==1){
                    isNotice=0;
                    ivNotice.setImageResource(R.drawable.ic_colse);
                }else{
                    isNotice=1;
                    ivNotice.setImageResource(R.drawable.ic_open);
                }
            }
        });
        tvTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog();
            }
        });
        tvType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delay-0 task hides the keyboard for all four text fields, since any of them
                // may hold focus, then cancels its timer so the timer thread ends.
                final Timer timer=new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager m=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        m.hideSoftInputFromWindow(etMannum.getWindowToken(),0);
                        m.hideSoftInputFromWindow(etMoney.getWindowToken(),0);
                        m.hideSoftInputFromWindow(etPlace.getWindowToken(),0);
                        m.hideSoftInputFromWindow(etContent.getWindowToken(),0);
                        timer.cancel();
                    }
                },0);
                alertView=new AlertView("请选择类型",null,"取消",null,
                        new String[]{"训练","约战","参加比赛","组织活动"},
                        getContext(), AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Positions follow the order of the item array. Any other position,
                        // including cancel, leaves cType and the label unchanged.
                        switch (position){
                            case 0:
                                cType = "training";
                                tvType.setText("训练");
                                break;
                            case 1:
                                cType = "activityMatch";
                                tvType.setText("约战");
                                break;
                            case 2:
                                cType = "joinMatch";
                                tvType.setText("参加比赛");
                                break;
                            case 3:
                                cType = "orgActivity";
                                tvType.setText("组织活动");
                                break;
                        }
                    }
                });
                alertView.show();
            }
        });
    }

    @Override
    protected void onAction() {
        super.onAction();
        // tvTime stays empty until the time dialog is confirmed. Count and cost are not checked as
        // numbers and are sent exactly as typed.
        if (tvTime.getText().toString().isEmpty()||etMoney.getText().toString().isEmpty()
                ||etMannum.getText().toString().isEmpty()||etContent.getText().toString().isEmpty()
                ||etPlace.getText().toString().isEmpty()||cType==null||cType.isEmpty()){
            hud.showErrorWithStatus("请把信息填写完整");
        }else {
            // The black mask blocks input until the Handler dismisses it.
            hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
            submitDate();
        }
    }

    private void submitDate() {
        new Thread(new Runnable() {
            String json = new String();
            @Override
            public void run() {
                try {
                    // Only content and place are URL-encoded; the other values are appended as
                    // they are.
                    String Content = URLEncoder.encode(etContent.getText().toString(), "UTF-8");
                    String Place = URLEncoder.encode(etPlace.getText().toString(),"UTF-8");
                    // The team id comes from the "tid" extra of the Intent that started this
                    // screen.
                    json = HttpApi.readJson("action=setData&type=teamCalender" + "&uid=" + App.currentUser.getUid() +
                            "&token=" + App.currentUser.getToken() + "&cType=" + cType + "&withTeamId=" + getIntent().getStringExtra("tid")+"&content="+
                            Content+"&count="+etMannum.getText().toString()+"&cost="+etMoney.getText().toString()+"&place="+Place+"&beginTime=" + tvTime.getText().toString() +
                            "&notice="+isNotice);
                    Log.i("123", json);
                    // A reply is passed as what=1 with the raw text in obj. Any exception in
                    // building or sending the request sends what=2 instead.
                    Message mse = new Message();
                    mse.obj = json;
                    mse.what = 1;
                    mHandler.sendMessage(mse);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading HUD is dismissed before either outcome shows its own message.
            hud.dismiss();
            switch (msg.what) {
                case 1:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String status=jsonObject.optString("status");
                        // Only status "ok" counts as success; any other or missing status shows
                        // the failure text.
                        if ("ok".equals(status)) {
                            hud.showInfoWithStatus("发布成功");
                            // The screen finishes only after the success message is dismissed, so
                            // the user sees it first.
                            hud.setOnDismissListener(new HUD.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    finish();
                                }
                            });
                        }else {
                            hud.showInfoWithStatus("发布失败，请重新登录");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hud.showErrorWithStatus("发布失败");
                    }
                    break;
                case 2:
                    hud.showErrorWithStatus("发布失败");
                    break;
            }
        }
    };

    //时间弹窗
    private void showTimeDialog() {
        View dialogView= LayoutInflater.from(this).inflate(R.layout.dialog_addtime,null);

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // A new dialog is built on every tap and replaces the previous one held in log.
        log=builder.setView(dialogView).create();
        Window window =log.getWindow();
        window.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        WindowManager.LayoutParams wl = window.getAttributes();
        window.getDecorView().setPadding(10, 50, 10, 0);//设置间距

        WindowManager m=getWindowManager();
        Display d=m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p =log.getWindow().getAttributes();  //获取对话框当前的参数值
        // Setting the width to the screen width makes the bottom-anchored dialog span the whole
        // screen.
        p.width = d.getWidth();    //宽度为屏幕宽度
        window.setAttributes(p);     //设置生效
        log.show();

        mViewDate = (WheelView) dialogView.findViewById(R.id.id_dialog_D);
        mViewH = (WheelView) dialogView.findViewById(R.id.id_dialog_H);
        mViewMt = (WheelView) dialogView.findViewById(R.id.id_dialog_M);
        // The activity listens to all three wheels; onChanged tells them apart by reference.
        mViewDate.addChangingListener(this);
        mViewH.addChangingListener(this);
        mViewMt.addChangingListener(this);
        mViewDate.setViewAdapter(new ArrayWheelAdapter<String>(this, mDate));
        mViewH.setViewAdapter(new ArrayWheelAdapter<String>(this, Hdatas));
        mViewMt.setViewAdapter(new ArrayWheelAdapter<String>(this, Mdatas));
        // The date wheel is moved to today; the hour and minute wheels show the current H and M.
        mViewDate.setCurrentItem(now);
        // Works because H and M always hold labels from Hdatas and Mdatas, whose index equals
        // their value.
        mViewH.setCurrentItem(Integer.parseInt(H));
        mViewMt.setCurrentItem(Integer.parseInt(M));
        mViewDate.setVisibleItems(7);
        mViewH.setVisibleItems(7);
        mViewMt.setVisibleItems(7);
        TextView ok=(TextView) dialogView.findViewById(R.id.tv_dialog_ok_address);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               log.dismiss();
                // ChanoseDate is joined with H, M and ":00", so hour "08" and minute "30" give
                // "yyyy-MM-dd 08:30:00".
                tvTime.setText(ChanoseDate+" "+H+":"+M+":00");
            }
        });

    }

    /**
     * Builds the picker contents: one label per day of the current year, plus zero-padded hour
     * and minute labels. The local now shadows the field of the same name.
     */
    private void data() {
        // The range runs from the first to the last day of the current year, and today's label is
        // built in the same short format for matching.
        int year=Calendar.getInstance().get(Calendar.YEAR);
        String start= year+"-01-01";
        String end = year+"-12-31";
        String now=sdf.format(System.currentTimeMillis());
        try {
            Date dBegin = sdf1.parse(start);
            Date dEnd = sdf1.parse(end);
            lDate = findDates(dBegin, dEnd);
            // One label per day, so 365 or 366 entries.
            mDate=new String[lDate.size()];
            for (int i = 0; i < lDate.size(); i++) {
                // The match compares only month, day and weekday text, with no year. The range is
                // the current year, so the "今天" label and the preselected index go to today.
                if (now.equals(sdf.format(lDate.get(i)))) {
                    mDate[i]="今天";
                    this.now=i;
                }else {
                    mDate[i]=sdf.format(lDate.get(i));
                }
            }
            // Lets the user confirm without scrolling and still get today.
            ChanoseDate=sdf1.format(lDate.get(this.now));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Pads single digits: h=7 gives "07", while h=15 gives "15".
        for (int h=0;h<24;h++) {
            if (h<10) {
                Hdatas[h]="0"+h;
            }else {
                Hdatas[h]=h+"";
            }
        }
        for (int m=0;m<60;m++) {
            if (m<10) {
                Mdatas[m]="0"+m;
            }else {
                Mdatas[m]=m+"";
            }
        }
    }
    /**
     * Returns every day from dBegin through dEnd inclusive. dBegin is added first, then the loop
     * steps one day at a time while dEnd is after the current day. For day 1 to day 3 it adds day
     * 1, then day 2 (3 is after 1), then day 3 (3 is after 2), and stops because 3 is not after 3,
     * giving three entries. If dBegin is on or after dEnd, only dBegin is returned.
     */
    public static List<Date> findDates(Date dBegin, Date dEnd) {
        List<Date> lDate = new ArrayList<Date>();
        lDate.add(dBegin);
        Calendar calBegin = Calendar.getInstance();
        // 使用给定的 Date 设置此 Calendar 的时间
        calBegin.setTime(dBegin);
        Calendar calEnd = Calendar.getInstance();
        // 使用给定的 Date 设置此 Calendar 的时间
        calEnd.setTime(dEnd);
        // 测试此日期是否在指定日期之后
        while (dEnd.after(calBegin.getTime()))
         {
            // 根据日历的规则，为给定的日历字段添加或减去指定的时间量
            calBegin.add(Calendar.DAY_OF_MONTH, 1);
             lDate.add(calBegin.getTime());
        }
        return lDate;
    }
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel==mViewDate) {
            ChanoseDate=sdf1.format(lDate.get(newValue));
        }else if (wheel==mViewH) {
            H=Hdatas[newValue];
        }else if (wheel==mViewMt) {
            M=Mdatas[newValue];
        }
    }
}
