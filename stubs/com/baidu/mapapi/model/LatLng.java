// Stand-in for the Baidu map SDK's LatLng (renderer stand-in, see map.MapView): a point, in the
// coordinates the location stand-in gives.
package com.baidu.mapapi.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
