// Stand-in for Tencent JSAPI's WebView: a plain WebView with the two-callback evaluateJavascript; it is the IWebViewFeature its InjectedChromeClient attaches to.
package com.tencent.qqlive.module.jsapi.webview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient;

public class CustomWebView extends WebView implements IWebViewFeature {
    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void evaluateJavascript(String js, ValueCallback<String> callback, ValueCallback<String> fallback) {
        evaluateJavascript(js, callback);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
        if (client instanceof InjectedChromeClient) {
            ((InjectedChromeClient) client).attachWebView(this);
        }
    }

    @Override
    public void publishEventToH5(String eventName) {
        callJSFunction("dispatchEvent", eventName);
    }

    @Override
    public void callJSFunction(String msg, String extra) {
        loadJavaScript(msg + "(" + (extra == null ? "" : extra) + ")");
    }

    @Override
    public void hidden() {
        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isTbsCore() {
        return false;
    }

    @Override
    public void loadJavaScript(String js) {
        evaluateJavascript(js.startsWith("javascript:") ? js.substring("javascript:".length()) : js, null);
    }

    @Override
    public void closeH5() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public int getTbsCoreVersion() {
        return 0;
    }

    @Override
    public boolean setX5VideoParams(String key, Object value) {
        return false;
    }
}
