/*
 * Holds one eagerly created instance in the static final field INSTANCE.
 */
package com.renrinex.android.asdk.base;

public final class Singleton {
    public static final Singleton INSTANCE = new Singleton();
}
