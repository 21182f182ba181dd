/*
 * Starts a Baidu LocationClient in onCreate. Its listener stores each fix that has a city in
 * location, shows the place and enables the send button. The send handler reads the stored fix,
 * builds a RongIM LocationMessage and gives it to the callback held by
 * MessageConversation.conversation, then closes the screen. location stays null until the first
 * accepted fix, and btnSend is enabled only from the listener after a fix is stored. onDestroy
 * detaches the listener and stops the client.
 */
package com.solrovo.hexin.message;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;

import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

/**
 * The chat's location screen: it locates the user, shows the place and, on "send", hands the
 * location to the callback the open conversation received from RongIM.
 */
public class SOSOLocationActivity extends TitleBarActivity {
    private LocationClient locationClient;
    private BDLocation location;
    private TextView tvPlace;
    private Button btnSend;

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Fixes with no city are dropped, so the screen keeps the last good place and the send
            // button keeps its current state.
            if (bdLocation == null || bdLocation.getCity() == null || bdLocation.getCity().length() <= 0) {
                return;
            }
            // A later fix replaces the earlier one, so send always uses the most recent accepted
            // fix.
            location = bdLocation;
            tvPlace.setText(getPlace());
            btnSend.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.soso_location_title);
        setView(R.layout.soso_location);
        tvPlace = (TextView) findViewById(R.id.soso_location_place);
        btnSend = (Button) findViewById(R.id.soso_location_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no conversation is open, or it holds no callback, nothing is sent, but the
                // screen still closes.
                RongIM.LocationProvider.LocationCallback callback = MessageConversation.conversation == null ? null : MessageConversation.conversation.getLastLocationCallback();
                if (callback != null) {
                    callback.onSuccess(LocationMessage.obtain(location.getLatitude(), location.getLongitude(), getPlace(), null));
                }
                finish();
            }
        });
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        // The "all" address type fills in the city and district that getPlace reads. The bd09ll
        // coordinates are the latitude and longitude passed into the message.
        option.setAddrType("all");
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        locationClient.setLocOption(option);
        locationClient.start();
        locationClient.requestLocation();
    }

    private String getPlace() {
        // City and district are joined with no separator: city "A市" and district "B区" give "A市B区",
        // and a null district gives just "A市".
        return location.getCity() + (location.getDistrict() != null ? location.getDistrict() : "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before stop so that no fix is delivered to the finished
        // activity.
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
    }
}
