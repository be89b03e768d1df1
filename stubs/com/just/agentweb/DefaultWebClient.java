package com.just.agentweb;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

/**
 * Stand-in for AgentWeb (not served): AgentWeb's own client, between the middleware and the given client.
 * A main-frame error shows the error layout; with OpenOtherPageWays.ASK a link to another app asks first.
 */
public class DefaultWebClient extends MiddlewareWebClientBase {
    public enum OpenOtherPageWays { ASK }

    private final Activity activity;
    private final OpenOtherPageWays ways;
    private final View errorView;

    DefaultWebClient(Activity activity, OpenOtherPageWays ways, View errorView) {
        this.activity = activity;
        this.ways = ways;
        this.errorView = errorView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (super.shouldOverrideUrlLoading(view, url)) {
            return true;
        }
        if (ways != OpenOtherPageWays.ASK || url.matches("(?i)(https?|file|about|javascript|data|blob):.*")) {
            return false;
        }
        new AlertDialog.Builder(activity).setMessage("是否打开其他应用?").setNegativeButton("取消", null)
                .setPositiveButton("打开", (dialog, which) -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }).show();
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
