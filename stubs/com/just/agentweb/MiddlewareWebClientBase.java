package com.just.agentweb;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for AgentWeb (not served): a WebViewClient that hands each call on to the next one in the chain
 * that AgentWeb builds.
 */
public class MiddlewareWebClientBase extends WebViewClient {
    WebViewClient next = new WebViewClient();

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return next.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        next.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        next.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        next.onReceivedError(view, errorCode, description, failingUrl);
    }
}
