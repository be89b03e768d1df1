package com.github.lzyzsd.jsbridge;

/** Stand-in for JsBridge (not served): see BridgeWebView. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
