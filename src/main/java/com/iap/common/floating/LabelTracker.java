package com.iap.common.floating;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the items whose label was tapped, so their label is not shown again.
 */
public final class LabelTracker {
   public static final LabelTracker instance = new LabelTracker();

   private final Set<String> reported = new HashSet<>();

   public synchronized void report(String id) {
      reported.add(id);
   }

   public synchronized boolean isReported(String id) {
      return reported.contains(id);
   }
}
