/*
 * Holds lowercase hex digit characters and a static MessageDigest slot, initially null.
 */
package com.renrinex.android.asdk.core.utils;

import java.security.MessageDigest;

@SuppressWarnings("ALL")
public abstract class DigestHolder {
    public static final char[] hexChars = "0123456789abcdef".toCharArray();
    public static MessageDigest digest;
}
