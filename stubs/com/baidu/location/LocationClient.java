// Stand-in for the Baidu location SDK's LocationClient (a device stand-in): it hands on to
// Android's own LocationManager. start() asks the GPS and network providers for updates (every
// scan span, on the main looper) and gives each android Location to the listeners as a BDLocation
// (locType 61 for GPS, 161 for network); with no location permission or no enabled provider it
// gives a BDLocation of locType 62 (no fix) and, with a scan span, asks again a span later. With
// setIsNeedAddress(true) the city comes from android.location.Geocoder. Coordinates are passed as
// they come (no bd09 conversion). Robolectric's ShadowGeocoder keeps addresses per Geocoder
// object, so a test hands in the one it has set up with setGeocoderForTest.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static Geocoder geocoderForTest;

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    // one platform listener per provider, so each provider keeps its own registration
    private final LocationListener[] platformListeners = {new PlatformListener(), new PlatformListener()};

    private class PlatformListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            deliver(toBDLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** For tests only: the Geocoder every client asks for cities from now on; null for a new one per fix. */
    public static void setGeocoderForTest(Geocoder geocoder) {
        geocoderForTest = geocoder;
    }

    /** Takes a BDLocationListener or a BDAbstractLocationListener. */
    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        request();
    }

    /** Asks the providers; without them it answers "no fix" and, as the SDK does, asks again a scan span later. */
    private void request() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean requested = false;
        Location last = null;
        if (manager != null && hasPermission()) {
            for (int i = 0; i < PROVIDERS.length; i++) {
                String provider = PROVIDERS[i];
                try {
                    if (!manager.isProviderEnabled(provider)) {
                        continue;
                    }
                    manager.requestLocationUpdates(provider, option.scanSpan, 0, platformListeners[i], Looper.getMainLooper());
                    requested = true;
                    if (last == null) {
                        last = manager.getLastKnownLocation(provider);
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // the provider is missing or not allowed: try the next one
                }
            }
        }
        if (!requested) {
            final BDLocation none = new BDLocation();
            none.setLocType(62);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(none);
                }
            });
            if (option.scanSpan >= 1000) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        request();
                    }
                }, option.scanSpan);
            }
        } else if (last != null) {
            // the platform's last fix stands for the first fix a device gives soon after start
            final Location first = last;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(toBDLocation(first));
                }
            });
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            for (LocationListener platformListener : platformListeners) {
                manager.removeUpdates(platformListener);
            }
        }
    }

    private boolean hasPermission() {
        int pid = Process.myPid();
        int uid = Process.myUid();
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED;
    }

    private BDLocation toBDLocation(Location location) {
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLatitude(location.getLatitude());
        bdLocation.setLongitude(location.getLongitude());
        bdLocation.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61 : 161);
        bdLocation.setDirection(location.getBearing());
        bdLocation.setSpeed(location.getSpeed());
        bdLocation.setRadius(location.getAccuracy());
        if (option.isNeedAddress) {
            bdLocation.setCity(cityOf(location));
        }
        return bdLocation;
    }

    @SuppressWarnings("deprecation")
    private String cityOf(Location location) {
        try {
            Geocoder geocoder = geocoderForTest != null ? geocoderForTest : new Geocoder(context);
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException | IllegalArgumentException e) {
            // no address service: the city stays unknown
        }
        return null;
    }

    private void deliver(BDLocation location) {
        if (!started) {
            return;
        }
        // a copy: a listener may unregister itself while it is called
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
