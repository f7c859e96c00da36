/*
 * A WebView that turns on JavaScript and DOM storage when it is built and sets a plain
 * WebViewClient, so clicked links load in this view instead of in an outside app.
 */
package com.iap.common.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The billing library's page view: scripts on, links stay inside.
 */
public class SdkWebView extends WebView {
   public SdkWebView(Context context) {
      this(context, null);
   }

   public SdkWebView(Context context, AttributeSet attrs) {
      super(context, attrs);
      getSettings().setJavaScriptEnabled(true);
      getSettings().setDomStorageEnabled(true);
      setWebViewClient(new WebViewClient());
   }
}
