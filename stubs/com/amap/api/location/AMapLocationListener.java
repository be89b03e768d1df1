package com.amap.api.location;

import android.location.LocationListener;

/** Stand-in for the old AMap location API (not served in this form): see LocationManagerProxy. */
public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
