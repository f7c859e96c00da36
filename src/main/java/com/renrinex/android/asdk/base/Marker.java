/*
 * Declares an empty final class with no fields or methods.
 */
package com.renrinex.android.asdk.base;

public final class Marker {}
