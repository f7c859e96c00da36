/*
 * Gives each thread its own SimpleDateFormat, a class that is not thread-safe, formatting
 * timestamps to milliseconds.
 */
package com.renrinex.android.asdk.core.utils;

import java.text.SimpleDateFormat;

@SuppressWarnings("ALL")
public final class DateFormatThreadLocal extends ThreadLocal<SimpleDateFormat> {

    @Override
    public SimpleDateFormat initialValue() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }
}
