package com.just.agentweb;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.*;

/**
 * Stand-in for AgentWeb (not served): a WebChromeClient that hands each call on to the next one in the chain
 * that AgentWeb builds.
 */
public class MiddlewareWebChromeBase extends WebChromeClient {
    WebChromeClient next = new WebChromeClient();

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        next.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        onShowCustomView(view, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        next.onShowCustomView(view, requestedOrientation, callback);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        next.onGeolocationPermissionsShowPrompt(origin, callback);
    }
}
