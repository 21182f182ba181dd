/*
 * Lets a user publish a match challenge against the team passed in the intent extra "team". It
 * collects city and area, address, start time, pitch type, cost, duration and memo. City and area
 * come from a wheel popup or two linked spinners, both filled from the bundled assets/area.json:
 * screenJsonData() loads mJsonObj, then screenData() parses it and sets it back to null.
 * onAction() checks the network and the required fields, then release() builds a URL-encoded query
 * on a worker thread and sends it through HttpApi.readJson(). The parsed JSON reply goes to
 * handler, which acts on its status on the main thread.
 */
package com.solrovo.hexin.activityRelease;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.mine.entity.Team;
import com.solrovo.hexin.mine.teamItemModify.widget.OnWheelChangedListener;
import com.solrovo.hexin.mine.teamItemModify.widget.WheelView;
import com.solrovo.hexin.mine.teamItemModify.widget.adapters.ArrayWheelAdapter;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MatchRelease extends TitleBarActivity implements OnWheelChangedListener {
    private Spinner spinner1 = null;
    private Spinner spinner2 = null;
    private RadioGroup mCostArea;
    private RadioGroup mPlaceTypeArea;
    private RadioGroup mEndTimeArea;
    private EditText mBeginTime, mAddress, mCost, mEndTime, mMemo;
    private LinearLayout inputCostArea, hcArea;

    /**
     * Holds the parsed area.json only between screenJsonData() and screenData(). screenData() sets
     * it back to null, so every parse needs a fresh load first.
     */
    private JSONObject mJsonObj;
    private WheelView mViewCity;
    private WheelView mViewArea;
    /**
     * City names in file order. The city wheel's position indexes this array, and the chosen name
     * is then the key into mCityDataMap.
     */
    private String[] mCityData;

    private HUD hud;
    private ImageButton ivLocation;
    private EditText etCityArea;
    private PopupWindow mPopupWindow;
    /**
     * Maps a city name to its area names for the wheel popup; a city without an "area" array has
     * no entry. The map is never cleared, so re-parsing overwrites entries by name instead of
     * adding duplicates.
     */
    private Map<String, String[]> mCityDataMap = new HashMap<String, String[]>();
    private Map<String, String[]> mAreaDataMap = new HashMap<String, String[]>();
    private String initStartDateTime;
    private String initEndDateTime;

    private List<String> tItem = new ArrayList<String>(); // 子类目 地区
    private List<String> groups = new ArrayList<String>(); // 父类目
    private SparseArray<List<String>> children = new SparseArray<List<String>>(); // 子类目父类目对应
    private TextView mCity;
    private TextView mArea;

    private String city;
    private String area;
    private String address;
    private String beginTime;
    private String placeType;
    /**
     * Fee sent with the request. release() takes it from mCost only when needCost is true and sets
     * it to 0 otherwise.
     */
    private int cost;
    private String memo;
    private View mView;
    private Team team;
    /**
     * Mirrors the cost radio group: it becomes true only when need_cost is checked, through
     * setNeedCost().
     */
    private Boolean needCost = false;
    private RadioButton defaultRadio;

    /**
     * Wires the views and listeners. The one-hour duration radio is checked here, so getEndTime()
     * yields "1" unless the user picks another option. The cost input starts hidden, which matches
     * needCost starting as false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_match_release);
        setTitle("发布约战");
        // team is null when the extra is missing; release() then throws inside its try block and
        // shows the generic error.
        this.team = (Team) getIntent().getSerializableExtra("team");

        setActionEnable(true);
        setActionType(ActionType.release);

        hud = new HUD(this);
        mCostArea = (RadioGroup) findViewById(R.id.cost_area);
        mPlaceTypeArea = (RadioGroup) findViewById(R.id.placeType_area);
        mCity = (TextView) findViewById(R.id.city);
        mArea = (TextView) findViewById(R.id.area);
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        spinner1.setPrompt("市");
        spinner2.setPrompt("区");

        ivLocation = (ImageButton) findViewById(R.id.location);
        etCityArea = (EditText) findViewById(R.id.city_area);
        mEndTimeArea = (RadioGroup) findViewById(R.id.end_time_area);
        mEndTime = (EditText) findViewById(R.id.end_time);
        defaultRadio = (RadioButton) findViewById(R.id.h_1);
        defaultRadio.setChecked(true);
        hcArea = (LinearLayout) findViewById(R.id.h_c_area);
        inputCostArea = (LinearLayout) findViewById(R.id.input_cost_area);
        inputCostArea.setVisibility(View.INVISIBLE);
        mBeginTime = (EditText) findViewById(R.id.beginTime);
        mAddress = (EditText) findViewById(R.id.address);
        mCost = (EditText) findViewById(R.id.cost);
        mMemo = (EditText) findViewById(R.id.memo);
        etCityArea.setOnClickListener(this);
        mBeginTime.setOnClickListener(this);
        mCity.setOnClickListener(this);
        mArea.setOnClickListener(this);
        ivLocation.setOnClickListener(this);

        // One listener class serves both groups. Separate instances behave the same because
        // checkRadio keeps no state and dispatches on the group id.
        mCostArea.setOnCheckedChangeListener(new checkRadio());
        mEndTimeArea.setOnCheckedChangeListener(new checkRadio());
    }

    /**
     * Guards release(): nothing is sent without a network connection. The city-area text, address
     * and start time must be non-empty, and a pitch type must be checked, since getPlaceType()
     * returns 0 when none is. Cost and duration are not checked here; a bad cost fails later
     * inside release().
     */
    @Override
    public void onAction() {
        if (CheckUtil.isNetworkConnected()) {
            if (etCityArea.getText().length() > 0 && mAddress.getText().length() > 0 && mBeginTime.getText().length() > 0 && this.getPlaceType() != 0) {
                release();
            } else {
                hud.showInfoWithStatus("亲，填写信息不完整哟~");
            }
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }

    }

    /**
     * Passes every click to the base class first, then handles this screen's fields by view id.
     * The city_area field toggles the wheel popup, and a new popup is built each time it opens.
     */
    public void onClick(android.view.View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.city:
                initSpinnerData();
                break;
            case R.id.city_area:
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    // Order matters: screenJsonData() loads mJsonObj, screenData() parses it into
                    // mCityData and mCityDataMap, and ShowPopupWindow() binds mCityData to
                    // the wheel and creates mPopupWindow before it is shown.
                    screenJsonData();
                    screenData();
                	ShowPopupWindow();
                	mPopupWindow.showAsDropDown(view, 0, 5);
                }
                break;
            // Fills all three location views from App's stored city and area. The combined field
            // joins the two with a hyphen, the same city-area format onChanged() writes.
            case R.id.location:
                mCity.setText(App.getCity());
                mArea.setText(App.getArea());
                etCityArea.setText(App.getCity() + "-" + App.getArea());
                break;
            // Opens the date-time picker for the start-time field, which onAction() requires to be
            // non-empty.
            case R.id.beginTime:
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this, initEndDateTime);
                dateTimePicKDialog.dateTimePicKDialog(mBeginTime);
                break;
            default:
                break;
        }
    }

    /*********************************************************
     * 滚动回掉
     **********************************************************/
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Fires for either wheel. Moving the city wheel to index i sets city to mCityData[i], and
        // updateArea() resets the area wheel to that city's first area. Moving the area wheel
        // re-reads both names from the current positions. In both cases the three text views are
        // rewritten, so the labels and the combined field agree.
        if (wheel == mViewCity) {
            city = mCityData[mViewCity.getCurrentItem()];
            updateArea();
        } else if (wheel == mViewArea) {
            area = mCityDataMap.get(mCityData[mViewCity.getCurrentItem()])[mViewArea.getCurrentItem()];
            city = mCityData[mViewCity.getCurrentItem()];
        }
        mCity.setText(city);
        mArea.setText(area);
        etCityArea.setText(city + "-" + area);
    }

    /*********************************************************
     * 判断是否收费
     **********************************************************/
    private void setNeedCost(Boolean b) {
        // INVISIBLE rather than GONE keeps the hidden cost row's space, so the layout does not
        // shift when the fee option is toggled. Turning the fee off also zeroes cost.
        needCost = b;
        if (b) {
            inputCostArea.setVisibility(View.VISIBLE);
        } else {
            cost = 0;
            inputCostArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Read on the worker thread in release(); the radio listener sets the value on the UI thread.
     */
    private Boolean isNeedCost() {
        return needCost;
    }

    /*********************************************************
     *              显示滚动选择窗
     ********************************************************/
    private void ShowPopupWindow() {
        // A new view and popup are built on every opening, and the new popup replaces the previous
        // mPopupWindow reference.
        mView = (LayoutInflater.from(getApplicationContext())).inflate(R.layout.actitvity_match_release_popu, null);
        mPopupWindow = new PopupWindow(mView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setAnimationStyle(R.style.AnimationFade);       //设置动画
        mPopupWindow.setOutsideTouchable(false);                       //设置为false点击外部不关闭，true可关闭
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        // A touch that reaches the popup's root view dismisses the popup and clears mPopupWindow,
        // so the next click on city_area builds a new one. Returning false leaves the event
        // unconsumed.
        mView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
                return false;
            }
        });
        mViewCity = (WheelView) mView.findViewById(R.id.city);
        mViewArea = (WheelView) mView.findViewById(R.id.area);
        // The area wheel gets its adapter from updateArea(). That call runs before either changing
        // listener is added, so this initial fill does not call onChanged().
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), mCityData));
        mViewCity.setVisibleItems(7);
        mViewArea.setVisibleItems(7);
        updateArea();
        mViewCity.addChangingListener(this);
        mViewArea.addChangingListener(this);
    }

    private void updateArea() {
        // Looks up the selected city's areas. A city with no map entry gets a single blank item,
        // so areas[0] exists for it and area becomes " ".
        String[] areas = mCityDataMap.get(mCityData[mViewCity.getCurrentItem()]);
        if (areas == null) {
            areas = new String[]{" "};
        }
        mViewArea.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), areas));
        // Resetting to index 0 keeps the wheel and the field in step: area holds the first "n"
        // name in that city's list.
        mViewArea.setCurrentItem(0);
        area = areas[0];
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**********************************************
     *                获取场地类型
     **********************************************/
    private int getPlaceType() {
        // Maps the checked pitch-type radio to the number sent as placeType, from three giving 3
        // up to eleven giving 11. With nothing checked it stays 0, which onAction() treats as
        // incomplete.
        int type = 0;
        switch (mPlaceTypeArea.getCheckedRadioButtonId()) {
            case R.id.three:
                type = 3;
                break;
            case R.id.five:
                type = 5;
                break;
            case R.id.seven:
                type = 7;
                break;
            case R.id.eight:
                type = 8;
                break;
            case R.id.eleven:
                type = 11;
                break;
            default:
                break;
        }
        return type;
    }

    /********************************************
     * 获得系统当前时间 格式：年-月-日 时:分
     *********************************************/
    private void getSystemTime() {
        // Builds the same "year-month-day hour:minute" string twice from the current time in
        // GMT+8, with no zero padding; 9 hours and 5 minutes gives "9:5". It writes both strings
        // into the start and end time fields.
        Time t = new Time("GMT+8");// 初始Time对象
        t.setToNow(); // 取得系统时间
        int year = t.year;
        int month = t.month;
        int date = t.monthDay;
        int hour = t.hour;// 获得24小时制
        int minute = t.minute;
        int second = t.second;

        initStartDateTime = String.valueOf(year) + "-" + String.valueOf(month) + "-"
                + String.valueOf(date) + " " + String.valueOf(hour)
                + ":" + String.valueOf(minute);
        initEndDateTime = String.valueOf(year) + "-" + String.valueOf(month) + "-"
                + String.valueOf(date) + " " + String.valueOf(hour)
                + ":" + String.valueOf(minute);
        mBeginTime.setText(initStartDateTime);
        mEndTime.setText(initEndDateTime);

    }

    /**************************************************
     *                    发布战旗
     *************************************************/
    private void release() {
        // The request and the reply parsing run off the UI thread. Results return through handler
        // as a message and errors as a posted Runnable, so every HUD call happens on the main
        // thread.
        new Thread(new Runnable() {
            String endTime;

            public void run() {
                try {
                    // These fields are shared with onChanged(). After this step, city and area
                    // hold URL-encoded text, while the text views keep the readable names.
                    city = URLEncoder.encode(mCity.getText().toString(), "UTF-8");
                    area = URLEncoder.encode(mArea.getText().toString(), "UTF-8");
                    address = URLEncoder.encode(mAddress.getText().toString(), "UTF-8");
                    // The start-time text gets ":00" appended as seconds, so text ending 19:30 is
                    // sent ending 19:30:00. It is not URL-encoded.
                    beginTime = mBeginTime.getText().toString() + ":00";
                    placeType = String.valueOf(getPlaceType());
                    memo = URLEncoder.encode(mMemo.getText().toString(), "UTF-8");
                    endTime = getEndTime();

                    if (isNeedCost()) {
                        // An empty or non-numeric cost makes parseInt throw; the catch below then
                        // shows the error and no request is sent.
                        cost = Integer.parseInt(mCost.getText().toString());
                    } else {
                        cost = 0;
                    }
                    // memo is checked after encoding, and encoding empty input gives empty output.
                    // An empty memo is therefore replaced by the literal 无, which is sent
                    // unencoded.
                    if (memo.length() == 0) {
                        memo = "无";
                    }
                    Log.i("123", team.getId() + "ID");

                    // Joins all parameters into one query string. Only the free-text fields were
                    // encoded above; beginTime and endTime go in as typed, and uid and token come
                    // from App.currentUser.
                    String str = HttpApi.readJson(
                            "action=setData&" +
                                    "type=activityMatch&" +    // 活动类型
                                    "city=" + city + "&" +        // 城市
                                    "area=" + area + "&" +        // 地区
                                    "withTeamId=" + team.getId() + "&" +    // 对方球队id
                                    "address=" + address + "&" +    // 地址
                                    "beginTime=" + beginTime + "&" + // 开始时间
                                    "placeType=" + placeType + "&" +    // 场地类型 3 5 7 8 11
                                    "cost=" + cost + "&" +            // 费用
                                    "memo=" + memo + "&" +        // 备注信息
                                    "uid=" + App.currentUser.getUid() + "&" +
                                    "token=" + App.currentUser.getToken() + "&" +
                                    "endTime=" + endTime    // 时长
                    );

                    Log.i("123", str);
                    // Only a successful parse reaches sendMessage(). An exception from encoding,
                    // the cost parse, the request or the reply shows the generic error instead.
                    Message msg = new Message();
                    JSONTokener jsonTokener = new JSONTokener(str);
                    // The reply must be a top-level JSON object; any other value fails the cast
                    // and lands in the catch.
                    JSONObject object = (JSONObject) jsonTokener.nextValue();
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
     * The handler is created during construction on the main thread, so handleMessage() runs on
     * the main looper even though release() sends from a worker thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // A status not listed below matches no case, including a missing one, for which
            // optString gives "". The screen then stays as it is.
            JSONObject json = (JSONObject) msg.obj;
            switch (json.optString("status")) {
                case "ok":
                    Log.i("123", "0k" + json);
                    // The same intent is used for an ordered "updateLocation" broadcast and then,
                    // with extras added, as the result returned to the caller with code 1. quoteId
                    // is the new post's aid, read from the "posts" object.
                    Intent intent = new Intent();
                    intent.setAction("updateLocation");
                    getApplicationContext().sendOrderedBroadcast(intent, null);
                    Bundle bundle = new Bundle();
                    bundle.putString("releaseType", "match");
                    bundle.putString("quoteTitle", "约战");
                    bundle.putString("quoteId", json.optJSONObject("posts").optString("aid"));
                    intent.putExtras(bundle);
                    setResult(1, intent);
                    // The listener is set before the success HUD is shown, so finish() runs only
                    // after that HUD is dismissed.
                    hud.setOnDismissListener(new HUD.OnDismissListener() {
                        public void onDismiss() {
                            finish();
                        }
                    });
                    hud.showSuccessWithStatus("发布成功");
                    break;
                case "expire":
                    hud.showErrorWithStatus("发布失败, 约战时间不能是过去时间");
                    break;
                case "limit":
                    // A "limit" status sends the user to the login screen instead of showing a
                    // message.
                    Action.startLogin(getContext());
                    break;
                case "onlyOne":
                    hud.showErrorWithStatus("发布失败, 您那天已经有一条约战了");
                    break;
                case "error":
                    hud.showErrorWithStatus("未知错误,请稍后再试");
                    break;
            }
        }
    };

    /*************************************
     *          初始化城市选择
     ************************************/
    private void initSpinnerData() {
        // Re-reads and re-parses area.json on every tap of the city label, refilling groups and
        // children, then binds groups to the city spinner.
        screenJsonData();
        screenData();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, groups);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spinner1.setAdapter(adapter);

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting city index i shows its name and rebuilds the area spinner from
                // children at the same index i.
                mCity.setText(adapter.getItem(position));
                parent.setVisibility(View.VISIBLE);
                initSpinner2Data(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        // Returning false leaves the touch to the spinner's own handling.
        spinner1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        spinner1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    /********************************************
     *                联动区域设置
     *******************************************/
    private void initSpinner2Data(int key) {
        // children has no entry for a city whose JSON has no "area" array; that city lists no
        // areas.
        final ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, children.get(key, new LinkedList<String>()));
        // Picking an area writes only mArea. The combined city_area field, which onAction()
        // checks, is filled only by the wheel popup or the location button.
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spinner2.setAdapter(adapter2);

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mArea.setText(adapter2.getItem(position));
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        spinner2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        spinner2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    /*************************************************
     * 获取json数据
     *************************************************/
    public void screenJsonData() {

        // Reads assets/area.json through the class loader into one string, appending each chunk
        // until the stream ends, and parses it into mJsonObj. The buffer is sized from
        // available(). On an I/O or JSON error the trace is printed and mJsonObj keeps its
        // previous value.
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = this.getApplicationContext().getClassLoader().getResourceAsStream("assets/area.json");
            byte[] buf = new byte[is.available()];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                sb.append(new String(buf, 0, len, "utf-8"));
            }
            is.close();
            mJsonObj = new JSONObject(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*************************************************
     *                  解析json数据
     *************************************************/
    private void screenData() {
        // 每次重新解析时清空, 避免城市列表重复
        groups.clear();
        // Each citylist entry needs a "city" string. A missing one throws JSONException, which
        // ends the parse and keeps the cities already added.
        try {
            JSONArray jsonArray = mJsonObj.getJSONArray("citylist");

            // mCityData and groups share indexes, and children uses the same index i, so
            // spinner and wheel positions line up.
            mCityData = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonb = jsonArray.getJSONObject(i);
                String b = jsonb.getString("city");
                groups.add(b);
                // A new list is needed for each city because children stores the list object
                // itself at index i.
                tItem = new LinkedList<String>();
                mCityData[i] = b;

                JSONArray jsonCs = null;
                try {/* Throws an exception if the JSONObject did not have a
             * proper JSONArray under the given name. */
                    jsonCs = jsonb.getJSONArray("area");

                } catch (Exception e) {
                    // A city without a usable "area" array stays in groups and mCityData but
                    // gets no entry in mCityDataMap or children.
                    continue;
                }
                String[] areaData = new String[jsonCs.length()];

                for (int j = 0; j < jsonCs.length(); j++) {
                    // Each area is an object whose "n" field holds the name shown in both the
                    // wheel and the spinner.
                    String d = jsonCs.getJSONObject(j).getString("n");
                    tItem.add(d);
                    areaData[j] = d;

                }
                mCityDataMap.put(b, areaData);
                this.children.put(i, tItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mJsonObj = null;
    }

    /**************************************
     *          获取时长
     **************************************/
    public String getEndTime() {
        // Returns the match length in hours as text: h_1 gives "1", h_1_5 gives "1.5", h_2 gives
        // "2", and the custom option gives whatever was typed in mEndTime. It falls back to "1"
        // when that text is empty or nothing is checked. The value is neither validated nor
        // encoded.
        String h = "1";

        switch (mEndTimeArea.getCheckedRadioButtonId()) {
            case R.id.h_1:
                h = "1";
                break;
            case R.id.h_1_5:
                h = "1.5";
                break;
            case R.id.h_2:
                h = "2";
                break;
            case R.id.h_c:
                if (mEndTime.getText().length() > 0) {
                    h = mEndTime.getText().toString();

                } else {
                    h = "1";
                }
                break;
            default:
                break;
        }
        return h;
    }

    /***********************************************
     * 监听RadioGroup
     **********************************************/
    class checkRadio implements RadioGroup.OnCheckedChangeListener {
        /**
         * Dispatches on the group id. The cost group toggles the fee row through setNeedCost() and
         * prompts for an amount. The duration group shows the custom-hours row only while h_c is
         * checked and hides it with GONE otherwise.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getId()) {
                case R.id.cost_area:
                    switch (checkedId) {
                        case R.id.free_cost:
                            setNeedCost(false);
                            break;
                        case R.id.need_cost:
                            setNeedCost(true);
                            Toast.makeText(getApplicationContext(), "请输入收费金额", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.end_time_area:
                    if (checkedId == R.id.h_c) {
                        hcArea.setVisibility(View.VISIBLE);
                    } else {
                        hcArea.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }


}
