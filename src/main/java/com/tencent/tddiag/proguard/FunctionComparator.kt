/*
 * Adapts a nullable two-argument lambda to a Comparator.
 */
package com.tencent.tddiag.proguard

import java.util.Comparator

internal class FunctionComparator<T>(
        private val compareFn: (T?, T?) -> Int
) : Comparator<T?> {
    override fun compare(a: T?, b: T?): Int = compareFn(a, b)
}
