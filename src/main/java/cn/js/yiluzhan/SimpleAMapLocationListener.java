/*
 * Abstract base, so subclasses implement only the AMapLocation callback.
 */
package cn.js.yiluzhan;

import android.location.Location;

import com.amap.api.location.AMapLocationListener;

/**
 * 只关心高德定位结果的监听：Android原生的回调一律忽略
 */
public abstract class SimpleAMapLocationListener implements AMapLocationListener {

	@Override
	public void onLocationChanged(Location location) {
	}
}
