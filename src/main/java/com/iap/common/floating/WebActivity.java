/*
 * Full-screen web page with a close button. It loads the URL from the "extra_url" intent extra,
 * lets Back step through page history, and clears the shared floating state when destroyed.
 */
package com.iap.common.floating;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.iap.common.floating.model.FloatingState;
import com.iap.common.floating.model.FloatingStateHolder;
import com.iap.common.util.ImmersiveUtils;
import com.iap.common.web.SdkWebView;
import com.iap.sdk.billingclient.R;

public class WebActivity extends Activity {
   public SdkWebView webView;
   public View topBar;
   public ImageView closeButton;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ImmersiveUtils.applyImmersive(this);
      setContentView(R.layout.iap_web_activity);
      this.webView = (SdkWebView)this.findViewById(R.id.w);
      this.topBar = this.findViewById(R.id.x);
      this.closeButton = (ImageView)this.findViewById(R.id.b);
      this.topBar.setVisibility(View.VISIBLE);
      // Below API 35 the top bar gets a fixed top padding; from 35 on it is left unpadded.
      if (Build.VERSION.SDK_INT < 35) {
         this.topBar.setPadding(0, this.getResources().getDimensionPixelSize(R.dimen.b), 0, 0);
      }

      this.closeButton.setOnClickListener(new WebCloseListener(this));
      String url = this.getIntent().getStringExtra("extra_url");
      // With a missing or empty URL extra, the web view stays blank.
      if (!TextUtils.isEmpty(url)) {
         this.webView.loadUrl(url);
      }
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // Marks the shared floating state as not showing and resets it, however the activity was
      // closed.
      FloatingState state = FloatingStateHolder.instance;
      state.showing = false;
      state.reset();
   }

   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back first steps through web history and finishes only when none remains. The key never
      // reaches the default handler.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         if (this.webView.canGoBack()) {
            this.webView.goBack();
         } else {
            this.finish();
         }

         return false;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }
}
