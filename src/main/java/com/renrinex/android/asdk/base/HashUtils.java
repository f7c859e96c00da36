/*
 * Folds a string's hash into a running total; int overflow wraps silently.
 */
package com.renrinex.android.asdk.base;

public abstract class HashUtils {
    public static int combineHash(String value, int result, int prime) {
        return (value.hashCode() + result) * prime;
    }
}
