/*
 * The SDK's web page view: a WebView with JavaScript on whose links open inside it.
 */
package com.norlavex.support.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class EglsWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public EglsWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });
    }
}
