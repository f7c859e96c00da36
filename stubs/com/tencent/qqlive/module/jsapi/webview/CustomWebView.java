// Stand-in for Tencent JSAPI's WebView: a plain WebView with the two-callback evaluateJavascript.
package com.tencent.qqlive.module.jsapi.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void evaluateJavascript(String js, ValueCallback<String> callback, ValueCallback<String> fallback) {
        evaluateJavascript(js, callback);
    }
}
