// Stand-in for the Baidu location SDK's LocationClientOption (device stand-in, see LocationClient).
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String coorType;
    int scanSpan;
    boolean isNeedAddress;

    /** Kept only; LocationClient always listens to both the GPS and the network provider. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Kept only; coordinates are passed on as the platform gives them. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between updates. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** When true, each fix carries the city from android.location.Geocoder. */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
