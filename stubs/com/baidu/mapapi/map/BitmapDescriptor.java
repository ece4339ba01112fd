// Stand-in for the Baidu map SDK's BitmapDescriptor (renderer stand-in, see MapView): names the
// drawable of a marker.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
