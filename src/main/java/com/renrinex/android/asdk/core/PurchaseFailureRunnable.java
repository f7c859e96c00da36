/*
 * A Runnable that passes the stored Throwable to the listener's onFailed on whichever thread runs
 * it.
 */
package com.renrinex.android.asdk.core;

import com.renrinex.android.asdk.base.PublicPurchaseListener;

public final class PurchaseFailureRunnable implements Runnable {
  public final PublicPurchaseListener listener;
  public final Throwable error;

  public PurchaseFailureRunnable(PublicPurchaseListener listener, Throwable error) {
    this.listener = listener;
    this.error = error;
  }

  @Override
  public final void run() {
    this.listener.onFailed(this.error);
  }
}
