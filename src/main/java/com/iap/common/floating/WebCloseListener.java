/*
 * Click listener that finishes the WebActivity it was built with; WebActivity attaches it to its
 * close button.
 */
package com.iap.common.floating;

import android.view.View;

public final class WebCloseListener implements android.view.View.OnClickListener {
   public final WebActivity activity;

   public WebCloseListener(WebActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View v) {
      this.activity.finish();
   }
}
