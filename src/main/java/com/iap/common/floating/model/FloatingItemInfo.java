package com.iap.common.floating.model;

/**
 * One cashier item shown by the floating ball: its type, id, the page it opens and its label.
 */
public final class FloatingItemInfo {
   public String type;
   public String id;
   public String url;
   public LabelInfo labelInfo = new LabelInfo();

   public static final class LabelInfo {
      public String type;
      public String text;
   }
}
