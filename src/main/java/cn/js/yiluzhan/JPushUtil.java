/*
 * Static helpers for the push code: a network check, a blank-string test and a short toast.
 */
package cn.js.yiluzhan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class JPushUtil {

	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// False when no active network exists at all, not only when one is disconnected.
		return info != null && info.isConnected();
	}

	public static boolean isEmpty(String s) {
		// Whitespace counts as empty: "  " trims to length 0 and gives true.
		return s == null || s.trim().length() == 0;
	}

	public static void showToast(String toast, Context context) {
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}
}
