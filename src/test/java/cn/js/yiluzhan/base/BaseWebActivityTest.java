/*
 * Robolectric tests for BaseWebActivity, which shows a fragment and an AgentWeb page inside a
 * BridgeWebView. setUp initialises utilcode with the application before building the activity,
 * then takes the WebView out of the activity's AgentWeb; each test drives it through its chrome
 * and web clients, buttons, bridge calls, key events and the lifecycle controller.
 */
package cn.js.yiluzhan.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import cn.js.yiluzhan.*;
import com.blankj.utilcode.util.*;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BaseWebActivityTest {
    ActivityController<BaseWebActivity> controller;
    BaseWebActivity activity;
    BridgeWebView web;

    @Before
    public void setUp() {
        // Runs before the activity is built so utilcode helpers used by it or by the tests, such
        // as CacheUtils, already have the application.
        Utils.init(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(BaseWebActivity.class).setup();
        activity = controller.get();
        // The WebView that AgentWeb created is expected to be a BridgeWebView, so bridge calls can
        // be made on it directly.
        web = (BridgeWebView) activity.mAgentWeb.getWebCreator().getWebView();
    }

    String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void opensFragmentAndWebViewWithIndicatorErrorPageAndAskingLinks() {
        ViewGroup fragment = activity.findViewById(R.id.ll_container);
        assertEquals("hello world", ((TextView) fragment.getChildAt(0)).getText().toString());
        ViewGroup frame = (ViewGroup) web.getParent();
        assertSame(activity.mLinearLayout, frame.getParent());
        assertEquals("https://m.portal.example/", loaded());

        View progress = frame.getChildAt(2);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Progress 40 shows the indicator and 100 hides it.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        WebViewClient client = shadowOf(web).getWebViewClient();
        View error = frame.getChildAt(1);
        // A host-lookup error shows the error view; clicking it hides the view and reloads exactly
        // once.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", loaded());
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // An https link loads in the WebView, while a weixin: link is held back until the dialog's
        // positive button starts an activity for that Uri.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://x.example/"));
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("weixin://dl/business", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void buttonsLoadBundledPages() throws Exception {
        // Buttons and pages pair by index; opening each asset also proves the page is bundled.
        int[] buttons = {R.id.btn_pic_send, R.id.btn_location, R.id.btn_js_pic_send, R.id.btn_no_jsbridge_location};
        String[] pages = {"upload_file/uploadfile.html", "jsbridge/demo.html", "upload_file/jsuploadfile.html", "jsbridge/test.html"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals("file:///android_asset/" + pages[i], loaded());
            activity.getAssets().open(pages[i]).close();
        }
    }

    /**
     * Calls callNativeInfo with callback id 7 as a page would, then unpacks the answer script: for
     * WebViewJavascriptBridge.answer("7","{...}") the text between the first ( and the closing )
     * is wrapped in [ ] and parsed as a JSON array, whose item 1 is the answer.
     */
    String callNativeInfo(String command) throws Exception {
        web.call("callNativeInfo", "{\"command\":\"" + command + "\"}", "7");
        ShadowLooper.idleMainLooper();
        String call = loaded();
        assertTrue(call, call.startsWith("javascript:WebViewJavascriptBridge.answer(\"7\","));
        return new JSONArray("[" + call.substring(call.indexOf('(') + 1, call.length() - 1) + "]").getString(1);
    }

    @Test
    public void bridgeAnswersCachedInfoAndCookies() throws Exception {
        // The imei_mac and all_info checks depend on a MainActivity having started after the ID
        // was set.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Cached location and a cookie on the page URL give the location, cookie and all_info
        // commands known values.
        CacheUtils.getInstance().put("location", "{\"lat\":32.5,\"lng\":118.5}");
        CookieManager.getInstance().setCookie(activity.getUrl(), "sid=1");

        assertEquals(118.5, new JSONObject(callNativeInfo("location")).getDouble("lng"), 0);
        assertEquals("dev1", new JSONObject(callNativeInfo("imei_mac")).getString("imei"));
        assertEquals("sid=1", new JSONObject(callNativeInfo("cookie")).getString("cookie"));
        JSONObject all = new JSONObject(callNativeInfo("all_info"));
        assertEquals("sid=1", all.getJSONObject("cookieBean").getString("cookie"));
        assertEquals(32.5, all.getJSONObject("locationData").getDouble("lat"), 0);
        assertEquals("dev1", all.getJSONObject("imeiWithMac").getString("imei"));
        // clear_cookies answers with a fixed message and leaves no cookie for the page URL.
        assertEquals("cookie delete finished", callNativeInfo("clear_cookies"));
        assertNull(CookieManager.getInstance().getCookie(activity.getUrl()));
    }

    /**
     * With history, back goes back and is consumed; without it, the first back only toasts and the
     * second back finishes.
     */
    @Test
    public void backGoesBackThenAsksTwiceBeforeFinishing() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(web).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullScreenLocksPortraitAndLifeCycleReachesWebView() {
        // Showing a custom view is expected to lock the screen to portrait.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(activity), null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Pause, resume and destroy of the activity must each reach the WebView.
        controller.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        controller.resume().pause().stop().destroy();
        assertTrue(shadowOf(web).wasOnResumeCalled());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
