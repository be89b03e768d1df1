/*
 * Wraps one settings lookup: the device's Android ID, read through the app's content resolver.
 */
package cn.js.yiluzhan;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

	/**
	 * 设备标识：Android ID（新系统不再向应用提供IMEI）
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
