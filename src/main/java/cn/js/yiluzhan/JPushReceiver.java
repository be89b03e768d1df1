/*
 * Turns push broadcasts into app broadcasts or an activity start. Received messages and
 * notifications are rebroadcast under MainActivity's action names only while
 * MainActivity.isForeground is set, and dropped otherwise. An opened notification broadcasts the
 * URL action to the running activity, or, when none is in front, starts MainActivity with the url
 * taken from the push extras.
 */
package cn.js.yiluzhan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;

/**
 * 接收极光推送的广播，转给前台的MainActivity
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			sendToForeground(context, new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
					.putExtra(MainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE))
					.putExtra(MainActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA)));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			sendToForeground(context, new Intent(MainActivity.NOTIFICATION_RECEIVED_ACTION)
					.putExtra(MainActivity.KEY_TITLE, intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE))
					.putExtra(MainActivity.KEY_CONTENT, intent.getStringExtra(JPushInterface.EXTRA_ALERT)));
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			if (MainActivity.isForeground) {
				context.sendBroadcast(new Intent(MainActivity.URL_RECEIVED_ACTION));
			} else {
				String url = null;
				try {
					// Extras such as {"url":"..."} give that URL and a missing key gives "", while
					// absent or unparseable extras leave url null and are only logged.
					url = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)).optString(MainActivity.KEY_URL);
				} catch (Exception e) {
					Log.i("Carwash JPush", "no url in extras");
				}
				Intent main = new Intent(context, MainActivity.class).putExtra(MainActivity.KEY_URL, url);
				// NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP
				// removes any activities above an existing MainActivity.
				main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(main);
			}
		}
	}

	private void sendToForeground(Context context, Intent intent) {
		if (MainActivity.isForeground) {
			context.sendBroadcast(intent);
		}
	}
}
