// Stand-in for the Baidu location SDK (not served by any registry): the options, kept but unused.
package com.baidu.location;

public class LocationClientOption {
    String addrType;
    boolean openGps;
    String coorType;

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
