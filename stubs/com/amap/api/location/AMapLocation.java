package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the old AMap location API (not served in this form): a position the device reported.
 * Only a fix is ever delivered, so its error code is 0.
 */
public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation getAMapException() {
        return this;
    }

    public int getErrorCode() {
        return 0;
    }
}
