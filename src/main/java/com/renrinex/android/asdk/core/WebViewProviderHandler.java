/*
 * A dynamic-proxy handler around a WebView provider object that logs every call and forwards it.
 * When createWebView is called, the returned object is wrapped in a second proxy driven by
 * WebViewLoadUrlHandler, so loadUrl calls on that web view get reported.
 */
package com.renrinex.android.asdk.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import com.renrinex.android.asdk.core.log.LogUtil2;

public final class WebViewProviderHandler implements InvocationHandler {
  public final Object originalProvider;

  public WebViewProviderHandler(Object originalProvider) {
    this.originalProvider = originalProvider;
  }

  @Override
  public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
    // args is concatenated as an array reference, so the log shows the array's identity rather
    // than its elements.
    LogUtil2.logDebug("WebViewHook", "---WebView--method.getName---" + method.getName() + "," + args);
    LogUtil2.logDebug("WebViewHook", "---originalProvider---" + this.originalProvider);
    if("createWebView".equals(method.getName())) {
      Object originalWebView = method.invoke(this.originalProvider, args);
      // The new proxy implements only the interfaces declared directly on the returned object's
      // class, not those inherited from its superclasses. Callers can cast it to those interfaces
      // but never to the concrete class. A null result throws NullPointerException here.
      return Proxy.newProxyInstance(originalWebView.getClass().getClassLoader(), originalWebView.getClass().getInterfaces(), new WebViewLoadUrlHandler(originalWebView));
    } else {
      return method.invoke(this.originalProvider, args);
    }
  }
}
