// Stand-in for the Baidu map SDK's BaiduMap (renderer stand-in, see MapView): keeps what it is
// given; the getters are for tests.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    private final MapView view;
    private float zoom;
    private LatLng target;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private boolean trafficEnabled;
    private MyLocationConfiguration myLocationConfiguration;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        if (update.target != null) {
            target = update.target;
        }
        view.invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public MyLocationData getMyLocationData() {
        return myLocationData;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The zoom level of the last zoom update, 0 before any. */
    public float getZoom() {
        return zoom;
    }

    /** The centre of the last centre update, null before any. */
    public LatLng getTarget() {
        return target;
    }
}
