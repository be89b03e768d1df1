/*
 * Sets a fixed Android ID, proxies a MemberSite in a fresh temp directory, launches the app's
 * launcher activity, or BaseWebActivity when the system property screen is web, and prints its
 * visible view tree to standard output.
 */
package cn.js.yiluzhan;

import android.app.Activity;
import android.content.*;
import android.provider.Settings;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The start, not a test: see README. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context device = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(device.getContentResolver(), Settings.Secure.ANDROID_ID, "5a3f0c2b9d8e7f61");
		new site.MemberSite(Files.createTempDirectory("site").toFile()).proxy();
		Intent launch = device.getPackageManager().getLaunchIntentForPackage(device.getPackageName());
		// The launch intent is passed either way, so BaseWebActivity also receives the launcher's
		// intent.
		String screen = "web".equals(System.getProperty("screen")) ? "cn.js.yiluzhan.base.BaseWebActivity" : launch.getComponent().getClassName();
		print(Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), launch).setup().get().getWindow().getDecorView(), "");
	}

	/**
	 * Prints one line per visible view, indented two spaces a level, with its class, resource
	 * entry name, last loaded URL for a WebView and text for a TextView; an invisible or gone view
	 * is skipped with its whole subtree.
	 */
	static void print(View view, String indent) {
		if (view.getVisibility() == View.VISIBLE) {
			// Only ids whose top byte is 0x7f, the app's own package, are named: 0x7f0a0012 >>> 24
			// gives 0x7f, while framework ids start with 0x01 and are left unnamed.
			System.out.println(indent + view.getClass().getSimpleName()
					+ (view.getId() >>> 24 == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "")
					+ (view instanceof WebView ? " loaded " + Shadows.shadowOf((WebView) view).getLastLoadedUrl() : "")
					+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
			// The instanceof check in the loop condition ends the recursion at views that have no
			// children.
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
