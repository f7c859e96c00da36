/*
 * Declares an empty final class with no fields or methods.
 */
package com.renrinex.android.asdk.channel.rustore;

public final class RuStoreChannel {}
