// Stand-in for Tencent JSAPI's view of a page's WebView, as the bridge and its decorators use it.
package com.tencent.qqlive.module.jsapi.webview;

import android.content.Context;

public interface IWebViewFeature {
    void publishEventToH5(String eventName);

    void callJSFunction(String msg, String extra);

    void hidden();

    void show();

    boolean isTbsCore();

    void loadJavaScript(String js);

    void addJavascriptInterface(Object jsApi, String namespace);

    void closeH5();

    void reload();

    void goBack();

    boolean canGoBack();

    int getTbsCoreVersion();

    boolean setX5VideoParams(String key, Object value);

    Context getContext();

    String getUrl();
}
