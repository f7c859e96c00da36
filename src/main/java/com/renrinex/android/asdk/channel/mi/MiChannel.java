/*
 * Declares an empty final class with no fields or methods.
 */
package com.renrinex.android.asdk.channel.mi;

public final class MiChannel {}
