/*
 * Robolectric tests that drive MainActivity against a site.MemberSite rooted in a temporary
 * folder, whose photos folder and phones list the tests inspect. setUp fixes the Android ID,
 * mounted storage and the location permission, proxies the site and only then launches the
 * activity, and tearDown stops the site, so each test has its own site and folder. Tests feed the
 * activity WebView callbacks, activity results, push broadcasts and location fixes, and check the
 * last loaded URL, toasts, dialogs and views.
 */
package cn.js.yiluzhan;

import static org.junit.Assert.*;
import static cn.jpush.android.api.JPushInterface.*;
import static android.graphics.Bitmap.Config.ARGB_8888;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.location.*;
import android.net.*;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.webkit.*;
import android.widget.ImageView;
import com.blankj.utilcode.util.CacheUtils;
import com.soundcloud.android.crop.*;
import java.io.*;
import java.util.Map;
import java.util.concurrent.Callable;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import site.MemberSite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * INDEX is the launch page expected when the Android ID is "dev 1", as set in setUp.
	 */
	static final String HOST = MainActivity.HOST, INDEX = HOST + "/member/member-index-android-dev+1.html";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Context app = RuntimeEnvironment.getApplication();
	MemberSite site;
	ActivityController<MainActivity> controller;
	MainActivity a;

	@Before
	public void setUp() throws Exception {
		// The start page, the posted openid and the imei all reflect this ID, so it must be set
		// before start(null).
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev 1");
		// External storage is marked mounted so the image file checked at the end of
		// photoIsPickedCroppedAndUploaded can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Granted up front so the activity can register for location updates, which
		// devicePositionReachesPageAndCacheUntilStop depends on.
		shadowOf((Application) app).grantPermissions(permission.ACCESS_FINE_LOCATION);
		site = new MemberSite(tmp.newFolder());
		site.proxy();
		a = start(null);
	}

	@After
	public void tearDown() {
		site.stop();
	}

	/**
	 * Runs the activity through its full start-up with the given intent; controller always holds
	 * the last one started, and later lifecycle calls act on it.
	 */
	MainActivity start(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return controller.get();
	}

	/**
	 * Asks the WebView client of the activity in a whether it handles the URL itself (true) or
	 * leaves it to the WebView (false).
	 */
	boolean open(String url) {
		return shadowOf(a.webView).getWebViewClient().shouldOverrideUrlLoading(a.webView, url);
	}

	/**
	 * Last URL given to loadUrl, javascript: calls included, so it also shows scripts the activity
	 * ran.
	 */
	static String loaded(MainActivity activity) {
		return shadowOf(activity.webView).getLastLoadedUrl();
	}

	/**
	 * Polls up to 400 times with 20 ms sleeps, about 8 seconds, running queued main-looper tasks
	 * each round so background work that posts back to the UI thread can finish; the final assert
	 * fails the test on timeout.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	/**
	 * A url extra is used only when it is on HOST; an off-host url falls back to INDEX. With no
	 * active network nothing loads, the splash image shows img_load_fail and the progress bar is
	 * hidden.
	 */
	@Test
	public void startLoadsMemberIndexOrHostUrlAndShowsLoadFailOffline() {
		assertEquals(INDEX, loaded(a));
		assertEquals(HOST + "/a.html", loaded(start(new Intent().putExtra("url", HOST + "/a.html"))));
		assertEquals(INDEX, loaded(start(new Intent().putExtra("url", "http://x.example/"))));
		// A null active network is what makes the next start count as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity offline = start(null);
		assertNull(loaded(offline));
		assertEquals(R.drawable.img_load_fail, shadowOf(((ImageView) offline.findViewById(R.id.hello)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, offline.findViewById(R.id.progressbar).getVisibility());
	}

	/**
	 * With no fix yet, the first finished page animates the splash view, hides the progress bar
	 * and calls showPosition with 0.0,0.0.
	 */
	@Test
	public void firstPageFinishedHidesSplashAndShowsPosition() {
		shadowOf(a.webView).getWebViewClient().onPageFinished(a.webView, INDEX);
		assertNotNull(a.findViewById(R.id.hello).getAnimation());
		assertEquals(View.GONE, a.findViewById(R.id.progressbar).getVisibility());
		assertEquals("javascript:showPosition(0.0,0.0)", loaded(a));
	}

	/**
	 * An off-host link is left to the WebView but shows the navigation bar and removes the myobj
	 * interface; Home hides the bar, restores myobj and loads the plain member index. A tel: link
	 * is handled by the activity, hides the bar again and starts an activity with that Uri.
	 */
	@Test
	public void offHostLinkShowsNaviBarHomeHidesItTelDials() {
		View bar = a.findViewById(R.id.bar_navi);
		assertFalse(open("http://x.example/"));
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertNull(shadowOf(a.webView).getJavascriptInterface("myobj"));
		a.findViewById(R.id.btn_home).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertNotNull(shadowOf(a.webView).getJavascriptInterface("myobj"));
		assertEquals(HOST + "/member/member-index.html", loaded(a));
		open("http://x.example/");
		assertTrue(open("tel:10086"));
		assertNull(shadowOf(a.webView).getJavascriptInterface("myobj"));
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(Uri.parse("tel:10086"), shadowOf(a).getNextStartedActivity().getData());
	}

	/**
	 * Head-photo flow: the photo link opens a chooser, item 0 asks for ACTION_GET_CONTENT, the
	 * picked picture goes to CropImageActivity, and the crop result leads to an upload that the
	 * site stores, the 上传成功 toast and a load of the member index.
	 */
	@Test
	public void photoIsPickedCroppedAndUploaded() throws Exception {
		assertTrue(open(HOST + "/p.html?action=photo&type=head&uid=7"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File picture = tmp.newFile();
		try (OutputStream out = new FileOutputStream(picture)) {
			// A real 80x60 PNG gives the cropper an image it can decode.
			Bitmap.createBitmap(80, 60, ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		// The lambda clicks Done on every poll until the cropper is finishing.
		await(() -> cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick() && cropper.isFinishing());
		shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, site.photos.list().length);
		assertEquals(HOST + "/member/member-index.html", loaded(a));

		// A crop result without an output Uri only produces the 裁剪图片出错 toast.
		a.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, new Intent());
		assertEquals("裁剪图片出错", ShadowToast.getTextOfLatestToast());
		// Request code 2 with a bitmap in the data extra is expected to save it to a file and
		// start the next activity for result with that file's Uri.
		a.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, ARGB_8888)));
		assertTrue(new File(shadowOf(a).getNextStartedActivityForResult().intent.getData().getPath()).exists());
	}

	/**
	 * The photo link here has no uid, and the site's state-zero answer only shows its message as a
	 * toast: nothing is stored and the page stays on INDEX.
	 */
	@Test
	public void uploadAnswerWithStateZeroIsToastedOnly() throws Exception {
		open(HOST + "/p.html?action=photo&type=head");
		a.uploadImage(Bitmap.createBitmap(8, 8, ARGB_8888));
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("缺少type、uid或photo", ShadowToast.getTextOfLatestToast());
		assertEquals(0, site.photos.list().length);
		assertEquals(INDEX, loaded(a));
	}

	/**
	 * The link without uid must post nothing; with uid=7 one phone record arrives carrying the
	 * push registration ID, sname android and the Android ID as openid.
	 */
	@Test
	public void registrationIdIsPostedWithUidOnly() throws Exception {
		open(HOST + "/?action=registrationid");
		open(HOST + "/?action=registrationid&uid=7");
		await(() -> !site.phones.isEmpty());
		Map<String, String> phone = site.phones.get(0);
		assertEquals(getRegistrationID(a), phone.get("registrationid"));
		assertEquals("7 android dev 1", phone.get("uid") + " " + phone.get("sname") + " " + phone.get("openid"));
		// The pause gives a second, late post time to arrive before the count is checked.
		Thread.sleep(100);
		assertEquals(1, site.phones.size());
	}

	/**
	 * Before any fix, dingwei stays with the WebView, loads showPosition(0.0,0.0) and toasts
	 * 未能获取当前位置. A network fix at 32.5,118.5 then reaches myobj as JSON and the location cache,
	 * later dingwei and loadMap use it, and stopping the activity removes its location listeners
	 * until restart adds them back.
	 */
	@Test
	public void devicePositionReachesPageAndCacheUntilStop() {
		assertFalse(open(HOST + "/?action=dingwei"));
		assertEquals("javascript:showPosition(0.0,0.0)", loaded(a));
		assertEquals("未能获取当前位置，请稍后!", ShadowToast.getTextOfLatestToast());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(32.5);
		here.setLongitude(118.5);
		shadowOf(manager).simulateLocation(here);
		ShadowLooper.idleMainLooper();
		MainActivity.JavaScriptObject js = (MainActivity.JavaScriptObject) shadowOf(a.webView).getJavascriptInterface("myobj");
		assertEquals("{\"lat\":32.5,\"lng\":118.5}", js.weizhiFA());
		assertEquals(js.weizhiFA(), CacheUtils.getInstance().getString("location"));
		open(HOST + "/?action=dingwei");
		assertEquals("javascript:showPosition(32.5,118.5)", loaded(a));
		// Blanking the page first shows that the next showPosition load comes from loadMap.
		a.webView.loadUrl("about:blank");
		js.loadMap();
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:showPosition(32.5,118.5)", loaded(a));
		controller.pause().stop();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
		controller.restart();
		assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	/**
	 * Sends a broadcast shaped like a push, with the package name as its category and two extras,
	 * then runs the looper so registered receivers handle it.
	 */
	void push(String action, String key, String value, String key2, String value2) {
		app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).putExtra(key, value).putExtra(key2, value2));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * In front, a custom message becomes a toast listing message and extras, and a notification
	 * becomes a dialog showing its alert text, whose positive button loads xiaoxi.html. An opened
	 * notification in front loads xiaoxi.html again; after pause the receiver instead starts
	 * MainActivity with the url from the extras.
	 */
	@Test
	public void pushesReachForegroundActivityOrStartIt() {
		push(ACTION_MESSAGE_RECEIVED, EXTRA_MESSAGE, "hi", EXTRA_EXTRA, "{}");
		assertEquals("message : hi\nextras : {}\n", ShadowToast.getTextOfLatestToast());
		push(ACTION_NOTIFICATION_RECEIVED, EXTRA_NOTIFICATION_TITLE, "t", EXTRA_ALERT, "c");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("c", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(HOST + "/xiaoxi.html", loaded(a));
		a.webView.loadUrl("about:blank");
		push(ACTION_NOTIFICATION_OPENED, EXTRA_EXTRA, "{}", "", "");
		assertEquals(HOST + "/xiaoxi.html", loaded(a));
		controller.pause();
		push(ACTION_NOTIFICATION_OPENED, EXTRA_EXTRA, "{\"url\":\"" + HOST + "/n.html\"}", "", "");
		// The intent the receiver started is taken from the application and launched to check that
		// its url is loaded.
		assertEquals(HOST + "/n.html", loaded(start(shadowOf((Application) app).getNextStartedActivity())));
	}

	@Test
	public void backAsksThenFinishesGeolocationIsGrantedToHostDestroyUnregisters() {
		// Each entry starts with the opposite of its expected value, so each prompt callback must
		// really set it: allow for HOST, refuse for another origin.
		boolean[] granted = {false, true};
		WebChromeClient chrome = shadowOf(a.webView).getWebChromeClient();
		chrome.onGeolocationPermissionsShowPrompt(HOST + "/", (origin, allow, retain) -> granted[0] = allow);
		chrome.onGeolocationPermissionsShowPrompt("http://x/", (origin, allow, retain) -> granted[1] = allow);
		assertTrue(granted[0] && !granted[1]);
		// Back is consumed and shows the exit dialog; its positive button finishes the activity,
		// and after destroy no MessageReceiver stays registered.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		controller.pause().stop().destroy();
		assertTrue(shadowOf((Application) app).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver instanceof MainActivity.MessageReceiver));
	}
}
