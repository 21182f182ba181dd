/*
 * Lets the user pick a city and a district on two linked wheels and type a ground name, then saves
 * the three values with one background HTTP request. Cities and their districts are parsed once
 * from a JSON asset into cities and areas. Turning the city wheel rebuilds the district wheel
 * through updateArea, and onChanged keeps city and area in step with the wheels. onAction
 * validates the form, sends the request on a worker thread and posts the parsed reply to
 * MyHandler, which sets the result and finishes. Subclasses change the layout, query, result,
 * result code, success text and check through the protected hooks.
 */
package com.solrovo.hexin.mine.teamItemModify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that edits a team's city and district (wheels filled from assets/area.json) and its
 * ground, sends them to the server and returns "city area place" (as FootballTeam.getPlaceInfo)
 * to the caller with result code 3 under "result". The club and profile editors reuse it through
 * the hooks below.
 */
public class PlaceChange extends TitleBarActivity implements OnWheelChangedListener {
    protected HUD hud;
    /**
     * Current selections. They start empty so check() and the request never see null, and a failed
     * asset read leaves city empty, which check() rejects.
     */
    protected String city = "", area = "", place = "";
    private WheelView wvCity, wvArea;
    private EditText etPlace;
    /**
     * Stays empty when the asset cannot be read or parsed, which leaves both wheels with no items.
     */
    private String[] cities = new String[0];
    /**
     * Maps a city name to its district names; a repeated city name in the asset replaces the
     * earlier entry.
     */
    private final Map<String, String[]> areas = new HashMap<>();
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(getLayout());
        setTitle("修改所在地");
        setActionEnable(true);
        setActionType(ActionType.save);
        hud = new HUD(this);
        wvCity = (WheelView) findViewById(R.id.place_city);
        wvArea = (WheelView) findViewById(R.id.place_area);
        etPlace = (EditText) findViewById(R.id.place_detail);
        readCities();
        wvCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        wvCity.setVisibleItems(5);
        wvArea.setVisibleItems(5);
        // Fills the district wheel for the first city before the listeners are added, so this
        // first selection raises no onChanged.
        updateArea();
        wvCity.addChangingListener(this);
        wvArea.addChangingListener(this);
    }

    protected int getLayout() {
        return R.layout.activity_change_place;
    }

    /** The request that saves the place; city, area and place arrive URL-encoded. */
    protected String getQuery(String city, String area, String place) throws UnsupportedEncodingException {
        return "action=update&type=team&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken()
                + "&targetTeamId=" + getIntent().getStringExtra("tid") + "&city=" + city + "&area=" + area + "&place=" + place;
    }

    protected int getResultCode() {
        return 3;
    }

    protected String getResult() {
        return city + " " + area + " " + place;
    }

    protected String getSuccessText() {
        return getString(R.string.toast_modify_success);
    }

    /** Null when the form can be sent, otherwise the message to show. */
    protected String check() {
        // area is not required, so a city whose district list is empty can still be saved.
        return city.length() > 0 && place.length() > 0 ? null : "信息不能为空";
    }

    private void readCities() {
        try {
            InputStream is = getAssets().open("area.json");
            // All bytes are collected before decoding so that a multi-byte UTF-8 character split
            // across two reads stays intact.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            is.close();
            // Expected shape: an object with citylist, where each entry has city and an optional
            // area array whose entries hold the district name under n.
            JSONArray list = new JSONObject(out.toString("UTF-8")).getJSONArray("citylist");
            String[] names = new String[list.length()];
            for (int i = 0; i < names.length; i++) {
                JSONObject item = list.getJSONObject(i);
                names[i] = item.getString("city");
                JSONArray a = item.optJSONArray("area");
                // A city without an area array gets an empty district list rather than null.
                String[] districts = new String[a == null ? 0 : a.length()];
                for (int j = 0; j < districts.length; j++) {
                    districts[j] = a.getJSONObject(j).getString("n");
                }
                areas.put(names[i], districts);
            }
            // Assigned only after every entry parses, so a failure part way leaves cities empty,
            // although areas may keep the entries read so far.
            cities = names;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateArea() {
        // city must be set before the district wheel changes, because setCurrentItem below can
        // call onChanged, which looks districts up by city.
        city = cities.length > 0 ? cities[wvCity.getCurrentItem()] : "";
        String[] districts = areas.containsKey(city) ? areas.get(city) : new String[0];
        // Example: the old district wheel was on item 7 and the new city has 4 districts. The new
        // adapter clamps the index to 3, then setCurrentItem(0) moves it to 0 and onChanged sets
        // area to the first district.
        wvArea.setViewAdapter(new ArrayWheelAdapter<String>(this, districts));
        wvArea.setCurrentItem(0);
        // Also set here because setCurrentItem raises onChanged only when the index changes, for
        // example when the wheel was already on 0.
        area = districts.length > 0 ? districts[wvArea.getCurrentItem()] : "";
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wvCity) {
            updateArea();
        } else if (wheel == wvArea) {
            area = areas.get(city)[newValue];
        }
    }

    @Override
    protected void onAction() {
        if (!CheckUtil.isNetworkConnected()) {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
            return;
        }
        // Read only on save; trimming makes whitespace-only input count as empty in check().
        place = etPlace.getText().toString().trim();
        String error = check();
        if (error != null) {
            hud.showInfoWithStatus(error);
            return;
        }
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // msg.obj stays null if encoding, the request or JSON parsing fails, and the
                // handler treats that as an error.
                Message msg = new Message();
                try {
                    msg.obj = new JSONObject(HttpApi.readJson(getQuery(URLEncoder.encode(city, "UTF-8"),
                            URLEncoder.encode(area, "UTF-8"), URLEncoder.encode(place, "UTF-8"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Static and holding a weak reference, so a pending reply does not keep a closed screen alive;
     * if the screen is gone, the reply is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PlaceChange> weakReference;

        private MyHandler(PlaceChange placeChange) {
            weakReference = new WeakReference<>(placeChange);
        }

        @Override
        public void handleMessage(Message msg) {
            final PlaceChange activity = weakReference.get();
            if (activity == null) {
                return;
            }
            String status = msg.obj == null ? "" : ((JSONObject) msg.obj).optString("status");
            if ("ok".equals(status)) {
                // The result and finish wait until the success HUD is dismissed. getResultCode and
                // getResult let subclasses return their own code and text.
                activity.hud.setOnDismissListener(new HUD.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        activity.setResult(activity.getResultCode(), new Intent().putExtra("result", activity.getResult()));
                        activity.finish();
                    }
                });
                activity.hud.showSuccessWithStatus(activity.getSuccessText());
            } else if ("limit".equals(status)) {
                activity.hud.dismiss();
                Action.reLogin();
            } else {
                activity.hud.showErrorWithStatus(activity.getString(R.string.toast_error));
            }
        }
    }
}
