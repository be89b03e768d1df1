package com.github.lzyzsd.jsbridge;

/** Stand-in for JsBridge (not served): see BridgeWebView. */
public interface CallBackFunction {
    void onCallBack(String data);
}
