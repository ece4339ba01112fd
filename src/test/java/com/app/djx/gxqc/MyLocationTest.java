/*
 * Checks that MyLocation hands each position only to the listener from the latest startListener
 * call, keeps the static mCurrentLat and mCurrentLon at the last position it delivered, and
 * delivers nothing after stopLocatio. The fine location permission is granted first so that
 * updates can flow.
 */
package com.app.djx.gxqc;

import android.Manifest;
import android.os.Looper;

import com.baidu.mapapi.map.MyLocationData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import Location.MyLocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyLocationTest extends AppTestCase {

    @Test
    public void fixesReachTheLatestListenerUntilStopped() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<MyLocationData> first = new ArrayList<>(), second = new ArrayList<>();
        // Each listener here just collects the data objects it receives.
        MyLocation.getMyLocation().startListener(first::add);
        fix(38.8638, 115.4906);
        assertEquals(1, first.size());
        assertEquals(38.8638, first.get(0).latitude, 1e-9);
        assertEquals(115.4906, first.get(0).longitude, 1e-9);
        assertEquals(38.8638, MyLocation.mCurrentLat, 1e-9);
        assertEquals(115.4906, MyLocation.mCurrentLon, 1e-9);

        // Starting with a second listener replaces the first, so the next position reaches only
        // the second list.
        MyLocation.getMyLocation().startListener(second::add);
        fix(39.8946, 116.322);
        assertEquals(1, first.size());
        assertEquals(116.322, second.get(0).longitude, 1e-9);

        MyLocation.getMyLocation().stopLocatio();
        // After stopping, a new position changes neither the list nor mCurrentLat, which stays at
        // the last delivered 39.8946.
        fix(39.9834, 116.3164);
        assertEquals(1, second.size());
        assertEquals(39.8946, MyLocation.mCurrentLat, 1e-9);
    }

    /** The GPS reports a position a few seconds after the last one. */
    private static void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        moveTo(latitude, longitude);
    }
}
