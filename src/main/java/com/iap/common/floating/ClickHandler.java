package com.iap.common.floating;

/**
 * Taps on the ball expand its window, then run the action (open the item's page).
 */
public final class ClickHandler implements ClickListener {
   public final FloatingWindow window;
   public final Runnable action;

   public ClickHandler(FloatingWindow window, Runnable action) {
      this.window = window;
      this.action = action;
   }
}
