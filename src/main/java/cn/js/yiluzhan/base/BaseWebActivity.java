/*
 * Hosts a web page in an AgentWeb container built on a BridgeWebView, next to a fragment and four
 * buttons that load bundled test pages into the same view. In onCreate the activity wires the
 * chrome and view clients, the middleware hooks, a JavaScript object named "android" and a
 * "callNativeInfo" bridge handler. That handler answers page requests with cached location and
 * device strings and with cookies for the start URL. Pause, resume and destroy are forwarded to
 * AgentWeb, and key presses AgentWeb does not consume go through a two-press exit check. mAgentWeb
 * is assigned only in onCreate, so every other method relies on onCreate having run.
 */
package cn.js.yiluzhan.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.js.yiluzhan.BlankFragment;
import cn.js.yiluzhan.R;
import cn.js.yiluzhan.bean.AllInfoBean;
import cn.js.yiluzhan.bean.CookieBean;
import cn.js.yiluzhan.bean.ImeiWithMacBean;
import cn.js.yiluzhan.bean.JsInfoBean;
import cn.js.yiluzhan.bean.LocationDataBean;
import cn.js.yiluzhan.client.MiddlewareChromeClient;
import cn.js.yiluzhan.client.MiddlewareWebViewClient;
import cn.js.yiluzhan.jsimpl.AndroidInterface;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CacheUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.MiddlewareWebChromeBase;
import com.just.agentweb.MiddlewareWebClientBase;

public class BaseWebActivity extends AppCompatActivity {
    protected AgentWeb mAgentWeb;
    private AlertDialog mAlertDialog;
    public LinearLayout mLinearLayout;

    private MiddlewareWebClientBase mMiddleWareWebClient;
    private MiddlewareWebChromeBase mMiddleWareWebChrome;
    /**
     * One shared Gson instance parses bridge requests and serializes every JSON reply.
     */
    private final Gson gson = new Gson();
    private Button btnPicSend;
    private Button btnJsPicSend;
    private Button btnLocation;
    private Button btnNoJsBridgeLocation;

