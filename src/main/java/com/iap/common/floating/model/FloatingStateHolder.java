/*
 * Holds the one FloatingState shared by every FloatingWindow.
 */
package com.iap.common.floating.model;

public final class FloatingStateHolder {
   public static final FloatingState instance = new FloatingState();

   private FloatingStateHolder() {
   }
}
