// Stand-in for the Baidu location SDK (not served by any registry): a fix with its city and district.
package com.baidu.location;

public class BDLocation {
    private final String city;
    private final String district;

    BDLocation(String city, String district) {
        this.city = city;
        this.district = district;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /** No position travels with the stand-in's fix. */
    public double getLatitude() {
        return 0;
    }

    public double getLongitude() {
        return 0;
    }
}
