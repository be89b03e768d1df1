package com.amap.api.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the old AMap location API (not served in this form): a device service that hands on to
 * Android's LocationManager ("lbs" is the network provider; GPS is added when enabled).
 */
public class LocationManagerProxy {
    private final LocationManager manager;
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<>();
    private String provider;
    private long minTime;
    private float minDistance;
    private boolean gps;

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context.getApplicationContext());
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        this.provider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        this.minTime = minTime;
        this.minDistance = minDistance;
        listeners.put(listener, location -> listener.onLocationChanged(new AMapLocation(location)));
        request();
    }

    public void setGpsEnable(boolean enable) {
        gps = enable;
        request();
    }

    private void request() {
        for (LocationListener forward : listeners.values()) {
            manager.removeUpdates(forward);
            try {
                manager.requestLocationUpdates(provider, minTime, minDistance, forward, Looper.getMainLooper());
                if (gps) {
                    manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, forward, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w("LocationManagerProxy", "no location: " + e.getMessage());
            }
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            manager.removeUpdates(forward);
        }
    }

    public void destory() {
        for (LocationListener forward : listeners.values()) {
            manager.removeUpdates(forward);
        }
        listeners.clear();
    }
}
