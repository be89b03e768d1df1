/*
 * Hosts the site in a full-screen WebView and bridges it to native features. Each navigation is
 * intercepted: pages on HOST get the myobj JavaScript bridge and can trigger query actions (photo,
 * dingwei, registrationid), while other pages show the navigation bar and lose the bridge. A
 * periodic location listener keeps lat and lng, which reach the page through showPosition. The
 * photo action runs pick, then crop, then a background upload whose reply may load a new URL,
 * reusing the uid and type taken from earlier URLs. Push broadcasts show toasts or dialogs or open
 * the message page.
 */
package cn.js.yiluzhan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.js.yiluzhan.bean.ImeiWithMacBean;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.blankj.utilcode.util.CacheUtils;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	/**
	 * Request codes told apart in onActivityResult; the crop result arrives under the crop
	 * library's own code instead.
	 */
	private final static int REQUEST_CODE_PICK_IMAGE = 1;
	private final static int REQUEST_CODE_CAPTURE_CAMERA = 2;

	private MapLocationListener mapLocationListener;

	/**
	 * Base of every page treated as the app's own; isHostUrl, the upload endpoints and the index
	 * pages all build on it.
	 */
	public final static String HOST = "http://app.sample-portal.example";

	public WebView webView;

	private LocationManagerProxy locationManagerProxy;

	/**
	 * Filled from the uid and type query parameters of intercepted URLs and kept until a later URL
	 * carries new values; both go into the photo upload, and uid also into the registration
	 * upload.
	 */
	private String uid;
	private String uploadImageType;
	private String uploadSuccessUrl;

	private ImageFileUtil imageFileUtil;

	private ViewGroup naviBar;

	private ImageView imageView;

	private ProgressBar progressBar;

	/**
	 * False until the first page finishes; gates the one-time splash fade-out in onPageFinished.
	 */
	private boolean hadFirstLoad;

	/**
	 * Last positive fix from the location listener; both stay 0.0 until one arrives, so the page
	 * can receive showPosition(0.0,0.0).
	 */
	private double lat;
	private double lng;

	/**
	 * Set by the dingwei action so the next finished page load pushes the coordinates again;
	 * cleared after that push.
	 */
	private boolean isNeedLocation;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		imageFileUtil = new ImageFileUtil(getPackageName());
		naviBar = findViewById(R.id.bar_navi);
		webView = findViewById(R.id.webview);
		// Cache, history and form data are wiped on every creation, so each launch starts from a
		// fresh load.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.addJavascriptInterface(new JavaScriptObject(this), "myobj");

		imageView = findViewById(R.id.hello);
		progressBar = findViewById(R.id.progressbar);

		initLocationManager();
		registerMessageReceiver();
		cacheImeiWithMac();
		// A page is loaded only with a connection; otherwise the splash shows the failure image
		// and the spinner is hidden.
		if(JPushUtil.isConnected(this)) {
			Intent intent = getIntent();
			String openid = DeviceUtils.getDeviceId(this);
			if (intent != null) {
				String url = intent.getStringExtra("url");
				// A URL from the launching intent is used only if it lies on HOST; anything else
				// falls back to the member index named by the URL-encoded device id.
				if (!TextUtils.isEmpty(url) && isHostUrl(url)) {
					webView.loadUrl(url);
				} else {
					webView.loadUrl(HOST+"/member/member-index-android-" + urlEncode(openid) + ".html");
				}
			} else {
				webView.loadUrl(HOST+"/member/member-index-android-" + urlEncode(openid) + ".html");
			}
		} else {
			imageView.setImageResource(R.drawable.img_load_fail);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the device id and the Wi-Fi MAC address as a Gson JSON string under the cache key
	 * imei_mac.
	 */
	private void cacheImeiWithMac() {
		ImeiWithMacBean imeiWithMac = new ImeiWithMacBean();
		imeiWithMac.setImei(DeviceUtils.getDeviceId(this));
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		imeiWithMac.setMac(wifiManager.getConnectionInfo().getMacAddress());
		CacheUtils.getInstance().put("imei_mac", new Gson().toJson(imeiWithMac));
	}

	/**
	 * Needs a separator right after HOST: HOST+"/a.html" and HOST+"?x=1" pass, while
	 * HOST+"x/a.html" fails because the next character is neither "/" nor "?".
	 */
	private boolean isHostUrl(String url) {
		return url.equals(HOST) || url.startsWith(HOST + "/") || url.startsWith(HOST + "?");
	}

	private void checkGPSOpen() {
		LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		}
	}

	/**
	 * Starts periodic network location updates into mapLocationListener; runs in onCreate and
	 * again in onRestart, because onStop tears the proxy down.
	 */
	private void initLocationManager() {

		locationManagerProxy = LocationManagerProxy.getInstance(this);

		// 每隔固定时间发起一次网络定位请求
		mapLocationListener = new MapLocationListener();
		locationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, mapLocationListener);
		locationManagerProxy.setGpsEnable(true);
	}

	/**
	 * Removes the listener and destroys the proxy, then nulls it so a second call before
	 * initLocationManager does nothing.
	 */
	private void stopLocation() {
		if (locationManagerProxy != null) {
			locationManagerProxy.removeUpdates(mapLocationListener);
			locationManagerProxy.destory();
		}
		locationManagerProxy = null;
	}

	/**
	 * Navigation bar home button: hides the bar, restores the bridge that external pages lost, and
	 * loads the member index without the device id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
			naviBar.setVisibility(View.GONE);
			webView.addJavascriptInterface(new JavaScriptObject(this), "myobj");
			webView.loadUrl(HOST+"/member/member-index.html");
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Public static flag kept in step with resume and pause, readable from outside the
		// activity.
		isForeground = true;
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		isForeground = false;
		JPushInterface.onPause(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		initLocationManager();
	}

	@Override
	public void onStop() {
		super.onStop();
		stopLocation();
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("URL", url);
			// Host pages and tel: links hide the navigation bar, but only host pages get the myobj
			// bridge; any other page shows the bar and loses it.
			if (isHostUrl(url) || url.startsWith("tel:")) {
				if (naviBar.isShown())
					naviBar.setVisibility(View.GONE);
				if (isHostUrl(url))
					webView.addJavascriptInterface(new JavaScriptObject(MainActivity.this), "myobj");
			} else {
				if (!naviBar.isShown())
					naviBar.setVisibility(View.VISIBLE);
				webView.removeJavascriptInterface("myobj");
			}

			String action = "";
			// Only the text between the first and any second "?" is parsed; it is split on "&" and
			// only pieces with exactly one "=" count, so "...?action=photo&type=head&x=a=b" gives
			// action photo, type head and drops x. Values are not URL-decoded.
			String[] us = url.split("\\?");
			if (us != null && us.length > 1) {
				String[] params = us[1].split("&");
				for (String param : params) {
					String[] kv = param.split("=");
					if (kv.length == 2) {
						String key = kv[0];
						String value = kv[1];
						// Keys match case-insensitively; type and uid go straight into activity
						// fields for later uploads, while action lives only for this call.
						if (key.equalsIgnoreCase("type")) {
							uploadImageType = value;
						} else if (key.equalsIgnoreCase("uid")) {
							uid = value;
						} else if (key.equalsIgnoreCase("action")) {
							action = value;
						}
					}
				}

				// photo opens a chooser and returns true so the WebView does not load the URL
				// itself.
				if (action.equalsIgnoreCase("photo")) {
					Log.i("Web Action", "上传图片");
					final String[] items = new String[] { "相册" };
					new AlertDialog.Builder(MainActivity.this).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							if (i == 0) {
								getImageFromAlbum();
							} else if (i == 1) {
								getImageFromCamera();
							}
						}
					}).create().show();
					return true;
				} else if (action.equalsIgnoreCase("dingwei")) {
					Log.i("Web Action", "定位");
					isNeedLocation = true;
					webView.loadUrl("javascript:showPosition(" + lat + "," + lng + ")");
					if(lat <= 0 || lng <= 0) {
						showToast("未能获取当前位置，请稍后!");
					}
					return false;
				} else if (action.equalsIgnoreCase("registrationid")) {
					String registrationid = JPushInterface.getRegistrationID(MainActivity.this);
					if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(registrationid)) {
						uploadRegistrationId(registrationid, uid);
					} else{
						Log.i("Carwash JPush", "upload registration id fail");
					}
				}
			}

			// tel: links go to the system through ACTION_VIEW and are never loaded in the WebView.
			if (url.startsWith("tel:")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The first finished load fades out the splash, hides the spinner and pushes the
			// coordinates; later loads push them only after a dingwei request.
			if (!hadFirstLoad) {
				Animation hide = AnimationUtils.loadAnimation(MainActivity.this, R.anim.alpha_out);
				hide.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						imageView.setVisibility(View.GONE);
					}
				});
				imageView.startAnimation(hide);
				progressBar.setVisibility(View.GONE);
				hadFirstLoad = true;
				webView.loadUrl("javascript:showPosition(" + lat + "," + lng + ")");
			} else {
				if (isNeedLocation) {
					webView.loadUrl("javascript:showPosition(" + lat + "," + lng + ")");
					isNeedLocation = false;
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

		}
	}

	protected void getImageFromAlbum() {
		Crop.pickImage(this, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * Checks only that external storage is mounted; the capture intent sets no output URI, so the
	 * photo may come back as a thumbnail in the data extra.
	 */
	protected void getImageFromCamera() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAPTURE_CAMERA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// Grants geolocation only to origins that pass isHostUrl; the false last argument
			// keeps the decision from being remembered.
			callback.invoke(origin, isHostUrl(origin), false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored; album and camera images go to beginCrop, and
		// the cropped image is decoded and uploaded.
		if (resultCode == RESULT_OK) {
			Uri pictureUri;
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
				pictureUri = data.getData();
				beginCrop(pictureUri);
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMERA) {
				pictureUri = data.getData();
				if (pictureUri != null) {
					beginCrop(pictureUri);
				} else {
					// Without a URI, the camera's bitmap from the data extra is saved as a JPG in
					// the cache folder, named by the current time in milliseconds, and cropped
					// from that file.
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap bitmap = (Bitmap) bundle.get("data");
						String path = imageFileUtil.saveJPGToCacheFolder(String.valueOf(System.currentTimeMillis()), bitmap);
						pictureUri = Uri.fromFile(new File(path));
						beginCrop(pictureUri);
					} else {
						Toast.makeText(getApplicationContext(), "获取拍照图片出错", Toast.LENGTH_LONG).show();
					}
				}
			} else if (requestCode == Crop.REQUEST_CROP) {
				Uri uri = Crop.getOutput(data);
				if (uri != null) {
					uploadImage(BitmapUtil.getBitmapFromUri(uri, this));
				} else {
					Toast.makeText(getApplicationContext(), "裁剪图片出错", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void beginCrop(Uri source) {
		// Every crop writes to the same file, cropped, in the cache folder, so each new crop
		// overwrites the last.
		Uri destination = Uri.fromFile(new File(imageFileUtil.getCacheFolder(), "cropped"));
		Crop.of(source, destination).asSquare().start(this);
	}

	/**
	 * Posts the image off the UI thread and shows a progress dialog until the reply comes back.
	 */
	public void uploadImage(final Bitmap bitmap) {
		try {
			class UploadImageAsync extends AsyncTask<String, Integer, String> {

				@Override
				protected void onPreExecute() {
					showProgressDialog("正在上传图片，请稍后...");
				}

				@Override
				protected String doInBackground(String... params) {
					String p = "";
					try {
						// Form body of type, uid and the URL-encoded Base64 of the bitmap; if
						// building it throws, p stays empty and the post is still sent.
						p = "type=" + uploadImageType + "&uid=" + uid + "&photo=" + URLEncoder.encode(BitmapUtil.bitmapToBase64(bitmap), "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					return HttpUtils.doPost(HOST + "/savephoto.html", p);
				}

				@Override
				protected void onPostExecute(String result) {
					hideProgressDialog();
					try {
						// Any reply's message is toasted, and state 1 loads the returned url; a
						// reply that is not JSON lands in the catch and shows the generic error
						// toast.
						JSONObject object = new JSONObject(result);
						showToast(object.optString("message"));
						if (object.optInt("state", 0) == 1) {
							uploadSuccessUrl = object.optString("url");
							webView.loadUrl(uploadSuccessUrl);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("上传图片出错");
					}
				}

			}
			new UploadImageAsync().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class MapLocationListener extends SimpleAMapLocationListener {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// Only a location with error code 0 is used; a fix replaces lat and lng and refreshes
			// the cached location JSON only if both values are above zero, so the log may repeat
			// older values.
			if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
				// 获取位置信息
				double tempLat = amapLocation.getLatitude();
				double tempLng = amapLocation.getLongitude();
				if (tempLat > 0 && tempLng > 0) {
					lat = tempLat;
					lng = tempLng;
					CacheUtils.getInstance().put("location", new JavaScriptObject(MainActivity.this).weizhiFA());
				}
				Log.i("Location", lat + "," + lng);
			}
		}
	}

	/**
	 * Bridge exposed to page script as myobj; its methods run on a WebView background thread, so
	 * any work on the WebView is posted to the UI thread.
	 */
	class JavaScriptObject {

		Context mContext;

		public JavaScriptObject(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public String weizhiFA() {
			JSONObject obj = new JSONObject();
			try {
				obj.accumulate("lat", lat);
				obj.accumulate("lng", lng);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj.toString();
		}

		@JavascriptInterface
		public void loadMap() {
			webView.post(new Runnable() {

				@Override
				public void run() {
					webView.loadUrl("javascript:showPosition(" + lat + "," + lng + ")");
				}
			});

		}

	}

	public static boolean isForeground = false;

	/**
	 * URL-encodes as UTF-8, returning an empty string if encoding throws.
	 */
	private String urlEncode(String val) {
		String result = "";
		try {
			result = URLEncoder.encode(val, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A background task posts the registration id, uid, the platform name android and the encoded
	 * device id; the reply is only logged.
	 */
	private void uploadRegistrationId(final String registrationid, final String uid) {
		class UploadRegistrationIdAsync extends AsyncTask<String, Integer, String> {
			@Override
			protected String doInBackground(String... params) {
				String openid = DeviceUtils.getDeviceId(MainActivity.this);
				String p = "registrationid=" + urlEncode(registrationid) + "&uid=" + urlEncode(uid) + "&sname=android&openid=" + urlEncode(openid);
				return HttpUtils.doPost(HOST + "/savephone.html", p);
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i("Carwash JPush", "upload registration id result :" + result);
			}
		}
		new UploadRegistrationIdAsync().execute();
	}

	public static final String MESSAGE_RECEIVED_ACTION = "cn.js.carwash.MESSAGE_RECEIVED_ACTION";
	public static final String NOTIFICATION_RECEIVED_ACTION = "cn.js.carwash.NOTIFICATION_RECEIVED_ACTION";
	public static final String URL_RECEIVED_ACTION = "cn.js.carwash.URL_RECEIVED_ACTION";

	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_URL = "url";

	private MessageReceiver mMessageReceiver;

	/**
	 * Runtime receiver for the three push actions; onDestroy unregisters it, so it is registered
	 * once per creation.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		filter.addAction(NOTIFICATION_RECEIVED_ACTION);
		filter.addAction(URL_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Custom messages become a toast, with extras appended when present; notifications
			// open a dialog whose confirm button clears all notifications and opens the message
			// page; URL broadcasts open that page directly.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + message + "\n");
				if (!JPushUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				setCustomMsg(showMsg.toString());
			} else if (NOTIFICATION_RECEIVED_ACTION.equals(intent.getAction())) {
				String content = intent.getStringExtra(KEY_CONTENT);
				String title = intent.getStringExtra(KEY_TITLE);
				new AlertDialog.Builder(MainActivity.this).setIcon(android.R.drawable.ic_dialog_info).setTitle(title).setMessage(content)
						.setNegativeButton("取消", null).setPositiveButton("去查看", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								clearNotification();
								webView.loadUrl(HOST+"/xiaoxi.html");
							}
						}).create().show();
			} else if(URL_RECEIVED_ACTION.equals(intent.getAction())) {
				webView.loadUrl(HOST+"/xiaoxi.html");
			}

		}
	}

	private void setCustomMsg(String msg) {
		JPushUtil.showToast(msg, this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	public void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed to open the exit dialog, so it never steps back through the
		// WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
