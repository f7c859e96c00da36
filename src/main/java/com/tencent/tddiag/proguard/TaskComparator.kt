/*
 * Sorts Future runnables before plain ones and treats the rest as equal.
 */
package com.tencent.tddiag.proguard

import java.util.concurrent.Future

internal class TaskComparator : Comparator<Runnable> {
  override fun compare(o1: Runnable, o2: Runnable) = (o2 is Future<*>).compareTo(o1 is Future<*>)
}
