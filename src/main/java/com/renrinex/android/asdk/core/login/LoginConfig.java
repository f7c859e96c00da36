/*
 * Holds the login mode setting, which starts as DefaultLoginMode.INSTANCE and stays public and
 * mutable.
 */
package com.renrinex.android.asdk.core.login;

public final class LoginConfig {
    public LoginMode loginMode = DefaultLoginMode.INSTANCE;

    public LoginConfig() {
    }
}
