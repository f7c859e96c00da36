/*
 * Shares one CoroutineErrorHandler instance, created at class load with
 * CoroutineExceptionHandler.Key.
 */
package com.renrinex.android.asdk.core.utils;

import kotlinx.coroutines.CoroutineExceptionHandler;

@SuppressWarnings("ALL")
public abstract class CoroutineExceptionHolder {
    public static final CoroutineErrorHandler exceptionHandler = new CoroutineErrorHandler(CoroutineExceptionHandler.Key);
}
