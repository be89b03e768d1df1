package com.just.agentweb;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

/** Stand-in for AgentWeb (not served): the WebView's cookies, disk cache and debugging. */
public class AgentWebConfig {

    public static String getCookiesByUrl(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public static void removeAllCookies() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    public static void clearDiskCache(Context context) {
        WebView webView = new WebView(context);
        webView.clearCache(true);
        webView.destroy();
    }

    public static void debug() {
        WebView.setWebContentsDebuggingEnabled(true);
    }
}
