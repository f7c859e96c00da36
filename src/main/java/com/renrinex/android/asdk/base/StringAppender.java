/*
 * Appends a string and then a delimiter to the builder, returning all of its accumulated text, not
 * only the addition.
 */
package com.renrinex.android.asdk.base;

public abstract class StringAppender {
    public static String appendAndGet(StringBuilder builder, String append, char delimiter) {
        builder.append(append);
        builder.append(delimiter);
        return builder.toString();
    }
}
