/*
 * Holds one static integer constant, defaultValue, fixed at zero.
 */
package com.renrinex.android.asdk.core.utils;

@SuppressWarnings("ALL")
public abstract class ConstantsHolder {
    public static final int defaultValue = 0;

    static {
        new ThreadLocal<>();
    }
}
