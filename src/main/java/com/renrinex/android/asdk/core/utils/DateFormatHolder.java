/*
 * Shares one DateFormatThreadLocal, giving each thread its own date formatter.
 */
package com.renrinex.android.asdk.core.utils;

@SuppressWarnings("ALL")
public abstract class DateFormatHolder {

    public static final DateFormatThreadLocal dateFormat = new DateFormatThreadLocal();
}
