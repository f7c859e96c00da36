// Stand-in for Tencent JSAPI's chrome client: injects the named bridge object into the WebView and dispatches the page's calls to the bridge's @JsApiMethod methods.
package com.tencent.qqlive.module.jsapi.webclient.sys;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;

import com.tencent.qqlive.module.jsapi.JSAPILog;
import com.tencent.qqlive.module.jsapi.api.BaseJsApi;
import com.tencent.qqlive.module.jsapi.api.JsApiMethod;
import com.tencent.qqlive.module.jsapi.api.JsCallback;
import com.tencent.qqlive.module.jsapi.webview.IWebViewFeature;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

public class InjectedChromeClient extends WebChromeClient {
    private final Context context;
    private final String injectName;
    private final BaseJsApi jsApi;

    public InjectedChromeClient(Context context, String injectName, BaseJsApi jsApi) {
        this.context = context;
        this.injectName = injectName;
        this.jsApi = jsApi;
    }

    /** Called by CustomWebView when this client is set on it. */
    public void attachWebView(IWebViewFeature webView) {
        if (webView == null) return;
        jsApi.attach(context, webView);
        webView.addJavascriptInterface(new JsBridge(jsApi), injectName);
    }

    /** The object the page sees under the inject name: ApJsBridge.invoke("getPayInfo", "{}"). */
    public static final class JsBridge {
        private final BaseJsApi api;

        JsBridge(BaseJsApi api) {
            this.api = api;
        }

        /** Runs the named @JsApiMethod on the main thread; returns what it passed to its callback, or null. */
        @JavascriptInterface
        public String invoke(String method, String params) throws Exception {
            FutureTask<String> task = new FutureTask<>(() -> call(method, params));
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                new Handler(Looper.getMainLooper()).post(task);
            }
            return task.get();
        }

        private String call(String method, String params) throws Exception {
            for (Method m : api.getClass().getMethods()) {
                if (m.getName().equals(method) && m.isAnnotationPresent(JsApiMethod.class)) {
                    final String[] result = new String[1];
                    JsCallback callback = value -> result[0] = value;
                    try {
                        m.invoke(api, new JSONObject(params == null || params.isEmpty() ? "{}" : params), callback);
                    } catch (Exception e) {
                        JSAPILog.e("InjectedChromeClient", e);
                        throw e;
                    }
                    return result[0];
                }
            }
            return null;
        }
    }
}
