package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Stand-in for JsBridge (not served): puts the bridge script of BridgeWebView in each page it loads. */
public class BridgeWebViewClient extends WebViewClient {

    /** The page's WebView, which onPageFinished is given, is the bridge. */
    public BridgeWebViewClient(BridgeWebView webView) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.loadUrl(BridgeWebView.BRIDGE_SCRIPT);
    }
}
