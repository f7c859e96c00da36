package com.iap.common.floating;

/**
 * Drags on the ball move this window.
 */
public final class DragHandler implements DragListener {
   public final FloatingWindow window;

   public DragHandler(FloatingWindow window) {
      this.window = window;
   }
}
