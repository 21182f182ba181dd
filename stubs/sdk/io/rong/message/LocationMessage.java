// Stand-in for the Rong IM SDK (not served by any registry): a location to send in a chat.
package io.rong.message;

import android.net.Uri;

public class LocationMessage {
    private final double lat;
    private final double lng;
    private final String poi;

    private LocationMessage(double lat, double lng, String poi) {
        this.lat = lat;
        this.lng = lng;
        this.poi = poi;
    }

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        return new LocationMessage(lat, lng, poi);
    }
}
