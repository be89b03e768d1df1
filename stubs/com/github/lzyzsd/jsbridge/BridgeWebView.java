package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.*;

/**
 * Stand-in for JsBridge (not served): a page's script calls
 * WebViewJavascriptBridge.callHandler(name, data, callback); the registered handler runs on the UI thread
 * and its answer goes back to that callback.
 */
public class BridgeWebView extends WebView {
    static final String BRIDGE_SCRIPT = "javascript:window.WebViewJavascriptBridge=window.WebViewJavascriptBridge||"
            + "(function(){var n=0,c={};return{callHandler:function(h,d,f){c[++n]=f;_jsbridge.call(h,d||'',''+n)},"
            + "answer:function(i,r){if(c[i])c[i](r);delete c[i]}}})()";
    private final Map<String, BridgeHandler> handlers = new HashMap<>();

    public BridgeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "_jsbridge");
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /**
     * Script calls arrive through the _jsbridge interface here; the real JsBridge passes messages
     * through a URL scheme that its own WebViewClient intercepts.
     */
    @JavascriptInterface
    public void call(String name, String data, String callbackId) {
        post(() -> {
            BridgeHandler handler = handlers.get(name);
            if (handler != null) {
                handler.handler(data, answer -> loadUrl("javascript:WebViewJavascriptBridge.answer("
                        + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ")"));
            }
        });
    }
}
