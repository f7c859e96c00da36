// Stand-in for Tencent JSAPI's base of a bridge object: the page's activity and the way back to the page.
package com.tencent.qqlive.module.jsapi.api;

import android.app.Activity;
import android.content.Context;

import com.tencent.qqlive.module.jsapi.webview.IWebViewFeature;

public abstract class BaseJsApi {
    private Context context;
    private IWebViewFeature webViewFeature;

    /** Called by InjectedChromeClient when the bridge is injected into a page's WebView. */
    public void attach(Context context, IWebViewFeature webViewFeature) {
        this.context = context;
        this.webViewFeature = webViewFeature;
    }

    public Activity getActivity() {
        return context instanceof Activity ? (Activity) context : null;
    }

    public void publishMessageToH5(H5Message message) {
        if (webViewFeature != null) {
            webViewFeature.publishEventToH5(message.toString());
        }
    }
}
