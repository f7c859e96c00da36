/*
 * Provides the single shared login mode that LoginConfig starts with.
 */
package com.renrinex.android.asdk.core.login;

public final class DefaultLoginMode extends LoginMode {
    public static final DefaultLoginMode INSTANCE = new DefaultLoginMode();
}
