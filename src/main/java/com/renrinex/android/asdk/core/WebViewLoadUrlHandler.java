/*
 * A dynamic-proxy handler in front of a WebView object. Every call is forwarded unchanged to the
 * target. Calls named loadUrl first log the URL, then report it through DTReportApi.reportWebLoad
 * with true, unless the URL contains one of the three listed host names.
 */
package com.renrinex.android.asdk.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.renrinex.android.asdk.core.log.LogUtil2;
import com.renrinex.android.asdk.core.report.datong.DTReportApi;

public final class WebViewLoadUrlHandler implements InvocationHandler {
  public final Object target;

  public WebViewLoadUrlHandler(Object target) {
    this.target = target;
  }

  @Override
  public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
    // Matches by name only, so every loadUrl overload is covered. A first argument that is not a
    // String throws ClassCastException.
    if("loadUrl".equals(method.getName())) {
      String url = (args != null && args.length > 0) ? (String) args[0] : "";
      LogUtil2.logDebug("WebViewHook", "WebView loadUrl called with URL: " + url);
      if(!url.contains("gamestudio.example") && !url.contains("partner-a.example") && !url.contains("partner-b.example")) {
        DTReportApi.reportWebLoad(true, url);
      } else {
        LogUtil2.logDebug("WebViewHook", "---WebView-----load---ignore: " + url);
      }
    }
    // Exceptions thrown by the target arrive wrapped in InvocationTargetException and are rethrown
    // in that wrapped form.
    return method.invoke(this.target, args);
  }
}