    /**
     * Created in onCreate and handed to AgentWeb as its WebView, so handlers registered on it
     * receive the page's bridge calls.
     */
    BridgeWebView mBridgeWebView = null;
    private WebViewClient mWebViewClient = new BridgeWebViewClient(mBridgeWebView) {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    /**
     * Passed to the AgentWeb builder; it logs load progress and keeps full-screen content in
     * portrait.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("Info", "onProgress:" + newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }


        /**
         * 网页元素请求全屏显示时回调，此处固定为竖屏。
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
            // The log labels every orientation other than portrait as landscape, so it does not
            // show the exact value asked for.
            Log.d("TAG", "requestedOrientation::" + requestedOrientation + ":::" + (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "SCREEN_ORIENTATION_PORTRAIT" : "SCREEN_ORIENTATION_LANDSCAPE"));
            // Portrait is forced whatever orientation the page requested.
            BaseWebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_content);
        mLinearLayout = findViewById(R.id.container);

        // The fragment is added under the tag "f1" into ll_container, separate from the web
        // container.
        Fragment fragment = BlankFragment.newInstance("hello world", "B");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.ll_container, fragment, "f1");
        transaction.commit();

        btnLocation = findViewById(R.id.btn_location);
        btnPicSend = findViewById(R.id.btn_pic_send);
        btnJsPicSend = findViewById(R.id.btn_js_pic_send);
        btnNoJsBridgeLocation = findViewById(R.id.btn_no_jsbridge_location);
        // Each button reloads the shared WebView with a bundled asset page; clicks can only arrive
        // after onCreate has assigned mAgentWeb.
        btnPicSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgentWeb.getWebCreator().getWebView().loadUrl("file:///android_asset/upload_file/uploadfile.html");
            }
        });
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgentWeb.getWebCreator().getWebView().loadUrl("file:///android_asset/jsbridge/demo.html");
            }
        });
        btnJsPicSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgentWeb.getWebCreator().getWebView().loadUrl("file:///android_asset/upload_file/jsuploadfile.html");


            }
        });
        btnNoJsBridgeLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgentWeb.getWebCreator().getWebView().loadUrl("file:///android_asset/jsbridge/test.html");
            }
        });


        // The bridge view must exist before the builder below, because both setWebView and the
        // BridgeWebViewClient take it.
        mBridgeWebView = new BridgeWebView(this);

        // The builder places the web view in the container at full size, installs the clients and
        // middleware, and loads getUrl() as the first page; the BridgeWebViewClient is bound to
        // mBridgeWebView so bridge messages from the page reach the registered handlers.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(new BridgeWebViewClient(mBridgeWebView))
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)//参数1是错误显示的布局，参数2点击刷新控件ID -1表示点击整个布局刷新， 0表示不刷新
                .useMiddlewareWebChrome(getMiddlewareWebChrome())
                .useMiddlewareWebClient(getMiddlewareWebClient())
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebView(mBridgeWebView)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他app时弹窗询问用户
                .createAgentWeb()
                .ready()
                .go(getUrl());

        // Turns off the over-scroll glow and bounce at the edges of the page.
        mAgentWeb.getWebCreator().getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        if (mAgentWeb != null) {
            // Exposes AndroidInterface to page scripts as the global object "android", alongside
            // the bridge handler below.
            mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(mAgentWeb, this));

        }

        // Pages call "callNativeInfo" with a JSON payload such as {"command":"cookie"}; the
        // command selects which reply goes back through the callback.
        mBridgeWebView.registerHandler("callNativeInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d("TAG", "---------data====" + data);
                JsInfoBean jsInfoBean = gson.fromJson(data, JsInfoBean.class);
                switch (jsInfoBean.getCommand()) {
                    case "location":
                        // The cached string is returned as stored, without parsing.
                        function.onCallBack(CacheUtils.getInstance().getString("location"));
                        break;
                    case "imei_mac":
                        function.onCallBack(CacheUtils.getInstance().getString("imei_mac"));
                        break;
                    case "cookie":
                        CookieBean cookieBean = new CookieBean();
                        // Cookies are looked up for getUrl(), not for the page currently shown,
                        // and are wrapped as {"cookie":"..."}.
                        cookieBean.setCookie(AgentWebConfig.getCookiesByUrl(getUrl()));
                        function.onCallBack(gson.toJson(cookieBean));
                        break;
                    case "clear_cookies":
                        // Clears every cookie and the disk cache before sending a fixed
                        // confirmation text.
                        AgentWebConfig.removeAllCookies();
                        AgentWebConfig.clearDiskCache(BaseWebActivity.this);
                        function.onCallBack("cookie delete finished");
                        break;
                    case "all_info":
                        String location = CacheUtils.getInstance().getString("location");
                        String imeiWithMac = CacheUtils.getInstance().getString("imei_mac");
                        CookieBean cookieBean1 = new CookieBean();
                        cookieBean1.setCookie(AgentWebConfig.getCookiesByUrl(getUrl()));


                        // The cached strings are parsed into beans so the reply nests them as JSON
                        // objects instead of quoted strings; Gson turns a null string into a null
                        // bean and leaves that key out, so the reply has the form
                        // {"cookieBean":{...},"imeiWithMac":{...},"locationData":{...}} minus any
                        // missing part.
                        LocationDataBean locationDataBean = gson.fromJson(location, LocationDataBean.class);
                        ImeiWithMacBean imeiWithMacBean = gson.fromJson(imeiWithMac, ImeiWithMacBean.class);
                        AllInfoBean allInfoBean = new AllInfoBean();
                        allInfoBean.setCookieBean(cookieBean1);
                        allInfoBean.setImeiWithMac(imeiWithMacBean);
                        allInfoBean.setLocationData(locationDataBean);
                        function.onCallBack(gson.toJson(allInfoBean));
                        break;
                    default:
                        // Unknown commands only log and never call the callback, so the page gets
                        // no reply.
                        Log.d("TAG", "DDDDDDDDDDDD");
                        break;
                }
            }
        });

        AgentWebConfig.debug();// 是否显示Log.i , 视情况而定

    }

    /**
     * Start page and cookie lookup URL; it is public and non-final, so a subclass can override it
     * to change both.
     */
    public String getUrl() {
        return "https://m.portal.example/";
    }

    /**
     * The dialog is built on the first call and reused afterwards; both buttons dismiss it, and
     * only the positive one also finishes the activity.
     */
    private void showDialog() {
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(this).setMessage("您确定要关闭该页面吗?")
                    .setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mAlertDialog != null) {
                                mAlertDialog.dismiss();
                            }

                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mAlertDialog != null) {
                                mAlertDialog.dismiss();
                            }
                            BaseWebActivity.this.finish();
                        }
                    }).create();
        }
        mAlertDialog.show();
    }

    /**
     * Time of the last press that showed the exit hint; starting at 0 makes the first unconsumed
     * press always show the hint.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Since keyCode is not checked, any key AgentWeb does not consume takes part in the timer.
        // Example: a press at 10000 ms gives 10000 − 0 > 2000, so the hint shows and firstTime
        // becomes 10000; a press at 11500 ms gives 1500, so every activity is finished.
        if (!mAgentWeb.handleKeyEvent(keyCode, event)) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {                                         //如果两次按键时间间隔大于2秒，则不退出
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;//更新firstTime
                return true;
            } else {                                                    //两次按键小于2秒时，退出应用
                ActivityUtils.finishAllActivities();

                return super.onKeyDown(keyCode, event);
            }
        }
        // Keys AgentWeb consumed are reported as handled so the activity does not act on them
        // again.
        return true;


    }

    @Override
    protected void onPause() {
        // AgentWeb is paused before the activity's own onPause, and resumed before onResume below.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Info", "onResult:" + requestCode + " onResult:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlike pause and resume, AgentWeb is torn down after super.onDestroy.
        mAgentWeb.getWebLifeCycle().onDestroy();
    }

    /**
     * Called once by the builder in onCreate; it stores the new instance in the field and returns
     * it, and subclasses can override it to supply their own middleware.
     */
    protected MiddlewareWebClientBase getMiddlewareWebClient() {
        return mMiddleWareWebClient = new MiddlewareWebViewClient() {
        };
    }

    /**
     * Works like getMiddlewareWebClient, for the chrome-client chain.
     */
    protected MiddlewareWebChromeBase getMiddlewareWebChrome() {
        return mMiddleWareWebChrome = new MiddlewareChromeClient() {
        };
    }
}
