/*
 * Hosts the app's five bottom tabs, each a fragment created on first use in one frame container; a
 * tab is switched by hiding every existing fragment and then adding or showing the chosen one.
 * onCreate registers a broadcast receiver for login, unread-count, location, push-setting and
 * connectivity events, and restores the saved tab or shows the hot tab. When the network is up it
 * also starts location (after a runtime permission request on newer releases) and schedules a
 * server check for a newer app version. The first usable location fix is stored on App and
 * broadcast as "updateLocation"; this activity's own receiver then uploads it through
 * NearnessFootballerLocation. Several methods share the transaction field, so displayMessage
 * relies on its caller having just begun a transaction.
 */
package com.solrovo.hexin;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.solrovo.hexin.activity.ActivityFragment;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.hot.HotFragment;
import com.solrovo.hexin.message.MessageFragment;
import com.solrovo.hexin.message.MessageNoLogin;
import com.solrovo.hexin.mine.MineFragment;
import com.solrovo.hexin.nearness.NearnessClub;
import com.solrovo.hexin.nearness.NearnessFootballTeam;
import com.solrovo.hexin.nearness.NearnessFragment;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.CheckUtil;

import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends AppCompatActivity {
    /**
     * Built once by initLocation and reused; each later initLocation call starts it again and asks
     * for a new fix.
     */
    private LocationClient locationClient;
    private RadioButton buttonHot;
    private RadioButton buttonNear;
    private HotFragment hotFragment;
    private ActivityFragment activityFragment;
    private MessageFragment messageFragment;
    private MineFragment mineFragment;
    private NearnessFragment nearnessFragment;
    private MessageNoLogin messageNoLogin;
    private FragmentManager fragmentManager;
    /**
     * Reassigned by hideFragments, displayFragment, setDefaultFragment and the receiver; whoever
     * begins it must also commit it.
     */
    private FragmentTransaction transaction;
    private SharedPreferences sharedPreferences;
    private TextView tvBadge;
    /**
     * Id of the checked tab button, saved under "fragments" and read back in onCreate to reselect
     * that tab after recreation.
     */
    private int checkedTabId;
    private RadioGroup radioGroup;
    /**
     * Accepts one usable fix: a null result or an empty city is ignored and the client keeps
     * running, otherwise the fix is stored, broadcast, and the listener detaches itself and stops
     * the client.
     */
    BDLocationListener locationListener= new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if(bdLocation==null){
                return;
            }
            if(bdLocation.getCity()==null||bdLocation.getCity().length()<=0){
               return;
            }
            App.setCity(bdLocation.getCity());
            App.setArea(bdLocation.getDistrict());


                Intent intent = new Intent();
                intent.setAction("updateLocation");
                intent.putExtra("city",bdLocation.getCity());
                intent.putExtra("area",bdLocation.getDistrict());
                // The broadcast reaches this activity's receiver, which sends the values just
                // stored on App to the server.
                sendBroadcast(intent, null);
                locationClient.unRegisterLocationListener(locationListener);
                locationClient.stop();

        }
    };
    /**
     * Registered in onCreate and unregistered in onDestroy; every action it handles is added to
     * the filter there.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch(action) {
                case "updateUserLoginStatus":
                    // Redraws only while the message tab is visible, swapping between the message
                    // list and the not-logged-in view to match the new login state.
                    if (radioGroup.getCheckedRadioButtonId() == R.id.tab_message) {
                        hideFragments();
                        fragmentManager = getSupportFragmentManager();
                        // A fresh transaction is needed because hideFragments has already
                        // committed its own; displayMessage adds to this one.
                        transaction = fragmentManager.beginTransaction();
                        displayMessage();
                        // Allowing state loss lets the swap go through even when the broadcast
                        // arrives after the activity state was saved.
                        transaction.commitAllowingStateLoss();
                    }
                    break;
                case "updateUnReadMessageCount":
                    // The unread count is kept as a string: "3" shows the badge with the text 3,
                    // while "0" hides it.
                    if (Integer.parseInt(App.messageCount) > 0) {
                        tvBadge.setVisibility(View.VISIBLE);
                        tvBadge.setText(App.messageCount);
                    } else {
                        tvBadge.setVisibility(View.GONE);
                    }
                    break;
                case "handshakeLocation":
                // Both actions upload the cached city and area, and nothing is sent until both are
                // known.
                case "updateLocation":
                    String city = App.getCity();
                    String area = App.getArea();
                    if ((city != null) && (area != null)){
                        // A new instance per event; its handler only logs the server's answer.
                        NearnessFootballerLocation nearnessFootballerLocation = new NearnessFootballerLocation();
                        nearnessFootballerLocation.HandShake(city, area);
                    }
                    break;
                case "updatePushSetting":
                    PushTime();
                    break;
                case "android.net.conn.CONNECTIVITY_CHANGE":
                    // Reconnecting calls initLocation to start the client again; losing the
                    // network only shows a long toast.
                    if(CheckUtil.isNetworkConnected()){
                        initLocation();
                    }else {
                        Toast.makeText(context, "网络已断开", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        tvBadge = (TextView) findViewById(R.id.badge);
        // Runs before the rest of setup and may open the welcome screen above this activity on
        // first launch.
        welcomeGuide();
        if(CheckUtil.isNetworkConnected()){
        // Counts down 7000 ms in 1000 ms ticks that do nothing, then checks for a newer version
        // once; it is scheduled only if the network was up at creation.
        CountDownTimer countDownTimer=new CountDownTimer(7000,1000){
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                queryAppVersion();
            }
        };
        countDownTimer.start();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateUserLoginStatus");
        intentFilter.addAction("updateUnReadMessageCount");
        intentFilter.addAction("updateLocation");
        intentFilter.addAction("handshakeLocation");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("updatePushSetting");
        // Same preferences that PushTime reads the quiet hours from.
        sharedPreferences = getSharedPreferences("pushSetting", MODE_PRIVATE);
        registerReceiver(receiver, intentFilter);
        ShareSDK.initSDK(this);
        // A nonzero saved tab id means the activity is being recreated, so that tab is displayed
        // and its button checked instead of the default tab.
        if(savedInstanceState != null && Integer.parseInt(String.valueOf(savedInstanceState.get("fragments"))) != 0) {
            Log.d("MainActivity", "onCreate + mposition=" + savedInstanceState.getInt("fragments"));
            radioGroup = (RadioGroup) findViewById(R.id.radio_main);
            hideFragments();
            displayFragment(savedInstanceState.getInt("fragments"));
            checkedTabId = savedInstanceState.getInt("fragments");
            ((RadioButton) findViewById(checkedTabId)).setChecked(true);
            // Attached after the button is checked, so the checking above does not run
            // hideFragments and displayFragment a second time.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    checkedTabId = checkedId;
                    hideFragments();
                    displayFragment(checkedId);
                }
            });
        }else {
            radioGroup = (RadioGroup) findViewById(R.id.radio_main);
            // Attached before setDefaultFragment, so if checking the hot tab changes the selection
            // this listener has already added hotFragment and setDefaultFragment then only shows
            // it.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    checkedTabId = checkedId;
                    hideFragments();
                    displayFragment(checkedId);
                }
            });
            setDefaultFragment();
        }
            if (CheckUtil.isNetworkConnected()) {
                // From Android 6.0 location waits for the runtime permission; a grant for request
                // code 100 arrives in doSomething, which starts location.
                if (AppUtil.getSDKVersionNumber() >= Build.VERSION_CODES.M) {
                    PermissionGen.with(this)
                            .addRequestCode(100)
                            .permissions(
                                    Manifest.permission.CONTROL_LOCATION_UPDATES,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.LOCATION_HARDWARE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)
                            .request();
                } else {
                    initLocation();
                }
                // The push service starts only for a logged-in user.
                if (CheckUtil.isLogin()) {
                    PushManager.startWork(getApplicationContext(),
                            0,
                            "YOUR_BAIDU_PUSH_API_KEY");
                }
            }
    }

    /**
     * Creates and configures the client on the first call only, then starts it and requests a fix
     * on every call; results go to locationListener.
     */
    public void initLocation(){
        if (locationClient == null){
            locationClient = new LocationClient(MainActivity.this);
            locationClient.registerLocationListener(locationListener);
            LocationClientOption locationClientOption = new LocationClientOption();
            locationClientOption.setAddrType("all");
            locationClientOption.setOpenGps(true);
            locationClientOption.setCoorType("bd09ll");
            locationClient.setLocOption(locationClientOption);
        }
        locationClient.start();
        locationClient.requestLocation();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onStart(){
        super.onStart();

    }
    @Override
    protected void onResume(){
        super.onResume();
        // The statistics library expects matching onResume and onPause calls for each screen.
        StatService.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);

    }
    @Override
    protected void onStop() {
        super.onStop();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Reads the quiet-hours window from "pushSetting", with 0 for any missing value, and hands it
     * to the push service; called on "updatePushSetting".
     */
    private void PushTime(){
        int beginhour = sharedPreferences.getInt("beginHour", 0);
        int beginMinute = sharedPreferences.getInt("beginMinute", 0);
        int endHour = sharedPreferences.getInt("endHour", 0);
        int endMinute = sharedPreferences.getInt("endMinute", 0);
        Log.d("免打扰推送时间", beginhour + beginMinute + endHour + endMinute + "");
        PushManager.setNoDisturbMode(getApplicationContext(), beginhour, beginMinute, endHour, endMinute);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent ignores the result. Code 2 replaces the city, while 3 and 5 open the
        // nearness tab on its pages 0 and 2.
        if(data!=null){
            switch(resultCode) {

                case 2:
                    // Only the city changes here, so the handshake this broadcast triggers pairs
                    // the new city with the area already on App.
                    App.setCity(data.getStringExtra("city"));
                    Intent intent=new Intent();
                    intent.setAction("updateLocation");
                    getApplicationContext().sendBroadcast(intent, null);
                    break;
                case 3:
                    buttonNear = (RadioButton) findViewById(R.id.tab_nearness);
                    Log.i("123","mian");
                    // Checking the nearness tab fires the tab listener, which hides the other
                    // fragments and adds or shows nearnessFragment.
                    buttonNear.setChecked(true);
                    fragmentManager = getSupportFragmentManager();
                    transaction = fragmentManager.beginTransaction();
                    NearnessFootballTeam nearnessFootballTeam = NearnessFootballTeam.newInstance();
                    if(nearnessFragment == null) {
                        nearnessFragment = new NearnessFragment();
                        transaction.add(R.id.main_frame, nearnessFootballTeam);
                    } else {
                        // Runs the commit queued by the tab listener so the fragment's view exists
                        // before its ViewPager is looked up.
                        fragmentManager.executePendingTransactions();
                        ((ViewPager) nearnessFragment.getView().findViewById(R.id.container)).setCurrentItem(0);
                    }
                    transaction.commit();
                    break;
                case 5:
                    buttonNear = (RadioButton) findViewById(R.id.tab_nearness);
                    Log.i("123","mian");
                    buttonNear.setChecked(true);
                    fragmentManager = getSupportFragmentManager();
                    transaction = fragmentManager.beginTransaction();
                    NearnessClub nearnessClub = NearnessClub.newInstance();
                    if(nearnessFragment == null) {
                        nearnessFragment = new NearnessFragment();
                        transaction.add(R.id.main_frame, nearnessClub);
                    } else {
                        // Same as result code 3 above, but selects page 2 of the pager.
                        fragmentManager.executePendingTransactions();
                        ((ViewPager) nearnessFragment.getView().findViewById(R.id.container)).setCurrentItem(2);
                    }
                    transaction.commit();
                    break;
            }
        }

    }

    /**
     * Picks the message list or the not-logged-in view from CheckUtil.isLogin, creates each once,
     * and only adds to the current transaction, so the caller commits.
     */
    private void displayMessage() {
        if(CheckUtil.isLogin()) {
            if(messageFragment == null) {
                messageFragment = new MessageFragment();
                transaction.add(R.id.main_frame, messageFragment);
            } else {
                transaction.show(messageFragment);
            }

        } else {
            if(messageNoLogin == null) {
                messageNoLogin = new MessageNoLogin();
                transaction.add(R.id.main_frame, messageNoLogin);
            } else {
                transaction.show(messageNoLogin);
            }

        }
    }

    /**
     * Checks the hot tab, then adds hotFragment on first use or shows it, in a transaction
     * committed here.
     */
    private void setDefaultFragment() {
        buttonHot = (RadioButton) findViewById(R.id.tab_hot);
        buttonHot.setChecked(true);
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        if(hotFragment == null) {
            hotFragment = new HotFragment();
            transaction.add(R.id.main_frame, hotFragment);
        } else {
            transaction.show(hotFragment);
        }
        transaction.commit();
    }

    /**
     * Adds the chosen tab's fragment with a tag on first use and only shows it afterwards; called
     * after hideFragments so only that fragment stays visible. An unknown id commits an empty
     * transaction.
     */
    private void displayFragment(int checkedId) {
        transaction = fragmentManager.beginTransaction();
        switch (checkedId) {
            case R.id.tab_hot:
                if(hotFragment == null) {
                    hotFragment = new HotFragment();
                    transaction.add(R.id.main_frame, hotFragment,"hot");
                } else {
                    transaction.show(hotFragment);
                }
                break;
            case R.id.tab_activity:
                if(activityFragment == null) {
                    activityFragment = new ActivityFragment();
                    transaction.add(R.id.main_frame, activityFragment,"activity");
                } else {
                    transaction.show(activityFragment);
                }
                break;
            case R.id.tab_nearness:
                if(nearnessFragment == null) {
                    nearnessFragment = new NearnessFragment();
                    transaction.add(R.id.main_frame, nearnessFragment,"nearness");
                } else {
                    transaction.show(nearnessFragment);
                }
                break;
            case R.id.tab_message:
                displayMessage();
                break;
            case R.id.tab_mine:
                if(mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.main_frame, mineFragment, "mine");
                } else {
                    transaction.show(mineFragment);
                }
                break;
            default:
                break;


        }
        transaction.commit();

    }

    /**
     * Hides every fragment created so far in its own committed transaction; a null field is a tab
     * never opened and is skipped.
     */
    private void hideFragments() {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        if(messageFragment != null) {
            transaction.hide(messageFragment);
        }
        if(hotFragment != null) {
            transaction.hide(hotFragment);
        }
        if(nearnessFragment != null) {
            transaction.hide(nearnessFragment);
        }
        if(mineFragment != null) {
            transaction.hide(mineFragment);
        }
        if(activityFragment != null) {
            transaction.hide(activityFragment);
        }
        if(messageNoLogin != null) {
            transaction.hide(messageNoLogin);
        }
        transaction.commitAllowingStateLoss();
    }


    /**
     * Counts launches in the "count" preferences: the welcome screen opens only when the stored
     * value is 0, and the counter rises on every launch.
     */
    private void welcomeGuide() {
        SharedPreferences sp = getSharedPreferences("count", MODE_PRIVATE);
        int count = sp.getInt("count", 0);
        if(count == 0) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), WelcomeActivity.class);
            startActivity(intent);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("count", count + 1);
        // apply writes the counter to disk in the background.
        editor.apply();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the checked tab id for onCreate to restore.
        outState.putInt("fragments", checkedTabId);
        Log.e("MainActivity", "onSaveInstanceState + mposition=" + checkedTabId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("MainActivity", "onRestoreInstanceState + savedInstanceState="
                + savedInstanceState.getInt("fragments"));

    }

    /**
     * Uses only the last character: for "tab3" it is "3", so the nearness button is checked and
     * the tab listener displays it; characters other than 1 to 5 do nothing.
     */
    private void selectButton(String mposition) {
        String s = mposition.substring(mposition.length() - 1, mposition.length());
        switch(s) {
            case "1":
                RadioButton button1 = (RadioButton) findViewById(R.id.tab_hot);
                button1.setChecked(true);
                break;
            case "2":
                RadioButton button2 = (RadioButton) findViewById(R.id.tab_activity);
                button2.setChecked(true);
                break;
            case "3":
                RadioButton button3 = (RadioButton) findViewById(R.id.tab_nearness);
                button3.setChecked(true);
                break;
            case "4":
                RadioButton button4 = (RadioButton) findViewById(R.id.tab_message);
                button4.setChecked(true);
                break;
            case "5":
                RadioButton button5 = (RadioButton) findViewById(R.id.tab_mine);
                button5.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the thread that created the activity, so status can show the dialog with the reply
     * from queryAppVersion's worker thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject result = (JSONObject) msg.obj;
            status(result);
        }
    };

    /**
     * Hands the link to any app that handles ACTION_VIEW, such as a browser that downloads the
     * package.
     */
    private void openUrl(String apk) {
        Uri uri = Uri.parse(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Sends the installed version to the server off the main thread and posts the parsed reply to
     * handler; any exception, including a reply that is not a JSON object, is printed and no
     * message is sent, so no dialog appears.
     */
    private void queryAppVersion(){
        new Thread(new Runnable() {
            String json;
            JSONTokener jsonTokener;
            JSONObject jsonObject;
            Message msg;
            @Override
            public void run() {
                try {
                    json = HttpApi.readJson("action=getData&type=appVersion&version=" + AppUtil.getVersion());
                    jsonTokener = new JSONTokener(json);
                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    msg = new Message();
                    msg.obj = jsonObject;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Only a status of "ok" leads to the dialog, using version and url from "posts"; any other
     * status is ignored.
     */
    private void status(JSONObject result){
        switch (result.optString("status")){
            case "ok":
                JSONObject posts = result.optJSONObject("posts");
                String v = posts.optString("version");
                final String url = posts.optString("url");
                showDialog(v, url);
                break;
        }
    }
    /**
     * Position 0 is the single entry in the other-buttons array, which opens the download link;
     * cancel is passed separately and does nothing here.
     */
    private void showDialog(String v, final String url){
        new AlertView("发现新版本", "足球核心新版:" + v + " , 是否下载", "取消", new String[]{"确定"}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        openUrl(url);
                        break;
                }
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result to PermissionGen, which calls the method annotated for the matching
        // request code when the permission is granted.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Called by PermissionGen once request code 100 succeeds.
     */
    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        initLocation();
    }
}
