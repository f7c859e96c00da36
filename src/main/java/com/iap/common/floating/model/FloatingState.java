package com.iap.common.floating.model;

/**
 * What the floating ball shows: the current item and whether its page is open.
 */
public final class FloatingState {
   public boolean showing;
   public FloatingItemInfo itemInfo;

   public void reset() {
      itemInfo = null;
   }
}
